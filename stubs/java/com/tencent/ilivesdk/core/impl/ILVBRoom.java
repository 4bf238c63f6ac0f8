// Stand-in for Tencent iLive SDK's ILVBRoom: nothing to release (the real SDK is not served).
package com.tencent.ilivesdk.core.impl;

public class ILVBRoom {

    private static final ILVBRoom instance = new ILVBRoom();

    public static ILVBRoom getInstance() {
        return instance;
    }

    public void onDestory() {
    }
}
