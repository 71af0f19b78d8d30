/*
 * Hides the soft keyboard for an activity. It uses the window token of the focused view or, when
 * nothing has focus, that of the decor view, since both belong to the same window.
 */
package com.iflytek.util.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtil {

	/**
	 * 隐藏Activity的软键盘
	 */
	public static void hide(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
