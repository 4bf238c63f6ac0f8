/*
 * Records one course being downloaded: the owning account and org, title, type, photo path,
 * download time, a free flag and two separate course ids. Code that joins tasks to download items
 * must pick the matching id.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 下载课程: one course whose coursewares are downloaded, a row of course_info (DownloadDao);
 * passed to DownloadService in an Intent, hence Serializable.
 */
public class DownloadTask implements Serializable {

	private static final long serialVersionUID = 1L;
	private int accountid;
	private long orgid;
	private String courseTitle;
	private String courseType;
	/**
	 * courseId (the item id) and realCourseId are adjacent int arguments of the full constructor,
	 * so swapping them compiles without error.
	 */
	private int courseId;//item id
	private int realCourseId;
	private String coursePhotoPath;
	private long downloadTime;
	private boolean free;

	/**
	 * Leaves every field at its default (0, false, null) so the task can be filled through
	 * setters.
	 */
	public DownloadTask() {
	}

	/**
	 * Fills all nine fields, with the arguments in the same order as the field declarations.
	 */
	public DownloadTask(int accountid, long orgid, String courseTitle, String courseType, int courseId, int realCourseId, String coursePhotoPath, long downloadTime, boolean free) {
		this.accountid = accountid;
		this.orgid = orgid;
		this.courseTitle = courseTitle;
		this.courseType = courseType;
		this.courseId = courseId;
		this.realCourseId = realCourseId;
		this.coursePhotoPath = coursePhotoPath;
		this.downloadTime = downloadTime;
		this.free = free;
	}

	public int getAccountid() {
		return accountid;
	}
	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}
	public long getOrgid() {
		return orgid;
	}
	public void setOrgid(long orgid) {
		this.orgid = orgid;
	}
	public String getCourseTitle() {
		return courseTitle;
	}
	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public int getRealCourseId() {
		return realCourseId;
	}
	public void setRealCourseId(int realCourseId) {
		this.realCourseId = realCourseId;
	}
	public String getCoursePhotoPath() {
		return coursePhotoPath;
	}
	public void setCoursePhotoPath(String coursePhotoPath) {
		this.coursePhotoPath = coursePhotoPath;
	}
	public long getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
}
