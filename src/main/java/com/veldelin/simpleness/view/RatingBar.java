/*
 * Draws five star paths and colours the first round(star) of them. When clicks are enabled, a
 * touch's x position becomes a rating from 1 to 5. onTouchEvent goes through setStar, which clamps
 * the value and redraws, before it notifies the listener, so the drawing and the callback agree.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条（1到5星）。setmClickable(true)时可点击/滑动选择星数，并回调OnRatingChangeListener
 */
public class RatingBar extends View {

	private static final int STAR_COUNT = 5;
	private static final int COLOR_ON = Color.parseColor("#FFB400");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	private float star;
	private boolean mClickable;
	private OnRatingChangeListener onRatingChangeListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path starPath = new Path();

	public interface OnRatingChangeListener {
		void onRatingChange(int graded);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	public void setStar(float star) {
		// The value is clamped to 0..5; for example, 7 becomes 5 and -1 becomes 0.
		this.star = Math.max(0, Math.min(STAR_COUNT, star));
		invalidate();
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each star asks for a 24 dp square. At density 2 with no padding the wanted size is 240
		// by 48 px, and resolveSize then fits it to the parent's spec.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STAR_COUNT;
		// The outer radius is 45% of the smaller of cell width and content height, which leaves a
		// gap between neighbouring stars.
		float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) * 0.45f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < STAR_COUNT; i++) {
			float cx = getPaddingLeft() + cell * i + cell / 2;
			starPath.reset();
			for (int p = 0; p < 10; p++) {
				// Ten points 36° apart, starting straight up at -90°, alternate between the outer
				// and inner radius to trace a five-pointed star.
				double angle = Math.PI / 5 * p - Math.PI / 2;
				float r = p % 2 == 0 ? radius : radius * 0.4f;
				float x = cx + (float) (r * Math.cos(angle));
				float y = cy + (float) (r * Math.sin(angle));
				if (p == 0) {
					starPath.moveTo(x, y);
				} else {
					starPath.lineTo(x, y);
				}
			}
			starPath.close();
			// The rating is rounded, so 3.5 lights four stars and 3.4 lights three.
			paint.setColor(i < Math.round(star) ? COLOR_ON : COLOR_OFF);
			canvas.drawPath(starPath, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickable) {
			return super.onTouchEvent(event);
		}
		float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STAR_COUNT;
		// Turns x into a 1-based star. With 40 px cells, x of 95 px past the padding gives
		// ceil(2.375) = 3, and x exactly on the boundary at 80 stays 2.
		int graded = (int) Math.ceil((event.getX() - getPaddingLeft()) / cell);
		// A touch left of the first cell still gives 1, and a touch past the last cell gives 5.
		graded = Math.max(1, Math.min(STAR_COUNT, graded));
		// Only a change of rating updates and notifies, so sliding within one star fires no
		// repeated callbacks.
		if (graded != Math.round(star)) {
			setStar(graded);
			if (onRatingChangeListener != null) {
				onRatingChangeListener.onRatingChange(graded);
			}
		}
		// Every event is consumed, including DOWN, so MOVE events keep arriving while the finger
		// slides.
		return true;
	}
}
