/*
 * Receiver that registers itself with the given activity for one action as soon as it is
 * constructed, and hands each matching intent, with itself, to the callback. It stays registered
 * until unregister is called, which must go through the same activity that registered it.
 */
package com.obvelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.BroadcastCallback;

public class CommonBroadcastReceiver extends BroadcastReceiver {
	private Activity activity;
	private String action;
	
	BroadcastCallback listener;
	
	public CommonBroadcastReceiver(Activity activity, BroadcastCallback listener, String action) {
		this.activity = activity;
		this.action = action;
		this.listener = listener;
		this.activity.registerReceiver(this, new IntentFilter(this.action));
	}
	
	public void unregister() {
		activity.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		// The action is checked again because onReceive may be called directly, and a null
		// listener just drops the broadcast.
		if(intent.getAction().equals(this.action)){
			if(listener != null){
				listener.onReceiveBroadcast(this, intent);
			}
		}
	}
}
