/*
 * Creates a payment order through PayModel from the goods, payment type, platform, type, version
 * and price values the caller supplies. Progress is shown in onStart and hidden in onFinish. On
 * failure the failed view is shown, and on success the response goes to the confirm view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderCreationView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class OrderCreationPresenter {
    IOrderCreationView orderCreationView;

    private PayModel payModel;

    public OrderCreationPresenter(IOrderCreationView orderCreationView) {
        this.orderCreationView = orderCreationView;
        payModel = new PayModel();
    }

    public void createOrder(String goodsId, String payType,
                            String platformId, String type, String version,
                            String price) {
        payModel.createOrder(goodsId, payType, platformId,
                type, version, price,
                new ActionCallback<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        orderCreationView.showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        orderCreationView.hideProgress();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        // Unlike the success path, this path drops the exception, so the view gets
                        // no detail about why creation failed.
                        orderCreationView.showCreationFailedView();
                    }

                    @Override
                    public void onResponse(String s) {
                        // The response string reaches showConfirmView unparsed.
                        orderCreationView.showConfirmView(s);
                    }

                });
    }
}
