// Stand-in for Tencent livesdk's ILVLiveRoomOption: a builder that stores the room options (the real SDK is not served).
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomOption;

/**
 * Stores each option and returns this, so calls can be chained. Nothing here reads the values
 * back, and ILVLiveManager.joinRoom in these stubs ignores the option. So none of the settings
 * take effect, and the disconnect and camera listeners are never called, unlike the real SDK,
 * which applies them when the room is joined.
 */
public class ILVLiveRoomOption {

    private final String hostId;
    private boolean autoCamera;
    private boolean autoSpeaker;
    private boolean imsupport;
    private boolean autoFocus;
    private ILiveRoomOption.onRoomDisconnectListener roomDisconnectListener;
    private ILiveCameraListener cameraListener;
    private int videoMode;
    private String controlRole;
    private long authBits;
    private int videoRecvMode;
    private boolean autoMic;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVLiveRoomOption autoCamera(boolean autoCamera) {
        this.autoCamera = autoCamera;
        return this;
    }

    public ILVLiveRoomOption autoSpeaker(boolean autoSpeaker) {
        this.autoSpeaker = autoSpeaker;
        return this;
    }

    public ILVLiveRoomOption imsupport(boolean imsupport) {
        this.imsupport = imsupport;
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public ILVLiveRoomOption roomDisconnectListener(ILiveRoomOption.onRoomDisconnectListener listener) {
        this.roomDisconnectListener = listener;
        return this;
    }

    public ILVLiveRoomOption cameraListener(ILiveCameraListener cameraListener) {
        this.cameraListener = cameraListener;
        return this;
    }

    public ILVLiveRoomOption videoMode(int videoMode) {
        this.videoMode = videoMode;
        return this;
    }

    public ILVLiveRoomOption controlRole(String controlRole) {
        this.controlRole = controlRole;
        return this;
    }

    public ILVLiveRoomOption authBits(long authBits) {
        this.authBits = authBits;
        return this;
    }

    public ILVLiveRoomOption videoRecvMode(int videoRecvMode) {
        this.videoRecvMode = videoRecvMode;
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean autoMic) {
        this.autoMic = autoMic;
        return this;
    }
}
