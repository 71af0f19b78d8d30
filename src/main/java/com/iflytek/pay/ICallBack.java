package com.iflytek.pay;

/**
 * Outcome of one XYPay payment, reported to the caller that started it.
 */
public interface ICallBack {

	/**
	 * The payment failed; code is a server status or one of the 819x/8200 pay codes.
	 */
	void payFailed(int code);

	/**
	 * Called once the payment has gone through.
	 */
	void paySuccess();

	/**
	 * Polling gave up before the server reported a final state.
	 */
	void payTimeout(int code);

	/**
	 * The pay SMS was sent; the server is now polled for the result.
	 */
	void payMsgSendOk();
}
