/*
 * Stops the countdown when the user cancels the progress dialog; timer is null if no countdown was
 * ever started.
 */
package com.iflytek.pay;

import android.content.DialogInterface;

import com.iflytek.util.log.Logging;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final XYPay owner;

	ProgressCancelListener(XYPay owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logging.d(XYPay.TAG, "onCancel ");
		if (owner.timer!=null)
			owner.timer.cancel();
	}
}
