/*
 * Fetches a user's balance from either of two sources through PayModel and pushes the value or the
 * error to an IBalanceView. Each request reads the user id and phone from the view at call time.
 * The two methods differ only in which model call they make and which view method shows the value.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class BalancePresenter {
    /**
     * Held by a strong reference, so the view stays reachable for as long as this presenter is.
     */
    IBalanceView balanceView;
    private PayModel payModel;
    public BalancePresenter(IBalanceView balanceView) {
        this.balanceView = balanceView;
        payModel = new PayModel();
    }

    public void balanceGuGu() {
        payModel.balanceGuGu(balanceView.getUserId_2(), balanceView.getPhone(), new ActionCallback<Float>() {
            @Override
            public void onFailure(GuGuException t) {
                balanceView.showError(t);
            }

            // The start and finish hooks only defer to the base callback; no progress indicator is
            // shown for either balance request.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResponse(Float balance) {
                balanceView.showGuGuBalance(balance);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    public void balanceMiGu() {
        payModel.balanceMiGu(balanceView.getUserId_2(), balanceView.getPhone(), new ActionCallback<Float>() {
            @Override
            public void onFailure(GuGuException t) {
                balanceView.showError(t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // The MiGu result goes to showMiGuBalance rather than showGuGuBalance, so the view
            // receives the two balances through separate methods.
            @Override
            public void onResponse(Float balance) {
                balanceView.showMiGuBalance(balance);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
}
