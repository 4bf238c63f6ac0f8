package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the search page data: result.list[0] holds the category tags, result.list[1]
 * the "猜你喜欢" courses.
 */
public class SearchGuessLike {

	public Result result;

	public static class Result {
		public ArrayList<Total> list;

		public static class Total {
			public ArrayList<SubCategory> list;

			public static class SubCategory {
				public String categoryId;
				public String categoryName;
				public String serviceId;
				public String title;
				public String photoUrl;
			}
		}
	}
}
