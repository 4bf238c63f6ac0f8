/*
 * A progress bar that draws a text centred over its normal drawing, in 12 sp black. The text's
 * bounds are measured again at each draw, so a new text of any length stays centred.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 中间显示文字（如存储容量）的横向进度条
 */
public class myProgressBar extends ProgressBar {

	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect bounds = new Rect();

	public myProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * The text must not be null, because onDraw reads its length.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The text's bounds are centred: x leaves equal space on both sides, and the baseline sits
		// half the text height below the middle. For example, a height of 40 and a text height of
		// 12 put the baseline at 26.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
	}
}
