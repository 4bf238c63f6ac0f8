/*
 * Models an offline recent-conversation result: a success flag plus one notice holding the newest
 * message, the last message of the previous month, two counts, a month flag and a receiver id.
 * Every class here is Parcelable, so the whole tree can be passed between Android components. The
 * outer writeToParcel writes the flag and then hands the notice to its own writeToParcel, which
 * nests the two message objects and their time wrappers in turn. Each class keeps one rule: its
 * Parcel constructor must read fields in exactly the order its writeToParcel wrote them.
 */
package com.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取离线的最近会话补全本地数据库
 */

public class OfflineRecentlyGroupBean implements Parcelable {

    public boolean success;
    public Message_notice message_notice;

    /**
     * Notice payload; message and lastMonthMessage may be null, and writeParcelable and
     * readParcelable carry a null through as a null marker.
     */
    public static class Message_notice implements Parcelable {
       public  Message message ;
       public LastMonthMessage  lastMonthMessage;
        public int lastMonthMessageCount;
        public boolean overMonth;
        /**
         * Receiver id is an int here, while both nested message classes keep rcvId as a String.
         */
        public int rcvId;
        //数据库的字段
        public int messageCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the wire format and must match the Parcel constructor below field
            // for field; reordering only one side shifts every later read onto the wrong bytes.
            dest.writeParcelable(this.message, flags);
            dest.writeParcelable(this.lastMonthMessage, flags);
            dest.writeInt(this.lastMonthMessageCount);
            // A boolean travels as one byte: true writes 1, false writes 0, and the reader treats
            // any non-zero byte as true.
            dest.writeByte(this.overMonth ? (byte) 1 : (byte) 0);
            dest.writeInt(this.rcvId);
            dest.writeInt(this.messageCount);
        }

        public Message_notice() {
        }

        protected Message_notice(Parcel in) {
            // Passing this class loader lets readParcelable find the nested class and its CREATOR
            // instead of relying on a default loader.
            this.message = in.readParcelable(Message.class.getClassLoader());
            this.lastMonthMessage = in.readParcelable(LastMonthMessage.class.getClassLoader());
            this.lastMonthMessageCount = in.readInt();
            this.overMonth = in.readByte() != 0;
            this.rcvId = in.readInt();
            this.messageCount = in.readInt();
        }

        /**
         * Android locates this factory by the exact public static field name CREATOR whenever a
         * notice is read with readParcelable.
         */
        public static final Creator<Message_notice> CREATOR = new Creator<Message_notice>() {
            @Override
            public Message_notice createFromParcel(Parcel source) {
                return new Message_notice(source);
            }

            @Override
            public Message_notice[] newArray(int size) {
                // Returns an array of nulls of the requested length, as the Creator contract
                // requires for typed array reads.
                return new Message_notice[size];
            }
        };

        /**
         * Newest message of the conversation; every field is a String except time, which is its
         * own Parcelable wrapper.
         */
        public static class Message implements Parcelable {

            public String id;
            public String body;
            public String rcvId;
            public String rcvType;
            public String msgType;
            public String senderId;
            public Time time;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Six strings go first and the time object goes last; the constructor below reads
                // them in that same order.
                dest.writeString(this.id);
                dest.writeString(this.body);
                dest.writeString(this.rcvId);
                dest.writeString(this.rcvType);
                dest.writeString(this.msgType);
                dest.writeString(this.senderId);
                dest.writeParcelable(this.time, flags);
            }

            public Message() {
            }

            protected Message(Parcel in) {
                this.id = in.readString();
                this.body = in.readString();
                this.rcvId = in.readString();
                this.rcvType = in.readString();
                this.msgType = in.readString();
                this.senderId = in.readString();
                // A time that was null when written comes back null here.
                this.time = in.readParcelable(Time.class.getClassLoader());
            }

            public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
                @Override
                public Message createFromParcel(Parcel source) {
                    return new Message(source);
                }

                @Override
                public Message[] newArray(int size) {
                    return new Message[size];
                }
            };

            /**
             * Single-string wrapper for the message time; nothing is parsed, so the text is kept
             * exactly as it was set.
             */
            public static class Time implements Parcelable {

                public String time;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.time);
                }

                public Time() {
                }

                protected Time(Parcel in) {
                    this.time = in.readString();
                }

                public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
                    @Override
                    public Time createFromParcel(Parcel source) {
                        return new Time(source);
                    }

                    @Override
                    public Time[] newArray(int size) {
                        return new Time[size];
                    }
                };
            }
        }

        /**
         * Holds the same fields as Message but is a separate type with its own nested Time, so a
         * Message cannot be read where a LastMonthMessage was written.
         */
        public static class LastMonthMessage implements Parcelable {

            public String id;
            public String body;
            public Time time;
            public String rcvId;
            public String rcvType;
            public String msgType;
            public String senderId;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.id);
                dest.writeString(this.body);
                // Here time sits third in the stream, unlike Message where it is last; the
                // constructor also reads it third, so each class agrees only with itself.
                dest.writeParcelable(this.time, flags);
                dest.writeString(this.rcvId);
                dest.writeString(this.rcvType);
                dest.writeString(this.msgType);
                dest.writeString(this.senderId);
            }

            public LastMonthMessage() {
            }

            protected LastMonthMessage(Parcel in) {
                this.id = in.readString();
                this.body = in.readString();
                this.time = in.readParcelable(Time.class.getClassLoader());
                this.rcvId = in.readString();
                this.rcvType = in.readString();
                this.msgType = in.readString();
                this.senderId = in.readString();
            }

            public static final Parcelable.Creator<LastMonthMessage> CREATOR = new Parcelable.Creator<LastMonthMessage>() {
                @Override
                public LastMonthMessage createFromParcel(Parcel source) {
                    return new LastMonthMessage(source);
                }

                @Override
                public LastMonthMessage[] newArray(int size) {
                    return new LastMonthMessage[size];
                }
            };

            /**
             * Distinct class from Message.Time with identical content; the time field of
             * LastMonthMessage refers to this one.
             */
            public static class Time implements Parcelable {

                public String time;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.time);
                }

                public Time() {
                }

                protected Time(Parcel in) {
                    this.time = in.readString();
                }

                public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
                    @Override
                    public Time createFromParcel(Parcel source) {
                        return new Time(source);
                    }

                    @Override
                    public Time[] newArray(int size) {
                        return new Time[size];
                    }
                };
            }
        }

    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success goes first as a 1 or 0 byte, then the notice; the protected constructor reads
        // them back in that order.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.message_notice, flags);
    }

    public OfflineRecentlyGroupBean() {
    }

    protected OfflineRecentlyGroupBean(Parcel in) {
        this.success = in.readByte() != 0;
        this.message_notice = in.readParcelable(Message_notice.class.getClassLoader());
    }

    /**
     * Entry point Android uses to rebuild the whole tree: it calls the protected constructor,
     * which recurses into the notice, messages and times.
     */
    public static final Parcelable.Creator<OfflineRecentlyGroupBean> CREATOR = new Parcelable.Creator<OfflineRecentlyGroupBean>() {
        @Override
        public OfflineRecentlyGroupBean createFromParcel(Parcel source) {
            return new OfflineRecentlyGroupBean(source);
        }

        @Override
        public OfflineRecentlyGroupBean[] newArray(int size) {
            return new OfflineRecentlyGroupBean[size];
        }
    };
}
