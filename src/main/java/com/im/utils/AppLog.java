/*
 * Wraps android.util.Log so that debug, info, error, verbose and warning messages reach the system
 * log only after setDebug(true). While the shared static flag is false, which is its starting
 * value, each call is dropped.
 */
package com.im.utils;

import android.util.Log;

public final class AppLog {
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }


    public static boolean isDebug() {
        return sDebug;
    }

    public static void d(String TAG, String text) {
        if (sDebug) {
            Log.d(TAG, text);
        }
    }

    public static void i(String TAG, String text) {
        if (sDebug) {
            Log.i(TAG, text);
        }
    }

    public static void e(String TAG, String text) {
        if (sDebug) {
            Log.e(TAG, text);
        }
    }

    public static void v(String TAG, String text) {
        if (sDebug) {
            Log.v(TAG, text);
        }
    }

    public static void w(String TAG, String text) {
        if (sDebug) {
            Log.w(TAG, text);
        }
    }
}
