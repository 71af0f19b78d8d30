/*
 * Restarts PushService on unlock or connectivity change. The service is stopped on every broadcast
 * and started again only when the network is connected and the stored pushSwitch value is 1.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.iflytek.util.common.IflyHelper;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, android.content.Intent intent) {
		Intent pushIntent = new Intent(context, PushService.class);
		String action = intent.getAction();
		context.stopService(pushIntent);
		// Mode 0 is private preferences; any other pushSwitch value, including the default 0 when
		// unset, leaves the service stopped.
		SharedPreferences pushCount = context.getSharedPreferences("PushState", 0);
		int count = pushCount.getInt("pushSwitch", 0);
		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			if (IflyHelper.isConnectNetwork(context) && count == 1) {
				context.startService(pushIntent);
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (IflyHelper.isConnectNetwork(context) && count == 1) {
				context.startService(pushIntent);
			}
		}
	}
}
