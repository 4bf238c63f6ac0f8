/*
 * Holds one child question: its own id, its parent question's id, content, type, score and
 * analysis as Strings, media URLs, exam topic ids, a rank, collected and isRight flags and its
 * answer slots. Serializing the enclosing object serializes this list too, so AnswerSlot and every
 * other field type must be serializable.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 子试题 of a composite (type 7) question; travels inside a Serializable Subject.
 */
public class ChildQuestion implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int parentQuestionId;
	private boolean collected;
	private String score;
	private String analysis;
	private String videoUrl;
	private String type;
	private String content;
	private String audioUrl;
	private int examTopicId;
	private int rank;
	private int examTopicQuestionId;
	/**
	 * The accessors are isRight()/setRight(), so bean tools see a property named "right". Gson
	 * works from field names, so it reads and writes isRight.
	 */
	private boolean isRight;
	/**
	 * Null until set. getAnswerList returns this same list, so a caller who changes it changes
	 * this question's answers.
	 */
	private List<AnswerSlot> answerList;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getParentQuestionId() {
		return parentQuestionId;
	}
	public void setParentQuestionId(int parentQuestionId) {
		this.parentQuestionId = parentQuestionId;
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
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public void setExamTopicId(int examTopicId) {
		this.examTopicId = examTopicId;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getExamTopicQuestionId() {
		return examTopicQuestionId;
	}
	public void setExamTopicQuestionId(int examTopicQuestionId) {
		this.examTopicQuestionId = examTopicQuestionId;
	}
	public boolean isRight() {
		return isRight;
	}
	public void setRight(boolean isRight) {
		this.isRight = isRight;
	}
	public List<AnswerSlot> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<AnswerSlot> answerList) {
		this.answerList = answerList;
	}
}
