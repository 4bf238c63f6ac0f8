/*
 * Builds the nested shape of a batch answer submission: a list of questions, each with its id,
 * type, parent id and a list of answers, and each answer tied to an answer slot id. All values are
 * strings, and these classes offer setters only.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class SubmitAllBean {
	private ArrayList<QuestionListEntity> questionList;                          
	public void setQuestionList(ArrayList<QuestionListEntity> questionList) {
		this.questionList = questionList;
	}
	public static class QuestionListEntity {
		private String questionId;
		private String questionType;
		private String parentId;
		private ArrayList<AnswerListEntity> answerList;
		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}
		public void setQuestionType(String questionType) {
			this.questionType = questionType;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public void setAnswerList(ArrayList<AnswerListEntity> answerList) {
			this.answerList = answerList;
		}
		public static class AnswerListEntity {
			private String answer;
			private String answerSlotId;
			public void setAnswer(String answer) {
				this.answer = answer;
			}
			public void setAnswerSlotId(String answerSlotId) {
				this.answerSlotId = answerSlotId;
			}
		}
	}
}
