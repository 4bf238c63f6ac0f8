/*
 * Mutable holder for one subcategory, the element type of CustomerDingzhifeilei's child list; it
 * carries no children of its own.
 */
package com.im.bean;

/**
 * 定制分类（数字id）
 */
public class Dingzhifenlei {
	public int categoryId;
	public String categoryName;
	public boolean hasChildren;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
}
