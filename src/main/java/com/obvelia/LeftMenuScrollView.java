/*
 * A ScrollView for a left menu whose first child must be a ViewGroup. attachViews appends the
 * given views to that child, stores a start and end offset, and registers a MenuLayoutListener on
 * the view tree with this view, the container and the views. The static getters expose those
 * stored values for a given instance.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import unnamed.MenuLayoutListener;

public class LeftMenuScrollView extends ScrollView {

	/**
	 * Every constructor sets this to the instance itself.
	 */
	private LeftMenuScrollView scrollView;
	private int startOffset;
	private int endOffset;

	public LeftMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scrollView = this;
	}

	public LeftMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollView = this;
	}

	public LeftMenuScrollView(Context context) {
		super(context);
		scrollView = this;
	}

	public static LeftMenuScrollView getScrollView(LeftMenuScrollView view) {
		return view.scrollView;
	}

	public static int getStartOffset(LeftMenuScrollView view) {
		return view.startOffset;
	}

	public static int getEndOffset(LeftMenuScrollView view) {
		return view.endOffset;
	}

	/**
	 * A missing first child or one that is not a ViewGroup makes this fail. Views are added in
	 * array order, and each call registers one more global layout listener.
	 */
	public void attachViews(View[] childViews, int startOffset, int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		ViewGroup scrollChild = (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < childViews.length; i++) {
			scrollChild.addView(childViews[i]);
		}
		MenuLayoutListener menuLayoutListener = new MenuLayoutListener(this, scrollChild, childViews);
		this.getViewTreeObserver().addOnGlobalLayoutListener(menuLayoutListener);
	}
}
