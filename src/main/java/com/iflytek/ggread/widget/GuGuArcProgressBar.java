/*
 * Draws a shallow circular arc across the view's full width, resting on a filled band of
 * mBottomHeight at the bottom, with a progress stroke and a thumb bitmap that rides on the arc.
 * The constructor reads styled attributes and decodes the thumb bitmap. onMeasure then derives the
 * circle radius from the measured width and the arc angle. onDraw uses that radius to place the
 * filled segment, the progress sweep and the thumb, and setProgress triggers a redraw.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mftxtxs.novel.R;

public class GuGuArcProgressBar extends View {
	
	private static final int DEFAULT_MAX = 100;
	
	private static final int DEFAULT_ARC_DEGREE = 30;
	
	private static final int DEFAULT_BOTTOM_HEIGHT = 80;
	
	private static final int DEFAULT_PROGRESS_THUMB = R.drawable.ic_arc_progress_dot;
	
	private static final int DEFAULT_PROGRESS_COLOR = R.color.arc_progress_color;
	
	private static final int DEFAULT_PROGRESS_BG_COLOR = R.color.arc_progress_background_color;
	
	private static final int DEFAULT_ARC_FILL_COLOR = R.color.arc_fill_color;
	
	/**
	 * Angle in degrees that the visible arc spans; onDraw halves it with integer division in some
	 * places, so 31 becomes 15 there.
	 */
	private int mArcDegree;
	
	private float mProgress;
	
	private int mMax;
	
	private float mBottomHeight;
	
	/**
	 * Radius, in pixels, of the circle the arc lies on; it stays zero until the first onMeasure.
	 */
	private int mRadius;
	
	private int mProgressColor;
	
	private int mProgressBackgorundColor;
	
	private int mArcFillColor;
	
	private Paint mPaint = new Paint();
	
	private RectF mRectF;
	
	private Bitmap mBitmap;
	
	public GuGuArcProgressBar(Context context) {
		this(context, null);
	}

	public GuGuArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		mRectF = new RectF();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GuGuArcProgressBar, 0, 0);
		mProgress = ta.getInt(R.styleable.GuGuArcProgressBar_progress, 0);
		mMax = ta.getInt(R.styleable.GuGuArcProgressBar_max, DEFAULT_MAX);//default value
		mArcDegree = ta.getInt(R.styleable.GuGuArcProgressBar_arcDegree, DEFAULT_ARC_DEGREE);
		int resId = ta.getResourceId(R.styleable.GuGuArcProgressBar_progressThumb, DEFAULT_PROGRESS_THUMB);
		mBitmap = BitmapFactory.decodeResource(getResources(), resId);
		mBottomHeight = ta.getDimension(R.styleable.GuGuArcProgressBar_bottomHeight, DEFAULT_BOTTOM_HEIGHT);
		mProgressColor = ta.getColor(R.styleable.GuGuArcProgressBar_progressColor, getResources().getColor(DEFAULT_PROGRESS_COLOR));
		mProgressBackgorundColor = ta.getColor(R.styleable.GuGuArcProgressBar_progressBackgroundColor, getResources().getColor(DEFAULT_PROGRESS_BG_COLOR));
		mArcFillColor = ta.getColor(R.styleable.GuGuArcProgressBar_arcFillColor, getResources().getColor(DEFAULT_ARC_FILL_COLOR));
		ta.recycle();
	}

	private void calcRadius() {
		// Half the width is the half-chord, so r = (w/2) / sin(angle/2); for example, width 600
		// and 30° give 300 / 0.2588 ≈ 1159.
		mRadius = (int) ((getMeasuredWidth() / 2) / Math.sin(Math.toRadians(mArcDegree) / 2));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//fill arc
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mArcFillColor);
		// Canvas angles run clockwise from 3 o'clock, so -90 points straight up; for 30° the sweep
		// runs from -105 to -75, centred on the top.
		int start = (- (mArcDegree / 2)) - 90;
		int left = getWidth() / 2 - mRadius;
		// Places the circle so that its top sits one sagitta, (1 - cos(angle/2)) * r, above the
		// view bottom; with r 1159 and 30° that is about 39 px.
		int top = (int) (getHeight() - (1 - Math.cos(Math.toRadians(mArcDegree / 2))) * mRadius);
		int right = left + mRadius * 2;
		int bottom = top + mRadius * 2;
		// Lifts the whole circle by mBottomHeight so that the ends of the arc's chord meet the top
		// of the bottom band.
		mRectF.set(left, top - mBottomHeight, right, bottom - mBottomHeight);
		// With FILL and no centre, drawArc fills the segment between the chord and the arc.
		canvas.drawArc(mRectF, start, mArcDegree, false, mPaint);
		// The band starts one pixel higher so that it overlaps the base of the segment.
		canvas.drawRect(0, getHeight() - mBottomHeight - 1, getWidth(), getHeight(), mPaint);
		//draw background arc
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mProgressBackgorundColor);
		canvas.drawArc(mRectF, start, mArcDegree, false, mPaint);
		//draw progress arc
		mPaint.setColor(Color.WHITE);
		// Progress is scaled as a percentage of the arc; 50 on a 30° arc gives a 15° sweep.
		float progressDegree = (mArcDegree * mProgress) / 100;
		canvas.drawArc(mRectF, start, progressDegree, false, mPaint);
		//draw thumb
		double del = Math.abs((float)mArcDegree / 2 - progressDegree);
		float x, y;
		if (progressDegree < mArcDegree / 2) {
			x = (float)(getWidth() / 2 - mRadius * Math.sin(Math.toRadians(del)));
		} else {
			x = (float)(getWidth() / 2 + mRadius * Math.sin(Math.toRadians(del)));
		}
		// Height above the chord is (cos del - cos(angle/2)) * r, so del equal to half the angle
		// (progress 0) puts y at the band top, and del 0 puts it at the arc's peak.
		y = (float)(getHeight() - (Math.cos(Math.toRadians(del)) - Math.cos(Math.toRadians(mArcDegree / 2))) * mRadius - mBottomHeight);
		mPaint.setStyle(Paint.Style.FILL);
		// Offsets by half the bitmap size so that the thumb is centred on the computed point.
		canvas.drawBitmap(mBitmap, x - mBitmap.getWidth() / 2, y - mBitmap.getHeight() / 2, mPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super so that getMeasuredWidth is already set when the radius is computed.
		calcRadius();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setBottomHeight(float bottomHeight) {
		// Only stores the value and does not invalidate, so the new height appears on the next
		// redraw.
		mBottomHeight = bottomHeight;
	}
	
}
