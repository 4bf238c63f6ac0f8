package com.veldelin.simpleness.entity;

/**
 * 答题详情 as ExamDetailsActivity reads it (Gson): com.im.bean.ExamDetails plus the server message
 * shown on failure and the recordId of a retaken exam.
 */
public class ExamDetails extends com.im.bean.ExamDetails {

	public int recordId;
	private String message;

	public String getMessage() {
		return message;
	}
}
