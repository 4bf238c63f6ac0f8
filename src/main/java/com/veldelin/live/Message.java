/*
 * A live-room chat message holding sender details, text, an optional gift and a message type.
 */
package com.veldelin.live;

import com.veldelin.simpleness.entity.Gift;

/**
 * 直播间聊天消息（文字、献花、礼物、系统消息）
 * identity: 0 系统, 1 老师, 2 助教, 3/4 学员
 */
public class Message {

    private String screenName;
    private String content;
    private Gift gift;
    private String time;
    private String username;
    /**
     * accountId and username are stored but have no getters.
     */
    private int accountId;
    private int sex;
    private int identity;
    /**
     * Set only through setMsgType; 0 until then, and no getter reads it.
     */
    private int msgType;

    public Message(String screenName, String content, String time, String username, int accountId, int sex, int identity) {
        this.screenName = screenName;
        this.content = content;
        this.time = time;
        this.username = username;
        this.accountId = accountId;
        this.sex = sex;
        this.identity = identity;
    }

    /**
     * Used for gift messages; the other constructor leaves gift null.
     */
    public Message(String screenName, String content, Gift gift, String time, String username, int accountId, int sex, int identity) {
        // Delegates to the first constructor and only adds the gift.
        this(screenName, content, time, username, accountId, sex, identity);
        this.gift = gift;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public String getTime() {
        return time;
    }

    public int getSex() {
        return sex;
    }

    public int getIdentity() {
        return identity;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
