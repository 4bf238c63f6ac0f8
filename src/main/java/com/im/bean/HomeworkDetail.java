/*
 * Mutable holder for one homework's detail, combining the assignment (title, content, publisher,
 * times) with the viewer's answer (answer text, comment, score, answer id and status). Every value
 * is set through setters, and several, such as id, category, icon and mass, have no getter in this
 * class. status and workAnswerStatus are separate fields and nothing here keeps them in step.
 */
package com.im.bean;

/**
 * 作业详情（work/workDetail）
 */
public class HomeworkDetail {
	private int id;
	private int workId;
	private int accountId;
	private int groupId;
	private int publisherId;
	private String publisherName;
	private String title;
	private String content;
	private String answerContent;
	/**
	 * An int, so it holds a single value; it is set but never read through this class.
	 */
	private int answerIds;
	private String comment;
	/**
	 * Kept as a String, so a missing or non-numeric score needs no conversion here.
	 */
	private String score;
	private int status;
	/**
	 * Reads 0 until set, since int fields default to 0; this class cannot tell an unset answer
	 * from an id of 0.
	 */
	private int workAnswerId;
	private int workAnswerStatus;
	private int categoryId;
	private String categoryName;
	private String iconUrl;
	private boolean mass;
	private long time;
	private long publishTime;
	/**
	 * Defaults to false until set.
	 */
	private boolean success;

	public void setId(int id) {
		this.id = id;
	}

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public void setAnswerIds(int answerIds) {
		this.answerIds = answerIds;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getWorkAnswerId() {
		return workAnswerId;
	}

	public void setWorkAnswerId(int workAnswerId) {
		this.workAnswerId = workAnswerId;
	}

	public int getWorkAnswerStatus() {
		return workAnswerStatus;
	}

	public void setWorkAnswerStatus(int workAnswerStatus) {
		this.workAnswerStatus = workAnswerStatus;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setMass(boolean mass) {
		this.mass = mass;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
