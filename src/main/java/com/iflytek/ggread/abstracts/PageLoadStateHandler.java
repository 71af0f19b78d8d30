package com.iflytek.ggread.abstracts;

import android.webkit.WebView;

/**
 * Page-load hooks for a CustomWebView: the title and JS page-finished callbacks default to
 * no-ops, so a screen overrides only the hooks it uses.
 */
public abstract class PageLoadStateHandler extends WebViewExHandler {

	/**
	 * Empty, so the page title is dropped unless a subclass overrides this.
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
	}

	@Override
	public void onJSPageFinished(String url) {
	}
}
