// Stand-in for Crosswalk's XWalkDownloadListener: an android.webkit.DownloadListener, which has the same onDownloadStart (the real library is not served).
package org.xwalk.core;

import android.content.Context;
import android.webkit.DownloadListener;

public abstract class XWalkDownloadListener implements DownloadListener {

    public XWalkDownloadListener(Context context) {
    }
}
