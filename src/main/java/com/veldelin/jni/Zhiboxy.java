/*
 * Bridges Java to the native "LiveServer" library for live rooms and document downloads.
 * getInstance fixes PPT_SAVE_DIR on first use and returns the shared instance. openServer maps its
 * arguments onto native open with fixed device type 3, product id 21 and protocol version 1002.
 * openDwn starts a download pool of at most 3 tasks, and addDwnFile queues a PPT into its own
 * folder under PPT_SAVE_DIR. Room status and download progress come back through onStatusChange
 * and onDownloadStatusChange, and closeServer clears both listeners before closing.
 */
package com.veldelin.jni;

import android.os.Environment;
import android.text.TextUtils;

import com.veldelin.live.PPTFile;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.SpUtils;

import java.io.File;

/**
 * java 和直播C++底层交互的中间件
 * 
 */
public class Zhiboxy {
	/**
	 * Set once by getInstance and ends with "/doc/". For example, downloadPath "/sdcard/veldelin"
	 * gives "/sdcard/veldelin/doc/".
	 */
	public static String PPT_SAVE_DIR;
	/**
	 * Holds the name of the onStatusChange method below as a string.
	 */
	public static final String callBackMethodName = "onStatusChange";
	/**
	 * Passed as callFunName by openDwn() and equal to the name of onDownloadStatusChange below.
	 */
	public static final String dwnCallBackMethodName = "onDownloadStatusChange";
	public static final int liveVersion = 1002;// 协议版本
	public static final int maxDownTask = 3;// 下载最大任务数
	public static final int devType = 3;// ANDROID
	public static final int productId = 21;// 产品id



	public native int sendroomtxt(int sid, int cid, String msg);// 发送文字消息

	public native int sendgift(long sid, long rid);// 发送礼物

	public native int changeRole(int rtype);// 角色转化

	public native int queryRoomUsers();// 在线人数

	public native int queryShapes();// 及时数据

	public native int queryTLS(long uids, long sids, long rid, int rtype);

	public native int queryDwnfiles();// 查询下载状态

	public native int closeDwn();// 工作池关闭
	
	public native int addFile(String host, int port, int type,long docid, String exe);// 添加文件

	public native int open(String ip, int port, long id, long sid, long rid, int rtype, int devType, int productId, int clientType,
			String token, String secKey, long w, long h, long ver, long key, String roomRsc);// 登录

	public native int close();// 退出

	public native int openDwn(String callFunName, int max);// 开启下载池

	/* 状态回调 */
	public void onStatusChange(int state,String msg) {
		if( onReceiveListener!=null)
			onReceiveListener.onReceive(state,msg);
	}

	private OnReceiveListener onReceiveListener;

	public interface OnReceiveListener {
		void onReceive(int state,String msg);
	}

	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
	}

	private static boolean isLoad;// 加载判断
	private static Zhiboxy instance = new Zhiboxy();

	/* 下载回调 */
	public void onDownloadStatusChange(long fileId, int ret, int ss) {
		
		if (onDownloadStatusChangeListener != null)
			onDownloadStatusChangeListener.onDownloadStatusChange(fileId, ret, ss);
	}

	private OnDownloadStatusChangeListener onDownloadStatusChangeListener;

	public interface OnDownloadStatusChangeListener {
		void onDownloadStatusChange(long fileId, int ret, int ss);
	}

	public void setOnDownloadStatusChangeListener(
			OnDownloadStatusChangeListener onDownloadStatusChangeListener) {
		this.onDownloadStatusChangeListener = onDownloadStatusChangeListener;
	}

	public OnDownloadStatusChangeListener getOnDownloadStatusChangeListener() {
		return onDownloadStatusChangeListener;
	}

	static {
		if (!isLoad) {
			try {
				// Load failures are caught and printed, and isLoad is still set, so the class
				// finishes loading without the library.
				System.loadLibrary("LiveServer");
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
			}

			isLoad = true;
		}

	}

	public static Zhiboxy getInstance(AppContext mAppContext) {
		// Computed only while empty, so the first caller's preferences decide the folder and later
		// changes to downloadPath are not picked up.
		if (TextUtils.isEmpty(PPT_SAVE_DIR)) {
			// Example: with no saved downloadPath and external storage at /storage/emulated/0, the
			// result is /storage/emulated/0/veldelin/doc/.
			PPT_SAVE_DIR = SpUtils.getInstance(mAppContext).get(
					"downloadPath",
					Environment.getExternalStorageDirectory().getPath()
							+ "/veldelin") + "/doc/";
			File dir = new File(PPT_SAVE_DIR);
			// The mkdirs result is ignored here; addDwnFile tries again to create its own
			// subfolder.
			if (!dir.exists())
				dir.mkdirs();
		}

		return instance;
	}
	
	public int openServer(String host, int port, long userId, long sid, long rid, int rtype, int ttype, String nick, String token, long w, long h, long classid, String extra) {
		// Arguments map by position onto native open: ttype becomes clientType, nick fills the
		// token slot, token fills secKey, classid fills key and extra fills roomRsc.
		return open(host, port, userId, sid, rid, rtype, devType, productId, ttype, nick, token, w, h, liveVersion, classid, extra);
	}
	
	public int sendMessage(String msg) {
		// Sid and cid are fixed at 12, so only the text varies.
		return sendroomtxt(12, 12, msg);
	}

	public int sendGift(long sid, long rid) {
		return sendgift(sid, rid);
	}
	
	public int closeServer() {
		// Listeners are cleared before close, so any callback arriving during or after close is
		// dropped by the null checks.
		onReceiveListener = null;
		onDownloadStatusChangeListener = null;
		return close();
	}

	/**
	 * 开启下载模块
	 * @return
	 */
	public int openDwn()
	{
		return openDwn(dwnCallBackMethodName, maxDownTask);
	}
	
	/**
	 * 添加新的下载文件
	 * @param serverAddress
	 * @param serverPort
	 * @param docInfo
	 * @return
	 */
	public int addDwnFile(String serverAddress, int serverPort, PPTFile docInfo)
	{
		int val = -1;
		
		final int DOWN_PPT = 1;//1 ：ppt下载
		
		//任务资源
		File dir = new File(PPT_SAVE_DIR + docInfo.getMd5() + "/");
		// mkdirs runs only when the folder is missing, and a failed creation returns -1 without
		// calling native addFile.
		if (!dir.exists() && !dir.mkdirs())
		{
			AppLog.e("addFile", "创建doc文件夹失败-->" + dir.getAbsolutePath());
			val = -1;//文件夹创建失败
		}
		else
		{
			// Passes type 1 (PPT) and the folder's absolute path as the exe argument, returning
			// whatever native addFile returns.
			val = addFile(serverAddress, serverPort, DOWN_PPT, docInfo.getId(), dir.getAbsolutePath());
		}
		
		return val;
	}
}
