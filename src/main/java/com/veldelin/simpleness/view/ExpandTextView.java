/*
 * TextView that switches between a three-line limit and no limit, and remembers which mode it is
 * in. After every layout it reports two heights to the listener, if one is set: the lines visible
 * when collapsed, and all lines, each as line height times line count. Setting the listener
 * requests a layout, so the first report arrives without waiting for a text change.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可展开/收起的TextView：收起时最多显示COLLAPSED_LINES行。每次布局后通过lineHeightListener
 * 报告收起时的可见高度和全部文字的高度，调用方据此决定是否显示展开箭头
 */
public class ExpandTextView extends TextView {

	private static final int COLLAPSED_LINES = 3;

	private boolean isExpand;
	private lineHeightListener listener;

	public interface lineHeightListener {
		/**
		 * @param visibleLineHeight        收起时可见部分的高度
		 * @param textViewLimitLineHeight  全部文字的高度
		 */
		void lineHeight(int visibleLineHeight, int textViewLimitLineHeight);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
	}

	public void setLineHeightListener(lineHeightListener listener) {
		this.listener = listener;
		requestLayout();
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void expand() {
		isExpand = true;
		// Integer.MAX_VALUE removes the line limit; the relayout that follows produces a new
		// report.
		setMaxLines(Integer.MAX_VALUE);
	}

	public void shrink() {
		isExpand = false;
		setMaxLines(COLLAPSED_LINES);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getLayout is null before the text has been laid out for the first time.
		if (listener != null && getLayout() != null) {
			// With line height 40 and 5 lines this reports 120 and 200; with 2 lines it reports 80
			// and 80, so equal values mean no text is hidden.
			int lineHeight = getLineHeight();
			listener.lineHeight(lineHeight * Math.min(COLLAPSED_LINES, getLayout().getLineCount()),
					lineHeight * getLayout().getLineCount());
		}
	}
}
