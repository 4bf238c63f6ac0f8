/*
 * A vertical LinearLayout that, after each layout pass, records every child's height plus its top
 * and bottom margins in child order, for callers to read through getmLineHeight.
 */
package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业内容的竖直容器，记录每个子项（行）的高度
 */
public class HomeworkGroupLayout extends LinearLayout {

    /**
     * Height of child i, margins included, as of the last layout.
     */
    private List<Integer> mLineHeight = new ArrayList<>();

    public HomeworkGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super lays the children out first, so the heights read below are from this pass.
        super.onLayout(changed, l, t, r, b);
        // Cleared each time so the list always has exactly one entry per current child.
        mLineHeight.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Example: a 120 px child with margins 8 and 4 is stored as 132.
            mLineHeight.add(child.getHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    /**
     * Returns the live list, which the next layout pass clears and refills.
     */
    public List<Integer> getmLineHeight() {
        return mLineHeight;
    }
}
