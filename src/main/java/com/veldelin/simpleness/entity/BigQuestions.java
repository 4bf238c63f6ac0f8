/*
 * Describes one section of an exam paper: its id, name, type, position (rank), total score,
 * question and child-question counts, and the score given for an incomplete choice. Scores are
 * kept as Strings rather than numbers, so any arithmetic on them needs parsing first.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 大题: one section of an exam paper; travels inside a Serializable ExamPaper.
 */
public class BigQuestions implements Serializable {

	/**
	 * Fixed id for Java serialization; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String totalScore;//总分
	private int rank;
	private int quesitonCount;//题数
	private int childQuesitonCount;//子题数
	private String lessChooseScore;//少选得分
	private String description;
	private String name;
	private String type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setQuesitonCount(int quesitonCount) {
		this.quesitonCount = quesitonCount;
	}
	public void setChildQuesitonCount(int childQuesitonCount) {
		this.childQuesitonCount = childQuesitonCount;
	}
	public void setLessChooseScore(String lessChooseScore) {
		this.lessChooseScore = lessChooseScore;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
