/*
 * Plain data holder for one row of the homework list, filled through setters; type tells a day
 * header from a homework row, so one list can hold both kinds. groupId, publisherId and
 * publisherName can be set but have no getter, so nothing reads them back through this class.
 */
package com.im.bean;

/**
 * 群作业列表项（work/listGroupWork），type 0 为按天分组的头，1 为作业
 */
public class GroupHomework {
	private int id;
	private int workId;
	private int accountId;
	private int groupId;
	private int publisherId;
	private String publisherName;
	private String title;
	private int status;
	private long time;
	private long publishTime;
	/**
	 * Kept as given; this class does not compute it from time or publishTime.
	 */
	private long groupBasis;
	private int type;
	/**
	 * Stored on each item; nothing in this class derives it from the list.
	 */
	private int totalCount;
	/**
	 * Defaults to false until set, like any boolean field.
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public long getGroupBasis() {
		return groupBasis;
	}

	public void setGroupBasis(long groupBasis) {
		this.groupBasis = groupBasis;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
