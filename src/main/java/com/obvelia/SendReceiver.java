/*
 * Shows a success toast when it receives the "seeb.sendBroadCastSuccess" broadcast that
 * ObveLiaRecommendActivity attaches to every sent message part; the log line is written for any
 * action.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import unnamed.Logger;

public class SendReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("SendReceiver seeb.sendBroadCastSuccess");
		if (intent.getAction().equals("seeb.sendBroadCastSuccess")){
			Toast.makeText(context, "发送成功!", Toast.LENGTH_SHORT).show();
		}
	}

}
