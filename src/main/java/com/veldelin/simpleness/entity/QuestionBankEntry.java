/*
 * Wraps a question bank listing response and carries it across components as a Parcelable. The
 * response has a total count, a success flag, an id and a result object holding the bank entries.
 * writeToParcel writes the three scalars and then the nested result, and the Parcel constructor
 * reads them back in the same order. ResultEntity in turn parcels its list through
 * BankInfoEntity's CREATOR.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 题库入口实体类
 */
public class QuestionBankEntry implements Parcelable {

    private int totalCount;
    private boolean success;
    private int id;
    private ResultEntity result;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public QuestionBankEntry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        // writeParcelable stores the result's class name before its contents, so a null result is
        // allowed and reads back as null.
        dest.writeParcelable(this.result, flags);
    }

    protected QuestionBankEntry(Parcel in) {
        this.totalCount = in.readInt();
        this.success = in.readByte() != 0;
        this.id = in.readInt();
        // The class loader lets the framework find ResultEntity from the stored class name; this
        // read must stay last to match the write.
        this.result = in.readParcelable(ResultEntity.class.getClassLoader());
    }

    public static final Creator<QuestionBankEntry> CREATOR = new Creator<QuestionBankEntry>() {
        @Override
        public QuestionBankEntry createFromParcel(Parcel source) {
            return new QuestionBankEntry(source);
        }

        @Override
        public QuestionBankEntry[] newArray(int size) {
            return new QuestionBankEntry[size];
        }
    };

    public static class ResultEntity implements Parcelable {
        private ArrayList<BankInfoEntity> list;

        public ArrayList<BankInfoEntity> getList() {
            return list;
        }

        public void setList(ArrayList<BankInfoEntity> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the size and then each entry without class names; a null list
            // is recorded as such and reads back null.
            dest.writeTypedList(this.list);
        }

        public ResultEntity() {
        }

        protected ResultEntity(Parcel in) {
            // Relies on BankInfoEntity being Parcelable with a CREATOR; entries are rebuilt in
            // their original order.
            this.list = in.createTypedArrayList(BankInfoEntity.CREATOR);
        }

        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel source) {
                return new ResultEntity(source);
            }

            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };
    }

}
