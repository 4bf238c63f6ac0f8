// Stand-in for Crosswalk's XWalkNavigationHistory: hands on to the WebView's back/forward list (the real library is not served).
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD, FORWARD
    }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }

    public XWalkNavigationItem getCurrentItem() {
        return new XWalkNavigationItem(webView.copyBackForwardList().getCurrentItem());
    }
}
