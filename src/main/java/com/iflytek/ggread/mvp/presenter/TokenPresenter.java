/*
 * Requests a token for a book through PayModel. A loading view is shown in onStart and hidden in
 * onFinish. Then either the failed view or the success view with the token string appears. The
 * view is called without null checks.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class TokenPresenter {
    ITokenView tokenView;

    private PayModel payModel;

    public TokenPresenter(ITokenView tokenView) {
        this.tokenView = tokenView;
        payModel = new PayModel();
    }

    public void getToken(String bookId) {
        payModel.getToken(bookId,
                new ActionCallback<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        tokenView.showTokenLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        tokenView.hideTokenLoadingView();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        // The exception is not forwarded, so the failed view cannot tell causes of
                        // failure apart.
                        tokenView.showTokenFailedView();
                    }

                    @Override
                    public void onResponse(String token) {
                        tokenView.showTokenSuccessView(token);
                    }
                });
    }
}
