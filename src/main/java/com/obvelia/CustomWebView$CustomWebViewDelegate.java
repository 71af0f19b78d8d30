/*
 * Callback through which the web view reports numbered events to its owner; the handler sends code
 * 2.
 */
package com.obvelia;

public interface CustomWebView$CustomWebViewDelegate {
	public void CustomWebViewEvent(CustomWebView webView,int eventCode);
}
