// Stand-in for Crosswalk's XWalkView: a FrameLayout holding an android.webkit.WebView that does the work and drives the resource and UI clients (the real library is not served).
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.xwalk.core.XWalkUIClient.ConsoleMessageType;
import org.xwalk.core.XWalkUIClient.JavascriptMessageType;
import org.xwalk.core.internal.XWalkViewBridge;

import java.lang.reflect.Method;

public class XWalkView extends FrameLayout {

    private final XWalkViewBridge webView;
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    // Defines window[name] for each object whose methods carry org.xwalk.core.JavascriptInterface (see addJavascriptInterface).
    private final StringBuilder bridgeScript = new StringBuilder();
    private View fullscreenView;
    private WebChromeClient.CustomViewCallback fullscreenCallback;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new XWalkViewBridge(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                injectBridges();
                uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectBridges();
                resourceClient.onLoadFinished(XWalkView.this, url);
                uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                uiClient.onScaleChanged(XWalkView.this, oldScale, newScale);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                uiClient.onUnhandledKeyEvent(XWalkView.this, event);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                resourceClient.onProgressChanged(XWalkView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                uiClient.onReceivedTitle(XWalkView.this, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage m) {
                ConsoleMessageType type = m.messageLevel() == ConsoleMessage.MessageLevel.TIP ? ConsoleMessageType.INFO
                        : ConsoleMessageType.valueOf(m.messageLevel().name());
                return uiClient.onConsoleMessage(XWalkView.this, m.message(), m.lineNumber(), m.sourceId(), type);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return uiClient.onJavascriptModalDialog(XWalkView.this, JavascriptMessageType.JAVASCRIPT_ALERT,
                        url, message, null, result::confirm);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return uiClient.onJavascriptModalDialog(XWalkView.this, JavascriptMessageType.JAVASCRIPT_CONFIRM,
                        url, message, null, result::confirm);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                return uiClient.onJavascriptModalDialog(XWalkView.this, JavascriptMessageType.JAVASCRIPT_PROMPT,
                        url, message, defaultValue, result::confirm);
            }

            @Override
            public void onCloseWindow(WebView window) {
                uiClient.onJavascriptCloseWindow(XWalkView.this);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                fullscreenView = view;
                fullscreenCallback = callback;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                uiClient.onFullscreenToggled(XWalkView.this, true);
            }

            @Override
            public void onHideCustomView() {
                leaveFullscreen();
            }
        });
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /** Read through reflection by callers, as with the real library. */
    private XWalkViewBridge getBridge() {
        return webView;
    }

    /**
     * WebView exposes only methods annotated with android.webkit.JavascriptInterface. An object whose methods
     * carry org.xwalk.core.JavascriptInterface instead is added as a Bridge, and on each page load a script
     * defines window[name] with one function per such method that calls it through the bridge.
     */
    public void addJavascriptInterface(Object object, String name) {
        StringBuilder functions = new StringBuilder();
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                // Crosswalk exposes the annotated methods themselves. Here each page call instead
                // sends its arguments through JSON.stringify as one string. window[name] also
                // exists only once injectBridges has run at page start or finish, so a script that
                // runs before that does not see it.
                functions.append(method.getName()).append(":function(){return window._xwalk_").append(name)
                        .append(".invoke('").append(method.getName())
                        .append("',JSON.stringify(Array.prototype.slice.call(arguments)));},");
            }
        }
        if (functions.length() == 0) {
            webView.addJavascriptInterface(object, name);
        } else {
            webView.addJavascriptInterface(new Bridge(object), "_xwalk_" + name);
            bridgeScript.append("window.").append(name).append("={").append(functions).append("};");
        }
    }

    private void injectBridges() {
        if (bridgeScript.length() > 0) webView.evaluateJavascript(bridgeScript.toString(), null);
    }

    private static class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        /** Calls the annotated method named method with the JSON array args; returns its result as a string. */
        @android.webkit.JavascriptInterface
        public String invoke(String method, String args) throws Exception {
            JSONArray values = new JSONArray(args);
            // The first public method with a matching name, argument count and annotation is
            // called. Among overloads of equal arity, only that one is reached.
            for (Method m : target.getClass().getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals(method) && types.length == values.length()
                        && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] params = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Only int, long, boolean and double parameters are converted. Every other
                        // type gets the argument as a String, so a float or Integer parameter
                        // makes m.invoke throw.
                        if (values.isNull(i)) params[i] = null;
                        else if (types[i] == int.class) params[i] = values.getInt(i);
                        else if (types[i] == long.class) params[i] = values.getLong(i);
                        else if (types[i] == boolean.class) params[i] = values.getBoolean(i);
                        else if (types[i] == double.class) params[i] = values.getDouble(i);
                        else params[i] = values.getString(i);
                    }
                    Object result = m.invoke(target, params);
                    // The page receives the result as a string (a method returning 5 gives "5").
                    // Crosswalk passes numbers and booleans back as JS values.
                    return result == null ? null : result.toString();
                }
            }
            return null;
        }
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    /** Loads url, or content with url as its base when content is given. */
    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, String content) {
        load(url, content);
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public boolean hasEnteredFullscreen() {
        return fullscreenView != null;
    }

    public void leaveFullscreen() {
        if (fullscreenView == null) return;
        removeView(fullscreenView);
        fullscreenView = null;
        fullscreenCallback.onCustomViewHidden();
        uiClient.onFullscreenToggled(this, false);
    }

    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    public XWalkHitTestResult getHitTestResult() {
        WebView.HitTestResult result = webView.getHitTestResult();
        return result == null ? null : new XWalkHitTestResult(result.getType());
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }
}
