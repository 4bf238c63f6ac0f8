// Stand-in for Tencent iLive SDK's ILiveCameraListener: the camera state callbacks (the real SDK is not served).
package com.tencent.ilivesdk.core;

public interface ILiveCameraListener {
    void onCameraEnable(int cameraId);

    void onCameraDisable(int cameraId);

    void onCameraPreviewChanged(int cameraId);
}
