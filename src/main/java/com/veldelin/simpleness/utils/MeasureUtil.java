/*
 * Looks up the screen size and allocates bitmaps with retries after out-of-memory errors.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * 测量相关工具类
 */
public class MeasureUtil {

	/**
	 * 屏幕宽高，[0]宽 [1]高
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics on the default display gives the size available to apps, which can leave out
		// system bars.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	/**
	 * 创建Bitmap，内存不足时回收内存后重试，最多retryCount次，仍失败返回null
	 */
	public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			// Recursion depth is bounded by retryCount; e.g. retryCount 2 allows at most three
			// attempts, with System.gc before each retry.
			if (retryCount > 0) {
				System.gc();
				return createBitmapSafely(width, height, config, retryCount - 1);
			}
			return null;
		}
	}
}
