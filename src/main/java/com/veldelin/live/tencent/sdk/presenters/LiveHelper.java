/*
 * Joins and leaves a live room through the Tencent live SDK and reports each outcome to a
 * LiveStateListener. joinRoom builds the room options, with this object as disconnect listener,
 * then checks the SDK's immediate return code while the later result arrives through a callback.
 * Both listener fields are nulled in onDestroy, so every callback checks for null before
 * notifying.
 */
package com.veldelin.live.tencent.sdk.presenters;

import com.veldelin.live.tencent.sdk.model.CurLiveInfo;
import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

/**
 * 直播管理类
 */
public class LiveHelper extends Presenter implements ILiveRoomOption.onRoomDisconnectListener {

    private LiveStateListener mLiveStateListener;

    private ILiveCameraListener mILiveCameraListener;


    /**
     * Either listener may be null: callbacks skip a null state listener, and the camera listener
     * goes into the room options as given.
     */
    public LiveHelper(LiveStateListener liveListener, ILiveCameraListener iLiveCameraListener) {
        this.mLiveStateListener = liveListener;
        this.mILiveCameraListener = iLiveCameraListener;
    }

    /**
     * 生命周期结束
     */
    @Override
    public void onDestroy() {
        // Clearing the listeners first makes later SDK callbacks stay silent; the quit call passes
        // no callback, so no quit result is reported.
        mLiveStateListener = null;
        mILiveCameraListener = null;
        ILVLiveManager.getInstance().quitRoom(null );
    }


    /**
     * 退出房间，成功或失败都回调退出成功
     */
    private void quitLiveRoom() {
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // On a confirmed quit the room's request count is set back to zero before the
                // listener is told.
                CurLiveInfo.setCurrentRequestCount(0);
                //退出成功
                if (null != mLiveStateListener) {
                    mLiveStateListener.onQuitRoomSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (null != mLiveStateListener) {
                    mLiveStateListener.onQuitRoomSuccess();
                }
            }
        });
    }

    /**
     * 退出房间
     */
    public void startExitRoom() {
        //清除视频数据回调
        ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(null);
        // The preprocessing hook is cleared before the quit request, so it is detached whatever
        // the quit result.
        quitLiveRoom();
    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        // The SDK's disconnect code and message are forwarded unchanged.
        if (null != mLiveStateListener) {
            mLiveStateListener.onRoomDisconnect(errCode, errMsg);
        }
    }


    /**
     * 房间返回
     * @param ret 返回码
     */
    private void checkEnterReturn(int ret){
        // A zero return leaves all reporting to the joinRoom callback. For 8010 the room is quit
        // through ILiveRoomManager and quit success is reported either way; any other code, e.g.
        // 1, becomes an enter failure with a null message.
        if(ret != 0 ){
            if(8010 == ret){
                //返回码为8010时先退出房间
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (null != mLiveStateListener) {
                            mLiveStateListener.onQuitRoomSuccess();
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (null != mLiveStateListener) {
                            mLiveStateListener.onQuitRoomSuccess();
                        }
                    }
                });
            }else{
                if (null != mLiveStateListener) {
                    mLiveStateListener.onEnterRoomFailed(ret, null);
                }
            }
        }
    }

    /**
     * 加入直播房间
     */
    public void joinRoom() {
        //创建直播所需参数类

        ILVLiveRoomOption option = new ILVLiveRoomOption("")
                .autoCamera(false)
                .autoSpeaker(true)
                .imsupport(false)
                .autoFocus(true)
                .roomDisconnectListener(this)
                .cameraListener(mILiveCameraListener)
                .videoMode(0)
                .controlRole(MySelfInfo.getInstance().getGuestRole())
                .authBits(170L)
                .videoRecvMode(1)
                .autoMic(false);

        // joinRoom gives a synchronous code, checked at once, separate from the asynchronous
        // onSuccess or onError below.
        checkEnterReturn(ILVLiveManager.getInstance().joinRoom(CurLiveInfo.getRoomNum(), option, new ILiveCallBack() { // 加入房间
            @Override
            public void onSuccess(Object data) {
                if (null != mLiveStateListener) {
                    mLiveStateListener.onEnterRoomSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (null != mLiveStateListener) {
                    mLiveStateListener.onEnterRoomFailed(errCode, errMsg);
                }
            }
        }));
    }

}
