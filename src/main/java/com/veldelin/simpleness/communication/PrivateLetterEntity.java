/*
 * Holds a list of private letters for an inbox or outbox view, together with the fetch outcome, a
 * total count and an unread count. Each letter has an id, title, account name, status, avatar URL,
 * preview text and post time. The class only stores values, and neither count is derived from the
 * list.
 */
package com.veldelin.simpleness.communication;

import java.util.List;

/**
 * 私信列表（收件箱/发件箱）
 */
public class PrivateLetterEntity {
	private boolean success;
	/**
	 * totalCount and unreadMessageCount are independent of letterInfoList. Nothing here keeps them
	 * in step with its size, so callers must not assume totalCount equals the list length.
	 */
	private int totalCount;
	private int unreadMessageCount;
	private String message;
	private List<LetterInfo> letterInfoList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<LetterInfo> getLetterInfoList() {
		return letterInfoList;
	}

	public void setLetterInfoList(List<LetterInfo> letterInfoList) {
		this.letterInfoList = letterInfoList;
	}

	/**
	 * 一封私信
	 */
	public static class LetterInfo {
		private long id;
		private String title;
		private String accountName;
		/**
		 * Kept as a raw string. Its possible values come from whoever fills the object and are not
		 * checked here.
		 */
		private String status;
		private String photoUrl;
		private String info;
		/**
		 * A raw long with no unit conversion done here.
		 */
		private long posttime;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public long getPosttime() {
			return posttime;
		}

		public void setPosttime(long posttime) {
			this.posttime = posttime;
		}
	}
}
