/*
 * Runnable that passes a finished page URL to mWebViewHandler, which must be set when it runs.
 */
package com.obvelia;

class CustomWebView$6 implements Runnable {
	final CustomWebView webView;
	final String url;
	
	CustomWebView$6(CustomWebView customwebview, String s) {
		webView = customwebview;
		url = s;
	}

	public void run() {
		webView.mWebViewHandler.onJSPageFinished(url);

	}
}
