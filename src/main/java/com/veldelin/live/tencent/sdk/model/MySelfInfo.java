/*
 * Holds one shared live identity (status, join-room flag, guest role) in a lazily created
 * singleton and copies it to and from a private SharedPreferences file. Callers set the fields and
 * then call writeToCache; getCache overwrites all three in-memory fields from the file.
 */
package com.veldelin.live.tencent.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自己的直播身份信息，缓存在 SharedPreferences
 */
public class MySelfInfo {

    private static final String CACHE_NAME = "live_myself_info";
    private static final String KEY_ID_STATUS = "idStatus";
    private static final String KEY_JOIN_ROOM_WAY = "joinRoomWay";
    private static final String KEY_GUEST_ROLE = "guestRole";

    private static MySelfInfo instance;

    private int idStatus;
    private boolean joinRoomWay;
    private String guestRole;

    /**
     * Synchronized, so threads that call at the same time still share one instance.
     */
    public static synchronized MySelfInfo getInstance() {
        if (instance == null) {
            instance = new MySelfInfo();
        }
        return instance;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    public void setJoinRoomWay(boolean joinRoomWay) {
        this.joinRoomWay = joinRoomWay;
    }

    public String getGuestRole() {
        return guestRole;
    }

    public void setGuestRole(String guestRole) {
        this.guestRole = guestRole;
    }

    public void writeToCache(Context context) {
        // apply() updates the preferences in memory at once and writes the file in the background,
        // so no success flag comes back.
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_ID_STATUS, idStatus)
                .putBoolean(KEY_JOIN_ROOM_WAY, joinRoomWay)
                .putString(KEY_GUEST_ROLE, guestRole)
                .apply();
    }

    public void getCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        // Keys that were never written read back as 0, false and null, which are the same values a
        // fresh instance holds.
        idStatus = sp.getInt(KEY_ID_STATUS, 0);
        joinRoomWay = sp.getBoolean(KEY_JOIN_ROOM_WAY, false);
        guestRole = sp.getString(KEY_GUEST_ROLE, null);
    }
}
