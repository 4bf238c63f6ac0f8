/*
 * Top-level wrapper whose data.list holds the parsed members; either level may be null when
 * absent.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 群成员列表（gMember/list），Gson 解析为 GroupMember
 */
public class GroupMemberJson {
	public Data data;

	public static class Data {
		public ArrayList<GroupMember> list;
	}
}
