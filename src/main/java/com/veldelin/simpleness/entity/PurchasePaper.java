/*
 * Holds one reply of purchased papers: a success flag, an id, a total count and a list of Paper
 * entries. Each Paper describes one paper with its names, price, counts, timing, category and
 * subject ids, purchase record id and several flags. The list starts empty rather than null, so
 * entries can be added through getPaperList right after construction.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购试卷 list (JsonParse.getPurchasePaperInfo).
 */
public class PurchasePaper {

	private boolean success;
	private int id;
	/**
	 * Set on its own; nothing here keeps totalCount equal to paperList.size().
	 */
	private int totalCount;
	// PurchasePaperActivity adds each page to a new instance's list
	private List<Paper> paperList = new ArrayList<Paper>();

	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public List<Paper> getPaperList() {
		return paperList;
	}
	/**
	 * Stores the given list by reference, so later changes to it show through getPaperList, and
	 * passing null makes getPaperList return null.
	 */
	public void setPaperList(List<Paper> paperList) {
		this.paperList = paperList;
	}

	/**
	 * Static nested, so a Paper can be built without a PurchasePaper. Of its fields, only name,
	 * photoUrl, price, questionCount and recordId can be read back through getters.
	 */
	public static class Paper {

		private int id;
		private String name;
		private String shortName;
		private String introduce;
		private String type;
		private String photoUrl;
		/**
		 * A double, so an amount such as 0.1 is held as a binary approximation and should be
		 * formatted before it is shown.
		 */
		private double price;
		private int examCnt;
		private int questionCount;
		private int totalTime;
		private int categoryPaperId;
		private int subjectId;
		private int chargeType;
		/**
		 * Kept apart from id; it stays 0 when its setter is never called.
		 */
		private int recordId;
		private boolean canChangePrice;
		private boolean sold;
		private boolean online;
		private boolean top;
		private boolean beUsed;
		private boolean hasTest;
		/**
		 * Every boolean flag here starts false when its setter is not called.
		 */
		private boolean agencyPaper;

		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setShortName(String shortName) {
			this.shortName = shortName;
		}
		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getPhotoUrl() {
			return photoUrl;
		}
		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}
		public double getPrice() {
			return price;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public void setExamCnt(int examCnt) {
			this.examCnt = examCnt;
		}
		public int getQuestionCount() {
			return questionCount;
		}
		public void setQuestionCount(int questionCount) {
			this.questionCount = questionCount;
		}
		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}
		public void setCategoryPaperId(int categoryPaperId) {
			this.categoryPaperId = categoryPaperId;
		}
		public void setSubjectId(int subjectId) {
			this.subjectId = subjectId;
		}
		public void setChargeType(int chargeType) {
			this.chargeType = chargeType;
		}
		public int getRecordId() {
			return recordId;
		}
		public void setRecordId(int recordId) {
			this.recordId = recordId;
		}
		public void setCanChangePrice(boolean canChangePrice) {
			this.canChangePrice = canChangePrice;
		}
		public void setSold(boolean sold) {
			this.sold = sold;
		}
		public void setOnline(boolean online) {
			this.online = online;
		}
		public void setTop(boolean top) {
			this.top = top;
		}
		public void setBeUsed(boolean beUsed) {
			this.beUsed = beUsed;
		}
		public void setHasTest(boolean hasTest) {
			this.hasTest = hasTest;
		}
		public void setAgencyPaper(boolean agencyPaper) {
			this.agencyPaper = agencyPaper;
		}
	}
}
