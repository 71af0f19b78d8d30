/*
 * Every toast is posted to the main thread through one shared handler. The last toast shown is
 * kept in a static field so the next one cancels it first.
 */
package com.iflytek.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.ggread.GuGuApp;

/**
 * 显示Toast提示，可在任意线程调用，提示总在主线程显示。新的提示会替换正在显示的提示。
 */
public class ToastUtil {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private static Toast sToast;

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT, 0);
	}

	/**
	 * 显示duration毫秒后关闭
	 */
	public static void showToast(String text, int duration) {
		// Durations over 2000 ms pick the long length, and the later cancel cuts the toast at the
		// exact time. For example, 1500 stays short and is cancelled at 1500 ms.
		show(text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, duration);
	}

	public static void showToast(int resId) {
		showToast(GuGuApp.getContext().getString(resId));
	}

	public static void showToast(int resId, int duration) {
		showToast(GuGuApp.getContext().getString(resId), duration);
	}

	private static void show(final String text, final int length, final int duration) {
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				// This runs on the main thread, so sToast is only read and replaced there.
				if (sToast != null) {
					sToast.cancel();
				}
				final Toast toast = Toast.makeText(GuGuApp.getContext(), text, length);
				sToast = toast;
				toast.show();
				if (duration > 0) {
					sHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							toast.cancel();
						}
					}, duration);
				}
			}
		});
	}
}
