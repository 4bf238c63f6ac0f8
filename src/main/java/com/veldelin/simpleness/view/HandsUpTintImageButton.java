/*
 * Button with three numeric states, each shown through the selected flag and alpha.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播间举手按钮。状态：1 可举手，2 已举手（选中显示），3 不可举手（半透明）
 */
public class HandsUpTintImageButton extends TintImageButton {

	/**
	 * Starts at 3, and the constructor also applies that state, so alpha is 0.5 from the first
	 * draw.
	 */
	private int state = 3;

	public HandsUpTintImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableHandsUp();
	}

	public int getState() {
		return state;
	}

	public void handsUp() {
		setState(2);
	}

	public void cancelHandsUp() {
		setState(1);
	}

	public void disableHandsUp() {
		setState(3);
	}

	/**
	 * 点击后短时间内禁止再次点击
	 */
	public void setCanClick(boolean canClick) {
		// Only toggles clickability; turning it back on is up to the caller.
		setClickable(canClick);
	}

	private void setState(int state) {
		this.state = state;
		// Only state 2 is selected and only state 3 is half transparent, so state 1 shows
		// unselected and opaque.
		setSelected(state == 2);
		setAlpha(state == 3 ? 0.5f : 1f);
	}
}
