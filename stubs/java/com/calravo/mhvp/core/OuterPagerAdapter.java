// Stand-in for MagicHeaderViewPager's OuterPagerAdapter: a pager adapter that passes the outer scroller on to its pages (the real library is not served).
package com.calravo.mhvp.core;

public interface OuterPagerAdapter {

    void setOuterScroller(OuterScroller outerScroller);
}
