// Stand-in for Umeng share's Log: writes to android.util.Log (the real SDK is not served).
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
