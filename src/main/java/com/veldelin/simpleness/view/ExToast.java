/*
 * Wraps a Toast so that a window animation style can be applied before showing. The view and
 * gravity setters pass straight to the wrapped Toast, and show copies the style into the layout
 * params of the Toast's internal object by reflection.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 可设置进出动画的Toast（API 24以下使用）：动画样式写入系统Toast内部窗口参数的windowAnimations
 */
public class ExToast {

	private Toast toast;
	/**
	 * -1 means no custom animation, which leaves the system default.
	 */
	private int animations = -1;

	private ExToast(Toast toast) {
		this.toast = toast;
	}

	public static ExToast makeText(Context context, CharSequence text, int duration) {
		return new ExToast(Toast.makeText(context, text, duration));
	}

	/**
	 * 进出动画的style资源id
	 */
	public void setAnimations(int animations) {
		this.animations = animations;
	}

	public void setView(View view) {
		toast.setView(view);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		if (animations != -1) {
			try {
				// If either private field is missing or can't be accessed, the exception is
				// swallowed and the toast still shows with the default animation.
				Field tnField = Toast.class.getDeclaredField("mTN");
				tnField.setAccessible(true);
				Object tn = tnField.get(toast);
				Field paramsField = tn.getClass().getDeclaredField("mParams");
				paramsField.setAccessible(true);
				((WindowManager.LayoutParams) paramsField.get(tn)).windowAnimations = animations;
			} catch (Exception e) {
				// 取不到内部参数时使用系统默认动画
			}
		}
		// Runs whether or not the style was applied.
		toast.show();
	}
}
