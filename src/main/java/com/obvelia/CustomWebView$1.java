/*
 * Chrome client that forwards each page title to the owning web view's mWebViewHandler.
 */
package com.obvelia;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class CustomWebView$1 extends WebChromeClient {
	final CustomWebView webView;
	
	CustomWebView$1(CustomWebView customwebview) {
		webView = customwebview;
	}

	public void onReceivedTitle(WebView view, String title) {
		webView.mWebViewHandler.onReceivedTitle(view, title);
	}
}
