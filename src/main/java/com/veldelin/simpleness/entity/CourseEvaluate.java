/*
 * Holds a course's evaluation summary: a success flag, a total count, a good-rate string, counts
 * per kind (good, common, bad, all) and a page of entries. Each entry carries scores, reply data,
 * author fields and an optional follow-up of the same type. Many fields have only setters, so they
 * can be filled but not read back through this class.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 课程评价: counts of one course's evaluations and one page of them (JsonParse.parserEvaluate).
 */
public class CourseEvaluate {

	private boolean success;
	private int scoreSet;
	private int totalCount;
	/**
	 * Arrives as a String and is kept as is; this class does not compute it from the counts below.
	 */
	private String goodRate;//好评率
	/**
	 * These counts are stored as given; allEvaluationCnt is not derived from the other three here.
	 */
	private int commonEvaluationCnt;
	private int allEvaluationCnt;
	private int badEvaluationCnt;
	private int goodEvaluationCnt;
	/**
	 * Null until set; the getter returns the stored list itself, not a copy.
	 */
	private ArrayList<evaluateBean> evaluateList;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setScoreSet(int scoreSet) {
		this.scoreSet = scoreSet;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public String getGoodRate() {
		return goodRate;
	}
	public void setGoodRate(String goodRate) {
		this.goodRate = goodRate;
	}
	public void setCommonEvaluationCnt(int commonEvaluationCnt) {
		this.commonEvaluationCnt = commonEvaluationCnt;
	}
	public void setAllEvaluationCnt(int allEvaluationCnt) {
		this.allEvaluationCnt = allEvaluationCnt;
	}
	public void setBadEvaluationCnt(int badEvaluationCnt) {
		this.badEvaluationCnt = badEvaluationCnt;
	}
	public void setGoodEvaluationCnt(int goodEvaluationCnt) {
		this.goodEvaluationCnt = goodEvaluationCnt;
	}
	public ArrayList<evaluateBean> getEvaluateList() {
		return evaluateList;
	}
	public void setEvaluateList(ArrayList<evaluateBean> evaluateList) {
		this.evaluateList = evaluateList;
	}

	/**
	 * One evaluation; secondDTO is the optional follow-up (追评) of the same user.
	 */
	public static class evaluateBean {

		/**
		 * Kept as the server's time String; this class does no parsing.
		 */
		private String tickingTime;
		/**
		 * The service, content and teacher scores sit beside the overall score. Of these, only
		 * score has a getter.
		 */
		private int serviceScore;
		private boolean enabled;
		private int contentScore;
		private int appraiser;
		private int score;
		private String replyContent;
		private String replyTime;
		private String content;
		private int id;
		private int orgId;
		private String accountName;
		private int objType;
		private int source;
		private boolean firstEval;
		private int teacherScore;
		private int objId;
		private int replyId;
		private String courseName;
		private String accountScreenName;
		private String accountPhotoUrl;
		private SecondDTO secondDTO;

		public String getTickingTime() {
			return tickingTime;
		}
		public void setTickingTime(String tickingTime) {
			this.tickingTime = tickingTime;
		}
		public void setServiceScore(int serviceScore) {
			this.serviceScore = serviceScore;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public void setContentScore(int contentScore) {
			this.contentScore = contentScore;
		}
		public void setAppraiser(int appraiser) {
			this.appraiser = appraiser;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}
		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}
		public String getAccountName() {
			return accountName;
		}
		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}
		public void setObjType(int objType) {
			this.objType = objType;
		}
		public void setSource(int source) {
			this.source = source;
		}
		public void setFirstEval(boolean firstEval) {
			this.firstEval = firstEval;
		}
		public void setTeacherScore(int teacherScore) {
			this.teacherScore = teacherScore;
		}
		public void setObjId(int objId) {
			this.objId = objId;
		}
		public void setReplyId(int replyId) {
			this.replyId = replyId;
		}
		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}
		public String getAccountScreenName() {
			return accountScreenName;
		}
		public void setAccountScreenName(String accountScreenName) {
			this.accountScreenName = accountScreenName;
		}
		public String getAccountPhotoUrl() {
			return accountPhotoUrl;
		}
		public void setAccountPhotoUrl(String accountPhotoUrl) {
			this.accountPhotoUrl = accountPhotoUrl;
		}
		/**
		 * SecondDTO extends evaluateBean, so a follow-up can hold its own secondDTO and the
		 * nesting has no fixed depth.
		 */
		public void setSecondDTO(SecondDTO secondDTO) {
			this.secondDTO = secondDTO;
		}

		/** The follow-up evaluation: the same fields as the first one. */
		public static class SecondDTO extends evaluateBean {
		}
	}
}
