/*
 * Holds a notice-list response and can be passed in a Parcel: a success flag, unread message and
 * system counts, a message text and a list of NoticeEntity. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: success as one byte, both counts, the
 * message, then the list.
 */
package com.veldelin.simpleness.communication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunicationListEntity implements Parcelable {
    private boolean success;
    private int unReadMessageCount;
    private int unReadSystemCount;
    private String message;
    private List<NoticeEntity> notices;

    /**
     * Used by Parcel to rebuild instances from the constructor below and to size arrays of them.
     */
    public static final Creator<CommunicationListEntity> CREATOR = new Creator<CommunicationListEntity>() {
        @Override
        public CommunicationListEntity createFromParcel(Parcel in) {
            return new CommunicationListEntity(in);
        }

        @Override
        public CommunicationListEntity[] newArray(int size) {
            return new CommunicationListEntity[size];
        }
    };

    public int getUnReadSystemCount() {
        return unReadSystemCount;
    }

    public void setUnReadSystemCount(int unReadSystemCount) {
        this.unReadSystemCount = unReadSystemCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<NoticeEntity> getNotices() {
        return notices;
    }

    public void setNotices(List<NoticeEntity> notices) {
        this.notices = notices;
    }


    public CommunicationListEntity() {

    }


    /**
     * Reads in exactly the order writeToParcel writes; any mismatch would shift every later field.
     * The notices are read into a new ArrayList using NoticeEntity's class loader, so the list
     * elements can be rebuilt.
     */
    public CommunicationListEntity(Parcel in) {
        success = in.readByte() != 0;
        unReadMessageCount = in.readInt();
        unReadSystemCount = in.readInt();
        message = in.readString();
        notices = new ArrayList<>();
        in.readList(notices, NoticeEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as byte 1 or 0, and the constructor reads any nonzero byte back as
        // true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(unReadMessageCount);
        dest.writeInt(unReadSystemCount);
        dest.writeString(message);
        dest.writeList(notices);
    }

}
