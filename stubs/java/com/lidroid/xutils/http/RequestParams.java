// Stand-in for xUtils 2's RequestParams: the headers HttpUtils.send puts on the request (the real library is not served).
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
