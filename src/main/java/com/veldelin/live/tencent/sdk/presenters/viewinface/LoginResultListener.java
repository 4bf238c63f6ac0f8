package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 * loginFail passes on the module, error code and message that ILiveCallBack.onError reports.
 */
public interface LoginResultListener {

    /**
     * 登陆成功
     */
    void loginSuccess();

    /**
     * 登陆失败
     */
    void loginFail(String module, int errCode, String errMsg);

}
