package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 习题内容: one question of a course test (JsonParse.CourseTestInfoJson). optionContent keeps the
 * options in their order (key = option id, value = text); answer is comma-separated option
 * numbers such as "0,2". Travels inside a Serializable TestPaper.
 */
public class ExercisesContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String score;
	private String questionContent;
	private String analysis;
	private LinkedHashMap<String, String> optionContent;
	private String answer;

	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public LinkedHashMap<String, String> getOptionContent() {
		return optionContent;
	}
	public void setOptionContent(LinkedHashMap<String, String> optionContent) {
		this.optionContent = optionContent;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
