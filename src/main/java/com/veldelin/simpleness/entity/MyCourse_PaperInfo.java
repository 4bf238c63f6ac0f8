package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 
 * 我的考试
 */
public class MyCourse_PaperInfo {
	/**
	 * totalCount is set separately, and nothing here ties it to paperInfoList.size().
	 */
	private boolean success;
	private int id;
	private String message;
	/**
	 * This list stays null until setPaperInfoList runs. The getter returns the stored list itself,
	 * so a caller that changes it also changes this object.
	 */
	private ArrayList<paperInfo> paperInfoList;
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
	 * @return the paperInfoList
	 */
	public ArrayList<paperInfo> getPaperInfoList() {
		return paperInfoList;
	}

	public void setPaperInfoList(ArrayList<paperInfo> paperInfoList) {
		this.paperInfoList = paperInfoList;
	}

	/**
	 * One exam paper entry. Some fields, such as leftTimes, from, orgId, examRecordId and time,
	 * are declared after the methods that use them. Java allows this, so where a field sits has no
	 * effect on behaviour.
	 */
	public static class paperInfo {
		private boolean overdue;
		private String title;
		private String orgAccountName;
		/**
		 * tradeId and accountId read 0 when never set.
		 */
		private int tradeId;
		private int accountId;
		private String recordType;

		/**
		 * leftTimes and leftTimesStr are set independently. For example, setLeftTimes(2) leaves
		 * leftTimesStr as it was.
		 */
		public int getLeftTimes() {
			return leftTimes;
		}

		public void setLeftTimes(int leftTimes) {
			this.leftTimes = leftTimes;
		}

		private int leftTimes;
		/**
		 * paperStatus is an int while examStatus is a String. The two are stored apart and not
		 * kept in step.
		 */
		private int paperStatus;

		public int getAccountId() {
			return accountId;
		}

		public void setAccountId(int accountId) {
			this.accountId = accountId;
		}

		public int getTradeId() {
			return tradeId;
		}

		public void setTradeId(int tradeId) {
			this.tradeId = tradeId;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public int getOrgId() {
			return orgId;
		}

		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}

		private String from;
		private int orgId;
		
		private int bankDistributeId;//bankDistributeId
		
		private int bankId;//bankId
		
		private String fromType;//fromType
		
		private int examPaperId;//examPaperId
		
		/**
		 * classStartDate, classEndDate and timeLimit are text with no parsing here, so nothing
		 * checks that the start comes before the end.
		 */
		private String classStartDate;//classStartDate
		
		private String timeLimit;//timeLimit
		
		private boolean showAnswer;//showAnswer
		
		/**
		 * finishRate is text, not a number, so any percentage calculation must parse it first.
		 */
		private String finishRate;//finishRate
		
		/**
		 * totalTimes and leftTimes are separate ints. Nothing here checks that leftTimes is at
		 * most totalTimes, or that either is non-negative.
		 */
		private int totalTimes;//totalTimes
		
		private String classEndDate;//classEndDate
		
		private String examStatus;//examStatus
		
		private String orgCompanyName;//orgCompanyName
		
		/**
		 * recordTypeZH is held beside recordType, and setting one does not set the other.
		 */
		private String recordTypeZH;//recordTypeZH
		
		private boolean hasWrongAnswer;//hasWrongAnswer
		
		private String leftTimesStr;//leftTimesStr
		
		private String pictureUrl;//pictureUrl
		
		private boolean ableContinueExam;//ableContinueExam
		
		private int totalQuestionCount;//totalQuestionCount
		
		/**
		 * notStart, overdue and ableContinueExam are independent flags, so combinations such as
		 * notStart and overdue both true are not prevented here.
		 */
		private boolean notStart;//notStart
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isOverdue() {
			return overdue;
		}

		public void setOverdue(boolean overdue) {
			this.overdue = overdue;
		}

		public int getPaperStatus() {
			return paperStatus;
		}

		public void setPaperStatus(int paperStatus) {
			this.paperStatus = paperStatus;
		}

		public int getExamRecordId() {
			return examRecordId;
		}

		public void setExamRecordId(int examRecordId) {
			this.examRecordId = examRecordId;
		}

		/**
		 * Reads 0 when never set.
		 */
		private int examRecordId;
		
		public String getOrgAccountName() {
			return orgAccountName;
		}

		public void setOrgAccountName(String orgAccountName) {
			this.orgAccountName = orgAccountName;
		}

		

		/**
		 * @return the recordType
		 */
		public String getRecordType() {
			return recordType;
		}

		/**
		 * @param recordType the recordType to set
		 */
		public void setRecordType(String recordType) {
			this.recordType = recordType;
		}

		/**
		 * @return the bankDistributeId
		 */
		public int getBankDistributeId() {
			return bankDistributeId;
		}

		/**
		 * @param bankDistributeId the bankDistributeId to set
		 */
		public void setBankDistributeId(int bankDistributeId) {
			this.bankDistributeId = bankDistributeId;
		}

		/**
		 * @return the bankId
		 */
		public int getBankId() {
			return bankId;
		}

		/**
		 * @param bankId the bankId to set
		 */
		public void setBankId(int bankId) {
			this.bankId = bankId;
		}

		/**
		 * @return the fromType
		 */
		public String getFromType() {
			return fromType;
		}

		/**
		 * @param fromType the fromType to set
		 */
		public void setFromType(String fromType) {
			this.fromType = fromType;
		}

		/**
		 * @return the examPaperId
		 */
		public int getExamPaperId() {
			return examPaperId;
		}

		/**
		 * @param examPaperId the examPaperId to set
		 */
		public void setExamPaperId(int examPaperId) {
			this.examPaperId = examPaperId;
		}

		

		/**
		 * @return the classStartDate
		 */
		public String getClassStartDate() {
			return classStartDate;
		}

		/**
		 * @param classStartDate the classStartDate to set
		 */
		public void setClassStartDate(String classStartDate) {
			this.classStartDate = classStartDate;
		}

		/**
		 * @return the timeLimit
		 */
		public String getTimeLimit() {
			return timeLimit;
		}

		/**
		 * @param timeLimit the timeLimit to set
		 */
		public void setTimeLimit(String timeLimit) {
			this.timeLimit = timeLimit;
		}

		/**
		 * @return the showAnswer
		 */
		public boolean isShowAnswer() {
			return showAnswer;
		}

		/**
		 * @param showAnswer the showAnswer to set
		 */
		public void setShowAnswer(boolean showAnswer) {
			this.showAnswer = showAnswer;
		}

		/**
		 * @return the finishRate
		 */
		public String getFinishRate() {
			return finishRate;
		}

		/**
		 * @param finishRate the finishRate to set
		 */
		public void setFinishRate(String finishRate) {
			this.finishRate = finishRate;
		}

		/**
		 * @return the totalTimes
		 */
		public int getTotalTimes() {
			return totalTimes;
		}

		/**
		 * @param totalTimes the totalTimes to set
		 */
		public void setTotalTimes(int totalTimes) {
			this.totalTimes = totalTimes;
		}

		

		/**
		 * @return the classEndDate
		 */
		public String getClassEndDate() {
			return classEndDate;
		}

		/**
		 * @param classEndDate the classEndDate to set
		 */
		public void setClassEndDate(String classEndDate) {
			this.classEndDate = classEndDate;
		}

		

		/**
		 * @return the examStatus
		 */
		public String getExamStatus() {
			return examStatus;
		}

		/**
		 * @param examStatus the examStatus to set
		 */
		public void setExamStatus(String examStatus) {
			this.examStatus = examStatus;
		}

		

		/**
		 * @return the orgCompanyName
		 */
		public String getOrgCompanyName() {
			return orgCompanyName;
		}

		/**
		 * @param orgCompanyName the orgCompanyName to set
		 */
		public void setOrgCompanyName(String orgCompanyName) {
			this.orgCompanyName = orgCompanyName;
		}

		/**
		 * @return the recordTypeZH
		 */
		public String getRecordTypeZH() {
			return recordTypeZH;
		}

		/**
		 * @param recordTypeZH the recordTypeZH to set
		 */
		public void setRecordTypeZH(String recordTypeZH) {
			this.recordTypeZH = recordTypeZH;
		}

		/**
		 * @return the hasWrongAnswer
		 */
		public boolean isHasWrongAnswer() {
			return hasWrongAnswer;
		}

		/**
		 * @param hasWrongAnswer the hasWrongAnswer to set
		 */
		public void setHasWrongAnswer(boolean hasWrongAnswer) {
			this.hasWrongAnswer = hasWrongAnswer;
		}

		/**
		 * @return the leftTimesStr
		 */
		public String getLeftTimesStr() {
			return leftTimesStr;
		}

		/**
		 * @param leftTimesStr the leftTimesStr to set
		 */
		public void setLeftTimesStr(String leftTimesStr) {
			this.leftTimesStr = leftTimesStr;
		}

		/**
		 * @return the pictureUrl
		 */
		public String getPictureUrl() {
			return pictureUrl;
		}

		/**
		 * @param pictureUrl the pictureUrl to set
		 */
		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}

		/**
		 * @return the ableContinueExam
		 */
		public boolean isAbleContinueExam() {
			return ableContinueExam;
		}

		/**
		 * @param ableContinueExam the ableContinueExam to set
		 */
		public void setAbleContinueExam(boolean ableContinueExam) {
			this.ableContinueExam = ableContinueExam;
		}

		/**
		 * @return the totalQuestionCount
		 */
		public int getTotalQuestionCount() {
			return totalQuestionCount;
		}

		/**
		 * @param totalQuestionCount the totalQuestionCount to set
		 */
		public void setTotalQuestionCount(int totalQuestionCount) {
			this.totalQuestionCount = totalQuestionCount;
		}

		/**
		 * @return the notStart
		 */
		public boolean isNotStart() {
			return notStart;
		}

		/**
		 * @param notStart the notStart to set
		 */
		public void setNotStart(boolean notStart) {
			this.notStart = notStart;
		}

		
		/**
		 * Unlike the other fields, time is a long, and this class does not fix its unit. It starts
		 * at 0.
		 */
		private long time;
		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

	}

}
