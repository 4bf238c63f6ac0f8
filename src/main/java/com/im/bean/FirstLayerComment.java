/*
 * Holds one top-level comment on a course item, with its author, content, permissions and the
 * replies under it, plus display state for a collapsible reply list. isExpand, showSize and
 * hasMore are kept alongside the other fields. This class stores them but never computes them, so
 * whatever fills the object must keep them consistent with secondLayerComments. When no reply list
 * was set, getSecondLayerComments returns a fresh empty LinkedList, so callers can iterate without
 * a null check.
 */
package com.im.bean;

import com.veldelin.simpleness.entity.SecondLayerComment;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class FirstLayerComment implements Serializable {
    //显示回复数Size
    public static final int REPLY_SHOW_COUNT = 9;

    /**
     * Public and fixed at 1. SecondLayerComment must also be Serializable for a comment with
     * replies to serialize.
     */
    public static final long serialVersionUID = 1L;
    private int id;

    private String content;
    private int courseId;
    private boolean canResponse;
    private String courseTitle;
    private String itemType;
    private int itemId;
    private String source;
    private String courseType;
    private List<SecondLayerComment> secondLayerComments;
    private int onlineQAUserId;

    private String photoUrl;//用户头像

    /**
     * The accessors are isExpand and setExpand; the field defaults to false, so a new comment
     * starts unexpanded.
     */
    private boolean isExpand;//是否扩展展开
    private int showSize;//若有二层回复，则展示的回复数量
    private String onlineQAUserName;//用户名
    private String onlineQAUserScreenName;//用户昵称

    private boolean hasMore;//是否有二层回复更多
    private boolean canDelete;//是否可删除

    private String postTime;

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

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getOnlineQAUserName() {
        return onlineQAUserName;
    }

    public void setOnlineQAUserName(String onlineQAUserName) {
        this.onlineQAUserName = onlineQAUserName;
    }

    public String getOnlineQAUserScreenName() {
        return onlineQAUserScreenName;
    }

    public void setOnlineQAUserScreenName(String onlineQAUserScreenName) {
        this.onlineQAUserScreenName = onlineQAUserScreenName;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    /**
     * Example: with no list set, two calls give two distinct empty lists, and adding a reply to
     * either leaves the field null. A first reply list has to go in through
     * setSecondLayerComments.
     */
    public List<SecondLayerComment> getSecondLayerComments() {
        if (secondLayerComments != null) {
            return secondLayerComments;
        } else {
            return new LinkedList<>();
        }
    }

    /**
     * Stores the given reference as is; passing null brings back the empty-list fallback in the
     * getter.
     */
    public void setSecondLayerComments(List<SecondLayerComment> secondLayerComments) {
        this.secondLayerComments = secondLayerComments;
    }

    public boolean isCanResponse() {
        return canResponse;
    }

    public void setCanResponse(boolean canResponse) {
        this.canResponse = canResponse;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public int getOnlineQAUserId() {
        return onlineQAUserId;
    }

    public void setOnlineQAUserId(int onlineQAUserId) {
        this.onlineQAUserId = onlineQAUserId;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

}
