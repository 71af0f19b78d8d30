/*
 * Runnable that reports a connection error with code 0 to the network listener.
 */
package com.obvelia;

class CustomWebView$7 implements Runnable {
	final CustomWebView webView;

	CustomWebView$7(CustomWebView customwebview) {
		webView = customwebview;
	}

	public void run() {
		webView.mNetStateListener.onErrConnection(0);

	}
}
