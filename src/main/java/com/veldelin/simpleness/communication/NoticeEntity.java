/*
 * Represents one notification item and implements Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order and with the same types. Android rebuilds instances through CREATOR, which calls that
 * constructor.
 */
package com.veldelin.simpleness.communication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息通知条目（答疑、留言板、开通提醒、上课提醒）
 */
public class NoticeEntity implements Parcelable {
    private int id;
    private int eventId;
    private String eventType;
    private String eventInfo;
    private long time;
    private boolean isUsed;
    private int unReadCount;

    /**
     * Must be public, static and named exactly CREATOR for the Parcelable machinery to find it.
     */
    public static final Creator<NoticeEntity> CREATOR = new Creator<NoticeEntity>() {
        @Override
        public NoticeEntity createFromParcel(Parcel in) {
            return new NoticeEntity(in);
        }

        @Override
        public NoticeEntity[] newArray(int size) {
            return new NoticeEntity[size];
        }
    };

    public NoticeEntity() {
    }

    /**
     * Reads in the order writeToParcel writes: id, eventId, eventType, eventInfo, time, isUsed,
     * unReadCount. Adding or reordering a field on only one side shifts and corrupts every value
     * read after it.
     */
    protected NoticeEntity(Parcel in) {
        id = in.readInt();
        eventId = in.readInt();
        eventType = in.readString();
        eventInfo = in.readString();
        time = in.readLong();
        // The flag travels as a byte. writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isUsed = in.readByte() != 0;
        unReadCount = in.readInt();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(String eventInfo) {
        this.eventInfo = eventInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(eventId);
        dest.writeString(eventType);
        dest.writeString(eventInfo);
        dest.writeLong(time);
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeInt(unReadCount);
    }
}
