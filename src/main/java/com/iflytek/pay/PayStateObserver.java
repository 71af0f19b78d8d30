/*
 * Drives pay-state polling: each error or pending answer schedules another
 * PayManager.syncGetPayState with this observer, until success, failure or XYPay.isTimeout.
 * getDelay reads count before it is incremented, so the first retry uses count 0.
 */
package com.iflytek.pay;

import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.pay.interfaces.IObserver;

class PayStateObserver implements IObserver {

	final XYPay owner;

	PayStateObserver(XYPay owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onError(int errorCode) {
		// Retries wait 2000, 4000, 4000, then 5000 ms as count goes 0, 1, 2, 3 to 6. After the
		// seventh retry count is 7 and isTimeout ends polling, about 30 s in all, unless the
		// countdown index reaches 0 first.
		if (!owner.isTimeout()) {
			int ms = owner.getDelay();
			PayManager.getInstance(owner.context.getApplicationContext()).syncGetPayState(XYPay.cpOrderNo, owner.mPayStateObserver, ms);
			owner.count++;
		} else {
			owner.closeProgress();
			XYPay._callBack.payFailed(8194);
		}

	}

	/**
	 * 支付结果
	 */
	@Override
	public void onResult(Result result) {
		if (result != null) {
			// 4096 notifies both the single _callBack and every registered PayCallBacker. 4097 and
			// 4099 poll again, and 4098 fails with 8199. Any other state, or a null result, ends
			// polling with the dialog left open.
			if (result.getState() == 4096) {
				owner.closeProgress();
				XYPay._callBack.paySuccess();
				owner.notifyAllSuccess();
			} else if (result.getState() == 4097 || result.getState() == 4099) {
				if (!owner.isTimeout()) {
					int ms = owner.getDelay();
					PayManager.getInstance(owner.context.getApplicationContext()).syncGetPayState(XYPay.cpOrderNo, owner.mPayStateObserver, ms);
					owner.count++;
					Log.d(XYPay.TAG, "count = " + owner.count);
				} else {
					owner.closeProgress();
					XYPay._callBack.payTimeout(8199);
				}
			} else if (result.getState() == 4098) {
				owner.closeProgress();
				XYPay._callBack.payFailed(8199);
			}
		}
	}
}
