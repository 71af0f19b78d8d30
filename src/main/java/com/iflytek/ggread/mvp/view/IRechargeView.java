/*
 * Recharge screen contract: supplies price, phone, getUserId_2, recharge ID and carrier, and
 * receives recharging, success, failure, query-state and RechargeRecord results.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.RechargeRecord;

/**
 * Desc: 充值界面接口
 */
public interface IRechargeView extends IView {
    void onGetRechargeResultError();

    void onRecharging();

    void onRechargeSuccess();

    void onRechargeFailed();

    void onSuccess(final RechargeRecord recharge);

    String getPrice();

    String getPhone();

    String getUserId_2();

    void showQueryRechargeStateView();

    String getRechargeId();

    String getCarrier();
}
