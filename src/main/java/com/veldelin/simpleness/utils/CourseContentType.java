package com.veldelin.simpleness.utils;

/**
 * 目录内容类型<br>
 * 
 */
public class CourseContentType {
	
	/**章节*/
	public static final int TYPE_CHAPTER = -1;
	/**视频*/
	public static final int TYPE_VIDEO = 1;
	/**文档*/
	public static final int TYPE_DOC = 2;
	/**音频*/
	public static final int TYPE_AUDIO = 3;
	/**双/三屏*/
	public static final int TYPE_DUAL_OR_THREE_VIDEO = 4;
	/**外源*/
	public static final int TYPE_EXOGENOUS_VIDEO = 5;
	/**问卷*/
	public static final int TYPE_QUESTIONNAIRE = 6;
	/**练习*/
	public static final int TYPE_EXERCISE = 7;
	/**考试*/
	public static final int TYPE_EXAM = 8;

	/**自由任务*/
	public static final int TYPE_FREETASK = 9;

}
