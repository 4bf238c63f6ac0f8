/*
 * Plain holder pairing a signature string with a long timestamp, read and written only through its
 * getters and setters.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 腾讯签名
 *
 */
public class TencentSig {

    private String sig;
    private long timeStamp;

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
