/*
 * Chooses between the newer form and the deprecated form of two framework calls by checking the
 * running API level at run time.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

/**
 * 按系统API版本选择调用方式
 */
public class ApiUtils {

	/**
	 * 取颜色值，API 23起使用带主题的getColor
	 */
	@SuppressWarnings("deprecation")
	public static int getColor(Context context, int colorId) {
		// From API 23 the Context method resolves the color against the current theme; older
		// levels use the Resources form, which has no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getColor(colorId);
		}
		return context.getResources().getColor(colorId);
	}

	/**
	 * 以图片作为View的背景，API 16起使用setBackground
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Bitmap bitmap) {
		// Wrapping the bitmap with the view's resources lets the drawable use the screen density.
		BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
