/*
 * Holds one exam paper's details for display and exam flow, and lets it cross Android component
 * boundaries as a Parcelable. Plain getters and setters expose the fields. Three list getters and
 * getIntroduce substitute an empty list or placeholder text, so callers need no null checks there.
 * writeToParcel and the Parcel constructor copy only the scalar and string fields, in one fixed
 * order that both sides must share. The four list fields are not carried, so a parceled copy
 * arrives with them null. ExamTopic and ExamTopicDTOs are plain nested holders for list entries.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷的信息
 *
 */
public class PaperInfo implements Parcelable {

    private String domain;
    private int examRecordId;
    private int viewType;
    private boolean isFavorites;
    private int submittedExamRecordId;
    private boolean success;
    private int paperId;
    private int totalScore;
    private int score;
    /**
     * Raw text as set; it may be null, empty or the literal string "null", and getIntroduce maps
     * all three to a placeholder.
     */
    private String introduce;
    private boolean isSold;
    private String type;
    /**
     * Stays null until setExamTopicList is called, and is null again after unparceling; read it
     * through getExamTopicList to get an empty list instead.
     */
    private List<ExamTopic> examTopicList;
    /**
     * Unlike the other lists, its getter passes null through, so callers must check.
     */
    private List<Integer> topicTypesList;
    private int totalQuesitonCount;
    private boolean isOnline;
    private int id;
    private String name;
    private String examReview;
    private int questionTypeCount;
    private boolean beUsed;
    private boolean hasTest;
    private boolean hasSubjective;
    private boolean hasCard;
    /**
     * Same null handling as examTopicList: not parceled, and the getter returns an empty list in
     * place of null.
     */
    private List<ExamTopicDTOs> examTopicDTOsList;
    private int status;
    private boolean isAgency;
    private int examStatus;
    private String orgName;
    private long orgId;
    private String logoUrl;
    private double price;
    /**
     * Tags for the paper; not parceled, and read through getTagList, which yields an empty list
     * when unset.
     */
    private List<String> tagList;
    private String examReviewDTOs;
    private int subjectId;
    private int questionCount;
    private String shortName;
    private String photoUrl;
    private int chargeType;
    private int totalTime;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getExamRecordId() {
        return examRecordId;
    }

    public void setExamRecordId(int examRecordId) {
        this.examRecordId = examRecordId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isFavorites() {
        return isFavorites;
    }

    public void setFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }

    public int getSubmittedExamRecordId() {
        return submittedExamRecordId;
    }

    public void setSubmittedExamRecordId(int submittedExamRecordId) {
        this.submittedExamRecordId = submittedExamRecordId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIntroduce() {
        // Treats null, an empty string and the literal text "null" alike as no introduction; any
        // other value, such as "Unit 3 review", is returned unchanged.
        if (TextUtils.isEmpty(introduce) || introduce.equals("null")) {
            // Fixed placeholder shown in place of a missing introduction; it is not stored back
            // into the field.
            return "暂无简介";
        }
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setSold(boolean isSold) {
        this.isSold = isSold;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ExamTopic> getExamTopicList() {
        // Returns a new empty list on each call while the field is null, so items added to it are
        // lost; call setExamTopicList to store a list. Once set, the stored list itself is
        // returned and changes to it affect this object.
        if (examTopicList == null) {
            return new ArrayList<>();
        }
        return examTopicList;
    }

    public void setExamTopicList(List<ExamTopic> examTopicList) {
        this.examTopicList = examTopicList;
    }

    /**
     * Returns the field as is, which is null unless setTopicTypesList was called; it is also null
     * after unparceling.
     */
    public List<Integer> getTopicTypesList() {
        return topicTypesList;
    }

    public void setTopicTypesList(List<Integer> topicTypesList) {
        this.topicTypesList = topicTypesList;
    }

    public int getTotalQuesitonCount() {
        return totalQuesitonCount;
    }

    public void setTotalQuesitonCount(int totalQuesitonCount) {
        this.totalQuesitonCount = totalQuesitonCount;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamReview() {
        return examReview;
    }

    public void setExamReview(String examReview) {
        this.examReview = examReview;
    }

    public int getQuestionTypeCount() {
        return questionTypeCount;
    }

    public void setQuestionTypeCount(int questionTypeCount) {
        this.questionTypeCount = questionTypeCount;
    }

    public boolean isBeUsed() {
        return beUsed;
    }

    public void setBeUsed(boolean beUsed) {
        this.beUsed = beUsed;
    }

    public boolean isHasTest() {
        return hasTest;
    }

    public void setHasTest(boolean hasTest) {
        this.hasTest = hasTest;
    }

    public boolean isHasSubjective() {
        return hasSubjective;
    }

    public void setHasSubjective(boolean hasSubjective) {
        this.hasSubjective = hasSubjective;
    }

    public boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(boolean hasCard) {
        this.hasCard = hasCard;
    }

    public List<ExamTopicDTOs> getExamTopicDTOsList() {
        // Same fallback as getExamTopicList: a fresh empty list while the field is null, otherwise
        // the stored list itself.
        if (examTopicDTOsList == null) {
            return new ArrayList<>();
        }
        return examTopicDTOsList;
    }

    public void setExamTopicDTOsList(List<ExamTopicDTOs> examTopicDTOsList) {
        this.examTopicDTOsList = examTopicDTOsList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAgency() {
        return isAgency;
    }

    public void setAgency(boolean agency) {
        isAgency = agency;
    }

    public int getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<String> getTagList() {
        // Fresh empty list while unset, so a caller can iterate without a null check; additions to
        // that fallback list are not kept.
        if (tagList == null) {
            return new ArrayList<>();
        }
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getExamReviewDTOs() {
        return examReviewDTOs;
    }

    public void setExamReviewDTOs(String examReviewDTOs) {
        this.examReviewDTOs = examReviewDTOs;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which holds since only primitives and
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: the Parcel constructor reads values back strictly in
        // this sequence, not by name, so any field added, removed or moved here must change there
        // in the same place. Strings may be null; writeString records that and readString returns
        // null.
        dest.writeString(this.domain);
        dest.writeInt(this.examRecordId);
        dest.writeInt(this.viewType);
        // Booleans travel as one byte, 1 for true and 0 for false, and are read back with a
        // non-zero test.
        dest.writeByte(this.isFavorites ? (byte) 1 : (byte) 0);
        dest.writeInt(this.submittedExamRecordId);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        // id goes here, ahead of totalScore, while paperId comes later after isOnline; the
        // sequence differs from declaration order and must match the reader, not the field list.
        dest.writeInt(this.id);
        dest.writeInt(this.totalScore);
        dest.writeInt(this.score);
        dest.writeString(this.introduce);
        dest.writeByte(this.isSold ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeInt(this.totalQuesitonCount);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.paperId);
        dest.writeString(this.name);
        dest.writeString(this.examReview);
        dest.writeInt(this.questionTypeCount);
        dest.writeByte(this.beUsed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasTest ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasSubjective ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCard ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeByte(this.isAgency ? (byte) 1 : (byte) 0);
        dest.writeInt(this.examStatus);
        dest.writeString(this.orgName);
        // orgId is a long, so it needs writeLong here and readLong on the other side; writing it
        // with writeInt would shift every later value.
        dest.writeLong(this.orgId);
        dest.writeString(this.logoUrl);
        // price is written as a double and read back with readDouble.
        dest.writeDouble(this.price);
        dest.writeString(this.examReviewDTOs);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.questionCount);
        dest.writeString(this.shortName);
        dest.writeString(this.photoUrl);
        dest.writeInt(this.chargeType);
        dest.writeInt(this.totalTime);
    }

    /**
     * Leaves every field at its Java default (0, false or null) for callers that fill it through
     * setters.
     */
    public PaperInfo() {
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel, reading in exactly the same order;
     * the list fields are not read and stay null.
     */
    protected PaperInfo(Parcel in) {
        this.domain = in.readString();
        this.examRecordId = in.readInt();
        this.viewType = in.readInt();
        // Any non-zero byte reads back as true; writeToParcel only writes 1 or 0.
        this.isFavorites = in.readByte() != 0;
        this.submittedExamRecordId = in.readInt();
        this.success = in.readByte() != 0;
        this.id = in.readInt();
        this.totalScore = in.readInt();
        this.score = in.readInt();
        // May come back null or as the literal string "null", both of which getIntroduce hides
        // behind its placeholder.
        this.introduce = in.readString();
        this.isSold = in.readByte() != 0;
        this.type = in.readString();
        this.totalQuesitonCount = in.readInt();
        this.isOnline = in.readByte() != 0;
        // paperId is read after isOnline, matching its position in writeToParcel rather than its
        // declaration.
        this.paperId = in.readInt();
        this.name = in.readString();
        this.examReview = in.readString();
        this.questionTypeCount = in.readInt();
        this.beUsed = in.readByte() != 0;
        this.hasTest = in.readByte() != 0;
        this.hasSubjective = in.readByte() != 0;
        this.hasCard = in.readByte() != 0;
        this.status = in.readInt();
        this.isAgency = in.readByte() != 0;
        this.examStatus = in.readInt();
        this.orgName = in.readString();
        this.orgId = in.readLong();
        this.logoUrl = in.readString();
        this.price = in.readDouble();
        this.examReviewDTOs = in.readString();
        this.subjectId = in.readInt();
        this.questionCount = in.readInt();
        this.shortName = in.readString();
        this.photoUrl = in.readString();
        this.chargeType = in.readInt();
        // Last value in the stream; a new field is easiest to add after this read and after the
        // matching write.
        this.totalTime = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name when unparceling, for example from an
     * Intent extra; without it, reading a PaperInfo fails at runtime.
     */
    public static final Creator<PaperInfo> CREATOR = new Creator<PaperInfo>() {
        @Override
        public PaperInfo createFromParcel(Parcel source) {
            return new PaperInfo(source);
        }

        @Override
        public PaperInfo[] newArray(int size) {
            // Returns an array of the given size whose slots are all null; the framework fills it.
            return new PaperInfo[size];
        }
    };

    /**
     * One topic or section of the paper as held in examTopicList; it is not Parcelable and has no
     * logic beyond field access.
     */
    public static class ExamTopic {

        private int id;
        private int examPaperId;
        private String name;
        private int type;
        private int totalScore;
        private int rank;
        private int questionCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getExamPaperId() {
            return examPaperId;
        }

        public void setExamPaperId(int examPaperId) {
            this.examPaperId = examPaperId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }
    }


    /**
     * Entry type for examTopicDTOsList, with its own count field questionTotalCnt; questionDTOs is
     * held as a plain string, not a list.
     */
    public static class ExamTopicDTOs {

        private int id;
        private int questionTotalCnt;
        private int rank;
        private String name;
        private int totalScore;
        private String questionDTOs;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getQuestionTotalCnt() {
            return questionTotalCnt;
        }

        public void setQuestionTotalCnt(int questionTotalCnt) {
            this.questionTotalCnt = questionTotalCnt;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public String getQuestionDTOs() {
            return questionDTOs;
        }

        public void setQuestionDTOs(String questionDTOs) {
            this.questionDTOs = questionDTOs;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
