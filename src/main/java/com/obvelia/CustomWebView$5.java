/*
 * Runnable that returns at once unless canProcessJS is set; otherwise it parses code as an integer
 * and, for 2, posts message 21 to the web view's handler. A non-numeric code throws
 * NumberFormatException.
 */
package com.obvelia;

import android.os.Message;

class CustomWebView$5 implements Runnable {
	final CustomWebView webView;
	final String code;
	
	CustomWebView$5(CustomWebView customwebview, String s) {
		webView = customwebview;
		code = s;
	}

	public void run() {
		if (!webView.canProcessJS) {
			return;
		}

		if (code != null && code.length() > 0) {
			switch (Integer.parseInt(code)) {
			case 2:
				Message msg = webView.handler.obtainMessage();
				if (msg != null) {
					msg.what = 21;
					webView.handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
