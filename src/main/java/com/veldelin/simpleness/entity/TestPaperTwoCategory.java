package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 试卷二级分类, with its third-level categories (plain Category entries).
 */
public class TestPaperTwoCategory {

	private String id;
	private String categoryName;
	private String showName;
	private boolean hasChild;
	private ArrayList<Category> threeCategory;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public boolean isHasChild() {
		return hasChild;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	/**
	 * Creates the list on first call so callers never get null; JsonParse sets it only when the
	 * category has children.
	 */
	public ArrayList<Category> getThreeCategory() {
		if (threeCategory == null) {
			threeCategory = new ArrayList<Category>();
		}
		return threeCategory;
	}
	public void setThreeCategory(ArrayList<Category> threeCategory) {
		this.threeCategory = threeCategory;
	}
}
