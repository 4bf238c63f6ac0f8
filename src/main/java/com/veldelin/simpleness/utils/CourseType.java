package com.veldelin.simpleness.utils;

/**
 * 课程类型<br>
 * 
 */
public class CourseType {
	/**普通课程*/
	public static final String TYPE_NORMAL = "normal";
	/**一般套课*/
	public static final String TYPE_PACKAGE = "package";
	/**课程*/
	public static final String TYPE_COURSE = "course";
	/**预售套课*/
	public static final String TYPE_PRESELLPACKAGE = "presell_package";
	/**面授课程*/
	public static final String TYPE_FACETEACH = "faceteach";

}
