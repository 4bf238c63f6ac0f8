/*
 * Read-only model of the personal offline-message response: getDto().getList() yields entries with
 * sender id, body text and a time that reuses GroupOfflineBean.TimeEntity; dto may be null when
 * absent.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 个人离线消息（msg/offlineMessage），Gson 解析；body 为 MsgBean 的 JSON
 */
public class PersonalOfflineBean {
	private boolean success;
	private DtoEntity dto;

	public boolean isSuccess() {
		return success;
	}

	public DtoEntity getDto() {
		return dto;
	}

	public static class DtoEntity {
		private ArrayList<PersonalOfflineEntity> list;

		public ArrayList<PersonalOfflineEntity> getList() {
			return list;
		}

		public static class PersonalOfflineEntity {
			private String senderId;
			private String body;
			private GroupOfflineBean.TimeEntity time;

			public String getSenderId() {
				return senderId;
			}

			public String getBody() {
				return body;
			}

			public GroupOfflineBean.TimeEntity getTime() {
				return time;
			}
		}
	}
}
