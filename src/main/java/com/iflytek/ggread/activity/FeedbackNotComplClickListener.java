/*
 * On click, updates the feedback button state and posts "not complete" feedback for the activity's
 * current book id.
 */
package com.iflytek.ggread.activity;

import android.view.View;

/**
 * 反馈“不更新”
 */
class FeedbackNotComplClickListener implements View.OnClickListener {

	final GuGuBookReadActivity activity;
	
	FeedbackNotComplClickListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View v) {
		// 设置不更新按钮状态
		activity.updateTvFeedbackBtnStatus(false, false);
		// 进行不更新机型数据上传
		activity.postBookNotCmplFeedbackData(activity.bookId);
	}

}
