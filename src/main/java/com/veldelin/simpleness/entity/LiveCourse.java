/*
 * Describes one live course as a flat set of private fields, exposed through getters and setters
 * that store and return values unchanged. Nothing is computed or validated here: counts, price and
 * state are kept exactly as set, and dates and times stay plain strings with no parsing.
 */
package com.veldelin.simpleness.entity;

public class LiveCourse {
	private String id;
	private String title;
	/**
	 * The three counts are independent. Setting studentMaxNum to 30 and studyNumber to 12 leaves
	 * leftNumber at its old value, 0 for a fresh object, because no code here derives one count
	 * from another.
	 */
	private int studentMaxNum;
	private int studyNumber;
	private int leftNumber;
	private String coursePhotoPath;
	private String courseDescription;
	/**
	 * Boxed Boolean fields start as null, unlike the primitive boolean fields, which start false.
	 * Unboxing an unset one into a boolean throws NullPointerException.
	 */
	private Boolean openForEveryone;
	private Boolean isPassword;
	private Boolean showStudentCnt;
	/**
	 * Plain int with no range check, 0 until set.
	 */
	private int length;
	private Boolean isFree;
	private double coursePrice;
	/**
	 * Kept as whatever string was set; no date format is enforced or checked.
	 */
	private String startDate;
	private String agencyStatus;
	private boolean agencyed;
	private boolean isLecturer;
	/**
	 * liveType and colour are ints that default to 0 when never set, and no allowed range is
	 * checked.
	 */
	private int liveType;
	private Boolean canShare;
	private Boolean canWatchStudent;
	private Boolean canStatistics;
	private Boolean canIntroduceStudent;// 介绍同学
	private Boolean canPublishSimilarCourses;
	private String liveCourseState;
	private String showTime;
	private int colour;
	private String classTimeName;
	
	
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getStudentMaxNum() {
		return studentMaxNum;
	}
	public void setStudentMaxNum(int studentMaxNum) {
		this.studentMaxNum = studentMaxNum;
	}
	public int getStudyNumber() {
		return studyNumber;
	}
	public void setStudyNumber(int studyNumber) {
		this.studyNumber = studyNumber;
	}
	public int getLeftNumber() {
		return leftNumber;
	}
	public void setLeftNumber(int leftNumber) {
		this.leftNumber = leftNumber;
	}
	public String getCoursePhotoPath() {
		return coursePhotoPath;
	}
	public void setCoursePhotoPath(String coursePhotoPath) {
		this.coursePhotoPath = coursePhotoPath;
	}
	public String getCourseDescription() {
		return courseDescription;
	}
	public void setCourseDescription(String courseDescription) {
		this.courseDescription = courseDescription;
	}
	public Boolean getOpenForEveryone() {
		return openForEveryone;
	}
	public void setOpenForEveryone(Boolean openForEveryone) {
		this.openForEveryone = openForEveryone;
	}
	/**
	 * The accessor pair drops the field's is prefix, so this flag is read and written as
	 * getPassword and setPassword. It can return null.
	 */
	public Boolean getPassword() {
		return isPassword;
	}
	public void setPassword(Boolean isPassword) {
		this.isPassword = isPassword;
	}
	public Boolean getShowStudentCnt() {
		return showStudentCnt;
	}
	public void setShowStudentCnt(Boolean showStudentCnt) {
		this.showStudentCnt = showStudentCnt;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	/**
	 * As with the password flag, the is prefix is dropped, giving getFree and setFree over a
	 * Boolean that may be null.
	 */
	public Boolean getFree() {
		return isFree;
	}
	public void setFree(Boolean isFree) {
		this.isFree = isFree;
	}
	public double getCoursePrice() {
		return coursePrice;
	}
	public void setCoursePrice(double coursePrice) {
		this.coursePrice = coursePrice;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getAgencyStatus() {
		return agencyStatus;
	}
	public void setAgencyStatus(String agencyStatus) {
		this.agencyStatus = agencyStatus;
	}
	public boolean isAgencyed() {
		return agencyed;
	}
	public void setAgencyed(boolean agencyed) {
		this.agencyed = agencyed;
	}
	/**
	 * Field and getter share the name isLecturer. Being a primitive, it reads false when never
	 * set.
	 */
	public boolean isLecturer() {
		return isLecturer;
	}
	public void setLecturer(boolean isLecturer) {
		this.isLecturer = isLecturer;
	}
	public int getLiveType() {
		return liveType;
	}
	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}
	public Boolean getCanShare() {
		return canShare;
	}
	public void setCanShare(Boolean canShare) {
		this.canShare = canShare;
	}
	public Boolean getCanWatchStudent() {
		return canWatchStudent;
	}
	public void setCanWatchStudent(Boolean canWatchStudent) {
		this.canWatchStudent = canWatchStudent;
	}
	public Boolean getCanStatistics() {
		return canStatistics;
	}
	public void setCanStatistics(Boolean canStatistics) {
		this.canStatistics = canStatistics;
	}
	public Boolean getCanIntroduceStudent() {
		return canIntroduceStudent;
	}
	public void setCanIntroduceStudent(Boolean canIntroduceStudent) {
		this.canIntroduceStudent = canIntroduceStudent;
	}
	public Boolean getCanPublishSimilarCourses() {
		return canPublishSimilarCourses;
	}
	public void setCanPublishSimilarCourses(Boolean canPublishSimilarCourses) {
		this.canPublishSimilarCourses = canPublishSimilarCourses;
	}
	public String getLiveCourseState() {
		return liveCourseState;
	}
	public void setLiveCourseState(String liveCourseState) {
		this.liveCourseState = liveCourseState;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public int getColour() {
		return colour;
	}
	public void setColour(int colour) {
		this.colour = colour;
	}
	public String getClassTimeName() {
		return classTimeName;
	}
	public void setClassTimeName(String classTimeName) {
		this.classTimeName = classTimeName;
	}
	
	
}
