/*
 * Holds one page of the user's live courses: a success flag, an id, a message, a total count and a
 * list of liveInfo entries. Each entry carries the course id and titles, a photo URL, a status
 * string, the start as a long plus separate time and day strings, origin and organization fields,
 * a canEnter flag and a colour.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 我的直播课 list (JsonParse.parseMyCourse_LiveInfo), like MyCourse_DemandInfo.
 */
public class MyCourse_LiveInfo {

	private boolean success;
	private int id;
	private String message;
	/**
	 * Kept apart from liveInfoList, so it is not the list's size unless the writer sets it that
	 * way.
	 */
	private int totalCount;
	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private ArrayList<liveInfo> liveInfoList;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public ArrayList<liveInfo> getLiveInfoList() {
		return liveInfoList;
	}
	public void setLiveInfoList(ArrayList<liveInfo> liveInfoList) {
		this.liveInfoList = liveInfoList;
	}

	public static class liveInfo {

		private int courseId;
		private String courseTitle;
		private String subTitle;
		private String courseType;
		private String coursePhotoURL;
		private String status;
		/**
		 * The start is stored three ways: this long plus the startTime and startDay strings. Each
		 * has its own setter, so one can change while the others keep older values.
		 */
		private long startDate;
		private String startTime;
		private String startDay;
		private String from;
		private String orgCompanyName;
		private String orgAccountName;
		private int orgId;
		private boolean canEnter;
		private int colour;

		public int getCourseId() {
			return courseId;
		}
		public void setCourseId(int courseId) {
			this.courseId = courseId;
		}
		public String getCourseTitle() {
			return courseTitle;
		}
		public void setCourseTitle(String courseTitle) {
			this.courseTitle = courseTitle;
		}
		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}
		public void setCourseType(String courseType) {
			this.courseType = courseType;
		}
		public String getCoursePhotoURL() {
			return coursePhotoURL;
		}
		public void setCoursePhotoURL(String coursePhotoURL) {
			this.coursePhotoURL = coursePhotoURL;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public void setStartDay(String startDay) {
			this.startDay = startDay;
		}
		public String getFrom() {
			return from;
		}
		public void setFrom(String from) {
			this.from = from;
		}
		public String getOrgCompanyName() {
			return orgCompanyName;
		}
		public void setOrgCompanyName(String orgCompanyName) {
			this.orgCompanyName = orgCompanyName;
		}
		public void setOrgAccountName(String orgAccountName) {
			this.orgAccountName = orgAccountName;
		}
		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}
		public void setCanEnter(boolean canEnter) {
			this.canEnter = canEnter;
		}
		public int getColour() {
			return colour;
		}
		public void setColour(int colour) {
			this.colour = colour;
		}
	}
}
