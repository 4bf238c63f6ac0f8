/*
 * An eagerly created singleton that, once setCustomCrashHanler installs it, logs each uncaught
 * exception with the thread name and the package name and then passes the exception to the handler
 * that was the default before it.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomCrashHandler";

	private static CustomCrashHandler instance = new CustomCrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		// Saved before replacing it, so the earlier handler still runs after logging.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// context is set in the same call that installs this handler.
		Log.e(TAG, "uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		// When there was no earlier handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
