// Stand-in for Tencent iLive SDK's ILiveSDK: stores the init values; the audio/video controls do nothing, no live video service (the real SDK is not served).
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {

    private static final ILiveSDK instance = new ILiveSDK();

    private final AVVideoCtrl avVideoCtrl = new AVVideoCtrl();
    private final AVAudioCtrl avAudioCtrl = new AVAudioCtrl();
    private Context context;
    private int appId;
    private int accountType;

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.accountType = accountType;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return avVideoCtrl;
    }

    public AVAudioCtrl getAvAudioCtrl() {
        return avAudioCtrl;
    }

    public static class AVVideoCtrl {
        private Object localVideoPreProcessCallback;

        public void setLocalVideoPreProcessCallback(Object callback) {
            localVideoPreProcessCallback = callback;
        }
    }

    public static class AVAudioCtrl {
        /** No microphone is captured here, so the volume is always 0. */
        public int getDynamicVolume() {
            return 0;
        }
    }
}
