/*
 * Holds one row of a course comment list. A row has a first-layer comment, an optional
 * second-layer comment, its group and in-group positions, a type code and paging state in hasMore
 * and showSize. Setters store values unchecked, so callers decide which comment fields are filled
 * for each type.
 */
package com.veldelin.simpleness.entity;

import com.im.bean.FirstLayerComment;

/**
 * 课程评论数据封装
 */
public  class Comment {

    /**
     * Shared constants: REPLY_SHOW_COUNT of 9, and three distinct row type codes, 100, 101 and
     * 102, meant for the type field.
     */
    public static final int REPLY_SHOW_COUNT=9;
    public static final int TYPE_QUESTION=100;
    public static final int TYPE_ANSWER=101;
    public static final int TYPE_MORE=102;
    private FirstLayerComment firstLayerComment;
    private SecondLayerComment secondLayerComment;
    private int groupPosition;
    private int position;
    /**
     * type is a plain int, and nothing here limits it to the TYPE_ constants.
     */
    private int type;
    private boolean hasMore;
    private int showSize;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getShowSize() {
        return showSize;
    }

    public void setShowSize(int showSize) {
        this.showSize = showSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FirstLayerComment getFirstLayerComment() {
        return firstLayerComment;
    }

    public void setFirstLayerComment(FirstLayerComment firstLayerComment) {
        this.firstLayerComment = firstLayerComment;
    }

    public SecondLayerComment getSecondLayerComment() {
        return secondLayerComment;
    }

    public void setSecondLayerComment(SecondLayerComment secondLayerComment) {
        this.secondLayerComment = secondLayerComment;
    }
}
