/*
 * Token screen contract: shows and hides loading, then reports failure or the token.
 */
package com.iflytek.ggread.mvp.view;

/**
 * Desc: 获取Token
 */
public interface ITokenView {

    void showTokenLoadingView();

    void hideTokenLoadingView();

    void showTokenFailedView();

    void showTokenSuccessView(final String token);
}
