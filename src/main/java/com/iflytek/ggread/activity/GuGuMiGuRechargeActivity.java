/*
 * Shows a full-width panel anchored to the bottom of the screen. It loads the recharge web page
 * passed in the intent and shows a summary of the order above it. The caller supplies the URL and
 * an OrderType through startForResult. onCreate reads both, builds the views and wires the
 * listeners, then loads the page and fills in price, balance and description. These use the MiGu
 * or GuGu format, depending on whether the logged-in user is a China Mobile user. Back presses
 * first walk the WebView history and only close the screen, with RESULT_OK, once no history
 * remains.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

/**
 * 咕咕充值界面
 */
public class GuGuMiGuRechargeActivity extends GuGuBaseActivity implements View.OnClickListener {
    private static String TAG = GuGuMiGuRechargeActivity.class.getSimpleName();

    TextView titleView;
    private View btnBack;
    private View btnClose;
    private TextView priceView;
    private TextView descView;
    private TextView balanceView;
    WebView webView;

    private OrderType orderType;

    String url;

    /**
     * Callers must use this entry point: the "url" and "orderType" extras are the keys onCreate
     * reads back, and the request code comes back in the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, String url, OrderType orderType, int request) {
        Intent intent = new Intent(activity, GuGuMiGuRechargeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("orderType", orderType);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_migu_recharge);
        // Full screen width plus bottom gravity makes the window sit as a strip along the bottom
        // edge, not as a centred dialog.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        url = getIntent().getStringExtra("url");
        // orderType is dereferenced below without a null check, so every launch must carry this
        // extra.
        orderType = getIntent().getParcelableExtra("orderType");
        Logging.d(TAG, "URL:" + url);
        initView();
        initListener();
        webView.loadUrl(url);
        // The balance shown is the locally cached value from PayModel; this screen never fetches a
        // fresh one.
        if (SystemInfo.loginUserIsChinaMobile()) {
            priceView.setText(getString(R.string.price_migu, orderType.getPrice()));
            balanceView.setText(getString(R.string.recharge_balance_migu, new PayModel().getLocalBalanceMiGu()));
        } else {
            priceView.setText(getString(R.string.price_gugu, orderType.getPrice()));
            balanceView.setText(getString(R.string.recharge_balance_gugu, new PayModel().getLocalBalanceGuGu()));
        }
        descView.setText(orderType.getDescription());
    }

    @Override
    public void onBackPressed() {
        // Each step back reveals the close button, so the user can leave at once instead of
        // unwinding the whole history; only an empty history closes the screen with RESULT_OK.
        if (webView.canGoBack()) {
            btnClose.setVisibility(View.VISIBLE);
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.titleNameTextView);
        btnBack = findViewById(R.id.img_back);
        btnClose = findViewById(R.id.btn_close);
        priceView = (TextView) findViewById(R.id.price);
        descView = (TextView) findViewById(R.id.price_desc);
        balanceView = (TextView) findViewById(R.id.balance);
        webView = (WebView) findViewById(R.id.webView);
        // Enabled in initView, which runs before onCreate's loadUrl, so scripts run from the first
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header tracks the title of whichever page is currently shown.
                titleView.setText(title);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Connectivity is checked at every page start: offline shows the inherited error
                // view, and online hides any earlier error, so a successful reload clears it.
                if (IflyHelper.isConnectNetwork(context)) {
                    hideErrorView();
                } else {
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself; any other scheme,
                // such as tel:, is handed to the system through ACTION_VIEW, and true stops the
                // WebView from trying it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showErrorView();
            }
        });
        setOnReloadListener(new GuGuOnReloadListener() {
            @Override
            public void onClickReload() {
                // Reload always returns to the URL the screen was opened with, not to the page
                // that failed.
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Close skips any remaining history but still reports RESULT_OK, the same result
                // as a back exit.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.img_back:
                if (webView.canGoBack()) {
                    btnClose.setVisibility(View.VISIBLE);
                    webView.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
