/*
 * On click, updates the urge button state and posts urge feedback for the current book. When the
 * third download switch is on, it also shows a download dialog built from the configured text.
 */
package com.iflytek.ggread.activity;

import android.view.View;

import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.dialog.UpgradeDialog;

/**
 * 反馈“我要催更”
 */
class FeedbackUrgeClickListener implements View.OnClickListener {

	final GuGuBookReadActivity activity;
	
	FeedbackUrgeClickListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// 设置我要催更按钮显示
		activity.updateBtnFeedbackStatus(false, false);
		// 进行我要催更机型数据上传
		activity.postBookUrgeFeedbackData(activity.bookId);
		// 弹出应用下载界面
		if (IflytekConfigs.downloadSwitch[2]) {
			// The dialog text comes from IflytekConfigs, and the numeric arguments are passed to
			// the dialog as they stand.
			String downComm = IflytekConfigs.FEED_CONTENT;
			String cancleWord = IflytekConfigs.CANCLE_TEXT;
			String title = "提示";
			int htmlSwitch = 1;
			int showDelay = 1;
			int minTime = 2;
			UpgradeDialog.showDownLoadDialog(
					activity, title, downComm, cancleWord, htmlSwitch, showDelay, minTime);
		}
	}

}
