/*
 * Describes one piece of homework content: inputType picks one of the InputType codes, and the
 * other fields carry what that kind needs, such as text, a picture or voice URL with a voice
 * length, an exam paper's id, name and type, or a course id and photo. It is Serializable; with no
 * serialVersionUID declared, the JVM derives one from the class structure, so adding or removing
 * fields changes it.
 */
package com.im.bean;

import java.io.Serializable;

public class HomeworkContentItem implements Serializable {
    //作业类型
    public interface InputType {
        int TYPE_TEXT_INPUT = 0;
        int TYPE_PICTURE_INPUT = 1;
        int TYPE_VOICE_INPUT = 2;
        int TYPE_PAGER_INPUT = 3;
        int TYPE_COURSE_INPUT = 4;
    }

    private int inputType;
    private String inputContent;
    private int submitState = 0;
    private String picUrlForServer;
    private int voiceTime = 0;
    private String voiceUrlForServer;
    /**
     * The id uses the spelling examPager in its field and accessors, while the name and type use
     * examPaper.
     */
    private int examPagerId;
    private String examPaperName;
    /**
     * The only field whose default is not 0 or null: a new item starts with examPaperType 1.
     */
    private int examPaperType = 1;
    private String courseId;
    private String coursePhotoUrl;

    public HomeworkContentItem() {
    }
    /**
     * Sets only type and content, e.g. new HomeworkContentItem(InputType.TYPE_TEXT_INPUT, text);
     * every other field keeps its default.
     */
    public HomeworkContentItem(int inputType,String inputContent ){
        this.inputType = inputType;
        this.inputContent = inputContent;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public int getSubmitState() {
        return submitState;
    }

    public void setSubmitState(int submitState) {
        this.submitState = submitState;
    }

    public String getPicUrlForServer() {
        return picUrlForServer;
    }

    public void setPicUrlForServer(String picUrlForServer) {
        this.picUrlForServer = picUrlForServer;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getVoiceUrlForServer() {
        return voiceUrlForServer;
    }

    public void setVoiceUrlForServer(String voiceUrlForServer) {
        this.voiceUrlForServer = voiceUrlForServer;
    }

    public int getExamPagerId() {
        return examPagerId;
    }

    public void setExamPagerId(int examPagerId) {
        this.examPagerId = examPagerId;
    }

    public int getExamPaperType() {
        return examPaperType;
    }

    public void setExamPaperType(int examPaperType) {
        this.examPaperType = examPaperType;
    }

    public String getExamPaperName() {
        return examPaperName;
    }

    public void setExamPaperName(String examPaperName) {
        this.examPaperName = examPaperName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCoursePhotoUrl() {
        return coursePhotoUrl;
    }

    public void setCoursePhotoUrl(String coursePhotoUrl) {
        this.coursePhotoUrl = coursePhotoUrl;
    }
}
