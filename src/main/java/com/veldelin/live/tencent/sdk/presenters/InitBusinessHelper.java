/*
 * Sets up the live SDK once: builds a config, routes live messages to the MessageEvent singleton,
 * and hands the config to the ILVLiveManager singleton.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.content.Context;

import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;

/**
 * 初始化操作
 */
public class InitBusinessHelper {

    private InitBusinessHelper(){}

    /**
     * 初始化APP
     */
    public static void initApp(Context applicationContext) {
        ILVLiveConfig config = new ILVLiveConfig();
        //设置直播消息监听
        config.setLiveMsgListener(MessageEvent.getInstance());

        //初始化ILVLiveManager
        ILVLiveManager.getInstance().init(config);
    }
}
