/*
 * Runnable that shows the get_chapter_content_book_err string resource as a toast.
 */
package com.obvelia;

import com.iflytek.util.ToastUtil;
import com.mftxtxs.novel.R;

class CustomWebView$9 implements Runnable {
	final CustomWebView webView;
	
	CustomWebView$9(CustomWebView customwebview) {
		webView = customwebview;
	}

	public void run() {
		ToastUtil.showToast(
				R.string.get_chapter_content_book_err,
				500);
	}
}
