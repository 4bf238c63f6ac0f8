/*
 * Holds one face-to-face class: start and end times and the start address as Strings, four long
 * counts (course number, class number, classPeopleNum, sign-ups) and a hasSignUp flag. Each field
 * has a getter and a setter. The times stay unparsed, so comparing them needs parsing first.
 */
package com.veldelin.simpleness.entity;

/**
 * 面授班信息 of a face-to-face course (JsonParse, faceClassInfo).
 */
public class FaceClassInfo {

	private String classStartTime;
	private String classEndTime;
	private String classStartAddress;
	private long courseNumber;
	private long classNumber;
	private long classPeopleNum;
	/**
	 * Stored as given; this class does not relate it to classPeopleNum.
	 */
	private long signUpNumber;
	private boolean hasSignUp;

	public String getClassStartTime() {
		return classStartTime;
	}
	public void setClassStartTime(String classStartTime) {
		this.classStartTime = classStartTime;
	}
	public String getClassEndTime() {
		return classEndTime;
	}
	public void setClassEndTime(String classEndTime) {
		this.classEndTime = classEndTime;
	}
	public String getClassStartAddress() {
		return classStartAddress;
	}
	public void setClassStartAddress(String classStartAddress) {
		this.classStartAddress = classStartAddress;
	}
	public long getCourseNumber() {
		return courseNumber;
	}
	public void setCourseNumber(long courseNumber) {
		this.courseNumber = courseNumber;
	}
	public long getClassNumber() {
		return classNumber;
	}
	public void setClassNumber(long classNumber) {
		this.classNumber = classNumber;
	}
	public long getClassPeopleNum() {
		return classPeopleNum;
	}
	public void setClassPeopleNum(long classPeopleNum) {
		this.classPeopleNum = classPeopleNum;
	}
	public long getSignUpNumber() {
		return signUpNumber;
	}
	public void setSignUpNumber(long signUpNumber) {
		this.signUpNumber = signUpNumber;
	}
	/**
	 * Bean-style name for a field that already starts with "has". Gson still uses the field name
	 * hasSignUp.
	 */
	public boolean isHasSignUp() {
		return hasSignUp;
	}
	public void setHasSignUp(boolean hasSignUp) {
		this.hasSignUp = hasSignUp;
	}
}
