/*
 * Shows a bottom panel of up to four purchase options for a book chapter and runs the buy flow.
 * The flow compares the chosen price with the cached balance, then either creates and confirms an
 * order through presenters or sends the user to login or recharge. The balance starts from a local
 * cached value and is refreshed through BalancePresenter at start, after a RECHARGE_SUCCESS local
 * broadcast, and when the MiGu recharge screen returns RESULT_OK. Whether the user is a China
 * Mobile user decides the MiGu or GuGu strings, the balance source, the recharge path and the "2"
 * or "1" code sent with order requests. selectedOrderType, set by the clicked option, is state
 * shared by createOrder, the confirm dialog and the token callback. A CustomWebView loads content
 * named in the extras, and the back key goes to that page's script rather than closing the panel.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.BalancePresenter;
import com.iflytek.ggread.mvp.presenter.OrderConfirmPresenter;
import com.iflytek.ggread.mvp.presenter.OrderCreationPresenter;
import com.iflytek.ggread.mvp.presenter.TokenPresenter;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.mvp.view.IOrderConfirmView;
import com.iflytek.ggread.mvp.view.IOrderCreationView;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;
import com.obvelia.CustomWebView.CustomWebViewDelegate;

import java.util.ArrayList;

import android.support.v4.content.LocalBroadcastManager;

/**
 * 全局订购
 */
public class GuGuPurchaseActivity extends GuGuBaseActivity implements View.OnClickListener,
        IBalanceView, IOrderConfirmView, IOrderCreationView, ITokenView,CustomWebViewDelegate {

    private static final String TAG = GuGuPurchaseActivity.class.getSimpleName();
    private TextView balanceView;
    /**
     * Cached balance compared against prices in createOrder; it is set from PayModel in onCreate
     * and overwritten by each balance callback.
     */
    private float userCoins;
    private BalancePresenter presenter;
    private OrderCreationPresenter orderCreationPresenter;
    private String bookId;
    private String chapterIndex;
    /**
     * Set only by onClick, so createOrder, showConfirmView and showTokenSuccessView all assume an
     * option was tapped first.
     */
    private OrderType selectedOrderType;
    private ArrayList<OrderType> orderTypes;

    OrderConfirmPresenter orderConfirmPresenter;

    TokenPresenter tokenPresenter;

    /**
     * Another screen broadcasts RECHARGE_SUCCESS through LocalBroadcastManager, which triggers a fresh
     * balance fetch so the coin check in createOrder uses the new amount.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    /* 充值成功 获取余额 */
                    getBalance();
                    break;
            }
        }
    };

    /**
     * Picks the MiGu or GuGu balance request by login type; the matching showMiGuBalance or
     * showGuGuBalance callback stores the result in userCoins and updates the text.
     */
    final void getBalance() {
        if (SystemInfo.loginUserIsChinaMobile())
            presenter.balanceMiGu();
        else
            presenter.balanceGuGu();
    }

    /**
     * Start this activity for result.
     */
    public static void startForResult(Activity activity, int request, String bookId, String chapterIndex,
                                      ArrayList<OrderType> orderTypes) {
        Intent intent = new Intent(activity, GuGuPurchaseActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putParcelableArrayListExtra("orderTypes", orderTypes);
        activity.startActivityForResult(intent, request);
        // Starts the slide-in from the bottom; the cancel and success paths play the matching exit
        // animation.
        activity.overridePendingTransition(R.anim.purchase_dialog_bottom_enter, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the code showTokenSuccessView passes when opening the MiGu recharge screen,
        // and -1 is Activity.RESULT_OK, which that screen returns on close or back. Either exit
        // refreshes the balance so the next tap sees the recharged amount.
        if(requestCode==0 && resultCode==-1){
            getBalance();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_purchase);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Same bottom-sheet window setup as the recharge screen: full screen width, bottom
        // gravity.
        params.width = CommonUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        presenter = new BalancePresenter(this);
        orderCreationPresenter = new OrderCreationPresenter(this);
        orderConfirmPresenter = new OrderConfirmPresenter(this);
        tokenPresenter = new TokenPresenter(this);
        bookId = getIntent().getStringExtra("bookId");
        chapterIndex = getIntent().getStringExtra("chapterIndex");
        orderTypes = getIntent().getParcelableArrayListExtra("orderTypes");
        RelativeLayout oneLayout = (RelativeLayout) findViewById(R.id.btn_buy_one);
        RelativeLayout tenLayout = (RelativeLayout) findViewById(R.id.btn_buy_ten);
        RelativeLayout fiftyLayout = (RelativeLayout) findViewById(R.id.btn_buy_fifty);
        RelativeLayout oneHundredLayout = (RelativeLayout) findViewById(R.id.btn_buy_one_hundred);
        // All four option rows start hidden; the loop below reveals one row per supplied
        // OrderType.
        oneLayout.setVisibility(View.GONE);
        tenLayout.setVisibility(View.GONE);
        fiftyLayout.setVisibility(View.GONE);
        oneHundredLayout.setVisibility(View.GONE);
        oneLayout.setOnClickListener(this);
        tenLayout.setOnClickListener(this);
        fiftyLayout.setOnClickListener(this);
        oneHundredLayout.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        //参数解析从bundle里面拿出来
        if (SystemInfo.loginUserIsChinaMobile()) {
            // Seeds the balance from the local cache so the text and price check have a value
            // before getBalance's response arrives.
            userCoins = new PayModel().getLocalBalanceMiGu();
        } else {
            userCoins = new PayModel().getLocalBalanceGuGu();
        }
        chapterIndex=bundle.getString("chapterIndex");
        webView=(CustomWebView)findViewById(R.id.webView);
        if(webView!=null) {
            webView.initCustomData(this);
            webView.SetDelegate(this);
            String openNewPage = bundle.getString("openNewPage");
            // Only the string "false", in any letter case, turns off openNewPage; a missing or
            // other value leaves the web view's default.
            if (null != openNewPage && openNewPage.equalsIgnoreCase("false")) {
                webView.openNewPage = false;
            }
            webView.pageParam = bundle.getString("pageparam");

            String contentfile = bundle.getString("contentfile");
            // contentfile comes straight from the extras and may be null if the launcher did not
            // put it.
            webView.loadUrl(contentfile);
        }

        balanceView = (TextView) findViewById(R.id.tv_balance);
        if (SystemInfo.loginUserIsChinaMobile()) {
            balanceView.setText(getString(R.string.order_balance_migu, userCoins));
        } else {
            balanceView.setText(getString(R.string.order_balance_gugu, userCoins));
        }
        // Index i fills slot i: 0 one, 1 ten, 2 fifty, 3 one hundred. With two OrderTypes only the
        // first two rows appear; entries past the fourth have no row. An empty list leaves all
        // rows hidden, and a null list throws here.
        for (int i = 0; i < orderTypes.size(); i++) {
            switch (i) {
                case 0: {
                    OrderType orderType = orderTypes.get(i);
                    String price;
                    if (SystemInfo.loginUserIsChinaMobile())
                        price = getString(R.string.order_price_migu, orderType.getPrice());
                    else
                        price = getString(R.string.order_price_gugu, orderType.getPrice());
                    ((TextView) findViewById(R.id.tv_price_one)).setText(price);
                    ((TextView) findViewById(R.id.tv_buy_one_desc)).setText(orderType.getDescription());
                    oneLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    OrderType orderType = orderTypes.get(i);
                    String price;
                    if (SystemInfo.loginUserIsChinaMobile())
                        price = getString(R.string.order_price_migu, orderType.getPrice());
                    else
                        price = getString(R.string.order_price_gugu, orderType.getPrice());
                    ((TextView) findViewById(R.id.tv_price_ten)).setText(price);
                    ((TextView) findViewById(R.id.tv_price_ten_desc)).setText(orderType.getDescription());
                    tenLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    OrderType orderType = orderTypes.get(i);
                    String price;
                    if (SystemInfo.loginUserIsChinaMobile())
                        price = getString(R.string.order_price_migu, orderType.getPrice());
                    else
                        price = getString(R.string.order_price_gugu, orderType.getPrice());
                    ((TextView) findViewById(R.id.tv_price_fifty)).setText(price);
                    ((TextView) findViewById(R.id.tv_price_fifty_desc)).setText(orderType.getDescription());
                    fiftyLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    OrderType orderType = orderTypes.get(i);
                    String price;
                    if (SystemInfo.loginUserIsChinaMobile())
                        price = getString(R.string.order_price_migu, orderType.getPrice());
                    else
                        price = getString(R.string.order_price_gugu, orderType.getPrice());
                    ((TextView) findViewById(R.id.tv_price_one_hundred)).setText(price);
                    ((TextView) findViewById(R.id.tv_price_one_hundred_desc)).setText(orderType.getDescription());
                    oneHundredLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        /* 注册充值结果广播 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        // Registered through LocalBroadcastManager, so only in-process broadcasts reach it; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        /* 获取余额 */
        getBalance();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void showError(GuGuException e) {

    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.order_submitting, false);
    }

    @Override
    public void showGuGuBalance(float balance) {
        userCoins = balance;
        balanceView.setText(getString(R.string.order_balance_gugu, userCoins));
    }

    @Override
    public void showMiGuBalance(float balance) {
        userCoins = balance;
        balanceView.setText(getString(R.string.order_balance_migu, userCoins));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_one:
                selectedOrderType = orderTypes.get(0);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_ten:
                selectedOrderType = orderTypes.get(1);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_fifty:
                selectedOrderType = orderTypes.get(2);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_buy_one_hundred:
                selectedOrderType = orderTypes.get(3);
                createOrder(selectedOrderType);
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, R.anim.purchase_dialog_bottom_exit);
                break;
        }
    }

    private void createOrder(OrderType orderType) {
        // The check uses selectedOrderType, which onClick always sets to the same object it passes
        // in. For example, price 30 against balance 20 goes to recharge, and price 20 against
        // balance 20 creates the order. After recharge, nothing here retries the purchase; the
        // user taps the option again once the balance refreshes.
        if (selectedOrderType.getPrice() > userCoins) {
            if (SystemInfo.isLogin()) {
                if (SystemInfo.loginUserIsChinaMobile()) {
                    // China Mobile recharge first needs a token for the stored phone number;
                    // showTokenSuccessView then opens the MiGu recharge screen.
                    String msisdn = IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
                    tokenPresenter.getToken(msisdn);
                } else {
                    GuGuRechargeActivity.start(context);
                }
            } else {
                // Not logged in: open the login screen instead of recharging, since a balance
                // cannot be topped up without an account.
                GuGuLoginActivity.start((Activity) context);
            }
        } else {
            if (SystemInfo.loginUserIsChinaMobile()) {
                // Same request in both branches except the leading code: "2" for China Mobile
                // users, "1" otherwise. The same split is used again in confirmOrder.
                orderCreationPresenter.createOrder("2",SystemInfo.pluginUserlID,SystemInfo.getLoginPhone(),bookId,chapterIndex, orderType.getType());
            } else {
                orderCreationPresenter.createOrder("1",SystemInfo.pluginUserlID,SystemInfo.getLoginPhone(),bookId,chapterIndex, orderType.getType());
            }
        }

    }

    @Override
    public void onBackPressed() {
        /* 屏蔽返回键 */
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot call getBalance on a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void showConfirmProgress() {
        showLoadingDialog(R.string.order_paying, false);
    }

    @Override
    public void showConfirmFailedView(GuGuException exception) {
        // A positive code shows the exception's own message; a code of zero or below falls back to
        // the generic failure string.
        if (exception.getCode() > 0) {
            ToastUtil.showToast(exception.getMessage());
        } else {
            ToastUtil.showToast(R.string.order_confirm_failed);
        }
    }

    @Override
    public void showConfirmSuccessView() {
        // RESULT_OK tells the launcher the purchase went through, and the PURCHASE_SUCCESS local
        // broadcast reaches any other registered screens before the panel closes.
        setResult(RESULT_OK);
        Intent intent = new Intent("com.iflytek.ggread.action.PURCHASE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.purchase_dialog_bottom_exit);
    }

    @Override
    public void showConfirmView(final String orderId) {
        // Asks the user to confirm the order id with the selected option's description and price.
        // Only the positive button calls confirmOrder; cancel just dismisses, and the order is
        // left unconfirmed.
        final AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.confirm_order_tip);
        dialog.setMessage(SystemInfo.loginUserIsChinaMobile() ?
                getString(R.string.confirm_order_message_migu, selectedOrderType.getDescription(),
                        selectedOrderType.getPrice()) :
                getString(R.string.confirm_order_message_gugu, selectedOrderType.getDescription(),
                        selectedOrderType.getPrice()));
        dialog.setPositiveButton(R.string.alert_purchase, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (SystemInfo.loginUserIsChinaMobile())
                    orderConfirmPresenter.confirmOrder("2", orderId);
                else
                    orderConfirmPresenter.confirmOrder("1", orderId);
            }
        });
        dialog.setNegativeButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setHighlight(0);
        dialog.show();
    }

    @Override
    public void showCreationFailedView() {
        ToastUtil.showToast(R.string.order_create_failed);
    }

    @Override
    public void showTokenSuccessView(String token) {
        // Launched with request code 0, which onActivityResult checks before refreshing the
        // balance.
        String url = "http://wap.cmread.com/r/p/choosemoney.jsp?cm=M3710015&tokenid=" + token;
        GuGuMiGuRechargeActivity.startForResult(this, url, selectedOrderType, 0);
    }

    @Override
    public void showTokenFailedView() {

    }

    @Override
    public void showTokenLoadingView() {
        showLoadingDialog(getString(R.string.get_recharge_page_url), false);
    }

    @Override
    public void hideTokenLoadingView() {
        hideLoadingDialog();
    }

    /*
     * webView的回退按键控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // canGoBack here is a CustomWebView field, not the WebView method. When it is false, back
        // calls the page's goBack() script and the key is consumed; otherwise default key handling
        // runs, and onBackPressed stays empty.
        if (keyCode == KeyEvent.KEYCODE_BACK  && !webView.canGoBack) {
            webView.loadUrl("javascript:goBack()");
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Assigned in onCreate from the layout; onKeyDown dereferences it without the null check
     * onCreate makes.
     */
    private CustomWebView webView;

    public CustomWebView getWebView() {
        return webView;
    }

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * Callback from CustomWebView: event 1 closes the panel without setting a result, so the
     * launcher receives the default RESULT_CANCELED; other values are ignored.
     */
    @Override
    public void
    CustomWebViewEvent(CustomWebView cwv,int event)
    {
        switch(event){
            case 1:
                this.finish();
                break;
        }
    }

    @Override
    public  String getUserId_2()
    {
        return SystemInfo.pluginUserlID;
    }

    @Override
    public  String getPhone(){
        return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
    }

}
