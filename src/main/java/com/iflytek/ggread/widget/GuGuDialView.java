/*
 * Lays out the views of a ListAdapter as round buttons along an arc and lets the user drag them
 * sideways, with an elastic overscroll and one remembered selection. setAdapter and adapter data
 * changes set mIsFirstAdd and request layout. The next onMeasure rebuilds all children and the arc
 * radius, and onLayout recomputes the scroll bounds and positions each child from mScrollX.
 * dispatchTouchEvent updates mScrollX while dragging, suppresses clicks after a real drag, and on
 * release posts bounceRunnable to pull an overscrolled offset back.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.mftxtxs.novel.R;
import com.iflytek.util.common.IflyHelper;

public class GuGuDialView extends ViewGroup {
	
	private static final String TAG = "GuGuDialView";
	
	private static final int DEFAULT_ARC_DEGREE = 30;
	
	/**
	 * Horizontal travel of 2 dp, below which a touch still counts as a click.
	 */
	private int mHandShakeError;
	
	private ListAdapter mAdapter;
	
	private AdapterDataSetObserver mDataSetObserver;
	
	private double mArcDegree;
	
	private int mChildRadius;
	
	private int mBandPaddingHorizontal;
	
	private int mBandPaddingVertical;
	
	/**
	 * Adapter position currently marked as selected; -1 means none.
	 */
	int mSelectedPosition = -1;

	private int mRadius;
	
	/**
	 * When true, the next onMeasure rebuilds the children from the adapter.
	 */
	boolean mIsFirstAdd = true;

	private int mDownX;

	/**
	 * Current horizontal scroll offset in pixels; positive values shift the children left.
	 */
	int mScrollX;

	/**
	 * Offset saved at the last release, used as the base for the next drag.
	 */
	int mLastScrollX;
	
	private int mMinScrollX;
	
	int mMaxScrollX;
	
	/**
	 * Overscroll slack included in the scroll bounds; it defaults to four child radii.
	 */
	int mBounceX;
	
	private boolean mIntercept;
	
	OnItemClickListener mOnItemClickListener;

	public GuGuDialView(Context context) {
		this(context, null);
	}

	public GuGuDialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuDialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GuGuDialView, 0, 0);
		if (ta != null) {
			mArcDegree = ta.getInteger(R.styleable.GuGuDialView_arcDegree, DEFAULT_ARC_DEGREE);
			mChildRadius = (int) ta.getDimension(R.styleable.GuGuDialView_childRadius, 
					IflyHelper.dip2px(context, 30));
			int defaultPadding = IflyHelper.dip2px(context, 17);
			mBandPaddingHorizontal = (int) ta.getDimension(R.styleable.GuGuDialView_paddingHorizontal, defaultPadding);
			mBandPaddingVertical = (int) ta.getDimension(R.styleable.GuGuDialView_paddingVertical, defaultPadding);
			mBounceX = (int) ta.getDimension(R.styleable.GuGuDialView_deltaX, mChildRadius * 4);
			ta.recycle();
		}
		mHandShakeError = IflyHelper.dip2px(context, 2);
	}

	private void calcRadius() {
		// Radius of the circle whose chord spans the measured width at mArcDegree, so the measured
		// width must already be set.
		mRadius = (int) ((getMeasuredWidth() / 2) / Math.sin(Math.toRadians(mArcDegree) / 2));
	}

	private int getChildX(int index) {
		int btd = getMeasuredWidth();
		int margin = mBandPaddingHorizontal + mChildRadius;
		// Spacing is half the distance from the margin to the centre, so index 2 lands near the
		// centre; for example, width 720 and margin 140 give spacing 110 and centres 140, 250 and
		// 360 before the scroll is subtracted.
		return (btd / 2 - margin) / 2 * index + margin  - mScrollX;
	}

	private int getChildY(int x) {
		int bth = getMeasuredHeight();
		int btd = getMeasuredWidth();
		// The circle centre lies below the view at height + sqrt(r² - (w/2)²); each child centre
		// sits on a concentric circle of radius r + child radius + vertical padding at the given
		// x, then 10 dp lower.
		return bth + (int) Math.sqrt(mRadius * mRadius - (btd / 2) * (btd / 2)) 
				- (int) Math.sqrt(
						(mRadius + mChildRadius + mBandPaddingVertical) * (mRadius + mChildRadius + mBandPaddingVertical) 
						- ((btd / 2) - x) * ((btd / 2) - x))
				+ IflyHelper.dip2px(getContext(), 10);
	}

	private void setupChild() {
		// Rebuilds every child without view recycling; each adapter view must be a ViewGroup, or
		// the cast throws.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final ViewGroup child = (ViewGroup) mAdapter.getView(i, null, this);
			//mark selected item
			if (i == mSelectedPosition) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
			// Children are measured to an exact square of twice mChildRadius, which matches the
			// box onLayout gives them.
			child.measure(MeasureSpec.makeMeasureSpec(mChildRadius * 2, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(mChildRadius * 2, MeasureSpec.EXACTLY));
			addView(child);
			//register on click listener, set mSelectedPosition
			child.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The index is read at click time rather than captured, so it follows the
					// child's current position.
					int clkIdx = indexOfChild(child);
					boolean flag = true;
					if (mOnItemClickListener != null) {
						flag = mOnItemClickListener.onItemClick(GuGuDialView.this, clkIdx);
					}
					// A listener that returns false leaves the previous selection in place;
					// without a listener, every click selects.
					if (flag) {
						mSelectedPosition = clkIdx;
					}
					for (int j = 0; j < getChildCount(); j++) {
						View v2 = getChildAt(j);
						if (j == mSelectedPosition) {
							v2.setSelected(true);
						} else {
							v2.setSelected(false);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Eases the scroll position back into range after an overscroll.
	 */
	private Runnable bounceRunnable = new Runnable() {
		
		private int mMore;

		public void run() {
			// On the right, the bounce target is the maximum minus the slack.
			int maxIdx = mMaxScrollX - mBounceX;
			int maxScrollX = maxIdx;
			if (mScrollX < 0) {
				// The integer offset shrinks by a factor of 1.3 per frame until it truncates to
				// zero, for example -100, -76, -58 and so on.
				mScrollX /= 1.3f;
				mLastScrollX = mScrollX;
				requestLayout();
				if (mScrollX != 0) {
					post(this);
				}
			} else if (mScrollX > maxScrollX){
				// The overshoot is captured once at the start of a right bounce and decays to
				// zero, which also resets it for the next bounce.
				if (mMore == 0) {
					mMore = mScrollX - maxScrollX;
				}
				mMore = (int) (mMore / 1.3f);
				mScrollX = maxScrollX + mMore;
				mLastScrollX = mScrollX;
				requestLayout();
				if (mMore != 0) {
					post(this);
				}
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored while the offset lies outside the bounds.
			if (mScrollX > mMaxScrollX || mScrollX < mMinScrollX) {
				break;
			}
			// Dragging left raises the offset; the drag is measured from the down point and added
			// to the offset saved at the last release.
			mScrollX = (int) (mDownX - ev.getX()) + mLastScrollX;
			if (mScrollX > mMaxScrollX) {
				mScrollX = mMaxScrollX;
			}
			if (mScrollX < mMinScrollX) {
				mScrollX = mMinScrollX;
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			mLastScrollX = mScrollX;
			// A release bounces only when the offset is below zero, or on the right beyond the
			// slack-free limit plus one child radius.
			int maxScrollX = mMaxScrollX - mBounceX;
			maxScrollX += mChildRadius;
			if (mScrollX < 0 || mScrollX > maxScrollX) {
				post(bounceRunnable);
			}
			//a move beyond the hand-shake tolerance is a scroll, not a click
			if (Math.abs(ev.getX() - mDownX) > mHandShakeError) {
				// Returning false without dispatching keeps the children from receiving the up
				// event, so a drag never triggers a click.
				return false;
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right bound is computed on every layout from the unscrolled position of the last
		// child; the left bound is computed once, when still zero.
		{
			// Adding mScrollX back gives the last child's unscrolled centre.
			int rightX = getChildX(getChildCount() - 1) + mScrollX;
			// The maximum lets the last child's right edge plus padding reach the right border,
			// with the bounce slack added.
			mMaxScrollX = rightX - getWidth() + mBounceX + mChildRadius + mBandPaddingHorizontal;
		}
		if (mMinScrollX == 0) {
			// The minimum is recomputed on a layout only while it stays zero.
			mMinScrollX = -mBounceX + mBandPaddingHorizontal;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			int middleX = getChildX(i);
			int middleY = getChildY(middleX);
			childView.layout(middleX - mChildRadius, middleY - mChildRadius, 
					middleX + mChildRadius, middleY + mChildRadius);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The rebuild happens after super so that the measured width is known to calcRadius.
		if (mIsFirstAdd && mAdapter != null) {
			setupChild();
			calcRadius();
			mIsFirstAdd = false;
		}
	}
	
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mDataSetObserver = new AdapterDataSetObserver();
		// The adapter must be non-null; registering a fresh observer and resetting the flag makes
		// the next measure rebuild the children.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		mIsFirstAdd = true;
		requestLayout();
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		// The children's selected state changes only when setupChild next rebuilds them.
		this.mSelectedPosition = selectedPosition;
	}
	
	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			// Any data change triggers a full rebuild on the next measure pass.
			mIsFirstAdd = true;
			requestLayout();
		}
	}
	
	public interface OnItemClickListener {
		
		/**
		 * @param dialView the DialView
		 * @param position the position of clicked
		 * @return if return true means this click will be remembered and marked with "SELECTED"
		 */
		public boolean onItemClick(GuGuDialView dialView, int position);
		
	}
	
}
