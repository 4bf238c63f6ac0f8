/*
 * ImageSpan that centers its drawable on the middle of the text's ascent and descent, instead of
 * sitting it on the baseline.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的ImageSpan
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			// ascent is negative, so center lies above the baseline; e.g. ascent -30 and descent 8
			// give -11.
			int center = (pfm.descent + pfm.ascent) / 2;
			// Sets the line metrics to the image height around that center, so a 40 px image gives
			// ascent -31 and descent 9.
			fm.ascent = fm.top = center - d.getBounds().height() / 2;
			fm.descent = fm.bottom = center + d.getBounds().height() / 2;
		}
		// The span's width is the drawable's right bound, which equals its width when the bounds
		// start at 0.
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// y is the baseline, so with center -11 and a 40 px image at baseline 100 the top goes to
		// 100 - 11 - 20 = 69.
		int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
		canvas.save();
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
