/*
 * Holds one exam question as a plain mutable record: its text, media links, position, topic ids,
 * answer slots, score, type, analysis, and per-user flags for collected and answered-correctly,
 * plus an optional child question with a single answer slot of its own. Every accessor reads or
 * writes one field with no checks, so any value, including null or a negative number, is kept as
 * given.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

public class Subject implements Serializable {

	/**
	 * Fixed at 1 so Java serialization treats instances written before and after field changes as
	 * the same class instead of rejecting them with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
    private int id;
	private String content;//试题内容
	private String audioUrl;//音频url
	private int rank;//题目序号(排名)
	private int examTopicId;
	private int examTopicQuestionId;
	/**
	 * Stays null until set, and the getter returns this same list rather than a copy, so edits
	 * made through it change this subject.
	 */
	private List<AnswerSlot> answerSlotList ;//答案插槽
	private boolean collected;//是否收藏
	private String score;//分数
	private String type;//试题类型 
	private String analysis;//试题解析
	private String videoUrl;//视频url
	/**
	 * Defaults to false. Its accessors are isRight and setRight, so bean-style tools see the
	 * property as right.
	 */
	private boolean isRight;//是否选择正确
	private  ChildQuestion childQuestion;//子试题
	private  AnswerSlot answerSlot;//子试题中的答案 
	private boolean isFrist;
	private boolean isLast;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getExamTopicId() {
		return examTopicId;
	}
	public void setExamTopicId(int examTopicId) {
		this.examTopicId = examTopicId;
	}
	public List<AnswerSlot> getAnswerSlotList() {
		return answerSlotList;
	}
	public void setAnswerSlotList(List<AnswerSlot> answerSlotList) {
		this.answerSlotList = answerSlotList;
	}
	public boolean isCollected() {
		return collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isRight() {
		return isRight;
	}
	public void setRight(boolean isRight) {
		this.isRight = isRight;
	}
	public int getExamTopicQuestionId() {
		return examTopicQuestionId;
	}
	public void setExamTopicQuestionId(int examTopicQuestionId) {
		this.examTopicQuestionId = examTopicQuestionId;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public ChildQuestion getChildQuestion() {
		return childQuestion;
	}
	public void setChildQuestion(ChildQuestion childQuestion) {
		this.childQuestion = childQuestion;
	}
	public AnswerSlot getAnswerSlot() {
		return answerSlot;
	}
	public void setAnswerSlot(AnswerSlot answerSlot) {
		this.answerSlot = answerSlot;
	}
	public boolean isFrist() {
		return isFrist;
	}
	public void setFrist(boolean isFrist) {
		this.isFrist = isFrist;
	}
	public boolean isLast() {
		return isLast;
	}
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}


}
