/*
 * Screen that displays two float balances and supplies a phone number and getUserId_2.
 */
package com.iflytek.ggread.mvp.view;

public interface IBalanceView extends IView {
    void showMiGuBalance(final float balance);
    void showGuGuBalance(final float balance);

    String getPhone();//手机号
    String getUserId_2();
}
