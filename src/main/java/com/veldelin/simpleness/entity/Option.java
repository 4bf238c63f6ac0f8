/*
 * Plain Serializable holder for one option of an answer slot: its text, its rank, its own id and
 * the id of the slot it belongs to.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 选项: one option of an answer slot.
 */
public class Option implements Serializable {

	/**
	 * Fixed at 1, so an older serialized form still reads back as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private int rank;
	private int answerSoltId;

	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setAnswerSoltId(int answerSoltId) {
		this.answerSoltId = answerSoltId;
	}
}
