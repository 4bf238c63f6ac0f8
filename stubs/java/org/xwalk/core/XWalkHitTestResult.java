// Stand-in for Crosswalk's XWalkHitTestResult: the type of android.webkit.WebView's hit test, whose int values are these constants' ordinals (the real library is not served).
package org.xwalk.core;

public class XWalkHitTestResult {

    public enum Type {
        UNKNOWN_TYPE, ANCHOR_TYPE, PHONE_TYPE, GEO_TYPE, EMAIL_TYPE, IMAGE_TYPE, IMAGE_ANCHOR_TYPE,
        SRC_ANCHOR_TYPE, SRC_IMAGE_ANCHOR_TYPE, EDIT_TEXT_TYPE
    }

    private final Type type;

    XWalkHitTestResult(int webViewType) {
        type = Type.values()[webViewType];
    }

    public Type getType() {
        return type;
    }
}
