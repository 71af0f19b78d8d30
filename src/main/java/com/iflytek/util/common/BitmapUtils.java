/*
 * Converts drawables to bitmaps and makes blurred copies of bitmaps. The public blur runs the work
 * on the Dispatch thread pool and hands the result to the listener on the main thread. The private
 * blur shrinks the image eightfold, then runs three pairs of boxBlur passes. Each pass blurs rows
 * and writes them transposed, so the next pass blurs the former columns.
 */
package com.iflytek.util.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.iflytek.util.handler.Dispatch;

/**
 * 位图处理
 */
public class BitmapUtils {

	/**
	 * 模糊处理完成的回调，在主线程调用
	 */
	public interface BlurListener {
		void onFinish(Bitmap bitmap);
	}

	/** 模糊前先缩小的倍数 */
	private static final int BLUR_SCALE = 8;
	/** 模糊半径（缩小后的像素） */
	private static final int BLUR_RADIUS = 4;

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a fixed size report a non-positive intrinsic size; falling back to 1
		// keeps createBitmap from getting a zero dimension.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 在后台线程生成模糊图（先缩小再做三次盒式模糊），完成后在主线程回调listener
	 */
	public static void blur(final Bitmap source, final BlurListener listener) {
		Dispatch.getInstance().postRunnableByExecutors(new Runnable() {

			@Override
			public void run() {
				final Bitmap result = blur(source);
				Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

					@Override
					public void run() {
						listener.onFinish(result);
					}
				}, 0);
			}
		}, 0);
	}

	private static Bitmap blur(Bitmap source) {
		// A 400x300 source gives a 50x37 bitmap, and a source under 8 pixels on a side still gets
		// one pixel.
		int width = Math.max(1, source.getWidth() / BLUR_SCALE);
		int height = Math.max(1, source.getHeight() / BLUR_SCALE);
		// The scaled result is copied as a mutable ARGB_8888 bitmap so that setPixels can write
		// the blurred pixels back into it.
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true)
				.copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[width * height];
		for (int i = 0; i < 3; i++) {
			boxBlur(pixels, temp, width, height, BLUR_RADIUS);
			// The second call swaps width and height because temp holds the transposed image;
			// after it, pixels is back in the original row layout.
			boxBlur(temp, pixels, height, width, BLUR_RADIUS);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 对每一行做水平盒式模糊，结果转置写入out（out的行宽为height），两次调用完成横竖两个方向
	 */
	private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int rowStart = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// With radius 4 the first window covers x from -4 to 4. Positions before 0 read
				// pixel 0, so the edge pixel is repeated rather than black being mixed in.
				int p = in[rowStart + clamp(i, 0, width - 1)];
				a += (p >>> 24);
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel is the window sum divided by div (9 for radius 4), stored at the
				// transposed index x*height+y.
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one step right by adding the pixel entering at x+radius+1 and
				// removing the one leaving at x-radius, so each row costs time linear in its
				// width.
				int pIn = in[rowStart + clamp(x + radius + 1, 0, width - 1)];
				int pOut = in[rowStart + clamp(x - radius, 0, width - 1)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
