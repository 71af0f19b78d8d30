/*
 * Turns horizontal drags and taps into page turns across a row of child views, each laid out one
 * view-width apart. onTouchEvent classifies the gesture into mEventType on down and move, then on
 * up asks the ScrollToScreenCallback whether the target page is at an edge, ready or still
 * loading, and calls scrollScreen. scrollScreen starts the Scroller and records the new
 * mCurrentScreenIndex; computeScroll then steps the scroll offset and reports E_SCROLL_END once
 * the animation is over. The tryMove methods rotate a child between head and tail and shift
 * mCurrentScreenIndex so it still names the same child.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.util.log.Logging;

/**
 * 滚动分页绘制类
 * 
 */
public class GuGuBookView extends ViewGroup {
	protected static final String TAG = "PagesScrollView";
	/**
	 * 滚动模式，水平滚动
	 */
	public static final int SCROLL_MODE_HORIZONTAL = 1;
	/**头部View索引 */
	public static final int HEAD_SCREEN_INDEX = 0;
	/**正文View索引 */
	public static final int MID_SCREEN_INDEX = 1;
	/**后一页View索引*/
	public static final int TAIL_SCREEN_INDEX = 2;

	private static final int EVENT_TYPE_DOWN = 9;
	/**手指按下的时刻*/
	private static final int EVENT_TYPE_DOWN_PRESS = 1;
	/**滑动前一页*/
	private static final int EVENT_TYPE_ONLY_SCROLL_TO_NEXT = 6;
	/**滑动后一页*/
	private static final int EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS = 7;
	/**滑动到后一页*/
	private static final int EVENT_TYPE_SCROLL_TO_NEXT = 2;
	/** 滑动到前一页*/
	private static final int EVENT_TYPE_SCROLL_TO_PREVIOUS = 3;
	/**点击后一页*/
	private static final int EVENT_TYPE_TAP_NEXT = 5;
	/**点击前一页*/
	private static final int EVENT_TYPE_TAP_PREVIOUS = 4;
	/** 手指放起的时刻*/
	private static final int EVENT_TYPE_UP = 8;

	/**翻页距离超过总宽度0.5时 */
	private static final float MIN_X_DISTANCE_TO_FLING = (float) (ConstantConfigs.nPluginWidth * 0.5);
	/** 翻页速度超过每秒0.15个屏幕宽度  */
	private static final float MIN_X_VELOCITY_TO_FLING = (float) (ConstantConfigs.nPluginWidth * 0.15);
	/** 点击时允许的最大水平移动距离 */
	private static final float MAX_X_MOVE_WHEN_TAP_CLICK = (float) (ConstantConfigs.nPluginWidth * 0.01);
	/**		ACTION_MOVE 时滑动距离小于 */
	private static final float MIN_X_DISTANCE_DETECTIVE_MOVE = (float) (ConstantConfigs.nPluginWidth * 0.15);

	/**	动画时间 */
	private static final int SCROLL_ANIMATION_DURATION = 500;
	/** 动画最短时间 */
	private static final int SCROLL_ANIMATION_MIN_WAIT = 550;

	/**
	 * When true, scrollScreen reports E_SCROLL_END to the callback as soon as it starts a scroll,
	 * without waiting for computeScroll.
	 */
	private boolean backFlag;

	/**
	 * Index of the child whose left edge the view is scrolled to; scrollScreen sets it, and the
	 * tryMove methods shift it by one.
	 */
	private int mCurrentScreenIndex;
	/**
	 * Gesture type being built between ACTION_DOWN and ACTION_UP, taken from the EVENT_TYPE_
	 * constants.
	 */
	private int mEventType;
	private int mInitScreenIndex;
	
	/**
	 * 翻页相关
	 */
	private ScrollToScreenCallback scrollToScreenCallback;
	

	/** 两次滑动时的间隔 */
	private float mLastMoveDistance;
	/** 最后一次滑动所在的页面号 */
	private int mLastScreenIndex;
	/**
	 * Wall-clock time of the last scrollScreen call that changed the page; 0 means none yet, which
	 * lets the first touch through the 550 ms gate.
	 */
	private long mLastScrollScreenTime;
	/**
	 * X of the previous touch event, used for the per-move scroll step and velocity.
	 */
	private float mLastTouch;
	/**上一次手势事件的时间 */
	private long mLastTouchTime;
	/**滚动类*/
	private Scroller mScroller;
	/**滚动方式，水平*/
	private int mScrollMode = SCROLL_MODE_HORIZONTAL;
	/**
	 * X where the finger went down; drag distance is measured from here.
	 */
	private float mTouchBegin;
	private boolean mFlip = false;

	public GuGuBookView(Context context) {
		this(context, null);
	}

	public GuGuBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset also advances the Scroller, so each frame moves the view one step
		// further until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
				scrollTo(mScroller.getCurrX(), 0);
			} else {
				scrollTo(0, mScroller.getCurrY());
			}
			
			// Requests another frame so computeScroll is called again while the animation runs.
			postInvalidate();
		} else {
			if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
				Logging.d("PagesScrollView", "computeScroll:getScrollX()>>>" + getScrollX());
			} else {
				Logging.d("PagesScrollView", "computeScroll:getScrollY()>>>" + getScrollY());
			}
			// Runs on every computeScroll call made after the animation has finished, not only
			// once per page turn.
			if (scrollToScreenCallback != null&& mScrollMode == SCROLL_MODE_HORIZONTAL) {
				scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_END);
			}

		}
	}
	/**
	 * 
	 * @return 当前绘制的View
	 */
	public View getCurrentPageView() {
		// Indexes past the tail are clamped to the tail child.
		if (mCurrentScreenIndex <= TAIL_SCREEN_INDEX) {
			return getChildAt(mCurrentScreenIndex);
		} else {
			return getChildAt(TAIL_SCREEN_INDEX);
		}
	}
	/**
	 * 
	 * @return head page
	 */
	public View getHeadView() {
		return getChildAt(HEAD_SCREEN_INDEX);
	}
	/**
	 * 
	 * @return middle page
	 */
	public View getMidView() {
		return getChildAt(MID_SCREEN_INDEX);
	}

	public int getScrollMode() {
		return mScrollMode;
	}

	/**
	 * 当前后一页
	 * @return
	 */
	public View getTailView() {
		return getChildAt(TAIL_SCREEN_INDEX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		// Height comes from the shared reading config rather than from the given bounds.
		int height = SystemInfo.readingConfigs.nViewHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View screen = getChildAt(i);
			screen.setVisibility(VISIBLE);
			screen.measure(width, height);
			if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
				// Child i covers x from i*width to (i+1)*width, so scrolling by one width moves
				// exactly one page.
				screen.layout(i * width, 0, (i + 1) * width, height);
			} else {
				screen.layout(0, i * height, width, (i + 1) * height);
			}
		}
		// After a relayout the old offset may not match the new width, so the view jumps with no
		// animation (duration 0) back to the current page.
		if(mCurrentScreenIndex > 0 && mScrollMode == SCROLL_MODE_HORIZONTAL){
			scrollScreen(mCurrentScreenIndex, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hasConsumed = false;// 是否已处理
		// While a page animation is still running, the touch is not handled.
		if (!mScroller.computeScrollOffset()) {
			// Ignores touches for 550 ms after a page change, which is a little longer than the
			// 500 ms animation.
			if (mLastScrollScreenTime != 0 && System.currentTimeMillis() - mLastScrollScreenTime < SCROLL_ANIMATION_MIN_WAIT) {
				return false;
			}
			if (scrollToScreenCallback != null && scrollToScreenCallback.isLoading()) {
				return false;
			}
			// 除下面单独处理的情况外，事件均视为已处理
			hasConsumed = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
					mTouchBegin = event.getX();
				}
				mLastTouch = mTouchBegin;
				mLastTouchTime = event.getEventTime();
				mEventType = EVENT_TYPE_DOWN_PRESS;
				break;
			case MotionEvent.ACTION_MOVE:
				float currX = 0.0F;
				if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
					currX = event.getX();
				}
				// Seconds since the last event, so v is horizontal speed in pixels per second.
				float t = (float) ((event.getEventTime() - mLastTouchTime) / 1000.0);
				float v = (currX - mLastTouch) / t;
				if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
					// Example with a plugin width of 720: a drag of more than 360 px to the right
					// marks a turn to the previous page, and more than 360 px to the left marks a
					// turn to the next page.
					if (currX - mTouchBegin > MIN_X_DISTANCE_TO_FLING) {
						mEventType = EVENT_TYPE_SCROLL_TO_PREVIOUS;
						hasConsumed = true;
					} else if (currX - mTouchBegin < -MIN_X_DISTANCE_TO_FLING) {
						mEventType = EVENT_TYPE_SCROLL_TO_NEXT;
						hasConsumed = true;
					} else {
						hasConsumed = false;
						// For a short rightward drag (over 7.2 px but under 360 px at width 720),
						// a speed of at least 108 px/s still turns to the previous page; a slower
						// drag gets an ONLY_ type, and on ACTION_UP that type snaps back to the
						// current page.
						if (MAX_X_MOVE_WHEN_TAP_CLICK < currX - mTouchBegin && currX - mTouchBegin < MIN_X_DISTANCE_TO_FLING) {
							if (Math.abs(v) >= MIN_X_VELOCITY_TO_FLING) {
								mEventType = EVENT_TYPE_SCROLL_TO_PREVIOUS;
							} else {
								mEventType = EVENT_TYPE_ONLY_SCROLL_TO_NEXT;
							}
						}
						// This is the same test for a short leftward drag: a fast one turns to the
						// next page, and a slow one gets an ONLY_ type that snaps back on
						// ACTION_UP.
						if (currX - mTouchBegin > -MIN_X_DISTANCE_TO_FLING && currX - mTouchBegin < -MAX_X_MOVE_WHEN_TAP_CLICK) {
							if (Math.abs(v) >= MIN_X_VELOCITY_TO_FLING) {
								mEventType = EVENT_TYPE_SCROLL_TO_NEXT;
							} else {
								mEventType = EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS;
							}
						}
					}
					// Follows the finger only when this step differs from the previous step by at
					// most 0.15 width, so a sudden jump in reported x does not jerk the page.
					if (Math.abs(mLastTouch - currX - mLastMoveDistance) <= MIN_X_DISTANCE_DETECTIVE_MOVE && mScrollMode == SCROLL_MODE_HORIZONTAL) {
						scrollBy((int) (mLastTouch - currX), 0);
					}
					mLastMoveDistance = mLastTouch - currX;
					mLastTouch = currX;
					mLastTouchTime = event.getEventTime();
				} else {
					hasConsumed = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
					if (mEventType == EVENT_TYPE_DOWN_PRESS) {
						// 如果没有移动过
						float x = event.getX();
						// When there was no drag, a tap on the left third turns back, a tap on the
						// right third turns forward, and a tap in the middle asks for the settings
						// UI and is not consumed.
						if (x < ConstantConfigs.nPluginWidth / 3) {
							mEventType = EVENT_TYPE_TAP_PREVIOUS;
						} else if (x > ConstantConfigs.nPluginWidth - ConstantConfigs.nPluginWidth / 3) {
							mEventType = EVENT_TYPE_TAP_NEXT;
						} else if(scrollToScreenCallback != null) {
							scrollToScreenCallback.touchToShowSetting();
							return false;
						}
					}
					mLastScreenIndex = mCurrentScreenIndex;
					// A slow short drag returns to the page it started from with an animation.
					if (mEventType == EVENT_TYPE_ONLY_SCROLL_TO_NEXT || mEventType == EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS) {
						scrollScreen(mCurrentScreenIndex, SCROLL_ANIMATION_DURATION);
						return false;
					} else {
						// A tap turns the page at once, while a swipe animates for 500 ms.
						int duration = mEventType == EVENT_TYPE_TAP_PREVIOUS || mEventType == EVENT_TYPE_TAP_NEXT?0:500;
						if (mEventType == EVENT_TYPE_SCROLL_TO_NEXT || mEventType == EVENT_TYPE_TAP_NEXT) {
							// Moving forward needs a child to the right; on the last child the
							// view only reports the edge and snaps back.
							if (mCurrentScreenIndex < getChildCount() - 1) {
								if (scrollToScreenCallback != null) {
									if (!scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_NEXT)) {
										// If the page is ready, the view scrolls and the callback
										// is told at once; if not, the view still moves unless
										// there is a sync error, and the callback is asked to load
										// the content.
										if (scrollToScreenCallback.isScreenPrepared(ScrollType.E_SCROLL_NEXT)) {
											scrollScreen(mCurrentScreenIndex + 1, duration);
											scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_NEXT);
											scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_TO);
										} else {
											if (!scrollToScreenCallback.isMeetSyncErr()) {
												scrollScreen(mCurrentScreenIndex + 1, duration);
											} else {
												scrollScreen(mCurrentScreenIndex, duration);
											}
											scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_NEXT);
											scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_TO);
										}
									} else {
										scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_NEXT);
										scrollScreen(mCurrentScreenIndex, duration);
									}
								}
							} else {
								if (scrollToScreenCallback != null && scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_NEXT)) {
									scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_NEXT);
								}
								scrollScreen(mCurrentScreenIndex, duration);
							}
						} else if (mEventType == EVENT_TYPE_SCROLL_TO_PREVIOUS || mEventType == EVENT_TYPE_TAP_PREVIOUS) {
							// This mirrors the forward branch: moving back needs a child to the
							// left, and index 0 only reports the edge and snaps back.
							if (mCurrentScreenIndex > 0) {
								if (scrollToScreenCallback != null) {
									if (!scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_PREV)) {
										if (scrollToScreenCallback.isScreenPrepared(ScrollType.E_SCROLL_PREV)) {
											scrollScreen(mCurrentScreenIndex - 1, duration);
											scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_PREV);
											scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_TO);
										} else {
											if (!scrollToScreenCallback.isMeetSyncErr()) {
												scrollScreen(mCurrentScreenIndex - 1, duration);
											} else {
												scrollScreen(mCurrentScreenIndex, duration);
											}
											scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_PREV);
											scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_TO);
										}
									} else {
										scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_PREV);
										scrollScreen(mCurrentScreenIndex, duration);
									}
								}
							} else {
								if (scrollToScreenCallback != null && scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_PREV)) {
									scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_PREV);
								}
								scrollScreen(mCurrentScreenIndex, duration);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return hasConsumed;
	}
	/**
	 * 翻到指定页面
	 * @param nIndex
	 * @param duration
	 */
	public void scrollScreen(int nIndex, int duration) {
		// Only a real change of page restarts the 550 ms touch gate; snapping back to the same
		// page does not.
		if(nIndex != mCurrentScreenIndex){
			mLastScrollScreenTime = System.currentTimeMillis();
		}
		if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
			// The distance is from the current offset to the target child's left edge; for
			// example, index 2 at width 720 with scrollX 1300 gives 1440 - 1300 = 140.
			int x = nIndex * getWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, x, 0, duration);
		} 
		// In non-horizontal mode the index is still updated, but no scroll is started.
		mCurrentScreenIndex = nIndex;
		invalidate();
		if(backFlag && scrollToScreenCallback != null){
			scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_END);
		}
	}

	public void scrollToNextScreen() {
		mLastScreenIndex = mCurrentScreenIndex;
		// Does nothing on the last child; no callback is made and there is no animation.
		if (mCurrentScreenIndex < getChildCount() - 1) {
			scrollScreen(mCurrentScreenIndex + 1, 0);
		}
	}

	public void scrollToPreScreen() {
		if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
			mLastScreenIndex = mCurrentScreenIndex;
			if (mCurrentScreenIndex > 0) {
				scrollScreen(mCurrentScreenIndex - 1, 0);
			}
		}
	}

	public void setBackFlag(boolean isFlagForBack) {
		backFlag = isFlagForBack;
	}
	/**
	 * 设置当前页面索引
	 * @param flag
	 */
	public void setCurrScreenIndex(int flag) {
		mCurrentScreenIndex = flag;
	}
	
	public void setInitScreenIndex(int index) {
		mInitScreenIndex = index;
	}

	public void setScrollMode(int i) {
		mScrollMode = i;
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback sr) {
		scrollToScreenCallback = sr;
	}
	/**
	 * 头指针滑动至尾部
	 */
	public void tryMoveHeadChildViewToTail() {
		View localview = getChildAt(HEAD_SCREEN_INDEX);
		removeView(localview);
		addView(localview);
		// The head child moves to the end, so every other child's index drops by one; decrementing
		// keeps the current index on the same view, for example [A,B,C] at 2 becomes [B,C,A] at 1.
		mCurrentScreenIndex--;
		Logging.d("PagesScrollView", "mCurrentScreenIndex:" + mCurrentScreenIndex);
	}
	/**
	 * 尾指针滑动至头
	 */
	public void tryMoveTailChildViewToHead() {
		View localview = getChildAt(TAIL_SCREEN_INDEX);
		removeView(localview);
		addView(localview,HEAD_SCREEN_INDEX);
		// The tail child is inserted at index 0, so every other child's index rises by one, and
		// incrementing keeps the same view current.
		mCurrentScreenIndex++;
	}

	/**
	 * Host hooks the gesture code calls on ACTION_UP to check edges, readiness, loading and sync
	 * errors, and to report page moves and scroll end.
	 */
	public interface ScrollToScreenCallback {
		public boolean isReachEdge(ScrollType scrollType);
		public boolean isScreenPrepared(ScrollType scrollType);
		public boolean isMeetSyncErr();
		public boolean isLoading();
		public void loadBeforeScroll(ScrollType scrollType);
		public void scrollCallback(ScrollType scrollType);
		public boolean reachEdgedCallback(ScrollType scrollType);
		public void touchToShowSetting();
		public void LongPressed();
	}

	/**
	 * Passed to the callback to say the direction of a turn, that a move to a page is happening,
	 * or that scrolling has ended.
	 */
	public enum ScrollType {
		E_SCROLL_NONE,
		/**前一滑页*/
		E_SCROLL_PREV,
		/**后一滑页*/
		E_SCROLL_NEXT,
		/**正在滑动*/
		E_SCROLL_TO,
		/**滑动完毕*/
		E_SCROLL_END
	}
}
