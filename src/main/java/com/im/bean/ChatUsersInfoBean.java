package com.im.bean;

/**
 * 聊天用户信息（头像、昵称），缓存于 IM.mChatUsersInfoArray 和 chatuserinfo 表
 */
public class ChatUsersInfoBean {
	public int userId;
	public String userIcon;
	public String userName;
}
