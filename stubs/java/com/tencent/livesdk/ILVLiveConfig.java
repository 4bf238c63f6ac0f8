// Stand-in for Tencent livesdk's ILVLiveConfig: stores the message listener (the real SDK is not served).
package com.tencent.livesdk;

public class ILVLiveConfig {

    private ILVLiveMsgListener liveMsgListener;

    public ILVLiveConfig setLiveMsgListener(ILVLiveMsgListener listener) {
        liveMsgListener = listener;
        return this;
    }

    /** Receives live room messages; no messages arrive without the live service. */
    public interface ILVLiveMsgListener {
    }
}
