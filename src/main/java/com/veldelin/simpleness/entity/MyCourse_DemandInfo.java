/*
 * Holds a page of course records: a success flag, an id, a message, a total count and a list of
 * nested demandInfo entries. Each entry is a flat bag of course fields whose getters and setters
 * store and return values unchanged.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class MyCourse_DemandInfo {
	private boolean success;
	private int id;
	private String message;
	private ArrayList<demandInfo> demandInfoList;
	
	/**
	 * Nothing here ties totalCount to the list's size. A totalCount of 45 with a 10-entry list is
	 * accepted as is, so a caller paging through results must not assume the two agree.
	 */
	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getId() {
		return id;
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
	/**
	 * @return the demandInfoList
	 */
	public ArrayList<demandInfo> getDemandInfoList() {
		// Returns the held list itself, so edits through it change this object. It is null until a
		// list is set.
		return demandInfoList;
	}
	/**
	 * @param demandInfoList the demandInfoList to set
	 */
	public void setDemandInfoList(ArrayList<demandInfo> demandInfoList) {
		// Stores the caller's list itself rather than a copy, so later changes by the caller show
		// through here.
		this.demandInfoList = demandInfoList;
	}
	
	
	/**
	 * Declared static, so entries are built on their own with new MyCourse_DemandInfo.demandInfo()
	 * and hold no link to an outer result object.
	 */
	public static class demandInfo{
		private String orgAccountName;// 机构号
		private String lastLearn;
		private String courseTimeLimit;
		private String courseTitle;// 课程名
		/**
		 * orgId, courseSnapshotInfoId and courseId are ints that default to 0, so an unset id
		 * reads as 0 and cannot be told apart from a real id of 0.
		 */
		private int orgId;
		private String courseType;
		/**
		 * Lengths, counts and progress are strings here, kept as given. A caller doing arithmetic
		 * must parse them and handle text that is not a number.
		 */
		private String studyTimeLength;
		private String courseContentCnt;
		
		private String orgCompanyName;
		private String from;
		private int courseSnapshotInfoId;
		private int courseId;
		
		private String coursePhotoURL;
		private String classAddress;
		private String classTime;
		private String courseLength;// 课程时长
		
		/**
		 * Plain int with no range check, 0 until set.
		 */
		private int evaluationStatus;
		
		private String stuProgress;
		

		public String getStuProgress() {
			return stuProgress;
		}
		public void setStuProgress(String stuProgress) {
			this.stuProgress = stuProgress;
		}
		public String getCourseLength() {
			return courseLength;
		}
		public void setCourseLength(String courseLength) {
			this.courseLength = courseLength;
		}
		public String getClassTime() {
			return classTime;
		}
		public void setClassTime(String classTime) {
			this.classTime = classTime;
		}
		public String getClassAddress() {
			return classAddress;
		}
		public void setClassAddress(String classAddress) {
			this.classAddress = classAddress;
		}
		public String getCoursePhotoURL() {
			return coursePhotoURL;
		}
		public void setCoursePhotoURL(String coursePhotoURL) {
			this.coursePhotoURL = coursePhotoURL;
		}
		public int getCourseId() {
			return courseId;
		}
		public void setCourseId(int courseId) {
			this.courseId = courseId;
		}
		public int getCourseSnapshotInfoId() {
			return courseSnapshotInfoId;
		}
		public void setCourseSnapshotInfoId(int courseSnapshotInfoId) {
			this.courseSnapshotInfoId = courseSnapshotInfoId;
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
		/**
		 * @return the courseContentCnt
		 */
		public String getCourseContentCnt() {
			return courseContentCnt;
		}
		/**
		 * @param courseContentCnt the courseContentCnt to set
		 */
		public void setCourseContentCnt(String courseContentCnt) {
			this.courseContentCnt = courseContentCnt;
		}
		/**
		 * @return the orgId
		 */
		public int getOrgId() {
			return orgId;
		}
		/**
		 * @param orgId the orgId to set
		 */
		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}
		public String getLastLearn() {
			return lastLearn;
		}
		public void setLastLearn(String lastLearn) {
			this.lastLearn = lastLearn;
		}
		public String getCourseTimeLimit() {
			return courseTimeLimit;
		}
		public void setCourseTimeLimit(String courseTimeLimit) {
			this.courseTimeLimit = courseTimeLimit;
		}
		public String getCourseTitle() {
			return courseTitle;
		}
		public void setCourseTitle(String courseTitle) {
			this.courseTitle = courseTitle;
		}
		
		public String getOrgAccountName() {
			return orgAccountName;
		}
		public void setOrgAccountName(String orgAccountName) {
			this.orgAccountName = orgAccountName;
		}
		

		/**
		 * @return the courseType
		 */
		public String getCourseType() {
			return courseType;
		}
		/**
		 * @param courseType the courseType to set
		 */
		public void setCourseType(String courseType) {
			this.courseType = courseType;
		}
		

		/**
		 * @return the studyTimeLength
		 */
		public String getStudyTimeLength() {
			return studyTimeLength;
		}
		/**
		 * @param studyTimeLength the studyTimeLength to set
		 */
		public void setStudyTimeLength(String studyTimeLength) {
			this.studyTimeLength = studyTimeLength;
		}
		
	
		/**
		 * Returns whatever int was set, 0 on a fresh entry; no status values are defined in this
		 * class.
		 */
		public int getEvaluationStatus() {
			return evaluationStatus;
		}
		public void setEvaluationStatus(int evaluationStatus) {
			this.evaluationStatus = evaluationStatus;
		}
		
	}
	
}
