/*
 * Callback that receives a server result code and the list of live rooms it returned.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import com.veldelin.live.tencent.sdk.model.LiveRoomInfo;
import com.veldelin.live.tencent.sdk.presenters.UserServerHelper;

import java.util.ArrayList;

public interface OnShowRoomListListener {
    void showRoomList(UserServerHelper.RequestBackInfo code, ArrayList<LiveRoomInfo> liveRooms);
}
