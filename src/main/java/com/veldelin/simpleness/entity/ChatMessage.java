/*
 * Carries one chat line as two integer codes (message type and sender role), the sender name, the
 * text and a receive time held as a long. The time has only a setter in this class.
 */
package com.veldelin.simpleness.entity;

/**
 * One line of the live-course chat: type_message (>= 200 system messages), type_role, sender
 * name, text and receive time.
 */
public class ChatMessage {

	private int type_message;
	private int type_role;
	private String userName;
	private String content;
	private long time;

	public int getType_message() {
		return type_message;
	}
	public void setType_message(int type_message) {
		this.type_message = type_message;
	}
	public int getType_role() {
		return type_role;
	}
	public void setType_role(int type_role) {
		this.type_role = type_role;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
