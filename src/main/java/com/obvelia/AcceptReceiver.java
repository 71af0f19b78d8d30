/*
 * Logs every broadcast it receives, and logs a second line only when the action is
 * "seeb.acceptBroadCastSuccess".
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class AcceptReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		Logger.log("AcceptReceiver seeb.sendBroadCastSuccess");
		if(intent.getAction().equals("seeb.acceptBroadCastSuccess"))
		{
			Logger.log("对方接收成功....");
		}
	}

}
