/*
 * Runnable that tells the web view's network listener the connection works.
 */
package com.obvelia;

class CustomWebView$8 implements Runnable {
	final CustomWebView webView;

	CustomWebView$8(CustomWebView customwebview) {
		webView = customwebview;
	}

	public void run() {
		webView.mNetStateListener.onOkConnection();

	}
}
