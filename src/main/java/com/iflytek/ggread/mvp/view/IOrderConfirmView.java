/*
 * Order confirmation screen contract: shows progress, success, or failure with a GuGuException.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.net.GuGuException;

/**
 * Desc: 订单确认界面接口
 */

public interface IOrderConfirmView extends IView {

    void showConfirmProgress();

    void showConfirmSuccessView();

    void showConfirmFailedView(final GuGuException exception);
}
