/*
 * Opens the search page in a GuGuWebFragment, with the keyword from start URL-encoded into the
 * query. Back and the title's left button walk the page history before the screen closes.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.fragment.GuGuWebFragment;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.common.KeyboardUtil;
import com.mftxtxs.novel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索界面：在GuGuWebFragment中打开搜索页，关键字以keyword参数传给页面
 */
public class SearchActivity extends GuGuBaseActivity {

    private static final String KEY_KEYWORD = "keyword";

    public static void start(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_fragment_search);

        // After recreation the fragment manager has already restored the fragment; adding it again
        // would stack a second page.
        if (savedInstanceState == null) {
            String url = VersionInfo.getContentSearchUrl();
            String keyword = getIntent().getStringExtra(KEY_KEYWORD);
            if (!TextUtils.isEmpty(keyword)) {
                try {
                    // Encoding keeps spaces and non-ASCII text valid in the query; for example "a
                    // b" becomes "a+b".
                    url += "?keyword=" + URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the page opens on the bare search URL without the
                    // keyword.
                    e.printStackTrace();
                }
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, GuGuWebFragment.newInstance(url, getString(R.string.navigator_tab_text_search)))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist once the activity has started. Its title back only steps
        // back through the page history, so here it also closes the screen on the first page.
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        // When the fragment's title bar is not found, the listener the fragment set stays in
        // place.
        if (titleView != null) {
            titleView.setOnTitleViewClickListener(this);
        }
    }

    @Override
    public void onClick(GuGuTitleView view, int index) {
        if (index == GuGuTitleView.BUTTON_TYPE_LEFT) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The WebView is looked up in the fragment's layout on every press; if it is not there,
        // back simply closes the screen.
        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // The keyboard is hidden before the screen closes, so it does not stay over the
            // previous screen.
            KeyboardUtil.hide(this);
            super.onBackPressed();
        }
    }
}
