/*
 * Public-field course summary. coursePrice is a boxed Double, null when unset, while the int
 * counts and ids default to 0.
 */
package com.veldelin.simpleness.entity;

/**
 * 
 * 我的课程
 */
public class Myclass{
	public int courseContentCount;
	public String coursePhotoUrl;
	public int watchCourseContentCount;
	public String courseTitle;
	public Double coursePrice;
	public String dateLastStudy;
	public String studyProgress;
	public int courseSnapshotInfoId;
	public int courseId;
	public String courseType;
	

}
