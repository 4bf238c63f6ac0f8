/*
 * Models a response with a success flag and a dto holding a list of entries. Each entry has a user
 * name, description, overMonth flag, receiver and sender ids, photo URL, message count and one
 * message whose time is a nested object. Every level implements Parcelable and parcels its
 * children by recursion: writing the outer bean writes dto, dto writes each list entry, each entry
 * writes its MsgEntity, and that writes its TimeEntity. Reading walks the same tree through each
 * class's Parcel constructor and CREATOR, so each pair of write and read methods must keep one
 * field order.
 */
package com.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OffineRecentlyPersonalBean implements Parcelable {

    /**
     * May be null; writeParcelable records that case and readParcelable then returns null, so the
     * outer bean survives a round trip without a dto.
     */
    public DtoEntity dto;
    /**
     * Parceled as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
     * true.
     */
    public boolean success;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * dto goes first and success second; the Parcel constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.dto, flags);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public OffineRecentlyPersonalBean() {
    }

    /**
     * Passes DtoEntity's class loader so readParcelable can find and instantiate the nested class
     * by name.
     */
    protected OffineRecentlyPersonalBean(Parcel in) {
        this.dto = in.readParcelable(DtoEntity.class.getClassLoader());
        this.success = in.readByte() != 0;
    }

    /**
     * Each nested class has its own CREATOR, which the readParcelable and readList calls in this
     * file rely on to rebuild instances by class name.
     */
    public static final Parcelable.Creator<OffineRecentlyPersonalBean> CREATOR = new Parcelable.Creator<OffineRecentlyPersonalBean>() {
        @Override
        public OffineRecentlyPersonalBean createFromParcel(Parcel source) {
            return new OffineRecentlyPersonalBean(source);
        }

        @Override
        public OffineRecentlyPersonalBean[] newArray(int size) {
            return new OffineRecentlyPersonalBean[size];
        }
    };

    /**
     * Wraps the entry list; each element is a DTOListEntity.
     */
    public static class DtoEntity implements Parcelable {
        public ArrayList<DTOListEntity> list;

        /**
         * Prints the list through ArrayList.toString, which calls each entry's toString, so one
         * call prints the whole tree down to each time.
         */
        @Override
        public String toString() {
            return "DtoEntity{" +
                    "list=" + list +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeList writes the size and then each element together with its type, so every
         * DTOListEntity is written through its own writeToParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.list);
        }

        public DtoEntity() {
        }

        /**
         * Always builds a fresh ArrayList before readList fills it, so list is not null after
         * unparceling; the class loader lets each element be rebuilt as a DTOListEntity.
         */
        protected DtoEntity(Parcel in) {
            this.list = new ArrayList<DTOListEntity>();
            in.readList(this.list, DTOListEntity.class.getClassLoader());
        }

        public static final Parcelable.Creator<DtoEntity> CREATOR = new Parcelable.Creator<DtoEntity>() {
            @Override
            public DtoEntity createFromParcel(Parcel source) {
                return new DtoEntity(source);
            }

            @Override
            public DtoEntity[] newArray(int size) {
                return new DtoEntity[size];
            }
        };

        public static class DTOListEntity implements Parcelable {
            public String username;
            public String description;
            /**
             * A boolean, parceled as a byte like success above.
             */
            public boolean overMonth;
            /**
             * rcvId and senderId are strings here, while MsgEntity keeps senderId as an int;
             * convert before comparing them.
             */
            public String rcvId;
            public String senderId;
            public String photoUrl;
            public int messageCount;
            public MsgEntity message;

            @Override
            public String toString() {
                return "DTOListEntity{" +
                        "username='" + username + '\'' +
                        ", description='" + description + '\'' +
                        ", overMonth=" + overMonth +
                        ", rcvId='" + rcvId + '\'' +
                        ", senderId='" + senderId + '\'' +
                        ", photoUrl='" + photoUrl + '\'' +
                        ", messageCount=" + messageCount +
                        ", message=" + message +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * message is written last with writeParcelable, so a null message is recorded too; the
             * constructor below must read username through messageCount first, in this order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.username);
                dest.writeString(this.description);
                dest.writeByte(this.overMonth ? (byte) 1 : (byte) 0);
                dest.writeString(this.rcvId);
                dest.writeString(this.senderId);
                dest.writeString(this.photoUrl);
                dest.writeInt(this.messageCount);
                dest.writeParcelable(this.message, flags);
            }

            public DTOListEntity() {
            }

            /**
             * Mirrors writeToParcel field by field: two strings, a byte, three strings, an int,
             * then the nested message.
             */
            protected DTOListEntity(Parcel in) {
                this.username = in.readString();
                this.description = in.readString();
                this.overMonth = in.readByte() != 0;
                this.rcvId = in.readString();
                this.senderId = in.readString();
                this.photoUrl = in.readString();
                this.messageCount = in.readInt();
                this.message = in.readParcelable(MsgEntity.class.getClassLoader());
            }

            public static final Parcelable.Creator<DTOListEntity> CREATOR = new Parcelable.Creator<DTOListEntity>() {
                @Override
                public DTOListEntity createFromParcel(Parcel source) {
                    return new DTOListEntity(source);
                }

                @Override
                public DTOListEntity[] newArray(int size) {
                    return new DTOListEntity[size];
                }
            };

            /**
             * Holds the message of one entry: id, body and rcvId as strings, receiver type,
             * message type and sender id as ints, plus a TimeEntity.
             */
            public static class MsgEntity implements Parcelable {
                public String id;
                public String body;
                public String rcvId;
                public int rcvType;
                public int msgType;
                public int senderId;
                public TimeEntity time;

                @Override
                public String toString() {
                    return "MsgEntity{" +
                            "id='" + id + '\'' +
                            ", body='" + body + '\'' +
                            ", rcvId='" + rcvId + '\'' +
                            ", rcvType=" + rcvType +
                            ", msgType=" + msgType +
                            ", senderId=" + senderId +
                            ", time=" + time +
                            '}';
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Strings first, then the three ints, then time; MsgEntity(Parcel) reads in the
                 * same order, so any reorder here must be repeated there.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.id);
                    dest.writeString(this.body);
                    dest.writeString(this.rcvId);
                    dest.writeInt(this.rcvType);
                    dest.writeInt(this.msgType);
                    dest.writeInt(this.senderId);
                    dest.writeParcelable(this.time, flags);
                }

                public MsgEntity() {
                }

                /**
                 * Loads time with TimeEntity's class loader, so a null time written above reads
                 * back as null.
                 */
                protected MsgEntity(Parcel in) {
                    this.id = in.readString();
                    this.body = in.readString();
                    this.rcvId = in.readString();
                    this.rcvType = in.readInt();
                    this.msgType = in.readInt();
                    this.senderId = in.readInt();
                    this.time = in.readParcelable(TimeEntity.class.getClassLoader());
                }

                public static final Parcelable.Creator<MsgEntity> CREATOR = new Parcelable.Creator<MsgEntity>() {
                    @Override
                    public MsgEntity createFromParcel(Parcel source) {
                        return new MsgEntity(source);
                    }

                    @Override
                    public MsgEntity[] newArray(int size) {
                        return new MsgEntity[size];
                    }
                };

                /**
                 * Wraps a single long, so callers reach the value as message.time.time.
                 */
                public static class TimeEntity implements Parcelable {
                    public long time;

                    @Override
                    public String toString() {
                        return "TimeEntity{" +
                                "time=" + time +
                                '}';
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Writes only the long; TimeEntity(Parcel) reads it back with readLong.
                     */
                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeLong(this.time);
                    }

                    public TimeEntity() {
                    }

                    protected TimeEntity(Parcel in) {
                        this.time = in.readLong();
                    }

                    public static final Parcelable.Creator<TimeEntity> CREATOR = new Parcelable.Creator<TimeEntity>() {
                        @Override
                        public TimeEntity createFromParcel(Parcel source) {
                            return new TimeEntity(source);
                        }

                        @Override
                        public TimeEntity[] newArray(int size) {
                            return new TimeEntity[size];
                        }
                    };
                }
            }
        }
    }
}
