/*
 * Holds one message of a customer-service chat: its text, picture URL and local path, course card
 * fields, send state, send time and a load-more failure flag. This class only stores the type and
 * sendState codes and does no checks, so any int is accepted for either.
 */
package com.veldelin.simpleness.customerservice;

/**
 * 客服会话中的一条消息。type：500/1500 文字，502/1502 图片，601/1601 课程，603/1603 试卷（1xxx 为对方发送），
 * 701 客服提示，1024 加载更多；sendState：10002 发送中，10003 失败，10004 成功
 */
public class Message {
	private long id;
	private String accountId;
	private long orgId;
	/**
	 * Per the class comment, a message from the other party uses the sent code plus 1000; for
	 * example, an image is 502 when sent and 1502 when received.
	 */
	private int type;
	private String content;
	private String pictureUrl;
	/**
	 * The local path is a separate field from pictureUrl, so a message can carry a local file with
	 * no URL set, or the reverse.
	 */
	private String pictureLocalPath;
	/**
	 * Holds one of the codes listed in the class comment, for example 10002 while sending. The
	 * setter accepts any int.
	 */
	private int sendState;
	private String courseId;
	private String courseTitle;
	private String coursePhotoUrl;
	/**
	 * A String, so the price is neither parsed nor formatted here.
	 */
	private String coursePrice;
	private long sendTime;
	private boolean loadMoreFail;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getPictureLocalPath() {
		return pictureLocalPath;
	}

	public void setPictureLocalPath(String pictureLocalPath) {
		this.pictureLocalPath = pictureLocalPath;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCoursePhotoUrl() {
		return coursePhotoUrl;
	}

	public void setCoursePhotoUrl(String coursePhotoUrl) {
		this.coursePhotoUrl = coursePhotoUrl;
	}

	public String getCoursePrice() {
		return coursePrice;
	}

	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isLoadMoreFail() {
		return loadMoreFail;
	}

	public void setLoadMoreFail(boolean loadMoreFail) {
		this.loadMoreFail = loadMoreFail;
	}
}
