package com.iflytek.pay;

import com.iflytek.pay.abstracts.PayCallBacker;

/**
 * A PayCallBacker keyed by the tag given here; subclasses say what to do on success.
 */
public abstract class SuccessPayCallBacker extends PayCallBacker {

	private String tag;

	public SuccessPayCallBacker(String tag) {
		// Fixed at construction, so the listener's key never changes.
		this.tag = tag;
	}

	@Override
	public String getTAG() {
		return tag;
	}
}
