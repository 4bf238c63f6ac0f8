/*
 * Public fields mirror the nested JSON so Gson fills them directly. orgPostDTOs or its list stays
 * null when absent, so readers check both levels.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the school news list: {"orgPostDTOs":{"list":[Detail...]}}.
 */
public class NewsINforList {

	public OrgPostDTOs orgPostDTOs;

	public static class OrgPostDTOs {
		public ArrayList<Detail> list;

		public static class Detail {
			public String id;
			public String titleName;
			public String publishTime;
			public boolean markRed;
			public boolean hasPhoto;
			public String photoUrl;
		}
	}
}
