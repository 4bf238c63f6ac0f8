/*
 * Pairs a multiple-choice section's name with its questions in a LinkedList; the list is null
 * until it is set.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 多选题 section of a TestPaper: its name and questions.
 */
public class MultipleExercisesContent implements Serializable {

	/**
	 * Serializable with a fixed id so an enclosing TestPaper can be passed whole; each
	 * ExercisesContent inside is Serializable too.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private LinkedList<ExercisesContent> exercisesContentList;

	public void setName(String name) {
		this.name = name;
	}
	public LinkedList<ExercisesContent> getExercisesContentList() {
		return exercisesContentList;
	}
	public void setExercisesContentList(LinkedList<ExercisesContent> exercisesContentList) {
		this.exercisesContentList = exercisesContentList;
	}
}
