/*
 * Holds one third-level category's id, name and hasChild flag; the fields are public, so readers
 * use them directly, as there are no getters.
 */
package com.veldelin.simpleness.entity;

/**
 * Third-level category, an entry of ThirdF.children.list (Gson).
 */
public class ThirdFDetail {

	public String id;
	public String categoryName;
	public boolean hasChild;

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
