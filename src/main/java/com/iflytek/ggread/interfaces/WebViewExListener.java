/*
 * Receives a WebView's page-start event, with URL and favicon, and its page-finish event.
 */
package com.iflytek.ggread.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewExListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

}
