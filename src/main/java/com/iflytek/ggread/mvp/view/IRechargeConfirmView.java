/*
 * Recharge verification screen contract: supplies code and recharge ID, receives success.
 */
package com.iflytek.ggread.mvp.view;

/**
 * Desc: 充值验证界面接口
 */
public interface IRechargeConfirmView extends IView {
    String getVerificationCode();
    String getRechargeId();

    void showConfirmSuccessView();
}
