package com.iflytek.pay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device identifiers sent with a pay order.
 */
class TelephonyInfo {

	/**
	 * The full name is needed because the shared util class has the same simple name.
	 */
	static String GetImei(Context context) {
		return com.iflytek.util.common.TelephonyInfo.getIMEI(context);
	}

	/**
	 * The Wi-Fi MAC address, or null when the Wi-Fi service or its connection info is missing.
	 */
	static String getMacAddress(Context context) {
		// The Wi-Fi service is taken from the application context, so no Activity is held by it.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null ? info.getMacAddress() : null;
	}
}
