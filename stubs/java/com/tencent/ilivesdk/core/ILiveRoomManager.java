// Stand-in for Tencent iLive SDK's ILiveRoomManager: no room is ever entered, so no camera or mic is on (the real SDK is not served).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveRoomManager {

    /** The SDK's "no camera" id. */
    private static final int NONE_CAMERA = -1;

    private static final ILiveRoomManager instance = new ILiveRoomManager();

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public int getCurCameraId() {
        return NONE_CAMERA;
    }

    /** Returns an error code: there is no room, so the camera stays off. */
    public int enableCamera(int cameraId, boolean enable) {
        return 1;
    }

    /** Returns an error code: there is no room, so the mic stays off. */
    public int enableMic(boolean enable) {
        return 1;
    }

    /** Not in a room, so leaving always succeeds. */
    public void quitRoom(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void onDestory() {
    }
}
