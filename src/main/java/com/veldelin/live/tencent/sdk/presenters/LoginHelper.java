/*
 * Logs in to the live SDK with an id and a signature and forwards the SDK's success or error
 * callback to the listener given at construction. Once onDestroy clears that listener, a late
 * callback is dropped.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.content.Context;

import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * 登录腾讯直播（ILiveSDK），结果回调给 LoginResultListener
 */
public class LoginHelper extends Presenter {

    private LoginResultListener mLoginResultListener;

    public LoginHelper(Context context, LoginResultListener loginResultListener) {
        this.mLoginResultListener = loginResultListener;
    }

    /**
     * 登录ILiveSDK
     */
    public void iLiveLogin(String id, String sig) {
        ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Checked on each callback because onDestroy may have cleared the listener before
                // the SDK answers.
                if (null != mLoginResultListener) {
                    mLoginResultListener.loginSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (null != mLoginResultListener) {
                    // The SDK's module, code and message are passed on unchanged.
                    mLoginResultListener.loginFail(module, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mLoginResultListener = null;
    }
}
