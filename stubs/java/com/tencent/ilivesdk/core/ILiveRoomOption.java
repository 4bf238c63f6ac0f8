// Stand-in for Tencent iLive SDK's ILiveRoomOption: only the room-disconnect listener interface (the real SDK is not served).
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }
}
