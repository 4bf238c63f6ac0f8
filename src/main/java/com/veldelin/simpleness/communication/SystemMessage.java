/*
 * Carries a list of system messages plus the fetch outcome and a total count. Each entry holds an
 * id and event id, an event type and child type, info text, a time, a used flag and a URL for the
 * app. The class only stores values, so any choice made on eventType or childEventType happens in
 * the code that reads them.
 */
package com.veldelin.simpleness.communication;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessage {
	private boolean success;
	/**
	 * Stored separately from messageEntities, so it can differ from that list's size.
	 */
	private int totalCount;
	private String message;
	private List<SystemMessageEntity> messageEntities;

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

	public void setMessage(String message) {
		this.message = message;
	}

	public List<SystemMessageEntity> getMessageEntities() {
		return messageEntities;
	}

	public void setMessageEntities(List<SystemMessageEntity> messageEntities) {
		this.messageEntities = messageEntities;
	}

	/**
	 * 一条系统消息
	 */
	public static class SystemMessageEntity {
		/**
		 * Both ids are long here, while NoticeEntity uses int for fields of the same names, so
		 * copying from this type into that one can truncate large values.
		 */
		private long id;
		private long eventId;
		private String eventType;
		private String childEventType;
		private String eventInfo;
		/**
		 * A long with no unit stated, stored as given.
		 */
		private long time;
		private boolean used;
		private String urlForApp;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getEventId() {
			return eventId;
		}

		public void setEventId(long eventId) {
			this.eventId = eventId;
		}

		public String getEventType() {
			return eventType;
		}

		public void setEventType(String eventType) {
			this.eventType = eventType;
		}

		public String getChildEventType() {
			return childEventType;
		}

		public void setChildEventType(String childEventType) {
			this.childEventType = childEventType;
		}

		public String getEventInfo() {
			return eventInfo;
		}

		public void setEventInfo(String eventInfo) {
			this.eventInfo = eventInfo;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public boolean isUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}

		public String getUrlForApp() {
			return urlForApp;
		}

		public void setUrlForApp(String urlForApp) {
			this.urlForApp = urlForApp;
		}
	}
}
