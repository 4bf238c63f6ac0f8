package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the hot search words; same layout as SearchHotNengLiKey.
 */
public class SearchHotKey {

	public boolean success;
	public KeywordList keywordList;

	public static class KeywordList {
		/**
		 * List here is the nested class below, not java.util.List.
		 */
		public ArrayList<List> list;

		public static class List {
			public String keywords;
		}
	}
}
