/*
 * Holds one question bank's class, schedule and practice figures, and lets Android pass the object
 * between components as a Parcelable. writeToParcel writes all seventeen fields in one fixed
 * order. The protected Parcel constructor reads them back in that same order, and CREATOR hands
 * incoming parcels to that constructor, so the write and read sequences must change together.
 * Getters and setters store and return values with no checks, and toString lists every field for
 * logging.
 */
package com.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @note 题库信息实体
 */
public class BankInfoEntity implements Parcelable {
    private String classId;//用户班级id
    /**
     * finishRate and the date and time fields are plain strings; nothing in this class parses,
     * validates or compares them.
     */
    private String finishRate;//开课进度
    private String classEndDate;//结束时间
    /**
     * The int counts stay 0 until a setter or the Parcel constructor fills them, and nothing here
     * checks that doneQuestionCount stays within totalQuestionCount.
     */
    private int doneQuestionCount;//已作题数
    private int totalQuestionCount;//总题数
    private String bankName;//题库名称
    private String openTime;//开课时间
    private String endTime;//结束时间
    private String orgName;//机构名称
    private int errorQuestionCount;//错题量
    private int bankId;
    private boolean overdue;//是否过期
    private boolean notStart;//是否未开课
    private int distributeId;//分发id
    private String classStartDate;//开课时间
    private int totalFinishCount;//练习数
    private int totalErrorCount;//错题数

    /**
     * Strings are quoted in the output, so a null string prints as classId='null' while a null
     * bank name prints as bankName='null'.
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
     * Returns 0 because no field is a file descriptor, which is the only special content the
     * Parcelable contract asks this method to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field once, in the same order the Parcel constructor reads them; a field added
     * here must be read at the matching point there.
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
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.overdue ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notStart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.distributeId);
        // classStartDate goes after distributeId rather than beside the other dates, and the
        // reader keeps this exact position.
        dest.writeString(this.classStartDate);
        dest.writeInt(this.totalFinishCount);
        dest.writeInt(this.totalErrorCount);
    }

    /**
     * Leaves strings null, ints 0 and flags false, for callers that fill the object through
     * setters.
     */
    public BankInfoEntity() {
    }

    /**
     * Rebuilds an instance from a parcel. Each read must match the type and position of its write
     * because a Parcel carries no field names, so reading one field out of order, for example
     * readInt where a string was written, throws off every later field.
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
        // Any nonzero byte counts as true, so the 1 written for true maps back to true and 0 maps
        // back to false.
        this.overdue = in.readByte() != 0;
        this.notStart = in.readByte() != 0;
        this.distributeId = in.readInt();
        this.classStartDate = in.readString();
        this.totalFinishCount = in.readInt();
        this.totalErrorCount = in.readInt();
    }

    /**
     * Android looks this field up by the exact name CREATOR, public and static, when it unparcels
     * a BankInfoEntity, so renaming it breaks unparceling.
     */
    public static final Parcelable.Creator<BankInfoEntity> CREATOR = new Parcelable.Creator<BankInfoEntity>() {
        @Override
        public BankInfoEntity createFromParcel(Parcel source) {
            return new BankInfoEntity(source);
        }

        @Override
        public BankInfoEntity[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill when it reads an array of these objects.
            return new BankInfoEntity[size];
        }
    };
}
