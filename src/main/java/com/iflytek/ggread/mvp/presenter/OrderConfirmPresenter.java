/*
 * Confirms a payment order. confirmOrder passes both ids to PayModel and maps the callback onto
 * the view: progress appears in onStart and is hidden in onFinish, then the success or failure
 * screen is shown. The view is called without null checks, so it must stay usable until the
 * request ends.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderConfirmView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class OrderConfirmPresenter {
    IOrderConfirmView orderConfirmView;

    private PayModel payModel;

    public OrderConfirmPresenter(IOrderConfirmView orderConfirmView) {
        this.orderConfirmView = orderConfirmView;
        payModel = new PayModel();
    }

    public void confirmOrder(String orderId, String payOrderId) {
        payModel.confirmOrder(orderId, payOrderId,
                new ActionCallback<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        orderConfirmView.showConfirmProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        orderConfirmView.hideProgress();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        // The exception is passed through so the view can decide what to show.
                        orderConfirmView.showConfirmFailedView(e);
                    }

                    @Override
                    public void onResponse(String s) {
                        orderConfirmView.showConfirmSuccessView();
                    }
                });
    }
}
