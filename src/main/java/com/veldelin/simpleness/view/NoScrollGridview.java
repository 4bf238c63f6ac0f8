/*
 * Measures the grid at the full height of all its rows so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：按全部条目的高度测量，自身不滚动
 */
public class NoScrollGridview extends GridView {

	public NoScrollGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps this large size below the two mode bits of a measure spec;
		// with AT_MOST, GridView sizes itself to its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
