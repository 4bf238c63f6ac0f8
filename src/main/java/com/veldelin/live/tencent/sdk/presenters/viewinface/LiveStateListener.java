package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 *
 * <p>描述：观众直播间接口</p>
 */
public interface LiveStateListener {

    /**
     * 进入房间成功
     */
    void onEnterRoomSuccess();

    /**
     * 成功退出直播
     */
    void onQuitRoomSuccess();

    /**
     * 进入房间失败
     */
    void onEnterRoomFailed(int errorCode, String errorMessage);

    /**
     * 房间断开连接
     */
    void onRoomDisconnect(int errorCode, String errorMessage);


}
