/*
 * Handles the progress-dialog messages that XYPay and ProgressTimerTask post, calling back into
 * XYPay to dismiss, show or update the dialog. Showing always dismisses the current dialog first.
 * With the timer flag set, it also starts the countdown.
 */
package com.iflytek.pay;

import android.os.Message;
import android.util.Log;

import com.iflytek.util.handler.HandleListener;

class PayMessageListener implements HandleListener {

	final XYPay owner;

	PayMessageListener(XYPay owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case XYPay.MSG_DISMISS_PROGRESS:
			owner.doProgressDismiss();
			break;
		// 4098 is 0x1002, the value of XYPay.MSG_SHOW_PROGRESS, which is private there;
		// showProgressInUIThread puts the text in obj and TIME_TICK_ON or TIME_TICK_OFF in arg1.
		case 4098: // 显示进度条
			String strMsg;
			try {
				strMsg = String.valueOf(msg.obj);
				// arg1 决定进度条是否显示计时
				int msgType = msg.arg1;

				owner.doProgressDismiss();
				// 打开定时器,进度条显示时间
				if (msgType == XYPay.TIME_TICK_ON) {
					Log.d(XYPay.TAG, "timer tick on MSG_SHOW_PROGRESS");
					owner.doProgressShow(owner.context, strMsg, true);
					owner.startTimerTick();
				} else {
					Log.d(XYPay.TAG, "timer tick off MSG_SHOW_PROGRESS");
					owner.doProgressShow(owner.context, strMsg, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case XYPay.MSG_UPDATE_PROGRESS_TIMERTICK:
			// obj is the Integer countdown from ProgressTimerTask, so 30 arrives here as the text
			// "30".
			String tickTime = String.valueOf(msg.obj);
			owner.doUpdateProgressTimerTick(tickTime);
			break;
		default:
			break;
		}
	}
}
