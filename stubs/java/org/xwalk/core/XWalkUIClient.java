// Stand-in for Crosswalk's XWalkUIClient: XWalkView calls it from its WebViewClient/WebChromeClient; returning false from a JS dialog method lets the WebView show its own dialog (the real library is not served).
package org.xwalk.core;

import android.view.KeyEvent;

public class XWalkUIClient {

    public enum ConsoleMessageType {
        DEBUG, ERROR, LOG, INFO, WARNING
    }

    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT, JAVASCRIPT_CONFIRM, JAVASCRIPT_PROMPT
    }

    /**
     * Only FINISHED is defined in this stub, unlike Crosswalk's LoadStatus, which also has FAILED
     * and CANCELLED.
     */
    public enum LoadStatus {
        FINISHED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }

    public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
    }

    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message,
                                           String defaultValue, XWalkJavascriptResult result) {
        switch (type) {
            case JAVASCRIPT_ALERT:
                return onJsAlert(view, url, message, result);
            case JAVASCRIPT_CONFIRM:
                return onJsConfirm(view, url, message, result);
            default:
                return onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue,
                              XWalkJavascriptResult result) {
        return false;
    }

    public void onJavascriptCloseWindow(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }
}
