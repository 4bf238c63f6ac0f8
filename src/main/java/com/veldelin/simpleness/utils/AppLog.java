/*
 * Forwards tagged messages to Android's Log at the matching level, but only while a shared debug
 * flag is on; otherwise each call does nothing.
 */
package com.veldelin.simpleness.utils;

import android.util.Log;

/**
 * 日志打印类 在true情况下打印日志
 * 
 */
public final class AppLog {
  /**
   * Process-wide and off until setDebug(true), so nothing is logged by default.
   */
  private static boolean sDebug = false;

  public static void setDebug(boolean debug) {
    AppLog.sDebug = debug;
  }

  public static boolean isDebug() {
    return sDebug;
  }

  public static void d(String tag, String msg) {
    if (sDebug) {
      Log.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (sDebug) {
      Log.i(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (sDebug) {
      Log.e(tag, msg);
    }
  }

  public static void v(String tag, String msg) {
    if (sDebug) {
      Log.v(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (sDebug) {
      Log.w(tag, msg);
    }
  }

}
