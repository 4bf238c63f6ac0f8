/*
 * Mutable holder for one top-level category with public fields and setters; the child list is
 * stored as passed, and hasChildren is a separate flag that nothing here derives from that list.
 */
package com.im.bean;

import java.util.List;

/**
 * 定制分类（数字id），含子分类
 */
public class CustomerDingzhifeilei {
	public int categoryId;
	public String categoryName;
	public boolean hasChildren;
	public List<Dingzhifenlei> dingzhifenleis;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public void setDingzhifenleis(List<Dingzhifenlei> dingzhifenleis) {
		this.dingzhifenleis = dingzhifenleis;
	}
}
