/*
 * Carries a message summary for display: a type code, an unread count, a title and a subheading.
 */
package com.im.bean;

public class CommunicateMessage {
    private int type;
    private int unreadCount;
    private String title;
    private String subheading;

    public int getType() {
        return type;
    }

    /**
     * Each setter returns this so calls chain; for example, new
     * CommunicateMessage().setTitle(t).setUnreadCount(3) sets both fields and yields the same
     * object.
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
