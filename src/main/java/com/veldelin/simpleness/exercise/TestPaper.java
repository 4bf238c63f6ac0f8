package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 课程测试试卷 (JsonParse.CourseTestInfoJson) with its single, multiple and judge sections, and the
 * answers the user checked (one list of option numbers per question), set when the test is
 * handed in. Passed between activities in an Intent, hence Serializable.
 */
public class TestPaper implements Serializable {

	private static final long serialVersionUID = 1L;
	private String resultId;
	private SingleExercisesContent singleList;
	private MultipleExercisesContent multipleList;
	private JudgeExercisesContent judgeList;
	private LinkedList<LinkedList<Integer>> userCheckedAnswerList;

	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public SingleExercisesContent getSingleList() {
		return singleList;
	}
	public void setSingleList(SingleExercisesContent singleList) {
		this.singleList = singleList;
	}
	public MultipleExercisesContent getMultipleList() {
		return multipleList;
	}
	public void setMultipleList(MultipleExercisesContent multipleList) {
		this.multipleList = multipleList;
	}
	public JudgeExercisesContent getJudgeList() {
		return judgeList;
	}
	public void setJudgeList(JudgeExercisesContent judgeList) {
		this.judgeList = judgeList;
	}
	public LinkedList<LinkedList<Integer>> getUserCheckedAnswerList() {
		return userCheckedAnswerList;
	}
	public void setUserCheckedAnswerList(LinkedList<LinkedList<Integer>> userCheckedAnswerList) {
		this.userCheckedAnswerList = userCheckedAnswerList;
	}
}
