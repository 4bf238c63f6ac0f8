package com.veldelin.live.tencent.sdk.presenters;

/**
 * 描述：PRE基类
 */
public abstract class Presenter {


    /**
     * 生命周期结束
     */
    public abstract void onDestroy();
}
