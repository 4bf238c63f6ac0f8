/*
 * Lazily created singleton that owns one room list. getRoomList always returns null and nothing
 * here adds rooms, so getRoomListData returns the same list object, which stays empty unless a
 * caller fills it.
 */
package com.veldelin.live.tencent.sdk.presenters;

import com.veldelin.live.tencent.sdk.model.LiveRoomInfo;

import java.util.ArrayList;

/**
 * 直播间列表服务
 * 本应用没有直播间列表接口（直播间由课程详情进入），所以 getRoomList 没有结果（null），列表为空。
 */
public class UserServerHelper {

    private static UserServerHelper instance;

    /**
     * Final, so every caller shares this one list object.
     */
    private final ArrayList<LiveRoomInfo> roomListData = new ArrayList<LiveRoomInfo>();

    public static synchronized UserServerHelper getInstance() {
        if (instance == null) {
            instance = new UserServerHelper();
        }
        return instance;
    }

    /**
     * 请求结果
     */
    public static class RequestBackInfo {
    }

    public RequestBackInfo getRoomList() {
        return null;
    }

    public ArrayList<LiveRoomInfo> getRoomListData() {
        return roomListData;
    }
}
