/*
 * Service connection that stores the bound push service on the web view and calls its onDestroy at
 * once. It clears the reference on disconnect.
 */
package com.obvelia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import unnamed.PushServiceBinder;

class CustomWebView$10 implements ServiceConnection {
	final CustomWebView webView;
	
	CustomWebView$10(CustomWebView customwebview) {
		webView = customwebview;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The bound service must return a PushServiceBinder, or this cast throws
		// ClassCastException.
		PushServiceBinder binder = (PushServiceBinder) service;
		webView.pushservice = binder.getService();
		if (webView.pushservice != null)
			webView.pushservice.onDestroy();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		webView.pushservice = null;
	}
}
