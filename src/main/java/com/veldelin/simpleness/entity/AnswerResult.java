/*
 * Result holder with a per-type statistics list, scores kept as strings, a marked flag and a
 * record id.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

public class AnswerResult {
    public List<QuestionTypeStatistics> questionTypeStatisticses;
    public String scored;
    public String totalScore;
    public boolean isMarked;
    public int recordId;
}
