/*
 * Stores one answer position: the correct objective and subjective answers, the student's answers,
 * a right-or-wrong flag, a question id and type, an analysis text and the option list. The
 * right-or-wrong result is a stored flag set by the caller, not computed here by comparing
 * answers.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 答案插槽: one answer position of a question, with its options and the student's answer.
 * Travels inside a Serializable Subject, so it and its Option list are Serializable too.
 */
public class AnswerSlot implements Serializable {

	/**
	 * A fixed serialVersionUID keeps data serialized before a compatible class change readable
	 * afterwards. Changing the value makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * id is a String while questionId is an int, so the two cannot be used in place of each other.
	 */
	private String id;
	private int rank;
	private String objectiveAnswer;//客观题答案
	private String stuObjectiveAnswer;//学生客观题答案
	/**
	 * Stored, not derived: setRight is the only way it changes, so it can disagree with the answer
	 * fields if one of them is set alone.
	 */
	private boolean isRight;
	private int questionId;
	private String subjectiveAnswer;//主观题答案
	private String stuSubjectiveAnswer;//学生主观题答案
	private int questionType;
	private String analysis;
	/**
	 * Serializing the slot also serializes this list, which throws NotSerializableException if the
	 * list implementation or any element is not Serializable.
	 */
	private List<Option> optionList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getObjectiveAnswer() {
		return objectiveAnswer;
	}
	public void setObjectiveAnswer(String objectiveAnswer) {
		this.objectiveAnswer = objectiveAnswer;
	}
	public String getStuObjectiveAnswer() {
		return stuObjectiveAnswer;
	}
	public void setStuObjectiveAnswer(String stuObjectiveAnswer) {
		this.stuObjectiveAnswer = stuObjectiveAnswer;
	}
	public boolean isRight() {
		return isRight;
	}
	public void setRight(boolean isRight) {
		this.isRight = isRight;
	}
	public int getQuestionId() {
		return questionId;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public String getSubjectiveAnswer() {
		return subjectiveAnswer;
	}
	public void setSubjectiveAnswer(String subjectiveAnswer) {
		this.subjectiveAnswer = subjectiveAnswer;
	}
	public String getStuSubjectiveAnswer() {
		return stuSubjectiveAnswer;
	}
	public void setStuSubjectiveAnswer(String stuSubjectiveAnswer) {
		this.stuSubjectiveAnswer = stuSubjectiveAnswer;
	}
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	/**
	 * Null when the server sent no options (see JsonParse.getExamPaper).
	 */
	public List<Option> getOptionList() {
		return optionList;
	}
	/**
	 * Keeps the caller's list, not a copy, so later edits to that list show here and in any
	 * serialized form written after those edits.
	 */
	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
	}
}
