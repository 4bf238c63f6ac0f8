// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure (the real library is not served).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
