/*
 * Shows one URL in a WebView under a title bar that takes each page's title. The URL comes from
 * the "url" extra set by start or startForResult and is kept so the page can be reloaded. Page
 * start, finish and error drive the base screen's loading and error views, and that error view's
 * reload loads the same URL again. Leaving through the title's left button, or through back on the
 * first page, sets RESULT_OK.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

/**
 * 普通网页浏览界面（如充值页面），关闭时返回RESULT_OK，调用方据此刷新余额
 */
public class GuGuBrowserActivity extends GuGuBaseActivity implements GuGuOnReloadListener {

    private static final String KEY_URL = "url";

    private GuGuTitleView titleView;
    private WebView webView;
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, GuGuBrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * The result goes to the fragment's own onActivityResult with requestCode, not to its
     * activity.
     */
    public static void startForResult(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), GuGuBrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_browser);
        url = getIntent().getStringExtra(KEY_URL);

        titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are enabled for the page. Wide viewport with overview mode zooms
        // out, so a page laid out wider than the screen fits its width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setTitle(title, 0, 0, false);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https stay in the page; other schemes (tel:, sms:, pay apps) go to the
                // system.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load the link itself, so it joins the page
                    // history that back walks.
                    return false;
                }
                try {
                    // When no app handles the scheme, startActivity throws. The exception is
                    // caught and logged, and returning true still keeps the WebView from loading
                    // the URL itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Registers this screen with the base class, so the error view's reload button calls
        // onClickReload.
        setOnReloadListener(this);

        webView.loadUrl(url);
    }

    @Override
    public void onClickReload() {
        webView.loadUrl(url);
    }

    @Override
    public void onClick(GuGuTitleView view, int index) {
        // Only the left button is handled: the keyboard is hidden before the screen finishes, and
        // the result is set as it is on back.
        if (index == GuGuTitleView.BUTTON_TYPE_LEFT) {
            KeyboardUtil.hide(this);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and only on the first page does it close the screen
        // with RESULT_OK.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }
}
