// Stand-in for Crosswalk's XWalkViewBridge: here it is the android.webkit.WebView inside XWalkView, so getSettings() is the WebView's (the real library is not served).
package org.xwalk.core.internal;

import android.content.Context;
import android.webkit.WebView;

public class XWalkViewBridge extends WebView {

    public XWalkViewBridge(Context context) {
        super(context);
    }
}
