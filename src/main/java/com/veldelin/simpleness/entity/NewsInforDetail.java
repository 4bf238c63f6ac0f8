package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of one school news post with its attachments.
 */
public class NewsInforDetail {

	public boolean success;
	public String message;
	public Post post;

	public static class Post {
		public String title;
		public String content;
		public String appShowTime;//秒
		public boolean markRed;
		public AttachmentDtos attachmentDtos;

		public static class AttachmentDtos {
			public ArrayList<Detail> list;

			public static class Detail {
				public String id;
				public String filename;
			}
		}
	}
}
