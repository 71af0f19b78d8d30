/*
 * Shows the items of a StoreTopTabAdapter as one horizontal strip of equal columns, with
 * visibleCount columns spread across the view's width. All item views are created when the adapter
 * is set. A drag scrolls the strip, and on release a Scroller animates it to a column boundary,
 * stepped by computeScroll. Page changes go to updateArrowVisibility only when the view's own
 * context is exactly ObveLiaMainActivity. setVisibleCount has to come before the first layout,
 * because both the column width and the scroll limits depend on it.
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

import unnamed.Logger;
import unnamed.StoreTopTabAdapter;

public class HorizontalSlideTabOfStoreTop extends AdapterView<Adapter> {
	private StoreTopTabAdapter adapter;
	private VelocityTracker velocityTracker; // 追踪加速度信息
	private Scroller scroller; // 用来模拟滚动
	private int currentPage; // 当前页
	private int initialPage = 1; // 最初的页数
	private int pageWidth = 0; // 每一页的宽度
	private int touchSlop; // 滑动距离，时同时触发滑动事件与子元素点击事件的阀值
	private int dragging = 0; // 是否持续处于拖动状态
	private float lastTouchX = -1.0f; // 上次触摸点X坐标
	/**
	 * This must be positive, since onLayout divides by it; the default 1 makes each column as wide
	 * as the view.
	 */
	private int visibleCount = 1;

	public HorizontalSlideTabOfStoreTop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlideTabOfStoreTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentPage = initialPage;
		// 获得用于判断滑动事件的阀值
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Inserting each view at index 0, while setAdapter runs from the last item to the first, keeps
	 * the children in adapter order.
	 */
	private void addViewToLayout(View view) {
		// 将view添加到位于最左侧的空缺位置
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(view, 0, params);
	}

	private void notifyPageChanged(int position) {
		if (getContext().getClass().equals(ObveLiaMainActivity.class)) {
			((ObveLiaMainActivity) getContext()).updateArrowVisibility(position);
		}
	}

	private View obtainView(int position) {
		View view = adapter.getView(position, null, this);
		addViewToLayout(view);
		return view;
	}

	/**
	 * For example, with pageWidth 360 and scrollX 500, (500+180)/360 = 1. The result is capped at
	 * childCount - visibleCount so the final columns fill the view.
	 */
	public void snapToCurrentPage() {
		int nearestPage = (getScrollX() + pageWidth / 2) / pageWidth;
		if (nearestPage >= this.getChildCount() - visibleCount) {
			nearestPage = this.getChildCount() - visibleCount;
		}
		scrollToPage(nearestPage);
	}

	public void setVisibleCount(int count) {
		visibleCount = count;
	}

	public void scrollToPage(int page) {
		notifyPageChanged(page);
		// The upper bound keeps the last visibleCount columns on screen, and the max with 0 covers
		// strips with fewer items than that. The duration is 2 ms per pixel moved.
		int targetPage = Math.max(0, Math.min(page, getChildCount() - visibleCount));
		if (getScrollX() != (targetPage * pageWidth)) {
			final int delta = (targetPage * pageWidth) - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			this.currentPage = targetPage;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Each drawn frame applies the scroller's current X and posts another redraw until the
		// animation ends.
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
			// Touching down while an animation runs counts as dragging at once, so the strip can
			// be stopped mid-scroll.
			dragging = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the DOWN position, because a MOVE here never updates
			// lastTouchX.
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
		// For example, a width of 1080 with visibleCount 3 gives 360 px columns; this is computed
		// once only, on the first layout.
		if (pageWidth == 0) pageWidth = getWidth() / visibleCount; // 如果页面宽度为0，按可见数量等分控件宽度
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
		// Unlike the channel strip, any measure mode is accepted here, and each child gets the
		// strip's full specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 各子元素继承父元素的宽度和高度
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// 定位到当前页
		if (adapter != null && adapter.getCount() > visibleCount) {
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
				// The scroll follows the finger: moving it 30 px left scrolls the content 30 px
				// right.
				scrollBy(offsetX, 0);
			}
			lastTouchX = curTouchX;
			break;
		case MotionEvent.ACTION_UP:
			lastTouchX = -1.0f;
			final VelocityTracker velTrack = velocityTracker;
			velTrack.computeCurrentVelocity(1000);
			int velocityX = (int) velTrack.getXVelocity();
			int scrollX = getScrollX();
			currentPage = (scrollX + pageWidth / 2) / pageWidth;
			// Flings faster than 600 px/s go on to the next page edge in their direction from where
			// the drag left the strip; slower releases snap to the nearest page.
			if (velocityX > 600 && scrollX > 0) {
				// For example, with pageWidth 360 and scrollX 500, a fast right fling goes to page
				// 499/360 = 0 and a fast left fling goes to page 500/360+1 = 2, before
				// scrollToPage clamps it.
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
		this.adapter = (StoreTopTabAdapter) adapter;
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
}
