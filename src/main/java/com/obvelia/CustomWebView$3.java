/*
 * Web view client that drives the loading dialog for external pages, serves a few named scripts
 * and images from the app's assets, and reads the token fields out of an auth redirect. Page start
 * marks showDialog, records the start time and shows the dialog if none is up. Page finish and
 * load errors clear showDialog and post message 15 to the shared handler after 50 ms, which hides
 * the dialog only if no new page has started meanwhile. Each event is then passed on to
 * mWebViewHandler when one is set.
 */
package com.obvelia;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.util.log.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class CustomWebView$3 extends WebViewClient {
	final CustomWebView webView;
	
	CustomWebView$3(CustomWebView customwebview) {
		webView = customwebview;
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (webView.isExternalPage) {
			webView.showDialog = false;
			Message message = webView.handler.obtainMessage();
			message.what = 15;
			webView.handler.sendMessageDelayed(message, 50);

		}

		if (webView.mWebViewHandler != null) {
			webView.mWebViewHandler.onPageFinished(view, url);
		}
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		webView.mPageStarted = System.currentTimeMillis();

		if (webView.isExternalPage) {
			webView.showDialog = true;

			if (webView.progressDialog == null
					|| !webView.progressDialog.isShowing()) {
				webView.ShowDialog(true, "正在加载，请稍候", true, true, 0, 0);
			}
		}

		if (webView.mWebViewHandler != null) {
			webView.mWebViewHandler.onPageStarted(view, url, favicon);
		}
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		// An error is reported to mWebViewHandler as a finished load of the failing URL, so it
		// sees one end event either way.
		if (webView.isExternalPage) {
			webView.showDialog = false;
			Message message = webView.handler.obtainMessage();
			message.what = 15;
			webView.handler.sendMessageDelayed(message, 50);

		} else {
			Logging.d(CustomWebView.TAG, "页面加载完成");
		}

		if (webView.mWebViewHandler != null) {
			webView.mWebViewHandler.onPageFinished(view, failingUrl);
		}
	}

	
    @Override
    public WebResourceResponse shouldInterceptRequest( WebView view, String url ){
    	try {
			// Matching is on the URL suffix only, so a name followed by a query string is not
			// served here. Returning null lets the web view fetch the request itself.
			if(url.endsWith("zepto.min.js")){
				InputStream is=webView.context.getAssets().open("zepto.min.js");
				WebResourceResponse response=new WebResourceResponse("application/javascript", "UTF-8", is);
				return response;
			}else if(url.endsWith("TouchSlide.1.1.js")){
				InputStream is=webView.context.getAssets().open("TouchSlide.1.1.js");
				WebResourceResponse response=new WebResourceResponse("application/javascript", "UTF-8", is);
				return response;
			}else if(url.endsWith("cover-default.png")){
				InputStream is=webView.context.getAssets().open("cover-default.png");
				WebResourceResponse response=new WebResourceResponse("image/png", "UTF-8", is);
				return response;
			}else if(url.endsWith("default_cover.png")){
				InputStream is=webView.context.getAssets().open("default_cover.png");
				WebResourceResponse response=new WebResourceResponse("image/png", "UTF-8", is);
				return response;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    }
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if(url.startsWith("auth://tauth.qq.com/?")){
			String ss[] = url.substring(url.indexOf('#') + 1).split("&");
			HashMap<String, String> map = new HashMap<String, String>();
			for(String s : ss){
				// Reassigning ss does not disturb the loop, which already iterates the original
				// array; pairs without exactly one '=' are skipped.
				ss = s.split("=");
				if(ss.length == 2 && ss[0] != null && ss[1] != null){
					map.put(ss[0], ss[1]);
				}
			}
			webView.partnerOpenId = map.get("openid");
			webView.partnerParam1 =  map.get("access_token");
			webView.partnerParam2 =  map.get("expires_in");
			// The state is set even when map.get returned null for a missing field.
			webView.partnerState = 1;
			// the query part carries the access token, so only the address is logged
			Logging.d(CustomWebView.TAG, "webview shouldOverrideUrlLoading url:"+ url.substring(0, url.indexOf('?') + 1));
			webView.GoBack();
		}else {
			// tel: links are not loaded in the view; every other URL loads in this same view, and
			// returning true means the client handled the navigation.
			if (!url.startsWith("tel:")) {
				view.loadUrl(url);
			}
			Logging.d(CustomWebView.TAG, "webview shouldOverrideUrlLoading url:"+ url);
		}
		return true;
		
	};
}
