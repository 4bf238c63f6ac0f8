/*
 * Carries one bank's summary for a class as a Parcelable so Android can pass it between
 * components. The summary covers names, date strings, question and error counts, and two flags.
 * Data goes out through writeToParcel and comes back through the protected Parcel constructor,
 * which CREATOR calls. The two must visit the same fields in the same order and with the same
 * types, because a Parcel stores no field names. Getters and setters do no checks, so counts and
 * dates are stored exactly as given.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BankInfoEntity implements Parcelable{
    private String classId;
    private String finishRate;
    private String classEndDate;
    private int doneQuestionCount;
    private int totalQuestionCount;
    private String bankName;
    private String openTime;
    private String endTime;
    private String orgName;
    private int errorQuestionCount;
    private int bankId;
    private boolean overdue;
    private boolean notStart;
    private int distributeId;
    private String classStartDate;
    private int totalFinishCount;
    private int totalErrorCount;

    /**
     * Builds a debug string of every field; null strings print as null.
     */
    @Override
    public String toString() {
        return "BankInfoEntity{" +
                "classId='" + classId + '\'' +
                ", finishRate='" + finishRate + '\'' +
                ", classEndDate='" + classEndDate + '\'' +
                ", doneQuestionCount=" + doneQuestionCount +
                ", totalQuestionCount=" + totalQuestionCount +
                ", bankName='" + bankName + '\'' +
                ", openTime='" + openTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", orgName='" + orgName + '\'' +
                ", errorQuestionCount=" + errorQuestionCount +
                ", bankId=" + bankId +
                ", overdue=" + overdue +
                ", notStart=" + notStart +
                ", distributeId=" + distributeId +
                ", classStartDate='" + classStartDate + '\'' +
                ", totalFinishCount=" + totalFinishCount +
                ", totalErrorCount=" + totalErrorCount +
                '}';
    }

    /**
     * totalFinishCount and totalErrorCount are separate from doneQuestionCount and
     * errorQuestionCount, and each is set and parcelled on its own.
     */
    public int getTotalFinishCount() {
        return totalFinishCount;
    }

    public void setTotalFinishCount(int totalFinishCount) {
        this.totalFinishCount = totalFinishCount;
    }

    public int getTotalErrorCount() {
        return totalErrorCount;
    }

    public void setTotalErrorCount(int totalErrorCount) {
        this.totalErrorCount = totalErrorCount;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(String finishRate) {
        this.finishRate = finishRate;
    }

    public String getClassEndDate() {
        return classEndDate;
    }

    public void setClassEndDate(String classEndDate) {
        this.classEndDate = classEndDate;
    }

    public int getDoneQuestionCount() {
        return doneQuestionCount;
    }

    public void setDoneQuestionCount(int doneQuestionCount) {
        this.doneQuestionCount = doneQuestionCount;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getErrorQuestionCount() {
        return errorQuestionCount;
    }

    public void setErrorQuestionCount(int errorQuestionCount) {
        this.errorQuestionCount = errorQuestionCount;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public boolean isNotStart() {
        return notStart;
    }

    public void setNotStart(boolean notStart) {
        this.notStart = notStart;
    }

    public int getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(int distributeId) {
        this.distributeId = distributeId;
    }

    public String getClassStartDate() {
        return classStartDate;
    }

    public void setClassStartDate(String classStartDate) {
        this.classStartDate = classStartDate;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seventeen fields in a fixed order that the Parcel constructor repeats exactly.
     * Adding, removing or moving a write without the matching read shifts every later value, so
     * for example a String would be read where an int was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeString(this.finishRate);
        dest.writeString(this.classEndDate);
        dest.writeInt(this.doneQuestionCount);
        dest.writeInt(this.totalQuestionCount);
        dest.writeString(this.bankName);
        dest.writeString(this.openTime);
        dest.writeString(this.endTime);
        dest.writeString(this.orgName);
        dest.writeInt(this.errorQuestionCount);
        dest.writeInt(this.bankId);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.overdue ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notStart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.distributeId);
        // classStartDate and the two total counts come after distributeId, so the read side must
        // also take them last.
        dest.writeString(this.classStartDate);
        dest.writeInt(this.totalFinishCount);
        dest.writeInt(this.totalErrorCount);
    }

    /**
     * Empty constructor for building an instance and then filling it through setters; all fields
     * start at null, 0 or false.
     */
    public BankInfoEntity() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, reading each field in the same
     * order and with the same type.
     */
    protected BankInfoEntity(Parcel in) {
        this.classId = in.readString();
        this.finishRate = in.readString();
        this.classEndDate = in.readString();
        this.doneQuestionCount = in.readInt();
        this.totalQuestionCount = in.readInt();
        this.bankName = in.readString();
        this.openTime = in.readString();
        this.endTime = in.readString();
        this.orgName = in.readString();
        this.errorQuestionCount = in.readInt();
        this.bankId = in.readInt();
        // Any non-zero byte reads back as true, so 1 restores true and 0 restores false.
        this.overdue = in.readByte() != 0;
        this.notStart = in.readByte() != 0;
        this.distributeId = in.readInt();
        this.classStartDate = in.readString();
        this.totalFinishCount = in.readInt();
        this.totalErrorCount = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to unparcel the class. createFromParcel hands
     * off to the protected constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<BankInfoEntity> CREATOR = new Creator<BankInfoEntity>() {
        @Override
        public BankInfoEntity createFromParcel(Parcel source) {
            return new BankInfoEntity(source);
        }

        @Override
        public BankInfoEntity[] newArray(int size) {
            return new BankInfoEntity[size];
        }
    };
}
