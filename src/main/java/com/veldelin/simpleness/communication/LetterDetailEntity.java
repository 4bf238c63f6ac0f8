/*
 * Carries the detail of one private letter as a plain data holder. It has a success flag and
 * message for the fetch outcome, the letter's id and title, the two party names, and a list of
 * exchanged entries. Each entry holds its content, post time and the poster's screen name. Nothing
 * here loads or validates data: callers set the fields and read them back.
 */
package com.veldelin.simpleness.communication;

import java.util.List;

/**
 * 私信详情：标题、收发人和往来内容
 */
public class LetterDetailEntity {
	private boolean success;
	private String message;
	private int id;
	private String title;
	private String senderName;
	private String receiverName;
	/**
	 * Null until setEntityList is called. The getter returns the same list instance it was given,
	 * so changes made through either reference are shared.
	 */
	private List<LetterDetailList> entityList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public List<LetterDetailList> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<LetterDetailList> entityList) {
		this.entityList = entityList;
	}

	/**
	 * 一条往来内容
	 */
	public static class LetterDetailList {
		private String content;
		/**
		 * A raw long timestamp in whatever unit the producer supplies, since nothing here converts
		 * it.
		 */
		private long posttime;
		private String screenName;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getPosttime() {
			return posttime;
		}

		public void setPosttime(long posttime) {
			this.posttime = posttime;
		}

		public String getScreenName() {
			return screenName;
		}

		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}
	}
}
