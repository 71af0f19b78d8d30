package com.iflytek.pay.abstracts;

/**
 * A listener XYPay tells about every successful payment. Listeners are keyed by their tag, so a
 * new one with the same tag replaces the old one.
 */
public abstract class PayCallBacker {

	/**
	 * This is the registration key, so two listeners with equal tags cannot both be registered.
	 */
	public abstract String getTAG();

	public abstract void paySuccess();
}
