package com.veldelin.simpleness.entity;

/**
 * One course of the customer's course list (JsonParse.getCustomerCourseInfos).
 */
public class CustomerCourseInfo {

	public int courseId;
	public String courseTitle;
	public String courseType;
	public String coursePhoto;
	public int studyProgress;
}
