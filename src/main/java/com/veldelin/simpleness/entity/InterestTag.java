/*
 * Pairs a success flag with a nested tag list. getTagList or getList returns null when the answer
 * lacks that level, so callers check each level in turn.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * Gson shape of the push-tag answer: {"success":true,"tagList":{"list":["tag",...]}}.
 */
public class InterestTag {

	private boolean success;
	private TagList tagList;

	public boolean isSuccess() {
		return success;
	}
	public TagList getTagList() {
		return tagList;
	}

	public static class TagList {
		private List<String> list;

		public List<String> getList() {
			return list;
		}
	}
}
