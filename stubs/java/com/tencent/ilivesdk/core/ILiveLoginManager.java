// Stand-in for Tencent iLive SDK's ILiveLoginManager: the live video service is not rebuilt, so a login with a sig is
// taken as it is (the classroom server signs it) and answers onSuccess; logout answers onSuccess (the real SDK is not served).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    private static final ILiveLoginManager instance = new ILiveLoginManager();

    private TILVBStatusListener userStatusListener;
    private String loginId;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        userStatusListener = listener;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        if (sig == null || sig.isEmpty()) {
            callBack.onError("ILiveLoginManager", 6208, "no sig");
            return;
        }
        loginId = id;
        callBack.onSuccess(null);
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        loginId = null;
        callBack.onSuccess(null);
    }

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }
}
