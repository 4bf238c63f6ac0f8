/*
 * Keeps one static log level for the live module, DEBUG until setLogLevel replaces it.
 */
package com.veldelin.live.tencent.sdk.utils;

/**
 * 直播模块日志级别设置
 */
public class SxbLog {

    public enum SxbLogLevel {
        OFF, ERROR, WARN, INFO, DEBUG
    }

    private static SxbLogLevel level = SxbLogLevel.DEBUG;

    public static void setLogLevel(SxbLogLevel newLevel) {
        level = newLevel;
    }
}
