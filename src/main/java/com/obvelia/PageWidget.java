/*
 * Draws a page-curl effect: one corner of the current page folds toward a touch point, showing the
 * next page beneath it and a tinted, mirrored back of the current page. Each onDraw first
 * recomputes the curl geometry from touchPoint and the fold corner in calcPoints, then paints
 * layers in a fixed order that shares mutable state. drawNextPage rebuilds the fold outline
 * ClipPathA that the three later steps clip against, and drawPageFold sets the foldAngle that
 * drawFoldGradient reuses. computeScroll copies Scroller positions into touchPoint so a running
 * scroll animates the curl.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Scroller;

import com.iflytek.ggread.config.ReadingConfigs;

import java.util.Vector;

public class PageWidget extends View {
	private int viewWidth = 540, viewHeight = 960;

	Scroller scroller; // 自治滚动

	Bitmap curPage = null; // 当前页的Bitmap
	Bitmap nextPage = null; // 下一页的Bitmap
	Bitmap bgPage = null; // 背景的Bitmap

	float foldLength; // 触点到角落的距离
	float foldAngle; // 单位:角度(deg)
	PointF controlPoint = new PointF(); // 控制点A
	PointF startPoint = new PointF(); // 起始点A
	PointF vertexA = new PointF(); // 点A的折角点
	PointF crossPointA = new PointF(); // 直线(触点,控制点A)与直线(起始点A,起始点B)的交点
	PointF touchPoint = new PointF(); // 手指坐标

	PointF endPoint = new PointF(); // 起始点B
	PointF controlPointB = new PointF(); // 控制点B
	PointF vertexB = new PointF(); // 点B的折角点
	PointF crossPointB = new PointF(); // 直线(触点,控制点B)与直线(起始点A,起始点B)的交点

	float midX, midY; // 触点与角落的中点坐标
	private int cornerX = 0, cornerY = 0; // 被折角点的角落坐标
	/**
	 * Field initializers run in declaration order, so this uses the initial 540x960 size; the
	 * shadow strips use it as their length so that, once rotated, they still span the view.
	 */
	float diagonalLength = (float) Math.hypot(viewWidth, viewHeight); // 屏幕对角线长度。用于限定阴影覆盖范围

	GradientDrawable foldShadowLeft, foldShadowRight, backShadowLeft,
			backShadowRight, edgeShadowLeft, edgeShadowRight, edgeShadowTop,
			edgeShadowBottom;
	int[] colorsDark, colorsLight;

	Matrix matrix;
	/**
	 * Row-major 3x3 values for matrix: drawFoldGradient fills indices 0, 1, 3 and 4 with a
	 * reflection, the translation slots stay 0 and the trailing 1.0 keeps the matrix affine.
	 */
	float[] mMatrixArray = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };

	private ReadingConfigs readingConfigs = null;

	Vector<Object> contentList = null;

	Paint paint; // 画笔

	boolean fromRight; // 折叠发起端为屏幕右侧
	ColorMatrixColorFilter shadowColorFilter;

	/**
	 * Scratch path rebuilt from scratch by each draw step that needs a temporary clip.
	 */
	private Path clipPath = new Path(); // 用于裁剪区域
	/**
	 * Outline of the whole curled corner, rebuilt by drawNextPage every frame; drawPageFold,
	 * drawEdgeShadows and drawFoldGradient clip against it, so it must be built before they run.
	 */
	private Path ClipPathA = new Path(); // 用于裁剪区域

	public PageWidget(Context context) {
		super(context);
		initDrawables();

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		ColorMatrix cm = new ColorMatrix();
		// In ColorMatrix's 4x5 row layout this scales red, green and blue to 55% and adds 80 to
		// each, and keeps 20% of alpha, giving the page back a washed-out, translucent look.
		float array[] = { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0,
				0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 };
		cm.set(array);
		shadowColorFilter = new ColorMatrixColorFilter(cm);

		matrix = new Matrix();

		scroller = new Scroller(getContext());
		// Starts just off the origin so the touch point does not coincide with the initial (0,0)
		// corner, where the differences calcPoints divides by would be zero.
		touchPoint.x = 0.01f;
		touchPoint.y = 0.01f;
	}

	/** ************************书页画页方法区域 *************************** */
	/**
	 * 根据触点坐标计算书页当前的特征
	 */
	private void calcPoints() {
		// The fold line is the perpendicular bisector of the segment from the touch point to the
		// corner, and it passes through this midpoint.
		midX = (touchPoint.x + cornerX) / 2;
		midY = (touchPoint.y + cornerY) / 2;
		// Points on the bisector satisfy (x-midX)(cornerX-midX)+(y-midY)(cornerY-midY)=0, and
		// setting y=cornerY gives this x. For example, with corner (540,960) and touch (300,700),
		// mid is (420,830), controlPoint.x = 420-16900/120 ≈ 279.17 and controlPointB.y =
		// 830-14400/130 ≈ 719.23.
		controlPoint.x = midX - (cornerY - midY) * (cornerY - midY)
				/ (cornerX - midX);
		controlPoint.y = cornerY;
		controlPointB.x = cornerX;
		controlPointB.y = midY - (cornerX - midX) * (cornerX - midX)
				/ (cornerY - midY);
		// startPoint lies past controlPoint by half the control-to-corner distance; in the example
		// that is 279.17-(540-279.17)/2 ≈ 148.75.
		startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
		startPoint.y = cornerY;
		// 触点在屏幕内而起始点越出屏幕时，修正触点并重新计算
		if (touchPoint.x > 0 && touchPoint.x < viewWidth)
		{
			if (startPoint.x < 0 || startPoint.x > viewWidth) {
				if (startPoint.x < 0) {
					// A negative start is mirrored to viewWidth minus its value, so the ratio
					// below always divides by a value greater than the width.
					startPoint.x = viewWidth - startPoint.x;
				}

				// f2 shrinks the horizontal touch-to-corner distance by viewWidth/startPoint.x,
				// and f3 shrinks the vertical distance by the same f2/f1 ratio. The touch point
				// therefore slides toward the corner along its own line, and because touchPoint is
				// overwritten, later frames start from the corrected value.
				float f1 = Math.abs(cornerX - touchPoint.x);
				float f2 = viewWidth * f1 / startPoint.x;
				touchPoint.x = Math.abs(cornerX - f2);

				float f3 = Math.abs(cornerX - touchPoint.x)
						* Math.abs(cornerY - touchPoint.y) / f1;
				touchPoint.y = Math.abs(cornerY - f3);
				// Same formulas as above, run again with the corrected touch point; startPoint.y
				// is already cornerY.
				midX = (touchPoint.x + cornerX) / 2;
				midY = (touchPoint.y + cornerY) / 2;
				controlPoint.x = midX - (cornerY - midY) * (cornerY - midY)
						/ (cornerX - midX);
				controlPoint.y = cornerY;
				controlPointB.x = cornerX;
				controlPointB.y = midY - (cornerX - midX) * (cornerX - midX)
						/ (cornerY - midY);
				startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
			}
		}
		endPoint.x = cornerX;
		// Vertical counterpart of startPoint: half the corner-to-controlPointB distance past
		// controlPointB, on the corner's vertical edge.
		endPoint.y = controlPointB.y - (cornerY - controlPointB.y) / 2;

		// A quarter of this sets the width of the back shadow in drawPageFold.
		foldLength = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y
				- cornerY);

		// Each cross point is where the line from the touch point through a control point meets
		// the line from startPoint to endPoint; intersection returns new PointF objects that
		// replace these field references.
		crossPointA = intersection(touchPoint, controlPoint, startPoint,
				endPoint);
		crossPointB = intersection(touchPoint, controlPointB, startPoint,
				endPoint);
		// (start + 2·control + cross)/4 is the t=0.5 point of the quadratic Bézier from startPoint
		// through controlPoint to crossPointA, which drawNextPage adds to ClipPathA; vertexB is
		// the same for the B curve.
		vertexA.x = (startPoint.x + controlPoint.x * 2 + crossPointA.x) / 4;
		vertexA.y = (controlPoint.y * 2 + startPoint.y + crossPointA.y) / 4;
		vertexB.x = (endPoint.x + controlPointB.x * 2 + crossPointB.x) / 4;
		vertexB.y = (controlPointB.y * 2 + endPoint.y + crossPointB.y) / 4;
	}

	/**
	 * 绘出折角下露出的部分及背投阴影
	 */
	private void drawPageFold(Canvas canvas, Bitmap bitmap) {
		// Quadrilateral from startPoint through both curve midpoints to endPoint and the corner;
		// intersected with ClipPathA it leaves the part of the fold that shows the next page.
		clipPath.reset();
		clipPath.moveTo(startPoint.x, startPoint.y);
		clipPath.lineTo(vertexA.x, vertexA.y);
		clipPath.lineTo(vertexB.x, vertexB.y);
		clipPath.lineTo(endPoint.x, endPoint.y);
		clipPath.lineTo(cornerX, cornerY);
		clipPath.close();
		// 背投阴影露出部分角度计算
		foldAngle = (float) Math.toDegrees(Math.atan2(controlPoint.x - cornerX,
				controlPointB.y - cornerY));
		int shaLeft, shaTop, shaRight;
		GradientDrawable shadowDrawable;
		// fromRight puts the strip, a quarter of foldLength wide, to the right of startPoint with
		// backShadowRight, otherwise to its left with backShadowLeft; both gradients are darkest
		// at startPoint and fade outward.
		if (fromRight) {
			shaLeft = (int) (startPoint.x);
			shaRight = (int) (startPoint.x + foldLength / 4);
			shadowDrawable = backShadowRight;
		} else {
			shaLeft = (int) (startPoint.x - foldLength / 4);
			shaRight = (int) (startPoint.x);
			shadowDrawable = backShadowLeft;
		}
		shaTop = (int) (startPoint.y);
		canvas.save();
		canvas.clipPath(ClipPathA);
		canvas.clipPath(clipPath, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The strip is laid out upright from startPoint and then turned by foldAngle about that
		// point; foldAngle stays set for drawFoldGradient.
		canvas.rotate(foldAngle, startPoint.x, startPoint.y);
		shadowDrawable.setBounds(shaLeft, shaTop, shaRight,
				(int) (diagonalLength + startPoint.y));
		shadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * 构建折角区域的路径，并绘出给定路径以外的部分
	 */
	private void drawNextPage(Canvas canvas, Bitmap bitmap, Path path) {
		// The outline runs along curve A to crossPointA, to the touch point, to crossPointB, along
		// curve B to endPoint and back to the corner.
		ClipPathA.reset();
		ClipPathA.moveTo(startPoint.x, startPoint.y);
		ClipPathA.quadTo(controlPoint.x, controlPoint.y, crossPointA.x,
				crossPointA.y);
		ClipPathA.lineTo(touchPoint.x, touchPoint.y);
		ClipPathA.lineTo(crossPointB.x, crossPointB.y);
		ClipPathA.quadTo(controlPointB.x, controlPointB.y, endPoint.x,
				endPoint.y);
		ClipPathA.lineTo(cornerX, cornerY);
		ClipPathA.close();
		canvas.save();
		// XOR against the full-view clip keeps everything outside path, so the bitmap covers the
		// view except the curled corner; onDraw passes ClipPathA, which is rebuilt just above.
		canvas.clipPath(path, Region.Op.XOR);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	/**
	 * 初始化自用的Drawables
	 */
	private void initDrawables() {
		// colorsDark goes from opaque to transparent for the back shadows; colorsLight starts at
		// half alpha for the thin edge shadows.
		colorsDark = new int[] { 0xFF111111, 0x00111111 };
		colorsLight = new int[] { 0x80111111, 0x00111111 };

		backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				colorsDark);
		backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		backShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				colorsDark);
		backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		edgeShadowTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				colorsLight);
		edgeShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		edgeShadowBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				colorsLight);
		edgeShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		edgeShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				colorsLight);
		edgeShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		edgeShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				colorsLight);
		edgeShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// The fold shadows start transparent and end dark, the reverse of the other gradients, so
		// they are lightest at startPoint.
		int[] colors = new int[] { 0x00333333, 0xB0333333 };
		foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * 绘出折角背面的渐变
	 */
	private void drawFoldGradient(Canvas canvas, Bitmap bitmap) {
		// 转换为int便于计算
		int mx = (int) (startPoint.x + controlPoint.x) / 2;
		float x;
		// The cast truncates the sum before the integer halving. With startPoint.x 148.75 and
		// controlPoint.x 279.17 the sum truncates to 427, mx is 213 and x is 66.17, about a
		// quarter of the 260.83 distance from controlPoint to the corner.
		x = Math.abs(mx - controlPoint.x);

		int my = (int) (endPoint.y + controlPointB.y) / 2;
		float y;
		y = Math.abs(my - controlPointB.y);

		// Using the smaller of the two quarter distances keeps the shadow within the narrower side
		// of the flap.
		float shadowDepth = Math.min(x, y); // 阴影的深度
		int shaLeft, shaRight;
		GradientDrawable shadowDrawable;
		if (fromRight) {
			// The strip overlaps startPoint by 1 pixel and extends shadowDepth to the right when
			// fromRight, otherwise to the left.
			shaLeft = (int) (startPoint.x - 1);
			shaRight = (int) (startPoint.x + shadowDepth + 1);
			shadowDrawable = foldShadowRight;
		} else {
			shaLeft = (int) (startPoint.x - shadowDepth - 1);
			shaRight = (int) (startPoint.x + 1);
			shadowDrawable = foldShadowLeft;
		}

		// The flap outline goes from the two curve midpoints through crossPointA, the touch point
		// and crossPointB; below it is intersected with ClipPathA.
		clipPath.reset();
		clipPath.moveTo(vertexB.x, vertexB.y);
		clipPath.lineTo(vertexA.x, vertexA.y);
		clipPath.lineTo(crossPointA.x, crossPointA.y);
		clipPath.lineTo(touchPoint.x, touchPoint.y);
		clipPath.lineTo(crossPointB.x, crossPointB.y);
		clipPath.close();

		canvas.save();
		canvas.clipPath(ClipPathA);
		canvas.clipPath(clipPath, Region.Op.INTERSECT);

		paint.setColorFilter(shadowColorFilter);

		float dis = (float) Math.hypot(cornerX - controlPoint.x, controlPointB.y
				- cornerY);
		// f8 and f9 form the unit direction of the line from controlPoint to controlPointB, which
		// is the fold line.
		float f8 = (cornerX - controlPoint.x) / dis;
		float f9 = (controlPointB.y - cornerY) / dis;
		// [[1-2f9², 2f8f9],[2f8f9, 1-2f8²]] reflects across a line through the origin with
		// direction (f8,f9), because f8²+f9²=1.
		mMatrixArray[0] = 1 - 2 * f9 * f9;
		mMatrixArray[1] = 2 * f8 * f9;
		mMatrixArray[3] = mMatrixArray[1];
		mMatrixArray[4] = 1 - 2 * f8 * f8;
		matrix.reset();
		matrix.setValues(mMatrixArray);
		// Moving controlPoint to the origin before the reflection and back after it makes the
		// mirror line the fold line itself, so the page is drawn flipped onto the flap.
		matrix.preTranslate(-controlPoint.x, -controlPoint.y);
		matrix.postTranslate(controlPoint.x, controlPoint.y);
		canvas.drawBitmap(bitmap, matrix, paint);
		// Cleared because paint is shared and later draws must not be tinted.
		paint.setColorFilter(null);

		// Reuses foldAngle from drawPageFold, so that method must run earlier in the same frame.
		canvas.rotate(foldAngle, startPoint.x, startPoint.y);
		shadowDrawable.setBounds(shaLeft, (int) startPoint.y, shaRight,
				(int) (startPoint.y + diagonalLength));
		shadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * 求解直线P1P2和直线P3P4的交点坐标
	 */
	public PointF intersection(PointF p1, PointF p2, PointF p3, PointF p4) {
		PointF crossp = new PointF();
		// 二元函数通式： y=ax+b
		float a1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);

		float a2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);
		crossp.x = (b2 - b1) / (a1 - a2);
		crossp.y = a1 * crossp.x + b1;
		return crossp;
	}

	/**
	 * 绘出屏幕边缘阴影
	 */
	public void drawEdgeShadows(Canvas canvas) {
		double angle;

		// angle is π/4 minus the direction from controlPoint to the touch point, with the y
		// difference flipped when fromRight.
		if (fromRight) {
			angle = Math.PI / 4 - Math.atan2(controlPoint.y - touchPoint.y,
					touchPoint.x - controlPoint.x);
		} else {
			angle = Math.PI / 4 - Math.atan2(touchPoint.y - controlPoint.y,
					touchPoint.x - controlPoint.x);
		}
		// shaX and shaY sit 35.35 px from the touch point at that angle and form the far corner of
		// both edge-shadow clip regions.
		double deltaX = 35.35 * Math.cos(angle);
		double deltaY = 35.35 * Math.sin(angle);
		// 根据deltaX,deltaY将书页折起来
		float shaX = (float) (touchPoint.x + deltaX);
		float shaY;
		if (fromRight) {
			shaY = (float) (touchPoint.y + deltaY);
		} else {
			shaY = (float) (touchPoint.y - deltaY);
		}

		// First region: the offset point, the touch point, controlPoint and startPoint, along the
		// curve A side.
		clipPath.reset();
		clipPath.moveTo(shaX, shaY);
		clipPath.lineTo(touchPoint.x, touchPoint.y);
		clipPath.lineTo(controlPoint.x, controlPoint.y);
		clipPath.lineTo(startPoint.x, startPoint.y);
		clipPath.close();
		canvas.save();
		// XOR against ClipPathA keeps only the area outside the curled corner before the
		// intersection narrows it to the region.
		canvas.clipPath(ClipPathA, Region.Op.XOR);
		canvas.clipPath(clipPath, Region.Op.INTERSECT);

		GradientDrawable shadow;
		int shaLeft, shaRight, shaHeight;
		if (fromRight) {
			// A 25-px strip beside controlPoint is turned by the angle between the vertical and
			// the line from controlPoint to the touch point, and reaches diagonalLength upward so
			// it covers that whole edge.
			shaLeft = (int) controlPoint.x;
			shaRight = (int) controlPoint.x + 25;
			shadow = edgeShadowLeft;
		} else {
			shaLeft = (int) (controlPoint.x - 25);
			shaRight = (int) controlPoint.x + 1;
			shadow = edgeShadowRight;
		}
		float degree = (float) Math.toDegrees(Math.atan2(touchPoint.x
				- controlPoint.x, controlPoint.y - touchPoint.y));
		canvas.rotate(degree, controlPoint.x, controlPoint.y);
		shaHeight = (int) (controlPoint.y - diagonalLength);
		shadow.setBounds(shaLeft, shaHeight, shaRight, (int) controlPoint.y);
		shadow.draw(canvas);
		canvas.restore();

		// Second region, along the curve B side; here the strip is horizontal beside
		// controlPointB.
		clipPath.reset();
		clipPath.moveTo(shaX, shaY);
		clipPath.lineTo(touchPoint.x, touchPoint.y);
		clipPath.lineTo(controlPointB.x, controlPointB.y);
		clipPath.lineTo(endPoint.x, endPoint.y);
		clipPath.close();
		canvas.save();
		canvas.clipPath(ClipPathA, Region.Op.XOR);
		canvas.clipPath(clipPath, Region.Op.INTERSECT);

		int shaTop, shaBottom;
		if (fromRight) {
			shaTop = (int) controlPointB.y;
			shaBottom = (int) (controlPointB.y + 25);
			shadow = edgeShadowTop;
		} else {
			shaTop = (int) (controlPointB.y - 25);
			shaBottom = (int) (controlPointB.y + 1);
			shadow = edgeShadowBottom;
		}
		// Rotates by the direction from the touch point to controlPointB.
		degree = (float) Math.toDegrees(Math.atan2(controlPointB.y
				- touchPoint.y, controlPointB.x - touchPoint.x));
		canvas.rotate(degree, controlPointB.x, controlPointB.y);

		float temp;
		// When controlPointB is above the view, its y is measured from the bottom edge instead. If
		// the resulting distance hmg exceeds diagonalLength, the strip's horizontal bounds are
		// shifted left by hmg; otherwise the strip spans diagonalLength to the left of
		// controlPointB.
		if (controlPointB.y < 0)
			temp = controlPointB.y - viewHeight;
		else
			temp = controlPointB.y;

		int hmg = (int) Math.hypot(controlPointB.x, temp);
		if (hmg > diagonalLength) // 需要修正
		{
			shadow.setBounds((int) (controlPointB.x - 25) - hmg, shaTop,
					(int) (controlPointB.x + diagonalLength) - hmg, shaBottom);
		} else {
			shadow.setBounds((int) (controlPointB.x - diagonalLength), shaTop,
					(int) (controlPointB.x), shaBottom);
		}
		shadow.draw(canvas);
		canvas.restore();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// 判断Scroller是否执行完毕
		if (scroller.computeScrollOffset()) {
			// While the scroll is running, its position becomes the touch point, and
			// postInvalidate schedules onDraw to recompute the curl; each redraw calls
			// computeScroll again until the Scroller finishes.
			float x = scroller.getCurrX();
			float y = scroller.getCurrY();
			touchPoint.x = x;
			touchPoint.y = y;
			postInvalidate(); // 通知UI线程更新界面
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffaaaaaa);
		// Every later step reads the points set here, so calcPoints must come first.
		calcPoints();
		// curPage is drawn twice: here as the base outside the curl, and mirrored onto the flap in
		// the last step; nextPage appears only inside the fold.
		drawNextPage(canvas, curPage, ClipPathA); // 做底色
		drawPageFold(canvas, nextPage);
		drawEdgeShadows(canvas);
		drawFoldGradient(canvas, curPage);
	}
}
