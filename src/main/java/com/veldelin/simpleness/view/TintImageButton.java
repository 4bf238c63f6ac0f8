/*
 * Darkens the image, not the background, while the button is pressed, unless tinting is switched
 * off. The check runs in drawableStateChanged, so setTintEnable applies through
 * refreshDrawableState.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时图片变暗的ImageButton，setTintEnable(false)时不变暗
 */
public class TintImageButton extends ImageButton {

	/**
	 * An alpha of 0x55 is about one-third opaque black.
	 */
	private static final int PRESSED_TINT = Color.argb(0x55, 0, 0, 0);

	private boolean tintEnable = true;

	public TintImageButton(Context context) {
		super(context);
	}

	public TintImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isTintEnable() {
		return tintEnable;
	}

	public void setTintEnable(boolean tintEnable) {
		this.tintEnable = tintEnable;
		// This reapplies the state at once, so turning tinting off while pressed clears the filter
		// immediately.
		refreshDrawableState();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (tintEnable && isPressed()) {
			setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
		} else {
			// This also clears any image filter that other code set on this button.
			clearColorFilter();
		}
	}
}
