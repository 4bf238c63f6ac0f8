/*
 * Bridges Java to a native library for a local playback server, file downloads and speed tests.
 * getInstance loads the library on its first call, preferring a library file in the app's so
 * directory and falling back to the bundled "PlayerServer" library. Callers then use the native
 * methods, while download progress and speed-test results come back through onStatusChange and
 * onSpeedTest. Each callback forwards to an optional listener and is dropped when none is set.
 */
package com.veldelin.jni;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.NativeUtils;

import java.io.File;

public class PlayerServer {
	/**
	 * Set to true after the first load attempt even when it failed, so a failed load is never
	 * retried.
	 */
	private static boolean isLoad;// 是否已加载本地库
	
	private static PlayerServer instance = new PlayerServer();
	public static PlayerServer getInstance(AppContext mAppContext){
		// Every call passes through here, but only the first one does any loading work.
		initLoadLibrary(mAppContext);
		return instance;
	};
	private static void initLoadLibrary(AppContext mAppContext){
		if (!isLoad) {
			try {
				NativeUtils nativeUtils = NativeUtils.getInstance();

				System.out.println("开始loadLibrary");

				// The path is the so directory plus a separator plus nativeUtils.fileName; a file
				// found there takes priority over the packaged library.
				String libPathName = nativeUtils
						.getSoAbsolutePath(mAppContext)
						+ File.separator
						+ nativeUtils.fileName;

				File f = new File(libPathName);
				if (!f.exists()) {
					// If no file exists at that path, loadLibrary searches the app's standard
					// native library directories instead.
					System.loadLibrary("PlayerServer");
				} else {
					System.load(libPathName);
				}

				System.out.println("loadLibrary完成");
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				System.out.println("jni调用失败");
			}

			// Placed outside the try, so a link error still marks the library as loaded.
			isLoad = true;
		}
		
	}
	public native int openServer(int port, int debug, String path);// 开启服务

	
	public native int closeServer(int id);// 服务器ID

	
	public native int prepairLocal(String filename, long seek, int type);
	
	
	public native int playLocal(String mPath, long defaultPos);

	
	public native int closeLocal(String mPath, int recode);

	
	public native int closePlayLocal();

	
	public native int setServerPort(int port, String mPath);

	
	public native int addDown(String url, long cookie, String filepath,
			String secKey);

	
	public native int stopDown(long cookie);

	
	public native int closeDown();

	
	public native int SpeedTest(String url, String doc, int type, int value,
			String key);

	
	public native int SpeedClose();

	
	public native String queryDown();

	
	public void onStatusChange(int cookie, int code, int progress,
			int totalLength, int receivedLength, int speed) {
		// Every status change is logged at error level, whether or not a listener is set.
		AppLog.e("onStatusChange", "cookie=" + cookie + ",code=" + code
				+ ",progress=" + progress + ",fileSize=" + totalLength
				+ ",downloaded=" + receivedLength + ",speed=" + speed);
		if (mCallbackDownloadingListener != null) {
			// totalLength and receivedLength arrive as int and are widened to long by the listener
			// interface.
			mCallbackDownloadingListener.onCallbackDownloading(cookie,code, progress,
					totalLength, receivedLength, speed);
		}
	}

	
	public void onSpeedTest(String speed) {
		if (mCallbackSpeedTestListener != null) {
			mCallbackSpeedTestListener.onCallbackSpeedTest(speed);
		}
	}

	
	public interface CallbackDownloadingListener {
		void onCallbackDownloading(int cookie,int code, int progress, long totalLength,
				long receivedLength, int speed);
	}

	private CallbackDownloadingListener mCallbackDownloadingListener;

	public void setOnCallbackDownloadingListener(
			CallbackDownloadingListener mCallbackDownloadingListener) {
		this.mCallbackDownloadingListener = mCallbackDownloadingListener;
	}

	public interface CallbackSpeedTestListener {
		void onCallbackSpeedTest(String speed);
	}

	private CallbackSpeedTestListener mCallbackSpeedTestListener;

	public void setOnCallbackSpeedTestListener(
			CallbackSpeedTestListener mCallbackSpeedTestListener) {
		this.mCallbackSpeedTestListener = mCallbackSpeedTestListener;
	}
}
