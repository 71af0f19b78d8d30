/*
 * Mutable holder for one page action's arguments, posted as obj to the web view's handler. Fields
 * start null and openNewPage starts true; what bookId, bookName and url carry differs per action
 * code.
 */
package com.obvelia;

class CustomWebView$JavaScriptParam {
	final CustomWebView webView;
	public String bookId;
	public String bookName;
	public String url;
	public String subscribeId;
	public String pageParam;
	public String extra;
	public boolean openNewPage;

	CustomWebView$JavaScriptParam(CustomWebView customwebview) {
		webView = customwebview;
		bookId = null;
		bookName = null;
		url = null;
		subscribeId = null;
		pageParam = null;
		extra = null;
		openNewPage = true;
	}
}
