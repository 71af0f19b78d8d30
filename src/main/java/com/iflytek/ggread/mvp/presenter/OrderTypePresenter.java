/*
 * Loads the order types for a channel, platform, type, version and price through PayModel and
 * hands them to the view. A loading view appears in onStart and is hidden in onFinish. A failure
 * passes the exception to showError.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

import java.util.ArrayList;

public class OrderTypePresenter {
    IOrderTypeView orderTypeView;

    private PayModel payModel;

    public OrderTypePresenter(IOrderTypeView orderTypeView) {
        this.orderTypeView = orderTypeView;
        payModel = new PayModel();
    }

    public void loadOrderType(String channelId,
                              String platformId, String type, String version,
                              String price) {
        // The callback is typed to ArrayList<OrderType>, so onResponse gets a list of OrderType
        // objects rather than text. That list goes unchanged to showOrderType, and the view does
        // the rest.
        payModel.orderType(channelId, platformId,
                type, version, price,
                new ActionCallback<ArrayList<OrderType>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        orderTypeView.showLoadingOrderTypeView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        orderTypeView.hideLoadingOrderTypeView();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        orderTypeView.showError(e);
                    }

                    @Override
                    public void onResponse(ArrayList<OrderType> s) {
                        orderTypeView.showOrderType(s);
                    }

                });
    }
}
