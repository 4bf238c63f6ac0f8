package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 课程分类. Parsed by JsonParse.getCategory and by Gson (FirstFloor), and passed in Intents as an
 * ArrayList, hence Serializable. showName is the label shown ("全部" for the leading entry).
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String categoryName;
	public String showName;
	public boolean hasChild;
	public boolean isOnline;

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
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
}
