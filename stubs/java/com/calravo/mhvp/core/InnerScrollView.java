// Stand-in for MagicHeaderViewPager's InnerScrollView: a ScrollView padded at the top by the outer header's height, reporting its scroll to the outer scroller (the real library is not served).
package com.calravo.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView implements InnerScroller {

    private OuterScroller mOuterScroller;
    private int mIndex;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(View content) {
        removeAllViews();
        addView(content);
    }

    @Override
    public void register2Outer(OuterScroller outerScroller, int index) {
        mOuterScroller = outerScroller;
        mIndex = index;
        if (outerScroller == null) {
            return;
        }
        // Content starts below the header and scrolls under it.
        setPadding(getPaddingLeft(), outerScroller.getHeaderHeight(), getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOuterScroller != null) {
            mOuterScroller.onInnerScroll(mIndex, t);
        }
    }
}
