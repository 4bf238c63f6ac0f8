/*
 * Carries one chat message between Android components: an int type code from the MESSAGE_
 * constants, sender fields, text content, and fields for course, test, notice, audio, homework and
 * receiver data. It implements Parcelable: writeToParcel writes all 23 fields, and the Parcel
 * constructor reads them back in the same order, while CREATOR lets Android rebuild instances and
 * arrays. Accessors use long names over short private fields; toString prints every field under
 * its short name.
 */
package com.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgBean implements Parcelable{

	/**
	 * 消息类型.
	 */
	public static final int MESSAGE_TYPE_TEXT = 101;        // 普通文本消息
	public static final int MESSAGE_TYPE_AUDIO = 102;       // 音频
	public static final int MESSAGE_TYPE_VIDEO = 103;       // 视频
	public static final int MESSAGE_TYPE_PIC = 104;         // 图片
	public static final int MESSAGE_TYPE_COURSE = 105;      // 课程
	public static final int MESSAGE_TYPE_TEST = 106;        // 考试
	public static final int MESSAGE_TYPE_NOTICE = 107;      // 公告
	public static final int MESSAGE_TYPE_HOMEWORK = 108;    // 作业
	public static final int MESSAGE_TYPE_REMIND =   109;    // 通知
	public static final int MESSAGE_TYPE_DRAFT = 200;       // draft截草稿

	/**
	 * 1v1课堂消息类型.
	 */

	public static final int MESSAGE_1V1_TEXT = 112;         // 普通文本
	public static final int MESSAGE_1V1_AUDIO = 113;        // 音频
	public static final int MESSAGE_1V1_VIDEO = 114;        // 视频
	public static final int MESSAGE_1V1_PIC = 115;          // 图片
	public static final int MESSAGE_1V1_COURSE = 116;       // 课程
	public static final int MESSAGE_1V1_TEST = 117;         // 考试
	public static final int MESSAGE_1V1_NOTICE = 118;       // 公告
	public static final int MESSAGE_1V1_HOMEWORK = 119;     // 作业
	public static final int MESSAGE_1V1_REMIND =   120;     // 通知

	/**
	 * Read and written only through set_id/get_id, and kept apart from mId, which
	 * getMsgId/setMsgId expose.
	 */
	private int _id;
	private int sId;
	private String sIc;
	private String sN;
	private int mId;
	/**
	 * Holds one of the MESSAGE_ codes; setMsgType accepts any int without checking.
	 */
	private int mTy;
	private String content;
	private String tId;
	private String cId;
	private String cIc;
	private String cTy;
	private String cP;
	private String cC;

	public String getCourseType() {
		return cTy;
	}

	public void setCourseType(String cTy) {
		this.cTy = cTy;
	}

	public String getCoursePrice() {
		return cP;
	}

	public void setCoursePrice(String cP) {
		this.cP = cP;
	}

	public String getCourseCount() {
		return cC;
	}

	public void setCourseCount(String cC) {
		this.cC = cC;
	}

	public String getGroupName() {
		return gN;
	}

	public void setGroupName(String gN) {
		this.gN = gN;
	}

	public int getNoticeType() {
		return nTy;
	}

	public void setNoticeType(int nTy) {
		this.nTy = nTy;
	}

	public int getTimeHomework() {
		return tH;
	}

	public void setTimeHomework(int tH) {
		this.tH = tH;
	}

	public String getRecvId() {
		return rId;
	}

	public void setRecvId(String rId) {
		this.rId = rId;
	}

	public int getRecvType() {
		return rT;
	}

	public void setRecvType(int rT) {
		this.rT = rT;
	}

	public int getMsgId() {
		return mId;
	}

	public void setMsgId(int mId) {
		this.mId = mId;
	}

	public String getAudioLength() {
		return aL;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTestId() {
		return tId;
	}

	public void setTestId(String tId) {
		this.tId = tId;
	}

	public String getCourseId() {
		return cId;
	}

	public long getMsgTime() {
		return mTi;
	}

	public void setMsgTime(long mTi) {
		this.mTi = mTi;
	}

	public void setCourseId(String cId) {
		this.cId = cId;
	}

	public String getCourseIcon() {
		return cIc;
	}

	public void setCourseIcon(String cIc) {
		this.cIc = cIc;
	}

	public String getNoticeId() {
		return nId;
	}

	public void setNoticeId(String nId) {
		this.nId = nId;
	}

	public String getNoticeTitle() {
		return nT;
	}

	public void setNoticeTitle(String nT) {
		this.nT = nT;
	}

	public void setAudioLength(String aL) {
		this.aL = aL;
	}

	/**
	 * These short fields back the accessors above: aL getAudioLength, rId getRecvId, rT
	 * getRecvType, mTi getMsgTime, tH getTimeHomework, nTy getNoticeType, gN getGroupName, nId
	 * getNoticeId and nT getNoticeTitle.
	 */
	private String aL;
	private String rId;
	private int rT;
	/**
	 * A long, unlike the other numeric fields, so writeToParcel stores it with writeLong and the
	 * constructor reads it with readLong.
	 */
	private long mTi;
	private int tH;
	private int nTy;
	private String gN;
	private String nId;
	private String nT;

	public void set_id(int _id) {
		this._id = _id;
	}

	public int get_id() {
		return _id;
	}

	public int getSenderId() {

		return sId;
	}

	public void setSenderId(int sId) {
		this.sId = sId;
	}

	public String getSenderIcon() {
		return sIc;
	}

	public void setSenderIcon(String sIc) {
		this.sIc = sIc;
	}

	public String getSenderName() {
		return sN;
	}

	public void setSenderName(String sN) {
		this.sN = sN;
	}

	public int getMsgType() {
		return mTy;
	}

	public void setMsgType(int mTy) {
		this.mTy = mTy;
	}

	@Override
	public String toString() {
		return "MsgBean{" +
			    "_id=" + _id +
			    ", sId=" + sId +
			    ", sIc='" + sIc + '\'' +
			    ", sN='" + sN + '\'' +
			    ", mId=" + mId +
			    ", mTy=" + mTy +
			    ", content='" + content + '\'' +
			    ", tId='" + tId + '\'' +
			    ", cId='" + cId + '\'' +
			    ", cIc='" + cIc + '\'' +
			    ", cTy='" + cTy + '\'' +
			    ", cP='" + cP + '\'' +
			    ", cC='" + cC + '\'' +
			    ", nId='" + nId + '\'' +
			    ", nT='" + nT + '\'' +
			    ", aL='" + aL + '\'' +
			    ", rId='" + rId + '\'' +
			    ", rT=" + rT +
			    ", mTi=" + mTi +
			    ", tH=" + tH +
			    ", nTy=" + nTy +
			    ", gN='" + gN + '\'' +
			    ", tT=" + tT +
			    '}';
	}

	/**
	 * Public and without accessors, yet still printed by toString and written last to the parcel,
	 * so code reads and sets it directly.
	 */
	public int tT;
	/**
	 * 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each write must line up with a read in MsgBean(Parcel). Parcel keeps no field names, so
	 * inserting or reordering one line here without the same change there makes every later read
	 * take the wrong value, e.g. an int read where a string was written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this._id);
		dest.writeInt(this.sId);
		dest.writeString(this.sIc);
		dest.writeString(this.sN);
		dest.writeInt(this.mId);
		dest.writeInt(this.mTy);
		dest.writeString(this.content);
		dest.writeString(this.tId);
		dest.writeString(this.cId);
		dest.writeString(this.cIc);
		dest.writeString(this.cTy);
		dest.writeString(this.cP);
		dest.writeString(this.cC);
		dest.writeString(this.nId);
		dest.writeString(this.nT);
		dest.writeString(this.aL);
		dest.writeString(this.rId);
		dest.writeInt(this.rT);
		dest.writeLong(this.mTi);
		dest.writeInt(this.tH);
		dest.writeInt(this.nTy);
		dest.writeString(this.gN);
		dest.writeInt(this.tT);
	}

	/**
	 * Leaves every field at its default, 0 for numbers and null for strings, for callers that fill
	 * it with setters.
	 */
	public MsgBean() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; protected, so outside
	 * callers rebuild through CREATOR.
	 */
	protected MsgBean(Parcel in) {
		this._id = in.readInt();
		this.sId = in.readInt();
		this.sIc = in.readString();
		this.sN = in.readString();
		this.mId = in.readInt();
		this.mTy = in.readInt();
		this.content = in.readString();
		this.tId = in.readString();
		this.cId = in.readString();
		this.cIc = in.readString();
		this.cTy = in.readString();
		this.cP = in.readString();
		this.cC = in.readString();
		this.nId = in.readString();
		this.nT = in.readString();
		this.aL = in.readString();
		this.rId = in.readString();
		this.rT = in.readInt();
		this.mTi = in.readLong();
		this.tH = in.readInt();
		this.nTy = in.readInt();
		this.gN = in.readString();
		this.tT = in.readInt();
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparceling; newArray
	 * only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<MsgBean> CREATOR = new Parcelable.Creator<MsgBean>() {
		@Override
		public MsgBean createFromParcel(Parcel source) {
			return new MsgBean(source);
		}

		@Override
		public MsgBean[] newArray(int size) {
			return new MsgBean[size];
		}
	};
}
