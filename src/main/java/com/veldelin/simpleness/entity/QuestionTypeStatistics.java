/*
 * Per question type counts of correct and total questions, with score sums as nullable Double.
 */
package com.veldelin.simpleness.entity;

public class QuestionTypeStatistics {

    public int correctQuestionNum;

    public int questionTypeId;

    public String questionTypeName;

    public Double sumCorrectScore;

    public Double sumScore;

    public int totalQuestionNum;
}
