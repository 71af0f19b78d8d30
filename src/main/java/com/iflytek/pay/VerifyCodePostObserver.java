package com.iflytek.pay;

import com.iflytek.business.common.Result;
import com.iflytek.pay.interfaces.IObserver;

class VerifyCodePostObserver implements IObserver {

	final XYPay owner;

	VerifyCodePostObserver(XYPay owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int errorCode) {
		owner.closeProgress();
		XYPay._callBack.payFailed(8194);
	}

	/**
	 * 验证码提交结果回调
	 */
	@Override
	public void onResult(Result result) {
		if (result != null) {
			// Only state 4096 (success) continues to pay-state polling; 4097 just closes the dialog,
			// and 4098 (failed) also tells the caller.
			if (result.getState() == 4096) {
				owner.closeProgress();
				owner.onVerifyCodePostOk();
			} else if (result.getState() == 4097) {
				owner.closeProgress();
			} else if (result.getState() == 4098) {
				owner.closeProgress();
				XYPay._callBack.payFailed(8199);
			}
		}
	}
}
