/*
 * Order creation screen contract: shows confirmation for an order ID, or failure.
 */
package com.iflytek.ggread.mvp.view;

/**
 * Desc: 订单创建界面接口
 */

public interface IOrderCreationView extends IView {

    void showConfirmView(String orderId);

    void showCreationFailedView();

}
