/*
 * Holds a hot-keyword response: a success flag and entries with id, keywords, hot word and URL;
 * the inner List shadows java.util.List here.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class SearchHotNengLiKey {

	public boolean success;
	public KeywordList keywordList;
	public class KeywordList{
		
		public ArrayList<List> list;
		public class List{
			
			public int id;
			public String keywords;
			public String hotWord;
			public String url;
			
		}
	}
}
