// Stand-in for Crosswalk's XWalkJavascriptResult: answers a page's JS dialog (the real library is not served).
package org.xwalk.core;

public interface XWalkJavascriptResult {

    void confirm();
}
