/*
 * Shows one channel web page, whose URL comes from the fragment arguments, in a CustomWebView with
 * pull-to-refresh. The first load and each reload show the base fragment's loading view. The
 * page-finished handler clears both that view and the refresh spinner, and the network listener
 * switches the error view on and off. Resume and pause calls are passed on to the web view.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;

/**
 * 书城频道页：在CustomWebView中显示频道网页，页面通过CustomWebView的JS接口打开书籍详情等
 *
 * The page is fetched by the CustomWebView itself (download to the page cache, then load the
 * file), as GuGuBookDetailActivity's refresh does. The shared PageDownloader is not used here: it
 * holds one observer and one page file, and the pager creates neighbouring channel pages at the
 * same time.
 */
public class GuGuBrowserFragment extends GuGuBaseFragment implements GuGuOnReloadListener {

    private static final String KEY_URL = "URL";

    private String url;
    CustomWebView webView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Any finished page ends both progress signs: the full loading view from a first load or
     * reload, and the spinner from pull-to-refresh.
     */
    PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler() {

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoadingView();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * A connection error stops the spinner and covers the page with the error view. A good
     * connection hides that view again.
     */
    NetworkStateListener mNetStateListener = new NetworkStateListener() {

        @Override
        public void onErrConnection(int err) {
            swipeRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        @Override
        public void onOkConnection() {
            hideErrorView();
        }
    };

    /**
     * The URL is kept in the arguments Bundle, so it is still there when the system re-creates the
     * fragment.
     */
    public static GuGuBrowserFragment newInstance(String url) {
        GuGuBrowserFragment fragment = new GuGuBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs arguments, so the fragment must be built through newInstance; otherwise
        // getArguments() returns null here.
        url = getArguments().getString(KEY_URL);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(new int[] { getResources().getColor(R.color.progress_color) });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only runs when the user pulls, after onViewCreated has returned, so webView is
                // already set even though it is assigned below.
                webView.Refresh(false, false);
            }
        });

        webView = (CustomWebView) view.findViewById(R.id.webView);
        webView.setWebViewHandler(mPageLoadStateHandler);
        webView.setNetStateListener(mNetStateListener);
        // The JS bridge starts activities from the view's context, so it must be the activity.
        webView.initCustomData(getActivity());
        // Lets the base fragment's reload action call onClickReload.
        setOnReloadListener(this);

        showLoadingView();
        webView.loadUrl(url);
    }

    @Override
    public void onClickReload() {
        showLoadingView();
        // Reloads the URL from the arguments, not whatever page the view moved to.
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is set only in onViewCreated, so the check covers calls made before the view
        // exists.
        if (webView != null) {
            webView.OnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.OnPause();
        }
    }
}
