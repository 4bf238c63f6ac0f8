package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the search tab setting; showCourseGrade: 0 课程和班级, 1 只显示课程, 2 只显示班级.
 */
public class SearchTab {

	public Result result;

	public static class Result {
		public ArrayList<TabDetail> list;

		public static class TabDetail {
			public String showCourseGrade;
		}
	}
}
