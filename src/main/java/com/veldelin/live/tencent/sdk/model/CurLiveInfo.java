/*
 * Static holder for the current live room's number and a request counter, shared across the whole
 * process.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 当前直播间信息
 */
public class CurLiveInfo {

    private static int roomNum;
    /**
     * Write-only here: it has a setter but no getter.
     */
    private static int currentRequestCount;

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static void setCurrentRequestCount(int currentRequestCount) {
        CurLiveInfo.currentRequestCount = currentRequestCount;
    }
}
