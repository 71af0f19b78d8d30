/*
 * Runs once per second on the Timer: posts the current XYPay.index to PayMessageListener, then
 * decrements it, cancelling the timer after 0 is posted. Starting from 30 it posts 30 down to 0,
 * which is 31 messages.
 */
package com.iflytek.pay;

import android.os.Message;
import android.util.Log;

import com.iflytek.util.handler.Dispatch;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

	final XYPay owner;

	ProgressTimerTask(XYPay owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = XYPay.MSG_UPDATE_PROGRESS_TIMERTICK;// 更新倒计时显示
		message.obj = Integer.valueOf(owner.index);
		Dispatch.getInstance().sendMessageDelayedUiThread(message, 0, XYPay.TAG, owner.mPayHandlerListener);
		if (owner.index == 0) {
			owner.timer.cancel();
			Log.d(XYPay.TAG, "timer tick exit");
		} else {
			owner.index--;
		}
	}
}
