// Stand-in for Tencent iLive SDK's ILiveLoginManager: login answers onError (no live video service); logout has nothing to end and answers onSuccess (the real SDK is not served).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    private static final ILiveLoginManager instance = new ILiveLoginManager();

    private TILVBStatusListener userStatusListener;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        userStatusListener = listener;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        callBack.onError("ILiveLoginManager", 1, "stand-in: no live video service");
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        callBack.onSuccess(null);
    }

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }
}
