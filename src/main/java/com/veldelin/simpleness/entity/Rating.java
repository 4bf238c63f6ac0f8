/*
 * Holds an evaluation form: a success flag, a form id and an ordered list of itemInfo entries.
 * Each entry carries an id, an enabled flag, a rank, a description, a type, a key and a star map.
 * Only the id, description and star map can be read back.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 评价项 of the evaluation form (JsonParse.parseRatingInfo); starInfo maps 1..5 stars to their text.
 */
public class Rating {

	private boolean success;
	private int id;
	/**
	 * Null until set; as an ArrayList, it keeps the items in the order they were added.
	 */
	private ArrayList<itemInfo> itemInfoList;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ArrayList<itemInfo> getItemInfoList() {
		return itemInfoList;
	}
	public void setItemInfoList(ArrayList<itemInfo> itemInfoList) {
		this.itemInfoList = itemInfoList;
	}

	/**
	 * Static nested, so items can be built and passed around without a Rating.
	 */
	public static class itemInfo {

		private int id;
		private boolean enabled;
		private int rank;
		private String description;
		/**
		 * Keys are Integer, so look-ups use an int star count such as get(3); a count with no
		 * entry gives null.
		 */
		private Map<Integer, String> starInfo;
		private int type;
		private String key;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public void setRank(int rank) {
			this.rank = rank;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public Map<Integer, String> getStarInfo() {
			return starInfo;
		}
		public void setStarInfo(Map<Integer, String> starInfo) {
			this.starInfo = starInfo;
		}
		public void setType(int type) {
			this.type = type;
		}
		public void setKey(String key) {
			this.key = key;
		}
	}
}
