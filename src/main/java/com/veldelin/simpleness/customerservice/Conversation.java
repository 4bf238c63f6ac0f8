/*
 * Models one customer-service conversation: the other party's identity and avatar, role, online
 * state, unread offline count, history paging state and its messages. cloneNew returns a copy
 * whose message list can be changed without touching the original's list, though the Message
 * objects stay shared. setNullConversation returns this, so a flagged conversation can be built in
 * one expression.
 */
package com.veldelin.simpleness.customerservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一位客服（或学员）的会话
 */
public class Conversation {
	private long id;
	private String name;
	private String photoUrl;
	private int role;
	private boolean online;
	private int offlineMessageNum;
	private long chattingHistoryTime;
	/**
	 * Starts true, so a new conversation allows loading more history until a caller sets it to
	 * false. cloneNew carries the current value over.
	 */
	private boolean canLoadMore = true;
	private boolean needLoadMsgFirst;
	private boolean nullConversation;
	private List<Message> messages;

	/**
	 * 副本：字段相同，消息列表为新列表（消息对象共用）
	 */
	public Conversation cloneNew() {
		Conversation c = new Conversation();
		c.id = id;
		c.name = name;
		c.photoUrl = photoUrl;
		c.role = role;
		c.online = online;
		c.offlineMessageNum = offlineMessageNum;
		c.chattingHistoryTime = chattingHistoryTime;
		c.canLoadMore = canLoadMore;
		c.needLoadMsgFirst = needLoadMsgFirst;
		c.nullConversation = nullConversation;
		// Copying the list means adding or removing messages on the copy leaves this list alone.
		// The Message objects are the same ones, so editing one, such as its sendState, shows in
		// both. A null list stays null rather than becoming empty.
		c.messages = messages == null ? null : new ArrayList<Message>(messages);
		return c;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getOfflineMessageNum() {
		return offlineMessageNum;
	}

	public void setOfflineMessageNum(int offlineMessageNum) {
		this.offlineMessageNum = offlineMessageNum;
	}

	public void setChattingHistoryTime(long chattingHistoryTime) {
		this.chattingHistoryTime = chattingHistoryTime;
	}

	public boolean isCanLoadMore() {
		return canLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public boolean isNeedLoadMsgFirst() {
		return needLoadMsgFirst;
	}

	public void setNeedLoadMsgFirst(boolean needLoadMsgFirst) {
		this.needLoadMsgFirst = needLoadMsgFirst;
	}

	public boolean isNullConversation() {
		return nullConversation;
	}

	/**
	 * Returns this so the call can be chained, for example new
	 * Conversation().setNullConversation(true).
	 */
	public Conversation setNullConversation(boolean nullConversation) {
		this.nullConversation = nullConversation;
		return this;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes the caller makes to it show in
	 * this conversation.
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
