/*
 * Groups paper categories and paper entries for a listing.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class TestPaperInfo {
	
	/**
	 * These public fields may be null until a getter fills them with an empty list. The getters
	 * never return null.
	 */
	public ArrayList<TestPaperCategory> categoryList;
	public ArrayList<TestPaperList> testPaperList;
	
	public ArrayList<TestPaperList> getTestPaperList() {
		if (testPaperList == null) {
			testPaperList = new ArrayList<TestPaperList>();
		}
		return testPaperList;
	}
	public ArrayList<TestPaperCategory> getCategoryList() {
		if (categoryList == null) {
			categoryList = new ArrayList<TestPaperCategory>();
		}
		return categoryList;
	}

}
