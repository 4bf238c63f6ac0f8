// Stand-in for Tencent iLive SDK's ILiveRoomManager: no video or sound goes anywhere (the live video service is not
// rebuilt), but the camera and mic switches answer and are kept (the real SDK is not served).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveRoomManager {

    /** The SDK's "no camera" id. */
    private static final int NONE_CAMERA = -1;

    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private int cameraId = NONE_CAMERA;
    private boolean micOn;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public int getCurCameraId() {
        return cameraId;
    }

    /** 0: done. The enabled camera (0 front, 1 back) becomes the current one; disabling it leaves none. */
    public int enableCamera(int cameraId, boolean enable) {
        if (enable) {
            this.cameraId = cameraId;
        } else if (this.cameraId == cameraId) {
            this.cameraId = NONE_CAMERA;
        }
        return 0;
    }

    /** 0: done. */
    public int enableMic(boolean enable) {
        micOn = enable;
        return 0;
    }

    public void quitRoom(ILiveCallBack callBack) {
        cameraId = NONE_CAMERA;
        micOn = false;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void onDestory() {
    }
}
