/*
 * Plain holder for one notification; all fields are public and set by the single constructor, and
 * time is a boxed Long that may be null.
 */
package com.im.bean;

/**
 * 通知列表项，存于 notification<accountId> 表
 */
public class NotificationItem {
	public String title;
	public String content;
	public String handler;
	public Long time;
	public int type;
	public String photoUrl;

	public NotificationItem(String title, String content, String handler, Long time, int type, String photoUrl) {
		this.title = title;
		this.content = content;
		this.handler = handler;
		this.time = time;
		this.type = type;
		this.photoUrl = photoUrl;
	}
}
