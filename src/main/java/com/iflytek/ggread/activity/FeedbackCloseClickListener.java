/*
 * Closes the feedback panel on the reading activity when its close button is clicked.
 */
package com.iflytek.ggread.activity;

import android.view.View;

/**
 * 关闭反馈框点击事件
 */
class FeedbackCloseClickListener implements View.OnClickListener {

	final GuGuBookReadActivity activity;
	
	FeedbackCloseClickListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideFeedbackPage();
	}

}
