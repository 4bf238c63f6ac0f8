// Stand-in for MagicHeaderViewPager's InnerScrollerContainer: a page (fragment) holding an inner scroller (the real library is not served).
package com.calravo.mhvp.core;

public interface InnerScrollerContainer {

    void setOuterScroller(OuterScroller outerScroller, int index);

    InnerScroller getInnerScroller();
}
