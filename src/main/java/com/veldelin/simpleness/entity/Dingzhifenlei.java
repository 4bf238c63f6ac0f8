package com.veldelin.simpleness.entity;

/**
 * 定制分类: one course category of the customized-course drawer. showName is the label shown
 * ("全部" for the leading entry), categoryName the real name.
 */
public class Dingzhifenlei {

	public String categoryId;
	public String categoryName;
	public String showName;
	public boolean hasChildren;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public boolean isHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
}
