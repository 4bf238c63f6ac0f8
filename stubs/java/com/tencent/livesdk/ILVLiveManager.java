// Stand-in for Tencent livesdk's ILVLiveManager: joining a room or changing role answers onError (no live video service); leaving has nothing to end and answers onSuccess (the real SDK is not served).
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {

    private static final String MODULE = "ILVLiveManager";
    private static final int ERR_NO_SERVICE = 1;
    private static final String MSG_NO_SERVICE = "stand-in: no live video service";

    private static final ILVLiveManager instance = new ILVLiveManager();

    private ILVLiveConfig config;
    private AVRootView avVideoView;

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public void init(ILVLiveConfig config) {
        this.config = config;
    }

    /** Returns 0 (request taken); the result comes through the callback. */
    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        callBack.onError(MODULE, ERR_NO_SERVICE, MSG_NO_SERVICE);
        return 0;
    }

    /** Not in a room, so leaving always succeeds. */
    public void quitRoom(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void setAvVideoView(AVRootView view) {
        avVideoView = view;
    }

    public void upToVideoMember(String role, boolean openCamera, boolean openMic, ILiveCallBack callBack) {
        callBack.onError(MODULE, ERR_NO_SERVICE, MSG_NO_SERVICE);
    }

    public void downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        callBack.onError(MODULE, ERR_NO_SERVICE, MSG_NO_SERVICE);
    }
}
