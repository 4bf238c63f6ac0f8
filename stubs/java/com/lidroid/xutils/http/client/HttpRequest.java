// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum is used (the real library is not served).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
