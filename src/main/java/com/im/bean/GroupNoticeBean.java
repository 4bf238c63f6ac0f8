/*
 * The outer field is of the nested type List, not java.util.List; its own list field holds the
 * notices.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 群公告列表（gNotice/list），Gson 解析
 */
public class GroupNoticeBean {
	public List list;

	public static class List {
		public ArrayList<NoticeIterm> list;

		public static class NoticeIterm {
			public String id;
			public String title;
			public String content;
			public String publisherName;
			public CreateTime createTime;
		}
	}

	public static class CreateTime {
		public String time;
	}
}
