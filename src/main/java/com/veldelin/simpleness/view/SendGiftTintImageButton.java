/*
 * Gift button drawn fully opaque when gifts can be sent and half transparent when not; only alpha
 * changes, so it stays clickable.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播间送礼物按钮：不能送礼物时半透明显示
 */
public class SendGiftTintImageButton extends TintImageButton {

	public SendGiftTintImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void ableSendGift() {
		setAlpha(1f);
	}

	public void disableSendGift() {
		setAlpha(0.5f);
	}
}
