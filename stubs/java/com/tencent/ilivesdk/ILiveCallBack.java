// Stand-in for Tencent iLive SDK's ILiveCallBack: the result callback interface (the real SDK is not served).
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
