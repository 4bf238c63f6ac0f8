/*
 * Holds one exercise as strings only: its id, paper id, title text, up to eight options from A to
 * H, the user's chosen option, a record, the per-question score, the answer, two analysis fields
 * and a type. Each accessor copies one field in or out unchanged, so numbers such as the score
 * stay text and need parsing before any numeric use.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class newExercisesContent implements Serializable{

	/**
	 * Left at 1 so Java serialization accepts instances stored before fields were added or removed
	 * instead of failing on a class mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String paperId;
	private String titlecontent;
	/**
	 * These field names start in upper case, so the setters can assign them without this, because
	 * their parameters differ only by case.
	 */
	private String OptionA;
	private String OptionB;
	private String OptionC;
	private String OptionD;
	private String OptionE;
	private String OptionF;
	private String OptionG;
	private String OptionH;
	private String UserOption;
	private String  Record;
	private String  PerScore;
	private String Answer;
	private String Analysis;
	/**
	 * Separate from Analysis: each has its own getter and setter, and setting one leaves the other
	 * unchanged.
	 */
	private String Analysize;
	private String type;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getTitlecontent() {
		return titlecontent;
	}

	public void setTitlecontent(String titlecontent) {
		this.titlecontent = titlecontent;
	}

	public String getOptionA() {
		return OptionA;
	}

	public void setOptionA(String optionA) {
		OptionA = optionA;
	}

	public String getOptionB() {
		return OptionB;
	}

	public void setOptionB(String optionB) {
		OptionB = optionB;
	}

	public String getOptionC() {
		return OptionC;
	}

	public void setOptionC(String optionC) {
		OptionC = optionC;
	}

	public String getOptionD() {
		return OptionD;
	}

	public void setOptionD(String optionD) {
		OptionD = optionD;
	}

	public String getOptionE() {
		return OptionE;
	}

	public void setOptionE(String optionE) {
		OptionE = optionE;
	}

	public String getOptionF() {
		return OptionF;
	}

	public void setOptionF(String optionF) {
		OptionF = optionF;
	}

	public String getOptionG() {
		return OptionG;
	}

	public void setOptionG(String optionG) {
		OptionG = optionG;
	}

	public String getOptionH() {
		return OptionH;
	}

	public void setOptionH(String optionH) {
		OptionH = optionH;
	}

	public String getUserOption() {
		return UserOption;
	}

	public void setUserOption(String userOption) {
		UserOption = userOption;
	}

	public String getRecord() {
		return Record;
	}

	public void setRecord(String record) {
		Record = record;
	}

	public String getPerScore() {
		return PerScore;
	}

	public void setPerScore(String perScore) {
		PerScore = perScore;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getAnalysis() {
		return Analysis;
	}

	public void setAnalysis(String analysis) {
		Analysis = analysis;
	}

	public String getAnalysize() {
		return Analysize;
	}

	public void setAnalysize(String analysize) {
		Analysize = analysize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
