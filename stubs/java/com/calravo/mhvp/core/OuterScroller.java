// Stand-in for MagicHeaderViewPager's OuterScroller: the header owner that inner lists report their scroll to (the real library is not served).
package com.calravo.mhvp.core;

public interface OuterScroller {

    /**
     * Height the inner scrollers leave free at their top for the header (header views and tabs).
     */
    int getHeaderHeight();

    /**
     * How far the inner scroller at index has scrolled its content, in pixels.
     */
    void onInnerScroll(int index, int scrollY);
}
