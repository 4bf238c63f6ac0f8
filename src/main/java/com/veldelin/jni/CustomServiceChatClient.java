/*
 * Exposes one shared client for a native chat library, loaded by the static block when the class
 * is first used. Callers pick an open overload, then send text and finally close; the Context
 * overload fills the role and terminal type with 1 and the protocol version with the app's version
 * code. Connection changes and incoming messages reach Java through onNetStateChange and
 * onReceiveMsg, which hand them to whichever listener was last registered. A separate
 * initialization state starts as uninitialized and changes only through its setter.
 */
package com.veldelin.jni;

import android.content.Context;

import com.veldelin.simpleness.utils.AppLog;

/**
 * 客服即时聊天客户端
 */
public class CustomServiceChatClient {
	/** 无效状态 */
	public static final int STATE_INVALID = -1;
	/** 连接过程中状态 */
	public static final int STATE_CONNECTING = 0;
	/** 握手过程中状态 */
	public static final int STATE_HANKSHAKE = 1;
	/** 完成握手，连接成功状态 */
	public static final int STATE_CONNECTED = 2;
	/** 断开连接状态 */
	public static final int STATE_DISCONNECTED = 3;
	
	/** 文本聊天消息-群组 */
	public static final int MSGTYPE_GROUP = 1;
	/** 系统消息-课程结束 */
	public static final int MSGTYPE_SYS_CLASSOVER = 200+1;
	/** 系统消息-开课倒计时 */
	public static final int MSGTYPE_SYS_COUNTDOWN = 200+0;
	/** 系统消息-在线人数 */
	public static final int MSGTYPE_SYS_ONLINECOUNT = 200+2;
	
	/** 自己（登录用户） */	
	public static final int ROLETYPE_SELF = -1;
	/** 主持人 */	
	public static final int ROLETYPE_HOST = 1;
	/** 老师 */	
	public static final int ROLETYPE_TEACHER = 2;
	/** 助教/旁听助教 */	
	public static final int ROLETYPE_PARTICIPANT = 3;
	/** 学生（全体、指定） */	
	public static final int ROLETYPE_STUDENT = 4;
	
	/** 初始化中 */
	public static final int SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING = 199;
	/** 初始化完成 */
	public static final int SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED = 200;
	/** 未初始化 */
	public static final int SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED = 198;
	
	/** 初始化完成 */
	public static final String ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED";
	/** 处理有新消息 */
	public static final String ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE";
	/** 更新用户信息 */
	public static final String ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO";
	/** 获取对话 */
	public static final String ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION";
	/** 获取历史消息 */
	public static final String ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY";
	
	/**
	 * Static initializers run in source order, so this instance exists before the static block
	 * below tries to load the library; building it calls no native code.
	 */
	private static CustomServiceChatClient instance = new CustomServiceChatClient();

	public static CustomServiceChatClient getInstance() {
		return instance;
	}
	
	static {
		// An Exception or a link error is caught and logged here, so the class still finishes
		// loading after such a failure.
		try {
			AppLog.d("jni", "开始loadCustomServiceChatLibrary");
			// On Android the name resolves to a file such as libCustomService.so in the app's
			// native library directories.
			System.loadLibrary("CustomService");
			AppLog.d("jni", "loadCustomServiceChatLibrary完成");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			AppLog.e("jni", "CustomServiceChatLibrary调用失败");
		}
	}

	public native int open(String host, int port, long uid, long sid, String nick, long cid, int rtype, int ttype, long version, String classid, String token);
	private native int send(long sid, long rcode, String msg);
	public native int close();

	public int open(Context context, String host, int port, long uid, long sid, String nick, long cid, String classid,String token) {
		try {
			// Only Exception is caught here, so a failed package lookup returns -1, while an
			// UnsatisfiedLinkError from an unloaded library still propagates. Example: versionCode
			// 37 reaches native open as version 37, with rtype 1 and ttype 1.
			return open(host, port, uid, sid, nick, cid, 1, 1, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, classid,token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int send(String msg) {
		// Sid and rcode are both passed as 0, so callers of this overload can only send the
		// message text.
		return send(0, 0, msg);
	}
	

	/* 网络状态改变 */
	public void onNetStateChange(int state) {
		// There is no null check, so a listener must be set before this runs or a
		// NullPointerException is thrown.
		onNetStateChangeListener.onNetStateChange(state);
	}

	private OnNetStateChangeListener onNetStateChangeListener;

	public interface OnNetStateChangeListener {
		void onNetStateChange(int state);
	}

	public void setOnNetStateChangeListener(OnNetStateChangeListener onNetStateChangeListener) {
		this.onNetStateChangeListener = onNetStateChangeListener;
	}

	/* 接收消息 */
	public void onReceiveMsg(long sid, long rcode, int msgType, String msg) {
		// Sid, rcode and msgType are dropped and only msg reaches the listener; as above, the
		// listener must be set beforehand.
		onReceiveMsgListener.onReceiveMsg(msg);
	}

	private OnReceiveMsgListener onReceiveMsgListener;

	public interface OnReceiveMsgListener {
		void onReceiveMsg(String msg);
	}

	public void setOnReceiveMsgListener(OnReceiveMsgListener onReceiveMsgListener) {
		this.onReceiveMsgListener = onReceiveMsgListener;
	}
	
	/** 
	 * 设置当前的初始化状态
	 */
	public void setInitializationState(int initializationState) {
		this.initializationState = initializationState;
	}
	
	/** 
	 * 获取当前的初始化状态
	 */
	public int getInitializationState() {
		return initializationState;
	}
	/**
	 * Starts at 198 (uninitialized); nothing in this class changes it except
	 * setInitializationState.
	 */
	private int initializationState = SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED;
}
