/*
 * Exposes one shared client for a native group-chat library named "ChatServer", loaded when the
 * class is first used. Callers open with host, ids, nick, class id and token, then send text and
 * close. Connection state codes and incoming messages with their type arrive through
 * onNetStateChange and onReceiveMsg. Each is passed to the listener registered last.
 */
package com.veldelin.jni;

import com.veldelin.simpleness.utils.AppLog;

/**
 * 用于客户端和即时聊天服务端网络连接的jni工具类
 */
public class WebchatClient {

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
	public static final int MSGTYPE_SYS_CLASSOVER = 200 + 1;
	/** 系统消息-开课倒计时 */
	public static final int MSGTYPE_SYS_COUNTDOWN = 200 + 0;
	/** 系统消息-在线人数 */
	public static final int MSGTYPE_SYS_ONLINECOUNT = 200 + 2;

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

	/**
	 * Created before the static block runs, so the instance exists even if loading the library
	 * fails.
	 */
	private static WebchatClient instance = new WebchatClient();

	public static WebchatClient getInstance() {
		return instance;
	}

	static {
		// An Exception or a link error is caught and printed, so the class still finishes loading
		// after such a failure.
		try {
			AppLog.d("jni", "开始loadChatLibrary");
			System.loadLibrary("ChatServer");
			AppLog.d("jni", "loadChatLibrary完成");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			System.out.println("jni调用失败");
		}
	}

	public native int open(String host, int port, long uid, long sid, String nick, long cid, String classid,
			String token);

	public native int send(String msg);

	public native int close();

	/* 网络状态改变 */
	public void onNetStateChange(int state) {
		// There is no null check, so a listener must be registered before any state change
		// arrives.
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
	public void onReceiveMsg(int msgType, String msg) {
		// Unlike the custom-service client, this passes msgType through, so listeners can tell
		// chat text (1) from system messages (200 to 202).
		onReceiveMsgListener.onReceiveMsg(msgType, msg);
	}

	private OnReceiveMsgListener onReceiveMsgListener;

	public interface OnReceiveMsgListener {
		void onReceiveMsg(int msgType, String msg);
	}

	public void setOnReceiveMsgListener(OnReceiveMsgListener onReceiveMsgListener) {
		this.onReceiveMsgListener = onReceiveMsgListener;
	}
}
