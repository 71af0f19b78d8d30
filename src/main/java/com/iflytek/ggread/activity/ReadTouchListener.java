/*
 * Turns taps on the reading pager into page turns or the menu, and edge swipes into chapter loads.
 * A touch counts as a tap until it moves more than 10 pixels. On release, the x position of the
 * press picks a third of the pager's width. While moving, a swipe past the first or last loaded
 * page asks the activity for the previous or next chapter.
 */
package com.iflytek.ggread.activity;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class ReadTouchListener implements View.OnTouchListener {

	final GuGuBookReadActivity activity;

	ReadTouchListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下(点击)
			eventType = EVENT_TYPE_DOWN_PRESS;
			activity.flipType = 2;
			downPoint = new PointF(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:// 抬起(点击结束)
			if (eventType != EVENT_TYPE_NONE) {
				// With a width of 1080, a press at x below 360 turns back, one between 360 and 720
				// opens the menu, and anything else turns forward.
				if (downPoint.x < activity.viewPager.getWidth() / 3) {// 前翻
					activity.flipType = 1;
					activity.previousPage();
				} else if (activity.viewPager.getWidth() / 3 < downPoint.x
						&& downPoint.x < activity.viewPager.getWidth() * 2 / 3) {// 显示菜单
					// The menu opens only when a book is loaded and the setting view is not
					// already shown.
					if (activity.settingView != null
							&& !activity.settingView.isShow()) {
						if (activity.curBook != null) {
							activity.showSettingView(true);
						}
					}
				} else {// 后翻
					activity.flipType = 1;
					activity.nextPage();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:// 移动
			if (activity.curChapter != null) {
				// Moving over 10 pixels on either axis turns the tap into a drag, so the release
				// then does nothing.
				if (Math.abs(event.getX() - downPoint.x) > 10
						|| Math.abs(event.getY() - downPoint.y) > 10) {
					eventType = EVENT_TYPE_NONE;
				}

				if (event.getX() - downPoint.x >= 10) {// 前翻
					// A swipe loads another chapter only at the ends of the loaded pages;
					// returning true consumes that move.
					if (activity.viewPager.getCurrentItem() == 0) {
						activity.previousChapter();
						return true;
					}
				} else if (downPoint.x - event.getX() >= 10) {// 后翻
					if (activity.viewPager.getCurrentItem() == activity.viewPager.getAdapter()
							.getCount() - 1) {
						activity.nextChapter();
						return true;
					}
				}
			}

			break;
		default:
			break;
		}

		// Returns true while the gesture is still a tap, which consumes it; once it becomes a
		// drag, false lets the pager handle the scroll.
		return eventType == EVENT_TYPE_DOWN_PRESS;
	}

	private static final int EVENT_TYPE_NONE = 0;
	private static final int EVENT_TYPE_DOWN_PRESS = 1;

	private int eventType;
	private PointF downPoint;

}
