/*
 * Confirms a recharge by sending the view's recharge id and the verification code the user entered
 * to PayModel. Progress is shown in onStart and hidden in onFinish. Success shows the confirmation
 * screen, and failure hands the exception to showError.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IRechargeConfirmView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class RechargeConfirmPresenter {
    IRechargeConfirmView rechargeConfirmView;

    private PayModel payModel;

    public RechargeConfirmPresenter(IRechargeConfirmView rechargeConfirmView) {
        this.rechargeConfirmView = rechargeConfirmView;
        payModel = new PayModel();
    }

    public void confirm() {
        // Both values are read from the view when confirm is called, so the view must already hold
        // them.
        payModel.confirmRecharge(rechargeConfirmView.getRechargeId(),
                rechargeConfirmView.getVerificationCode(),
                new ActionCallback() {
                    @Override
                    public void onResponse(Object result) {
                        rechargeConfirmView.showConfirmSuccessView();

                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        rechargeConfirmView.showError(e);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        rechargeConfirmView.showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        rechargeConfirmView.hideProgress();
                    }
                });
    }

}
