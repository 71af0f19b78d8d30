/*
 * Order type screen contract: shows and hides a loading state and displays an OrderType list.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.OrderType;

import java.util.ArrayList;

/**
 * Desc: 订单Type界面接口
 */

public interface IOrderTypeView extends IView {

    void showOrderType(ArrayList<OrderType> data);

    void showLoadingOrderTypeView();

    void hideLoadingOrderTypeView();
}
