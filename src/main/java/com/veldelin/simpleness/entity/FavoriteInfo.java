package com.veldelin.simpleness.entity;

/**
 * 收藏: one favourite (course, live course or paper) of the collection list.
 */
public class FavoriteInfo {

	public int id;
	public int itemId;
	public int itemType;
	public String itemTitle;
	public String photo;
	public double price;
	public int color;
	public int liveType;
	public String liveCourseStatus;
	public String liveCourseClassTime;
	public int courseContentsCount;
	public int totalCount;
	// read by com.im.utils.JsonParse
	public String organizationName;
	public String courseName;
	public String providerName;
	public String courseDescription;
	public String coursePhoto;
	public int courseId;
	public String courseType;
	public double coursePrice;
	public int courseContentCount;
}
