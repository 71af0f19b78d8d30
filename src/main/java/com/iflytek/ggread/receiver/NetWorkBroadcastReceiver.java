/*
 * Starts a download through GuideApkDownloadHelper when it receives a broadcast, but only if the
 * first download switch flag is on and Wi-Fi is connected.
 */
package com.iflytek.ggread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.config.IflytekConfigs;

/**
 * 网络连接状态监听广播器
 * 
 * <br>开关打开且wifi已连接时调用downLoad
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This can be null on a device with no Wi-Fi support, so the check below guards it
			// before isConnected is called.
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (IflytekConfigs.downloadSwitch[0]) {
				if (wifiInfo != null && wifiInfo.isConnected()) {
					GuideApkDownloadHelper.downLoad(context, 0, 0, 0);
				}
			}

		} catch (Exception e) {
			// Any failure, such as a missing system service, is only printed, so onReceive never
			// throws back to the system.
			e.printStackTrace();
		}
	}

}
