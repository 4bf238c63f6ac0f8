/*
 * Represents an exam paper as one Serializable object. It holds lists of Subject and BigQuestions,
 * the paper's name, a name id and an id, the total length, a question count and a start time. It
 * also holds an auto-submit flag, a success flag with a message, and a VideoMarqueeAnalysis.
 * Accessors keep every value exactly as given, with no parsing or checks.
 */
package com.im.bean;

import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;

import java.io.Serializable;
import java.util.List;

/**
 * @note 试卷
 */
public class ExamPaper implements Serializable {

    /**
     * Fixed at 1, so Java serialization matches streams by this number rather than by a hash
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The list is stored and returned by reference, so changes made through a returned list show
     * in the paper. Subject, BigQuestions and VideoMarqueeAnalysis must be Serializable for the
     * paper to serialize.
     */
    private List<Subject> subjectList;
    private List<BigQuestions> bigQuestionList;
    private boolean autoSubmit;
    private String examPaperNamId;//返回样式名称
    private String accountId;
    private int examLength;// 考试总时长
    private String examPaperName;// 考试名称
    private boolean success;
    private String message;
    private String startTime;
    private String id;
    private int allQuestionCount;
    private VideoMarqueeAnalysis videoMarqueeAnalysis;//视频解析信息
    public int getAllQuestionCount() {
        return allQuestionCount;
    }

    public void setAllQuestionCount(int allQuestionCount) {
        this.allQuestionCount = allQuestionCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        this.subjectList = subjectList;
    }

    public List<BigQuestions> getBigQuestionList() {
        return bigQuestionList;
    }

    public void setBigQuestionList(List<BigQuestions> bigQuestionList) {
        this.bigQuestionList = bigQuestionList;
    }

    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }

    public String getExamPaperNamId() {
        return examPaperNamId;
    }

    public void setExamPaperNamId(String examPaperNamId) {
        this.examPaperNamId = examPaperNamId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getExamLength() {
        return examLength;
    }

    public void setExamLength(int examLength) {
        this.examLength = examLength;
    }

    public String getExamPaperName() {
        return examPaperName;
    }

    public void setExamPaperName(String examPaperName) {
        this.examPaperName = examPaperName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * These are the accessors for videoMarqueeAnalysis, but their names do not follow the field
     * name: code that finds properties through getters sees vieoAnalysis, while field-based
     * mapping sees videoMarqueeAnalysis.
     */
    public VideoMarqueeAnalysis getVieoAnalysis() {
        return videoMarqueeAnalysis;
    }

    public void setVieoAnalysis(VideoMarqueeAnalysis videoMarqueeAnalysis) {
        this.videoMarqueeAnalysis = videoMarqueeAnalysis;
    }
}
