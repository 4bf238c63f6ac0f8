package com.veldelin.simpleness.entity;

public class StudyRecord {
    public String courseContentCount; //学习记录的课程的课时总数
    public String courseContentName; //学习的课时名称
    public String coursetype; //课程类型，离线课程和在线课程等
    public String endtime;
    public String itemid; //课程ID
    public String largeCoursePhoto; //课程图标url
    public String studylength; //已学习时长
    public String title; //课程标题
    /**
     * A primitive, so 0 cannot mark a missing value. Check hasPercent first.
     */
    public double percent; // 课程完成进度
    public boolean hasPercent; // 标记是否有这个进度
}
