// Stand-in for Crosswalk's JavascriptInterface annotation: marks the methods XWalkView.addJavascriptInterface exposes to pages (the real library is not served).
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
