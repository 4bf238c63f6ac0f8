/*
 * Interface of shared constants: broadcast action names, most of whose String values equal their
 * own names, intent key names, and two int result codes. Fields declared in an interface are
 * implicitly public, static and final.
 */
package com.veldelin.simpleness.entity;

/**
 * 常量存放类
 */
public interface Constants {
	/** 进入聊天，并且有新消息来时，刷新数据 */
	public static final String ACTION_COME_NEW_MESSAGE_IN_CHATTING = "ACTION_COME_NEW_MESSAGE_IN_CHATTING";

	/** 课程评论页面，点击评论后加一层评论的键盘高度 */
	public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";

	/** 加入课程的广播 */
	public static final String ACTION_CLASS_JOIN_SUCCESS = "ACTION_CLASS_JOIN_SUCCESS";
	/** 创建班级的广播 */
	public static final String ACTION_CLASS_CREATE_SUCCESS = "ACTION_CLASS_CREATE_SUCCESS";
	/** 听课的分享聊天详情页面请求出错标示 */
	public static final int NETWORK_ERROR = 1048577;
	/** 听课的分享聊天详情页面课程收藏已达上限 */
	public static final int COLLECTION_FULL = 1048578;
	/** 发现通讯录未安装的应用列表添加好友广播 */
	public static final String ACTION_CONTACTS_ADD = "ACTION_CONTACTS_ADD";

	/** 忽略班级消息 带标示是否忽略*/
	public static final String ACTION_IGNORE_MESSAGE="ACTION_IGNORE_MESSAGE";
	public static final String CLASS_ID = "CLASSID";
	public static final String IS_IGNORE = "CLASSID";
	/**清空聊天消息*/
	public static final String ACTION_CAHT_MSG_CLEAR = "ACTION_CAHT_MSG_CLEAR";
}
