package com.iflytek.view.bookshelfpulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Shelf list container that can be pulled down when its list is at the top. The pull moves the
 * whole container by half the finger distance and springs back on release. Callers reset a
 * half-done pull with scrollTo(0, 0) and state = STATE_DONE.
 */
public class PullToChangeStyleListView extends LinearLayout {

	/** 未下拉 */
	public static final int STATE_DONE = 0;
	/** 下拉中 */
	public static final int STATE_PULLING = 1;
	/** The pulled distance is the finger distance divided by this ratio. */
	private static final int PULL_RATIO = 2;

	public int state = STATE_DONE;
	private InternalListView listView;
	private float downY;
	private int touchSlop;

	public PullToChangeStyleListView(Context context) {
		super(context);
		init(context);
	}

	public PullToChangeStyleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		listView = new InternalListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public InternalListView getRefreshableView() {
		return listView;
	}

	/**
	 * Takes over a downward drag that starts while the list is at the top and not being edited;
	 * every other gesture goes to the list.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// downY is taken on DOWN, so the pull distance is measured from the touch point,
				// including the slop already travelled.
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only travel beyond touchSlop counts, so taps and small jitter still reach the
				// list.
				if (!listView.isEdit() && listView.isAtTop() && ev.getY() - downY > touchSlop) {
					state = STATE_PULLING;
					// Returning true sends the list a CANCEL and routes later events to
					// onTouchEvent.
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When not pulling, the event gets ordinary LinearLayout handling.
		if (state != STATE_PULLING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The cast happens before the division: a 301 px drag moves the content 150 px. A
				// negative scroll Y shifts the content down, and max(…, 0) keeps it from rising
				// above rest when the finger goes back above downY.
				int distance = (int) (ev.getY() - downY) / PULL_RATIO;
				scrollTo(0, -Math.max(distance, 0));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The spring back is immediate, not animated.
				scrollTo(0, 0);
				state = STATE_DONE;
				break;
		}
		return true;
	}
}
