/*
 * Works out the SIM's carrier from the subscriber ID, or from the SIM operator code when that ID
 * is missing or shorter than five characters. The first five characters are then matched against
 * three fixed lists. getCarrierName and the is... checks all map that single result, so each of
 * their calls queries the telephony service again.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡运营商信息
 */
public class SimUtils {

	public static final int CARRIER_UNKNOWN = 0;
	public static final int CARRIER_CHINA_MOBILE = 1;
	public static final int CARRIER_CHINA_UNICOM = 2;
	public static final int CARRIER_CHINA_TELECOM = 3;

	/**
	 * IMSI，取不到时返回null
	 */
	public static String getImsi(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the subscriber ID throws SecurityException without the phone-state permission;
		// that case returns null, just like an absent ID.
		try {
			return manager.getSubscriberId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 运营商类型：1移动，2联通，3电信，0未知。按IMSI前5位（MCC+MNC）判断，取不到IMSI时用SIM卡的运营商编号
	 */
	public static int getCarrierType(Context context) {
		String operator = getImsi(context);
		// A missing value and a too-short value both fall back to the SIM operator, and the second
		// check ensures the five-character prefix below never sees a short string.
		if (operator == null || operator.length() < 5) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			operator = manager.getSimOperator();
		}
		if (operator == null || operator.length() < 5) {
			return CARRIER_UNKNOWN;
		}
		// Only the first five characters count, so a long subscriber ID and a five-character
		// operator code with the same prefix give the same carrier.
		String code = operator.substring(0, 5);
		if ("46000".equals(code) || "46002".equals(code) || "46004".equals(code)
				|| "46007".equals(code) || "46008".equals(code)) {
			return CARRIER_CHINA_MOBILE;
		}
		if ("46001".equals(code) || "46006".equals(code) || "46009".equals(code)) {
			return CARRIER_CHINA_UNICOM;
		}
		if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
			return CARRIER_CHINA_TELECOM;
		}
		return CARRIER_UNKNOWN;
	}

	/**
	 * 运营商名称，与服务器的carrier取值一致："mobile"、"unicom"、"telecom"，未知时返回空串
	 */
	public static String getCarrierName(Context context) {
		switch (getCarrierType(context)) {
		case CARRIER_CHINA_MOBILE:
			return "mobile";
		case CARRIER_CHINA_UNICOM:
			return "unicom";
		case CARRIER_CHINA_TELECOM:
			return "telecom";
		default:
			// Returns an empty string rather than null, so callers can put it into a request
			// without a null check.
			return "";
		}
	}

	public static boolean isChinaUnicom(Context context) {
		return getCarrierType(context) == CARRIER_CHINA_UNICOM;
	}

	public static boolean isChinaTelecom(Context context) {
		return getCarrierType(context) == CARRIER_CHINA_TELECOM;
	}
}
