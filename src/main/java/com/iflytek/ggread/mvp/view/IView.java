/*
 * Base screen contract: show and hide progress, and show or hide a GuGuException error.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.net.GuGuException;

public interface IView {

    void showProgress();

    void showError(final GuGuException exception);

    void hideProgress();

    void hideError();
}
