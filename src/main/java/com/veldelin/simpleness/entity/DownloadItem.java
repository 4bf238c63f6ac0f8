/*
 * Records one courseware download: the owning account and org, the courseware's id, title and
 * type, total and done sizes, a status code, the parent course id, the file path, two times,
 * authorization and viewing counters, an encryption flag, an error code and a uuid. The long
 * constructor leaves haveSeenNumber and uuid at 0 and null, so those two must be set separately.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 课件下载项: one courseware download, a row of courseware_info (DownloadDao); passed to
 * DownloadService in an Intent, hence Serializable.
 */
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int accountid;
	/**
	 * orgid is a long while accountid is an int, so copying orgid into an int needs an explicit
	 * cast that can drop high bits.
	 */
	private long orgid;
	private int coursewareId;
	private String coursewareTitle;
	/**
	 * Progress is doneSize / coursewareTotal. For example, 512 of 2048 gives 25%. With long
	 * arithmetic a total of 0 throws ArithmeticException, so a caller must check it first.
	 */
	private long coursewareTotal;//文件总大小
	private long doneSize;//已下载大小
	private int downloadStatu;//下载状态
	private int courseId;
	private String filePath;
	/**
	 * downloadTime and seeTime are plain longs. This class does no conversion, so their unit is
	 * whatever the writer used.
	 */
	private long downloadTime;
	private int authorizeNumber;//授权次数
	private int coursewareType;
	private boolean encrypt;
	private int errorCode;
	private int haveSeenNumber;//已观看次数
	private long seeTime;
	private String uuid;

	/**
	 * Leaves every field at its default (0, false, null) so the item can be filled through
	 * setters.
	 */
	public DownloadItem() {
	}

	/**
	 * Several neighbouring parameters share a type (ints and longs), so swapping two of them still
	 * compiles. haveSeenNumber and uuid are not parameters.
	 */
	public DownloadItem(int accountid, long orgid, int coursewareId, String coursewareTitle, long coursewareTotal, long doneSize, int downloadStatu, int courseId, String filePath, long downloadTime, int authorizeNumber, int coursewareType, boolean encrypt, int errorCode, long seeTime) {
		this.accountid = accountid;
		this.orgid = orgid;
		this.coursewareId = coursewareId;
		this.coursewareTitle = coursewareTitle;
		this.coursewareTotal = coursewareTotal;
		this.doneSize = doneSize;
		this.downloadStatu = downloadStatu;
		this.courseId = courseId;
		this.filePath = filePath;
		this.downloadTime = downloadTime;
		this.authorizeNumber = authorizeNumber;
		this.coursewareType = coursewareType;
		this.encrypt = encrypt;
		this.errorCode = errorCode;
		this.seeTime = seeTime;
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
	public int getCoursewareId() {
		return coursewareId;
	}
	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}
	public String getCoursewareTitle() {
		return coursewareTitle;
	}
	public void setCoursewareTitle(String coursewareTitle) {
		this.coursewareTitle = coursewareTitle;
	}
	public long getCoursewareTotal() {
		return coursewareTotal;
	}
	public void setCoursewareTotal(long coursewareTotal) {
		this.coursewareTotal = coursewareTotal;
	}
	public long getDoneSize() {
		return doneSize;
	}
	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}
	public int getDownloadStatu() {
		return downloadStatu;
	}
	public void setDownloadStatu(int downloadStatu) {
		this.downloadStatu = downloadStatu;
	}
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public long getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public int getAuthorizeNumber() {
		return authorizeNumber;
	}
	public void setAuthorizeNumber(int authorizeNumber) {
		this.authorizeNumber = authorizeNumber;
	}
	public int getCoursewareType() {
		return coursewareType;
	}
	public void setCoursewareType(int coursewareType) {
		this.coursewareType = coursewareType;
	}
	public boolean isEncrypt() {
		return encrypt;
	}
	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public int getHaveSeenNumber() {
		return haveSeenNumber;
	}
	public void setHaveSeenNumber(int haveSeenNumber) {
		this.haveSeenNumber = haveSeenNumber;
	}
	public long getSeeTime() {
		return seeTime;
	}
	public void setSeeTime(long seeTime) {
		this.seeTime = seeTime;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
