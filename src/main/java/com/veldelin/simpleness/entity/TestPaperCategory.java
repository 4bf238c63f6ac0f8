/*
 * Holds a first-level paper category: its id, stored name, shown name, a hasChild flag and its
 * second-level categories. hasChild and the child list are set separately, so nothing here makes
 * them agree.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 试卷一级分类, with its second-level categories.
 */
public class TestPaperCategory {

	private String id;
	private String categoryName;
	private String showName;
	private boolean hasChild;
	private ArrayList<TestPaperTwoCategory> twoCategoryList;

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
	 * Like TestPaperInfo, creates the list on first call so callers never get null.
	 */
	public ArrayList<TestPaperTwoCategory> getTwoCategoryList() {
		// This check also covers a setTwoCategoryList(null) call, after which the next get makes a
		// fresh empty list.
		if (twoCategoryList == null) {
			twoCategoryList = new ArrayList<TestPaperTwoCategory>();
		}
		return twoCategoryList;
	}
	public void setTwoCategoryList(ArrayList<TestPaperTwoCategory> twoCategoryList) {
		this.twoCategoryList = twoCategoryList;
	}
}
