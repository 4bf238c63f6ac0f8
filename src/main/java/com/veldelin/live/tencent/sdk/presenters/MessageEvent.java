/*
 * Lazily created singleton for the live SDK's message listener interface. The private constructor
 * and the synchronized getInstance keep it to one shared object.
 */
package com.veldelin.live.tencent.sdk.presenters;

import com.tencent.livesdk.ILVLiveConfig;

/**
 * 直播消息监听（单例），在 InitBusinessHelper 中注册给 ILVLiveManager
 */
public class MessageEvent implements ILVLiveConfig.ILVLiveMsgListener {

    private static MessageEvent instance;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }
}
