/*
 * Read-only response model with private fields and getters only; callers reach members through
 * getData().getList(), and each ListBean holds one member's group id, account id, role, name and
 * photo url.
 */
package com.im.bean;

import java.util.List;

/**
 * 群成员列表（gMember/list），Gson 解析
 */
public class GroupMembersInfo {
	private boolean success;
	private DataBean data;

	public boolean isSuccess() {
		return success;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			/**
			 * A String here, matching IndexGroupMembersInfo.groupId.
			 */
			private String groupId;
			private int accountId;
			private int role;
			private String memberName;
			private String photoUrl;

			public String getGroupId() {
				return groupId;
			}

			public int getAccountId() {
				return accountId;
			}

			public int getRole() {
				return role;
			}

			public String getMemberName() {
				return memberName;
			}

			public String getPhotoUrl() {
				return photoUrl;
			}
		}
	}
}
