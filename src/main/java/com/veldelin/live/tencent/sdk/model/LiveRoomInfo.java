package com.veldelin.live.tencent.sdk.model;

/**
 * 直播间列表中的一项
 */
public class LiveRoomInfo {
}
