/*
 * Mutable holder for one student's answer row of a homework, set through setters. answerId,
 * groupId, publisher fields, title, content, time and remindTime can be set but not read back
 * through this class; callers read id, workId, answerName, accountId, iconUrl, status, remind,
 * totalCount and success.
 */
package com.im.bean;

/**
 * 学生作业完成情况（workAnswer/listWorkAnswer）
 */
public class StudentFinishCondition {
	private int id;
	private int workId;
	private int answerId;
	private String answerName;
	private int accountId;
	private int groupId;
	private int publisherId;
	private String publisherName;
	private String title;
	private String content;
	private String iconUrl;
	private int status;
	/**
	 * Read through isRemind; remindTime is stored alongside it but not read here, and nothing
	 * keeps the two in step.
	 */
	private boolean remind;
	private long time;
	private long remindTime;
	/**
	 * Stored on each row; this class does not compute it.
	 */
	private int totalCount;
	/**
	 * Defaults to false until set.
	 */
	private boolean success;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWorkId() {
		return workId;
	}

	public void setWorkId(int workId) {
		this.workId = workId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

	public int getAccountId() {
		return accountId;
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

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRemind() {
		return remind;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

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
}
