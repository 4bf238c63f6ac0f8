// Stand-in for Tencent iLive SDK's VideoListener: the video render callbacks (the real SDK is not served).
package com.tencent.ilivesdk.view;

public interface VideoListener {
    void onFirstFrameRecved(int width, int height, int angle, String identifier);

    void onHasVideo(int srcType);

    void onNoVideo(int srcType);
}
