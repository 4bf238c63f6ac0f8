/*
 * A live-room member with numeric id and role, login name and display name, all set and read
 * through plain accessors.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 直播间成员（老师、助教、连麦学员等）
 */
public class LiveMember {

    private int id;
    /**
     * An int code; its values are not interpreted here.
     */
    private int role;
    /**
     * username is the login name; screenName is the shown name.
     */
    private String username;
    private String screenName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
