/*
 * Runs a recharge in two steps over one PayModel. recharge submits the price, user id, phone and
 * carrier taken from the view and passes the returned RechargeRecord to onSuccess.
 * queryRechargeState later asks for the state of the recharge id the view holds and turns the
 * reply into one of three view calls. The id must be set in the view before the query.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class RechargePresenter {
    IRechargeView rechargeView;

    private PayModel payModel;

    public RechargePresenter(IRechargeView rechargeView) {
        this.rechargeView = rechargeView;
        payModel = new PayModel();
    }

    public void recharge() {
        payModel.recharge(rechargeView.getPrice(),
                rechargeView.getUserId_2(),
                rechargeView.getPhone(),
                rechargeView.getCarrier(),
                new ActionCallback<RechargeRecord>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        rechargeView.showProgress();
                        // Clearing the old error as a new attempt starts keeps a previous failure
                        // message from staying on screen beside the progress.
                        rechargeView.hideError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        rechargeView.hideProgress();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        rechargeView.showError(e);
                    }

                    @Override
                    public void onResponse(RechargeRecord s) {
                        rechargeView.onSuccess(s);
                    }
                });
    }

    public void queryRechargeState() {
        // This callback defines no onFinish, so nothing in this presenter hides the view shown by
        // showQueryRechargeStateView.
        payModel.queryRechargeState(rechargeView.getRechargeId(),
                new ActionCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        rechargeView.showQueryRechargeStateView();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        rechargeView.onGetRechargeResultError();
                    }

                    @Override
                    public void onResponse(String s) {
                        // "1" calls onRechargeSuccess and "2" calls onRechargeFailed. Any other
                        // reply, including null, is treated as still recharging, so a reply of "0"
                        // calls onRecharging.
                        if ("1".equals(s)) {
                            rechargeView.onRechargeSuccess();
                        } else if ("2".equals(s)) {
                            rechargeView.onRechargeFailed();
                        } else {
                            rechargeView.onRecharging();
                        }
                    }
                });
    }
}
