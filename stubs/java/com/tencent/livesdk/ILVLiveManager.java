// Stand-in for Tencent livesdk's ILVLiveManager: the live video service is not rebuilt, so joining the AV room, taking
// the mic (with or without camera) and giving it back answer onSuccess and the video views stay blank (the real SDK is not served).
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {

    private static final ILVLiveManager instance = new ILVLiveManager();

    private ILVLiveConfig config;
    private AVRootView avVideoView;
    private int roomId;

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public void init(ILVLiveConfig config) {
        this.config = config;
    }

    /** Returns 0 (request taken); the result comes through the callback. */
    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        this.roomId = roomId;
        callBack.onSuccess(null);
        return 0;
    }

    public void quitRoom(ILiveCallBack callBack) {
        roomId = 0;
        ILiveRoomManager.getInstance().quitRoom(null);
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void setAvVideoView(AVRootView view) {
        avVideoView = view;
    }

    /** Takes the mic in the role given, the front camera on too when openCamera. */
    public void upToVideoMember(String role, boolean openCamera, boolean openMic, ILiveCallBack callBack) {
        if (openCamera) {
            ILiveRoomManager.getInstance().enableCamera(0, true);
        }
        ILiveRoomManager.getInstance().enableMic(openMic);
        callBack.onSuccess(null);
    }

    /** Back to the audience role given: camera and mic off. */
    public void downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(), false);
        ILiveRoomManager.getInstance().enableMic(false);
        callBack.onSuccess(new ILVChangeRoleRes());
    }
}
