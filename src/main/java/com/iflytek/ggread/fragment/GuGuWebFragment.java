/*
 * Shows a web page in a WebView below a title bar, with pull-to-refresh and reload after an error.
 * The newInstance factories put the URL and an optional title into the fragment arguments, and
 * onViewCreated reads them, sets up the views and loads the page. Swipe refresh and onClickReload
 * both reload the WebView, and onPageFinished stops the refresh spinner. The title button steps
 * back through the page history, and links that don't start with "http" are passed to the system
 * as ACTION_VIEW intents.
 */
package com.iflytek.ggread.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

public class GuGuWebFragment extends GuGuBaseFragment implements GuGuTitleView.OnTitleViewClickListener, GuGuOnReloadListener {
  private GuGuTitleView titleView;
  private static final String KEY_URL = "URL";
  private static final String TITLE = "title";
  private String titleText = "";
  WebView webView;
  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Without a title, the title bar falls back to the default set in onViewCreated.
   */
  public static GuGuWebFragment newInstance(String url) {
    GuGuWebFragment searchFragment = new GuGuWebFragment();
    Bundle bundle = new Bundle();
    bundle.putString(KEY_URL, url);
    searchFragment.setArguments(bundle);
    return searchFragment;
  }

  public static GuGuWebFragment newInstance(String url, String title) {
    GuGuWebFragment searchFragment = new GuGuWebFragment();
    Bundle bundle = new Bundle();
    bundle.putString(KEY_URL, url);
    bundle.putString(TITLE, title);
    searchFragment.setArguments(bundle);
    return searchFragment;
  }

  /**
   * viewId is ignored: any title-bar click steps back in the page history, and does nothing when
   * there is no history.
   */
  @Override
  public void onClick(GuGuTitleView view, int viewId) {
    if (null != webView && webView.canGoBack()) {
      webView.goBack();
    }
  }

  /**
   * Hides the error view, starts the spinner and reloads the page; onPageFinished stops the
   * spinner.
   */
  @Override
  public void onClickReload() {
    hideErrorView();
    // setRefreshing is posted to the layout's message queue instead of being called directly.
    swipeRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        swipeRefreshLayout.setRefreshing(true);
      }
    });
    webView.reload();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.gugu_fragment_web, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView = (GuGuTitleView) view.findViewById(R.id.titleView);

    // Missing arguments throw here and are caught; the default title is used then. A null or empty
    // title from the one-argument factory also gets the default.
    try {
      titleText = getArguments().getString(TITLE);
    } catch (Exception e) {
      e.printStackTrace();
      titleText = "搜索";
    }

    if (TextUtils.isEmpty(titleText)) {
      titleText = "搜索";
    }

    if (null != titleView) {
      // Shows title button 1, whose clicks go to onClick for back navigation.
      titleView.setButtonVisible(1, true);
      titleView.setOnTitleViewClickListener(this);
      titleView.setTitle(titleText);
    }

    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.progress_color)});
    swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        webView.reload();
      }
    });

    webView = (WebView) view.findViewById(R.id.webView);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        swipeRefreshLayout.setRefreshing(false);
      }

      // Any URL starting with "http", which includes "https", loads inside the WebView. Other
      // schemes go to an external app, and returning true stops the WebView from loading them; a
      // failed launch is caught and printed.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http")) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return true;
        }
        return false;
      }
    });

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(false);
    webSettings.setDomStorageEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webView.setScrollContainer(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);

    // Unlike the title lookup, this read is not guarded, so arguments must have been set through
    // newInstance.
    webView.loadUrl(getArguments().getString(KEY_URL));
    setOnReloadListener(this);
  }
}
