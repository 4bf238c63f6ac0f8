/*
 * Pairs a second-level category (id, real name, display name, hasChildren) with a list of its
 * sub-categories. The list field is public and also has a setter, so it stays null until assigned
 * and must be checked before iterating.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 定制分类 of the second level, holding its sub-categories (filled when the group is opened).
 */
public class CustomerDingzhifeilei {

	public String categoryId;
	public String categoryName;
	public String showName;
	public boolean hasChildren;
	public List<Dingzhifenlei> dingzhifenleis;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
	public List<Dingzhifenlei> getDingzhifenleis() {
		return dingzhifenleis;
	}
	public void setDingzhifenleis(List<Dingzhifenlei> dingzhifenleis) {
		this.dingzhifenleis = dingzhifenleis;
	}
}
