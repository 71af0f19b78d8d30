package com.iflytek.ggread.abstracts;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.iflytek.ggread.interfaces.WebViewExListener;

/**
 * Page start, progress and finish default to no-ops; subclasses must still supply the title and
 * the JS page-finished callbacks.
 */
public abstract class WebViewExHandler implements WebViewExListener {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public abstract void onReceivedTitle(WebView view, String title);

	public abstract void onJSPageFinished(String zwtitle);
}
