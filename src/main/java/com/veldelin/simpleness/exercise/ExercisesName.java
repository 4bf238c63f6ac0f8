/*
 * Holds one exercise paper: ids tying it to a video, snapshot, organization, item and paper, the
 * paper name, and counts and scores for single, multiple and judge questions. It also holds a read
 * count, an overall count and score, the time used and the last submit time. Because every value
 * is a String, numeric fields must be parsed before any arithmetic, and a null or empty value must
 * be handled at that point.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;

/**
 * 习题试卷 of the old exercise screens, also a row of the local Exercises table (DatabaseUtil).
 * Every value is held as text. Passed in a Bundle, hence Serializable.
 */
public class ExercisesName implements Serializable {

	/**
	 * Fixed at 1, so a Bundle written with this layout reads back only while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String videoid;
	/**
	 * Accessor names follow the field names exactly, underscore included, as in getSnapshot_id.
	 */
	private String snapshot_id;
	private String orgid;
	private String itemid;
	private String paperid;
	private String papername;
	/**
	 * The three per-type counts are text, so adding them as Strings joins them: "10"+"5"+"5" gives
	 * "1055". Parsing each with Integer.parseInt first gives 20.
	 */
	private String singlecount;
	private String optionalitycount;
	private String judgecount;
	private String singlescore;
	private String optionalityscore;
	private String judgescore;
	private String readcount;
	private String count;
	private String score;
	/**
	 * Both times are plain text; no format is enforced here.
	 */
	private String usetime;
	private String lastsubmittime;

	public void setId(String id) {
		this.id = id;
	}
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getSnapshot_id() {
		return snapshot_id;
	}
	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getPaperid() {
		return paperid;
	}
	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}
	public String getPapername() {
		return papername;
	}
	public void setPapername(String papername) {
		this.papername = papername;
	}
	public String getSinglecount() {
		return singlecount;
	}
	public void setSinglecount(String singlecount) {
		this.singlecount = singlecount;
	}
	public String getOptionalitycount() {
		return optionalitycount;
	}
	public void setOptionalitycount(String optionalitycount) {
		this.optionalitycount = optionalitycount;
	}
	public String getJudgecount() {
		return judgecount;
	}
	public void setJudgecount(String judgecount) {
		this.judgecount = judgecount;
	}
	public void setSinglescore(String singlescore) {
		this.singlescore = singlescore;
	}
	public void setOptionalityscore(String optionalityscore) {
		this.optionalityscore = optionalityscore;
	}
	public void setJudgescore(String judgescore) {
		this.judgescore = judgescore;
	}
	public String getReadcount() {
		return readcount;
	}
	public void setReadcount(String readcount) {
		this.readcount = readcount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getUsetime() {
		return usetime;
	}
	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}
	public String getLastsubmittime() {
		return lastsubmittime;
	}
	public void setLastsubmittime(String lastsubmittime) {
		this.lastsubmittime = lastsubmittime;
	}
}
