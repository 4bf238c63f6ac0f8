// Stand-in for Crosswalk's XWalkNavigationItem: hands on to a WebHistoryItem (the real library is not served).
package org.xwalk.core;

import android.webkit.WebHistoryItem;

public class XWalkNavigationItem {

    private final WebHistoryItem item;

    XWalkNavigationItem(WebHistoryItem item) {
        this.item = item;
    }

    public String getTitle() {
        return item.getTitle();
    }

    public String getOriginalUrl() {
        return item.getOriginalUrl();
    }
}
