/*
 * Mirrors a nested search response: result, then groups, then items with id, title, category,
 * course type and photo URL, all as non-static inner classes.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class SearchFindClass {
	
	public int  id;
	public Result result;
	public class Result{
		public ArrayList<Total> list;
		public class Total{
			public ArrayList<SubFindClass> list;
			public class SubFindClass{
				public String id;
				public String title;
				public String categoryId;
				public String categoryName;
				public String courseType;
				public String photoUrl;
			}
		 
		}
	}
 
}
