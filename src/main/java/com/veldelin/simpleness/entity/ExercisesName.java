package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 考试/练习 entry of the exam and exercise lists (JsonParse.getExerciseList); held by the
 * Serializable CourseContent, hence Serializable too.
 */
public class ExercisesName implements Serializable {

	private static final long serialVersionUID = 1L;
	public String examPaperId;
	public String examPaperName;
	public String isNew;
	public int examRecordId;
	public int paperStatus;
	public String examStatus;
	public String submitTime;
	public String openTime;
	public String distTime;
	public String orgName;
	public String fromType;
	public String pictureUrl;
}
