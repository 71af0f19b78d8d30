/*
 * Shows the items of a ChannelTabAdapter as one horizontal strip of equal columns, each a quarter
 * of the view's width. All item views are created when the adapter is set. A drag scrolls the
 * strip directly, and on release a Scroller animates it to a column boundary, stepped by
 * computeScroll on each redraw. Every page change is passed to updateArrowVisibility on an
 * ObveLiaMainActivity, but only after setContext has supplied that exact activity class. The touch
 * state in dragging and lastTouchX is shared between onInterceptTouchEvent and onTouchEvent.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import unnamed.ChannelTabAdapter;
import unnamed.Logger;

public class HorizontalSlideTab extends AdapterView<Adapter> {
	ChannelTabAdapter adapter;
	private Context context;// 所处的activity
	private VelocityTracker velocityTracker;// 追踪加速度信息
	private Scroller scroller;// 用来模拟滚动

	private int currentPage;// 当前页
	/**
	 * Because currentPage starts at 1, onMeasure first shows the strip one column in whenever the
	 * adapter has more than four items.
	 */
	private int initialPage = 1;// 最初的页数
	/**
	 * Set once on the first layout and never recomputed, so a later width change keeps the old
	 * column width.
	 */
	private int pageWidth = 0;// 每一页的宽度

	private int touchSlop;// 滑动距离，时同时触发滑动事件与子元素点击事件的阀值

	private int dragging = 0;// 是否持续处于拖动状态
	/**
	 * -1 marks "no previous point"; onTouchEvent skips scrolling on a MOVE while it is negative.
	 */
	private float lastTouchX = -1.0f;// 上次触摸点X坐标

	public HorizontalSlideTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlideTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentPage = initialPage;
		// 获得用于判断滑动事件的阀值
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Each view is inserted at index 0, so setAdapter, which creates views from last to first,
	 * ends with children in adapter order.
	 */
	private void addViewToLayout(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		// 将view添加到位于最左侧的空缺位置
		addViewInLayout(view, 0, params);
	}

	/**
	 * Receives the page asked for, before scrollToPage clamps it.
	 */
	private void notifyPageChanged(int position) {
		// position是将要滑到的位置
		if (context != null && context.getClass().equals(ObveLiaMainActivity.class)) {
			ObveLiaMainActivity activity = (ObveLiaMainActivity) context;
			activity.updateArrowVisibility(position);
		}
	}

	private View obtainView(int position) {
		View view = adapter.getView(position, null, this);
		addViewToLayout(view);
		return view;
	}

	/**
	 * Rounds scrollX to the nearest column, for example pageWidth 270 and scrollX 400 give
	 * (400+135)/270 = 1. It needs onLayout to have run so that pageWidth is non-zero.
	 */
	public void snapToCurrentPage() {
		int nearestPage = (getScrollX() + pageWidth / 2) / pageWidth;
		if (nearestPage >= this.getChildCount() - 4) {
			nearestPage = this.getChildCount() - 4;
		}
		scrollToPage(nearestPage);
	}

	/**
	 * The target is clamped to [0, childCount-4] so the last four columns still fill the view;
	 * with fewer than four children the bound is negative and the target becomes 0. The animation
	 * takes 2 ms per pixel, so a 270 px move lasts 540 ms, and currentPage changes only when a
	 * move is needed.
	 */
	public void scrollToPage(int page) {
		notifyPageChanged(page);
		int targetPage = Math.max(0, Math.min(page, getChildCount() - 4));
		if (getScrollX() != (targetPage * pageWidth)) {
			final int delta = (targetPage * pageWidth) - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			this.currentPage = targetPage;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Draw calls this method each frame; it moves to the scroller's position and posts another
		// redraw until the animation is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		Logger.log("zhangsan---getSelectedView");
		return null;
	}

	/**
	 * A DOWN while the scroller is still running starts dragging at once, so the moving strip can
	 * be caught. Once dragging, events go to onTouchEvent instead of the tab views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// 当前滑动距离偏移超过touchSlop，则认为用户正打算滑动屏幕而非点击
		if (action == MotionEvent.ACTION_MOVE && dragging != 0) {
			return true;
		}
		final float curTouchX = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = curTouchX;
			dragging = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the DOWN point, because this method does not update
			// lastTouchX on a MOVE.
			final int xDiff = (int) Math.abs(lastTouchX - curTouchX);
			if (xDiff > touchSlop) {
				dragging = 1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastTouchX = -1.0f;
			dragging = 0;
			break;
		}
		// 处于拖动状态时拦截事件
		return dragging != 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		// 遍历子元素
		final int childCount = getChildCount();
		// For example, a width of 1080 gives 270 px columns. Children that are GONE take no
		// column.
		if (pageWidth == 0) pageWidth = getWidth() / 4;// 如果页面宽度为0，取控件宽度的四分之一

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = pageWidth;
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 只支持EXACTLY模式
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("HorizontalSlideView only canmCurScreen run at EXACTLY mode!");
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("HorizontalSlideView only can run at EXACTLY mode!");
		}

		// 各子元素继承父元素的宽度和高度
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is measured with the strip's own full specs, although onLayout then gives
			// it only pageWidth.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// 定位到当前页
		if (adapter != null && adapter.getCount() > 4) {
			scrollTo(currentPage * pageWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float curTouchX = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = curTouchX;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastTouchX >= 0) {
				// 通过偏移量实现拖动
				final int offsetX = (int) (lastTouchX - curTouchX);
				scrollBy(offsetX, 0);
			}
			lastTouchX = curTouchX;
			break;
		case MotionEvent.ACTION_UP:
			lastTouchX = -1.0f;
			final VelocityTracker velTrack = velocityTracker;
			velTrack.computeCurrentVelocity(1000);
			// computeCurrentVelocity(1000) gives pixels per second. A positive value means the
			// finger moved right, toward the start of the strip.
			int velocityX = (int) velTrack.getXVelocity();
			int scrollX = getScrollX();
			currentPage = (scrollX + pageWidth / 2) / pageWidth;
			// Flings faster than 600 px/s go on to the next page edge in their direction from where
			// the drag left the strip; slower releases snap to the nearest page.
			if (velocityX > 600 && scrollX > 0) {
				// For example, with pageWidth 270 and scrollX 400, a fast right fling goes to page
				// 399/270 = 1 and a fast left fling goes to page 400/270+1 = 2.
				scrollToPage((scrollX - 1) / pageWidth);
			} else if (velocityX < -600 && scrollX >= 0 && scrollX / pageWidth < getChildCount() - 1) {
				scrollToPage(scrollX / pageWidth + 1);
			} else {
				snapToCurrentPage();
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			dragging = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			lastTouchX = -1.0f;
			dragging = 0;
			break;
		}
		return true;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null && this.adapter.getCount() > 0) {
			this.removeAllViewsInLayout();
		}
		this.adapter = (ChannelTabAdapter) adapter;
		if (this.adapter != null) {
			int count = this.adapter.getCount();
			if (count > 0) {
				// 预加载所有页面
				for (int i = count - 1; i >= 0; i--) {
					obtainView(i);
				}
			}
		}
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		Logger.log("zhangsan---setSelection");
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
