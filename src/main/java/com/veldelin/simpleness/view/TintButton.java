/*
 * Darkens the button's background while it is pressed by putting a colour filter on it, and clears
 * the filter otherwise. drawableStateChanged runs on each change of press state.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时背景变暗的Button
 */
public class TintButton extends Button {

	private static final int PRESSED_TINT = Color.argb(0x55, 0, 0, 0);

	public TintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (getBackground() != null) {
			if (isPressed()) {
				// SRC_ATOP paints the translucent black only over the background's opaque pixels,
				// so its shape is kept.
				getBackground().setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
			} else {
				getBackground().clearColorFilter();
			}
		}
	}
}
