/*
 * Login screen contract: supplies phone and SMS code, receives SMS and login outcomes.
 */
package com.iflytek.ggread.mvp.view;

/**
 * Desc: 登录界面
 */
public interface ILoginView {
    void SmsSuccess();
    void SmsFaild();
    String getSMSCode();
    String gertPhone();
    void loginSuccess(String phone);
    void loginFaild();
}
