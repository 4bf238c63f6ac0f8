/*
 * Holds the parsed answer for one question bank: a success flag, the bank's info and a list of
 * question types, each with a type code, name, total question count and chooseCount. chooseCount
 * is the only field with a setter, so the number of questions a user picks per type is written
 * back onto the parsed entries.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of a question bank's detail: its BankInfoEntity and the question types with counts.
 */
public class BankDetailBean {

	private boolean success;
	private BankInfoEntity bankInfo;
	private QuestionInfoEntity questionInfo;

	public boolean isSuccess() {
		return success;
	}
	public BankInfoEntity getBankInfo() {
		return bankInfo;
	}
	public QuestionInfoEntity getQuestionInfo() {
		return questionInfo;
	}

	public static class QuestionInfoEntity {
		/**
		 * Gson leaves this null when the answer has no list, so callers must check it before
		 * iterating.
		 */
		private ArrayList<ListEntity> list;

		public ArrayList<ListEntity> getList() {
			return list;
		}

		public static class ListEntity {
			private int type;//题型
			private String name;
			private int totalCount;
			private int chooseCount;//用户选择的题数

			public int getType() {
				return type;
			}
			public String getName() {
				return name;
			}
			public int getTotalCount() {
				return totalCount;
			}
			public int getChooseCount() {
				return chooseCount;
			}
			public void setChooseCount(int chooseCount) {
				this.chooseCount = chooseCount;
			}
		}
	}
}
