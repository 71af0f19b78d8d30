/*
 * Adds the book to the shelf every 10 seconds while the listen view is shown, holding the activity
 * only through a weak reference so it can still be collected.
 */
package com.iflytek.ggread.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SaveListenPositionHandler extends Handler {
	private WeakReference<GuGuBookReadActivity> mActivityWeakReference;

	public SaveListenPositionHandler(GuGuBookReadActivity activity) {
		mActivityWeakReference = new WeakReference<GuGuBookReadActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (mActivityWeakReference != null) {
			GuGuBookReadActivity activity = mActivityWeakReference.get();
			if (activity != null && !activity.isDestroyed() && activity.isBookListenViewShow()) {
				try {
					activity.addToBookShelf();
					// The next run is queued only after addToBookShelf succeeds, so a throw, a
					// destroyed activity or a hidden listen view ends the loop.
					this.sendEmptyMessageDelayed(0, 10000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
