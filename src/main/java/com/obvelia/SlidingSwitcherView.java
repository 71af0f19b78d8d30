/*
 * Horizontal pager. The first child is a row of pages, each sized to this view's width. Scrolling
 * moves the first page's leftMargin between page offsets 0, -width, -2·width and so on. Each page
 * forwards touches here: down records X, move drags the margin within bounds, and up picks the
 * next page when the drag passes half the width or the speed exceeds 100 px/s, then runs a
 * SlideAnimTask with a ±20 step. The second child holds page dots, which are rebuilt on page
 * changes but left invisible. Releasing past the last page finishes the host when it is an
 * ObveLiaDoodleActivity.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mftxtxs.novel.R;

import unnamed.SlideAnimTask;

public class SlidingSwitcherView extends RelativeLayout implements View.OnTouchListener {
	private int width;
	/**
	 * leftMargin of the first page for each page index; page i sits at -(i * width).
	 */
	private int[] pageOffsets;
	private LinearLayout pageContainer;
	private LinearLayout dotContainer;
	private View firstPage;
	private int currentPage;
	private int pageCount;
	private float downX;
	private float moveX;
	private float upX;
	/**
	 * minOffset is the last page's offset and maxOffset stays 0 (the first page); margins are
	 * valid strictly between them.
	 */
	private int minOffset = 0;
	private int maxOffset = 0;
	private SlidingSwitcherView self = this;
	/**
	 * Layout params of the first page, changed in place; because pages sit in a row, moving this
	 * margin shifts every page.
	 */
	private MarginLayoutParams pageParams;
	private VelocityTracker velocityTracker;
	private Context context;
	

	/**
	 * Compares absolute values. With width 500 and offsets {0, -500, -1000}, positionX -620 gives
	 * differences 620, 120 and 380, so it returns -500. On a tie the earlier offset is kept.
	 */
	private int findNearestOffset(int positionX){
		positionX = Math.abs(positionX);
		int nearestOffset = pageOffsets[0];
		int nearestOffsetDiff =  Math.abs(Math.abs(nearestOffset) - positionX);
		for (int eachOffset : pageOffsets){
			int eachOffsetDiff = Math.abs(Math.abs(eachOffset) - positionX);
			if (eachOffsetDiff < nearestOffsetDiff){
				nearestOffsetDiff = eachOffsetDiff;
				nearestOffset = eachOffset;
			}
		}
		return nearestOffset;
	}
	
	public static int findNearestOffsetOf(SlidingSwitcherView self, int positionX)
	{
		return self.findNearestOffset(positionX);
	}
	
	public static MarginLayoutParams getPageParams(SlidingSwitcherView self){
		return self.pageParams;
	}
	
	/**
	 * Blocks the calling thread; an interrupt is printed and then ignored.
	 */
	private void pause(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tracker is obtained lazily, so it is recreated after each release.
	 */
	private void trackVelocity(MotionEvent event){
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
	}
	
	/**
	 * 暂停若干毫秒
	 * @param view 滑动View对象
	 * @param time 暂停时间,毫秒
	 */
	public static void pauseView(SlidingSwitcherView view, long time){
		view.pause(time);
	}

	/**
	 * True when a page offset lies in the span just crossed by a step of delta ending at
	 * currentOffset. For delta > 0, the offset must lie in (currentOffset - delta, currentOffset].
	 * For example, offsets {0, -500}, currentOffset -490 and delta 20 return true. A delta of 0
	 * always returns false.
	 */
	private boolean isWithinPage(int currentOffset, int delta)
	{
		boolean isWithinPage = false;
        for (int eachPageOffet : pageOffsets) {
        	if (delta > 0){
        		if (currentOffset >= eachPageOffet && (currentOffset - delta) < eachPageOffet){
        			isWithinPage = true;
        			break;
        		}
        	}
        	else
        	{
        		if (currentOffset <= eachPageOffet && (currentOffset - delta) > eachPageOffet){
        			isWithinPage = true;
        			break;
        		}
        	}
        }
		return isWithinPage;
	}

	public static boolean isWithinPageOf(SlidingSwitcherView view, int currentOffset, int delta){
		return view.isWithinPage(currentOffset, delta);
	}

	/**
	 * The bounds are strict, so a margin exactly at 0 or at minOffset counts as out of bounds.
	 * Passing true also finishes the doodle activity when the margin is past the last page.
	 */
	private boolean isMarginInBounds(boolean needCloseActivtiy) {
		if (needCloseActivtiy == true && pageParams.leftMargin < minOffset){
			finishDoodleActivity();
		}
		return pageParams.leftMargin < maxOffset && pageParams.leftMargin > minOffset;
	}

	public static View getFirstPage(SlidingSwitcherView self){
		return self.firstPage;
	}
	
	/**
	 * Reads getWidth, so it must run after layout, which is why onLayout calls it. With a single
	 * page, minOffset is 0.
	 */
	private void initPages() {
		width = getWidth();
		pageContainer = (LinearLayout) this.getChildAt(0);
		pageCount = pageContainer.getChildCount();
		pageOffsets = new int[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageOffsets[i] = -(i * width);
			View page = pageContainer.getChildAt(i);
			MarginLayoutParams params = (MarginLayoutParams) page.getLayoutParams();
			params.width = width;
			page.setLayoutParams(params);
			page.setOnTouchListener(this);
		}
		minOffset = pageOffsets[pageCount - 1];
		firstPage = pageContainer.getChildAt(0);
		pageParams = (MarginLayoutParams) firstPage.getLayoutParams();
	}

	private void initDots() {
		dotContainer = (LinearLayout) this.getChildAt(1);
		updateDots();
	}

	/**
	 * The context is kept so finishDoodleActivity can check which activity hosts the view.
	 */
	public SlidingSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void finishDoodleActivity() {
		// Requires an exact class match; overridePendingTransition(0, 0) removes the closing
		// animation.
		if (context.getClass().equals(ObveLiaDoodleActivity.class)){
			ObveLiaDoodleActivity activity = (ObveLiaDoodleActivity)context;
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private boolean isMovingRight() {
		return upX - downX > 0;
	}

	private boolean isMovingLeft() {
		return upX - downX < 0;
	}

	private boolean shouldAdvance() {
		// Uses integer division of the width; with width 600, a left drag over 300 px or any speed
		// above 100 px/s advances.
		return downX - upX > (width / 2) || computeSwipeVelocity() > 100;
	}
	

	private boolean shouldRetreat() {
		return upX - downX > (width / 2) || computeSwipeVelocity() > 100;
	}

	/**
	 * Rebuilds one equally weighted dot per page, highlighting currentPage. INVISIBLE hides the
	 * dots while they still take up space.
	 */
	private void updateDots() {
		dotContainer.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MarginLayoutParams.FILL_PARENT);
			params.weight = 1;
			RelativeLayout rootDrawable = new RelativeLayout(getContext());
			ImageView dot = new ImageView(getContext());
			if (i == currentPage) {
				dot.setBackgroundResource(R.drawable.dot_selected);
			} else {
				dot.setBackgroundResource(R.drawable.dot_unselected);
			}
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootDrawable.addView(dot, imgParams);
			dotContainer.addView(rootDrawable, params);
		}
		dotContainer.setVisibility(View.INVISIBLE);
	}

	private int computeSwipeVelocity() {
		// Units of 1000 give pixels per second; the absolute value ignores direction.
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int)velocityTracker.getXVelocity());
	}
	
	private void releaseVelocityTracker(){
		velocityTracker.recycle();
		velocityTracker = null;
	}
	
	public void slideLeft() {
		// A negative step slides toward later pages; slideRight uses +20 for earlier pages.
		new SlideAnimTask(this).execute(new Integer[] { -20 });
	}
	
	public void slideRight() {
		new SlideAnimTask(this).execute(new Integer[] { 20 });
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Offsets and widths are rebuilt only when the layout changes, for example after a resize.
		if (changed){
			initPages();
			initDots();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				downX = event.getRawX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				moveX = event.getRawX();
				// Drag distance plus the current page's base offset; with width 600, currentPage 1
				// and a +100 px drag, the margin becomes -500.
				int offset = (int) (moveX - downX);
				offset = offset - (currentPage * width);
				pageParams.leftMargin = offset;
				boolean isMarginInBounds = isMarginInBounds(false);
				// Only in-bounds margins are applied to the view, but pageParams still holds the
				// out-of-range value, which the up handler reads.
				if (isMarginInBounds) {
					firstPage.setLayoutParams(pageParams);
				}
		}
			break;
		case MotionEvent.ACTION_UP:
			{
				upX = event.getRawX();
				// A release after pulling past the first page snaps back to page 0.
				if (pageParams.leftMargin > maxOffset) {
					pageParams.leftMargin = maxOffset;
					firstPage.setLayoutParams(pageParams);
					currentPage = 0;
					updateDots();
				}
				// Passing true here finishes the doodle activity when the release is past the last
				// page.
				boolean isMarginInBounds = isMarginInBounds(true);
				if (isMarginInBounds) {
					if (isMovingRight()) {
						// currentPage changes before the animation starts, so the dots show the
						// target page at once.
						if (shouldRetreat()) {
							currentPage--;
							slideRight();
							updateDots();
						} else {
							// A drag that is too short or too slow slides back toward the current
							// page.
							slideLeft();
						}
					} else if (isMovingLeft()) {
						if (shouldAdvance()) {
							currentPage++;
							slideLeft();
							updateDots();
						} else {
							slideRight();
						}
					}
				}
				// Released on each up; the next touch obtains a new tracker in trackVelocity.
				releaseVelocityTracker();
			}
			break;
		default:
				break;
		}
		// Touches are never consumed, so the pages' own handling still runs.
		return false;
	}
}
