package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 * In loginFail, errorCode is a String, while errorInfo is an int.
 */
public interface LoginResultListener {

    /**
     * 登陆成功
     */
    void loginSuccess();

    /**
     * 登陆失败
     */
    void loginFail(String errorCode, int errorInfo, String errorMsgId);

}
