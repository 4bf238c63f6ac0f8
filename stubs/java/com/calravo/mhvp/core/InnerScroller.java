// Stand-in for MagicHeaderViewPager's InnerScroller: a scrolling page that drives the outer header (the real library is not served).
package com.calravo.mhvp.core;

public interface InnerScroller {

    /**
     * Links this scroller as page index of outerScroller; a null outer leaves it a plain list.
     */
    void register2Outer(OuterScroller outerScroller, int index);
}
