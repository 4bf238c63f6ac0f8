package com.veldelin.simpleness.entity;

/**
 * Mutable filter state with public fields. Each int starts at 0, and nothing here checks its
 * range.
 */
public class CourseMenuInfo {
    public String searchWord;
    public int typePosition;//课程类型
    public int pricePosition;//课程价格
    public int sortPosition;//排序方式
    public int termPosition;//直播类型
    public int progressPosition;//进度
    public int sourcePosition;//来源
}
