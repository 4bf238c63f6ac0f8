/*
 * Carries one reply of push messages: a success flag, a total count and a list of PushEntity
 * entries. Besides the message fields (title, content, link type, link url, linked item type and
 * id), each PushEntity carries an int _id, an account id, a send time as text plus a long time
 * value, and isRead and isDelete markers kept as ints.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 消息通知 list (JsonParse.pushEntities); PushEntity is also a row of the local push table
 * (PushDBManager).
 */
public class PushListBean {

	private boolean success;
	private int totalCount;
	/**
	 * Null until setList is called, so callers must check it before iterating.
	 */
	private List<PushEntity> list;

	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public List<PushEntity> getList() {
		return list;
	}
	public void setList(List<PushEntity> list) {
		this.list = list;
	}

	public static class PushEntity {

		/**
		 * An int that stays 0 unless set; it is separate from pushId, which is text.
		 */
		private int _id;
		private String pushId;
		private String title;
		private String content;
		private String linkType;
		private String linkUrl;
		private String linkItemType;
		private String linkItemId;
		private int accountId;
		private String sendTime;
		private long timeLong;
		/**
		 * isRead and isDelete are ints, not booleans, so callers compare them with numbers; both
		 * start at 0 when unset.
		 */
		private int isRead;
		private int isDelete;

		public int get_id() {
			return _id;
		}
		public void set_id(int _id) {
			this._id = _id;
		}
		public String getPushId() {
			return pushId;
		}
		public void setPushId(String pushId) {
			this.pushId = pushId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getLinkType() {
			return linkType;
		}
		public void setLinkType(String linkType) {
			this.linkType = linkType;
		}
		public String getLinkUrl() {
			return linkUrl;
		}
		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
		public String getLinkItemType() {
			return linkItemType;
		}
		public void setLinkItemType(String linkItemType) {
			this.linkItemType = linkItemType;
		}
		public String getLinkItemId() {
			return linkItemId;
		}
		public void setLinkItemId(String linkItemId) {
			this.linkItemId = linkItemId;
		}
		public int getAccountId() {
			return accountId;
		}
		public void setAccountId(int accountId) {
			this.accountId = accountId;
		}
		public String getSendTime() {
			return sendTime;
		}
		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}
		public void setTimeLong(long timeLong) {
			this.timeLong = timeLong;
		}
		public int getIsRead() {
			return isRead;
		}
		public void setIsRead(int isRead) {
			this.isRead = isRead;
		}
		public int getIsDelete() {
			return isDelete;
		}
		public void setIsDelete(int isDelete) {
			this.isDelete = isDelete;
		}
	}
}
