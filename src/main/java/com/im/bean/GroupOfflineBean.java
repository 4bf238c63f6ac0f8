/*
 * Read-only model of the group offline-message response: getMessage_group().getList() yields
 * entries, each with receiver id, body text and a time wrapper; TimeEntity is also used by
 * PersonalOfflineBean.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 群离线消息（msg/groupOfflineMessage），Gson 解析；body 为 MsgBean 的 JSON
 */
public class GroupOfflineBean {
	/**
	 * The name keeps its underscore so it matches the JSON key without an annotation.
	 */
	private MessageGroupEntity message_group;

	public MessageGroupEntity getMessage_group() {
		return message_group;
	}

	public static class MessageGroupEntity {
		private ArrayList<MsgGroupEntity> list;

		public ArrayList<MsgGroupEntity> getList() {
			return list;
		}

		public static class MsgGroupEntity {
			private String rcvId;
			private String body;
			private TimeEntity time;

			public String getRcvId() {
				return rcvId;
			}

			public String getBody() {
				return body;
			}

			public TimeEntity getTime() {
				return time;
			}
		}
	}

	/**
	 * 服务器时间 {"time": 毫秒}
	 */
	public static class TimeEntity {
		private long time;

		public long getTime() {
			return time;
		}
	}
}
