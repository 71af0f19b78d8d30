/*
 * Horizontal scroll view that ignores touch input and starts invisible. It hosts item views added
 * by attachViews and registers a HorizontalLayoutListener for global layout events. Static getters
 * expose its self reference and the first and third attached views.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import unnamed.HorizontalLayoutListener;

public class SEEBHorizontalScrollView extends HorizontalScrollView {

	private View firstView;
	private View pinnedView;
	private SEEBHorizontalScrollView self = null;

	public SEEBHorizontalScrollView(Context context) {
		super(context);
		initView(context);
	}

	void initView(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		self = this;
		self.setVisibility(View.INVISIBLE);
	}

	public SEEBHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SEEBHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Expects this view's first child to be a ViewGroup and at least three item views; index 0
	 * becomes the left view, index 2 the right view, and every item is added hidden.
	 */
	public void attachViews(View[] itemViews, int limit, int current) {
		firstView = itemViews[0];
		pinnedView = itemViews[2];
		ViewGroup firstViewGroup = (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i].setVisibility(View.INVISIBLE);
			firstViewGroup.addView(itemViews[i]);
		}
		HorizontalLayoutListener listener = new HorizontalLayoutListener(this, firstViewGroup, itemViews, limit,
				current);
		this.getViewTreeObserver().addOnGlobalLayoutListener(listener);

	}

	public static SEEBHorizontalScrollView getContentView(SEEBHorizontalScrollView self) {
		return self.self;
	}

	public static View getLeftView(SEEBHorizontalScrollView firstView) {
		return firstView.firstView;
	}

	public static View getRightView(SEEBHorizontalScrollView pinnedView) {
		return pinnedView.pinnedView;
	}

	/**
	 * Returning false from both touch methods means this view neither intercepts nor consumes
	 * touches, so gestures do not scroll it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
