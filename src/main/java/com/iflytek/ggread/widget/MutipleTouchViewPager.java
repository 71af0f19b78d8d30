/*
 * A ViewPager that records the latest disallow-intercept request. For multi-pointer events while
 * interception is disallowed, it allows interception for that dispatch only and then restores it.
 * An exception thrown during dispatch is printed, and the event is reported as unhandled.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MutipleTouchViewPager extends ViewPager {
	private boolean mIsDisallowIntercept = false;

	public MutipleTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MutipleTouchViewPager(Context context) {
		super(context);
	}
	
	//增加解决多点触控抛异常的bug
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;

		try {
			if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
				requestDisallowInterceptTouchEvent(false);
				result = super.dispatchTouchEvent(ev);
				// The call at 27 also cleared mIsDisallowIntercept, so this call sets the field
				// back along with the parent request.
				requestDisallowInterceptTouchEvent(true);
			} else {
				result = super.dispatchTouchEvent(ev);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

}
