/*
 * Calls setCurrentTime on the reading activity for each message while it exists and is not
 * destroyed. It queues no further messages itself, and the weak reference keeps it from holding
 * the activity.
 */
package com.iflytek.ggread.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TimeUpdateHandler extends Handler {
	private final WeakReference<GuGuBookReadActivity> weakReference;

	public TimeUpdateHandler(GuGuBookReadActivity activity) {
		weakReference = new WeakReference<GuGuBookReadActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		GuGuBookReadActivity activity = weakReference.get();
		if (activity != null && !activity.isDestroyed()) {
			activity.setCurrentTime();
		}
	}
}
