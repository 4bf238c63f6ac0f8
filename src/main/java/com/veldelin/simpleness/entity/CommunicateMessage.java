/*
 * Holds one entry of the communication page: a type code, an unread count, a title and a
 * subheading, all stored without validation.
 */
package com.veldelin.simpleness.entity;

/**
 * 获取交流页面数据model
 */

public class CommunicateMessage {
    /**
     * type : 1
     * unreadCount : 22
     * title : 考场消息
     * subheading : [课程]七本
     */

    private int type;
    private int unreadCount;
    private String title;
    private String subheading;

    public int getType() {
        return type;
    }

    /**
     * Each setter returns this, so an entry can be built in one chained expression, for example
     * new CommunicateMessage().setType(1).setUnreadCount(22).
     */
    public CommunicateMessage setType(int type) {
        this.type = type;
        return this;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public CommunicateMessage setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CommunicateMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubheading() {
        return subheading;
    }

    public CommunicateMessage setSubheading(String subheading) {
        this.subheading = subheading;
        return this;
    }
}
