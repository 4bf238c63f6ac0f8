// Stand-in for MagicHeaderViewPager's InnerListView: a ListView whose first row is a transparent placeholder as tall as the outer header, reporting its scroll to the outer scroller (the real library is not served).
package com.calravo.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class InnerListView extends ListView implements InnerScroller {

    private OuterScroller mOuterScroller;
    private int mIndex;
    private View mPlaceholder;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void register2Outer(OuterScroller outerScroller, int index) {
        mOuterScroller = outerScroller;
        mIndex = index;
        if (outerScroller == null) {
            return;
        }
        if (mPlaceholder == null) {
            mPlaceholder = new View(getContext());
            addHeaderView(mPlaceholder, null, false);
        }
        mPlaceholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, outerScroller.getHeaderHeight()));
    }

    /**
     * AbsListView calls this after every item scroll.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOuterScroller != null) {
            int scrollY;
            if (getFirstVisiblePosition() > 0) {
                // The placeholder has scrolled out.
                scrollY = mPlaceholder.getLayoutParams().height;
            } else {
                scrollY = getChildCount() == 0 ? 0 : -getChildAt(0).getTop();
            }
            mOuterScroller.onInnerScroll(mIndex, scrollY);
        }
    }
}
