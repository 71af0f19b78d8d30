/*
 * Sends a text message by passing the number and text straight to TelephonyInfo.SendSms; the
 * context is not used.
 */
package com.iflytek.lab.util;

import android.content.Context;

import com.iflytek.util.common.TelephonyInfo;

public class SmsUtils {

	/**
	 * 发送短信，超长内容分条发送
	 */
	public static void sendSms(Context context, String destinationAddress, String text) {
		TelephonyInfo.SendSms(destinationAddress, text);
	}
}
