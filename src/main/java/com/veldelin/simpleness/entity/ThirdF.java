package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Second-level category (Gson); its own sub-categories are in children.list, read only when
 * hasChild is true.
 */
public class ThirdF {

	public String id;
	public String categoryName;
	public boolean hasChild;
	public Children children;

	public static class Children {
		public ArrayList<ThirdFDetail> list;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
