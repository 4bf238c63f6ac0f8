/*
 * Holds the details of one course as a mutable bean that Android can pass between components as a
 * Parcelable. writeToParcel and the protected Parcel constructor are a pair: the constructor reads
 * back exactly the sequence the method writes, so both must list the same fields, in the same
 * order, with the same types. The three course lists, faceClassInfo, shareTitle and shareAd are
 * left out of that sequence, so they come back null after a parcel round trip. A few getters
 * replace null or empty values with defaults so that callers can skip null checks.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程Object信息
 * 
 */
public class CourseInfo implements Parcelable {
	private String id;
	private String courseTitle;
	private long organizationId;
	private String owner;
	private String photoUrl;
	private long createTime;
	private String courseType;
	private String totalLength;
	private String studyTimes;
	private String commentCnt;
	private boolean canRead;
	private double price;
	private String snapshotId;//是否购买
	private boolean isExternalLink;
	private boolean isFree;
	private String threewinType;
	/**
	 * The getter hands this list out directly with no null fallback, and setCourseContentLists
	 * stores the caller's list itself, so changes made through either reference affect this
	 * object.
	 */
	private ArrayList<CourseContent> courseContentLists;
	private String coursePhoto;
	private String largeCoursePhoto;
	private String contentTitle;
	private boolean download;
	private String domain;
	private String description;
	
	private String FTopicTitle;
	private String STopicTitle;
	private String TTopicTitle;
	/**
	 * Parcelled as a string list; getTags never returns null because it substitutes a fresh empty
	 * list.
	 */
	private List<String> tags;
	private List<ChildrenCourse> childrenCourseLists;
	private List<Teacher> teachers;
	private FaceClassInfo faceClassInfo;
	private String operationState;
	private String message;
	private int classTimeId;
	private String studentMaxNum;
	private String studyNumber;
	private String courseTime;
	private String reademe;
	private int liveType;
	private boolean canShare;
	private boolean canWatchCourse;
	private boolean showStudentCnt;
	private boolean hasExpired;
	private boolean isLive;
	private String onlineStatus;
	private boolean isPassword;
	private double currentPrice;
	private boolean collected;
	private String organizationName;
	private String organizationLogo;
	private int courseContentCount;
	private boolean success;
	private boolean isEnable;
	private long themeId;
	private String goodsSource;
	private long auditionLength;
	private boolean allow_first_show;
	private boolean allow_show_recommend_module;
	private ShareInfo shareInfo;
	/**
	 * Starts true for objects built with the no-argument constructor, but the Parcel constructor
	 * always overwrites it with the value read last from the parcel.
	 */
	private boolean isSaleOnline = true;
	private String currentLiveRole;
	/**
	 * shareTitle and shareAd are reachable only through their own getters and setters and are not
	 * printed by toString.
	 */
	private String shareTitle;
	private String shareAd;
	private boolean isMemberCourse;
	private boolean isYike;

	/**
	 * Leaves every field at its Java default (null, 0 or false) except isSaleOnline, which its
	 * initializer sets to true; callers fill in the rest through setters.
	 */
	public CourseInfo() {
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareAd() {
		return shareAd;
	}

	public void setShareAd(String shareAd) {
		this.shareAd = shareAd;
	}

	/**
	 * Rebuilds an instance by reading values by position, in the order writeToParcel wrote them. A
	 * mismatch in order or type does not fail by name: each later read would take bytes meant for
	 * another field. For example, moving a readInt ahead of a readLong would shift every value
	 * that follows it. Booleans come back from one byte through != 0, so 1 becomes true and 0
	 * becomes false.
	 */
	protected CourseInfo(Parcel in) {
		auditionLength = in.readLong();
		success = in.readByte() != 0;
		themeId = in.readLong();
		goodsSource = in.readString();
		isEnable = in.readByte() != 0;
		id = in.readString();
		courseTitle = in.readString();
		coursePhoto = in.readString();
		largeCoursePhoto = in.readString();
		courseContentCount = in.readInt();
		organizationLogo = in.readString();
		organizationName = in.readString();
		operationState = in.readString();
		isLive = in.readByte() != 0;
		message = in.readString();
		classTimeId = in.readInt();
		studentMaxNum = in.readString();
		studyNumber = in.readString();
		courseTime = in.readString();
		reademe = in.readString();
		liveType = in.readInt();
		canShare = in.readByte() != 0;
		canWatchCourse = in.readByte() != 0;
		showStudentCnt = in.readByte() != 0;
		hasExpired = in.readByte() != 0;
		isPassword = in.readByte() != 0;
		currentLiveRole = in.readString();
		owner = in.readString();
		organizationId = in.readLong();
		photoUrl = in.readString();
		createTime = in.readLong();
		courseType = in.readString();
		onlineStatus = in.readString();
		totalLength = in.readString();
		studyTimes = in.readString();
		commentCnt = in.readString();
		canRead = in.readByte() != 0;
		collected = in.readByte() != 0;
		domain = in.readString();
		price = in.readDouble();
		currentPrice = in.readDouble();
		snapshotId = in.readString();
		isExternalLink = in.readByte() != 0;
		isFree = in.readByte() != 0;
		threewinType = in.readString();
		download = in.readByte() != 0;
		contentTitle = in.readString();
		description = in.readString();
		FTopicTitle = in.readString();
		// TTopicTitle is read before STopicTitle because writeToParcel writes them in that order.
		// If only one side were swapped, the two titles would be exchanged without any error,
		// since both are strings.
		TTopicTitle = in.readString();
		STopicTitle = in.readString();
		// Reads back the list that writeStringList wrote, producing an ArrayList of strings.
		tags = in.createStringArrayList();
		allow_first_show = in.readByte() != 0;
		allow_show_recommend_module = in.readByte() != 0;
		isMemberCourse = in.readByte() != 0;
		isYike = in.readByte() != 0;
		// The ShareInfo class loader is passed so that the Parcelable class named in the parcel
		// can be resolved when another component unpacks it.
		shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
		// Read last because writeToParcel writes it last.
		isSaleOnline = in.readByte() != 0;
	}

	/**
	 * The Android framework uses this to build instances from a Parcel. The field must be public,
	 * static and named CREATOR for the framework to find it.
	 */
	public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
		@Override
		public CourseInfo createFromParcel(Parcel in) {
			return new CourseInfo(in);
		}

		@Override
		public CourseInfo[] newArray(int size) {
			return new CourseInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: the Parcel constructor reads these values back in exactly this sequence.
		// A new field must be written and read at the same position on both sides, for example by
		// appending it after isSaleOnline in both methods.
		dest.writeLong(auditionLength);
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeLong(themeId);
		dest.writeString(goodsSource);
		dest.writeByte((byte) (isEnable ? 1 : 0));
		dest.writeString(id);
		dest.writeString(courseTitle);
		dest.writeString(coursePhoto);
		dest.writeString(largeCoursePhoto);
		dest.writeInt(courseContentCount);
		dest.writeString(organizationLogo);
		dest.writeString(organizationName);
		dest.writeString(operationState);
		dest.writeByte((byte) (isLive ? 1 : 0));
		dest.writeString(message);
		dest.writeInt(classTimeId);
		dest.writeString(studentMaxNum);
		dest.writeString(studyNumber);
		dest.writeString(courseTime);
		dest.writeString(reademe);
		dest.writeInt(liveType);
		dest.writeByte((byte) (canShare ? 1 : 0));
		dest.writeByte((byte) (canWatchCourse ? 1 : 0));
		dest.writeByte((byte) (showStudentCnt ? 1 : 0));
		dest.writeByte((byte) (hasExpired ? 1 : 0));
		dest.writeByte((byte) (isPassword ? 1 : 0));
		dest.writeString(currentLiveRole);
		dest.writeString(owner);
		dest.writeLong(organizationId);
		dest.writeString(photoUrl);
		dest.writeLong(createTime);
		dest.writeString(courseType);
		dest.writeString(onlineStatus);
		dest.writeString(totalLength);
		dest.writeString(studyTimes);
		dest.writeString(commentCnt);
		dest.writeByte((byte) (canRead ? 1 : 0));
		dest.writeByte((byte) (collected ? 1 : 0));
		dest.writeString(domain);
		dest.writeDouble(price);
		dest.writeDouble(currentPrice);
		dest.writeString(snapshotId);
		dest.writeByte((byte) (isExternalLink ? 1 : 0));
		dest.writeByte((byte) (isFree ? 1 : 0));
		dest.writeString(threewinType);
		dest.writeByte((byte) (download ? 1 : 0));
		dest.writeString(contentTitle);
		dest.writeString(description);
		dest.writeString(FTopicTitle);
		// Written before STopicTitle to match the read order in the Parcel constructor.
		dest.writeString(TTopicTitle);
		dest.writeString(STopicTitle);
		dest.writeStringList(tags);
		dest.writeByte((byte) (allow_first_show ? 1 : 0));
		dest.writeByte((byte) (allow_show_recommend_module ? 1 : 0));
		dest.writeByte((byte) (isMemberCourse ? 1 : 0));
		dest.writeByte((byte) (isYike ? 1 : 0));
		// flags are passed on so that ShareInfo gets the same write flags this object received.
		// writeParcelable also accepts a null shareInfo.
		dest.writeParcelable(shareInfo, flags);
		dest.writeByte((byte) (isSaleOnline ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// Returns 0, which reports no special contents such as file descriptors.
		return 0;
	}

	public boolean isSaleOnline() {
		return isSaleOnline;
	}

	public void setSaleOnline(boolean saleOnline) {
		isSaleOnline = saleOnline;
	}

	public String getCurrentLiveRole() {
		return currentLiveRole;
	}

	public void setCurrentLiveRole(String currentLiveRole) {
		this.currentLiveRole = currentLiveRole;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public boolean isHasExpired() {
		return hasExpired;
	}
	public void setHasExpired(boolean hasExpired) {
		this.hasExpired = hasExpired;
	}
	public String getLargeCoursePhoto() {
		return largeCoursePhoto;
	}
	public void setLargeCoursePhoto(String largeCoursePhoto) {
		this.largeCoursePhoto = largeCoursePhoto;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public boolean getDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public String getCoursePhoto() {
		return coursePhoto;
	}
	public void setCoursePhoto(String coursePhoto) {
		this.coursePhoto = coursePhoto;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getOrganizationId() {
		return organizationId;
	}
	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}
	public String getCourseTitle() {
		return courseTitle;
	}
	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCourseType() {
		// Never returns null: a null or empty courseType yields the empty string, so callers can
		// call methods on the result directly. The raw field, as printed by toString, may still be
		// null.
		return TextUtils.isEmpty(courseType)?"":courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public String getTotalLength() {
		return totalLength;
	}
	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}
	public String getStudyTimes() {
		return studyTimes;
	}
	public void setStudyTimes(String studyTimes) {
		this.studyTimes = studyTimes;
	}
	public String getCommentCnt() {
		return commentCnt;
	}
	public void setCommentCnt(String commentCnt) {
		this.commentCnt = commentCnt;
	}
	public boolean getCanRead() {
		return canRead;
	}
	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}
	public double getPrice() {
		return price;
	}
	/**
	 * Takes a boxed Double and unboxes it into the primitive field, so passing null throws
	 * NullPointerException. setCurrentPrice, by contrast, takes a primitive double.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}
	
	public String getSnapshotId() {
		return snapshotId;
	}
	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}
	public boolean isExternalLink() {
		return isExternalLink;
	}
	public void setExternalLink(boolean isExternalLink) {
		this.isExternalLink = isExternalLink;
	}
	public boolean isFree() {
		return isFree;
	}
	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}
	public String getThreewinType() {
		return threewinType;
	}
	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}
	public List<Teacher> getTeachers() {
		// Returns a new empty ArrayList when teachers is null. That list is not stored, so adding
		// to it leaves this object unchanged, and the next call returns another new empty list.
		return teachers==null?new ArrayList<Teacher>():teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}

	
	public String getDescription() {
		// Returns a fixed placeholder text when the description is null, empty, or the literal
		// string "null"; otherwise it returns the stored text unchanged. For example, "null"
		// yields the placeholder, while "Null" is returned as it is, because equals is
		// case-sensitive.
		return TextUtils.isEmpty(description)||description.equals("null")?"暂无简介":description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getFTopicTitle() {
		return FTopicTitle;
	}
	public void setFTopicTitle(String FTopicTitle) {
		this.FTopicTitle = FTopicTitle;
	}
	
	
	public String getSTopicTitle() {
		return STopicTitle;
	}
	public void setSTopicTitle(String STopicTitle) {
		this.STopicTitle = STopicTitle;
	}
	
	public String getTTopicTitle() {
		return TTopicTitle;
	}
	public void setTTopicTitle(String TTopicTitle) {
		this.TTopicTitle = TTopicTitle;
	}
	public List<String> getTags() {
		// Uses the same null handling as getTeachers: a null field yields a fresh empty list that
		// is not stored.
		return tags==null?new ArrayList<String>():tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	
	public List<ChildrenCourse> getChildrenCourseLists() {
		// Unlike getTeachers and getTags, this returns the field as it is, so the result may be
		// null.
		return childrenCourseLists;
	}
	public void setChildrenCourseLists(List<ChildrenCourse> childrenCourseLists) {
		this.childrenCourseLists = childrenCourseLists;
	}
	
	public ArrayList<CourseContent> getCourseContentLists() {
		return courseContentLists;
	}
	public void setCourseContentLists(ArrayList<CourseContent> courseContentLists) {
		this.courseContentLists = courseContentLists;
	}
	
	public boolean getCollected() {
		return collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	
	public double getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}
	
	public String getOrganizationName() {
		return organizationName;
	}
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	public String getOrganizationLogo() {
		return organizationLogo;
	}
	public void setOrganizationLogo(String organizationLogo) {
		this.organizationLogo = organizationLogo;
	}
	public int getCourseContentCount() {
		return courseContentCount;
	}
	public void setCourseContentCount(int courseContentCount) {
		this.courseContentCount = courseContentCount;
	}
	
	@Override
	public String toString() {
		// Prints only part of the fields: teachers, faceClassInfo, currentPrice, the live-related
		// fields and the sharing fields are left out. Lists are rendered with their own toString,
		// null fields print as null, and courseType is printed raw rather than through its getter.
		return "CourseInfo [id=" + id + ", courseTitle=" + courseTitle
				+ ", coursePhoto=" + coursePhoto + ", largeCoursePhoto="
				+ largeCoursePhoto + ", owner=" + owner + ", organizationId="
				+ organizationId + ", photoUrl=" + photoUrl + ", createTime="
				+ createTime + ", courseType=" + courseType + ", totalLength="
				+ totalLength + ", studyTimes=" + studyTimes + ", commentCnt="
				+ commentCnt + ", canRead=" + canRead + ", collected="
				+ collected + ", price=" + price + ", snapshotId="
				+ snapshotId + ", isExternalLink=" + isExternalLink
				+ ", isFree=" + isFree + ", threewinType=" + threewinType
				+ ", download=" + download + ", contentTitle=" + contentTitle
				+ ", description=" + description  + ", FTopicTitle=" + FTopicTitle 
				+ ", TTopicTitle=" + TTopicTitle 
				+ ", STopicTitle=" + STopicTitle 
				+ ", Tags=" + tags 
				+ ", childrenCourseLists=" + childrenCourseLists
				+ ", courseContentLists=" + courseContentLists + "]";
	}

	public FaceClassInfo getFaceClassInfo() {
		return faceClassInfo;
	}

	public void setFaceClassInfo(FaceClassInfo faceClassInfo) {
		this.faceClassInfo = faceClassInfo;
	}

	public String getOperationState() {
		return operationState;
	}

	public void setOperationState(String operationState) {
		this.operationState = operationState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getClassTimeId() {
		return classTimeId;
	}

	public void setClassTimeId(int classTimeId) {
		this.classTimeId = classTimeId;
	}

	public String getStudentMaxNum() {
		return studentMaxNum;
	}

	public void setStudentMaxNum(String studentMaxNum) {
		this.studentMaxNum = studentMaxNum;
	}

	public String getStudyNumber() {
		return studyNumber;
	}

	public void setStudyNumber(String studyNumber) {
		this.studyNumber = studyNumber;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getReademe() {
		return reademe;
	}

	public void setReademe(String reademe) {
		this.reademe = reademe;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public boolean isCanShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public boolean isCanWatchCourse() {
		return canWatchCourse;
	}

	public void setCanWatchCourse(boolean canWatchCourse) {
		this.canWatchCourse = canWatchCourse;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public boolean isShowStudentCnt() {
		return showStudentCnt;
	}

	public void setShowStudentCnt(boolean showStudentCnt) {
		this.showStudentCnt = showStudentCnt;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public boolean isPassword() {
		return isPassword;
	}

	public void setPassword(boolean isPassword) {
		this.isPassword = isPassword;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public long getThemeId() {
		return themeId;
	}

	public void setThemeId(long themeId) {
		this.themeId = themeId;
	}

	public String getGoodsSource() {
		return goodsSource;
	}

	public void setGoodsSource(String goodsSource) {
		this.goodsSource = goodsSource;
	}

	public long getAuditionLength() {
		return auditionLength;
	}

	public void setAuditionLength(long auditionLength) {
		this.auditionLength = auditionLength;
	}

	public boolean isAllow_first_show() {
		return allow_first_show;
	}

	public void setAllow_first_show(boolean allow_first_show) {
		this.allow_first_show = allow_first_show;
	}

	public boolean isAllow_show_recommend_module() {
		return allow_show_recommend_module;
	}

	public void setAllow_show_recommend_module(boolean allow_show_recommend_module) {
		this.allow_show_recommend_module = allow_show_recommend_module;
	}

	/**
	 * isMemberCourse and isYike are parcelled as consecutive bytes right after the two allow_
	 * flags. Reordering any of these four in just one of the parcel methods would swap their
	 * values on the receiving side.
	 */
	public boolean isMemberCourse() {
		return isMemberCourse;
	}

	public void setMemberCourse(boolean memberCourse) {
		isMemberCourse = memberCourse;
	}

	public boolean isYike() {
		return isYike;
	}

	public void setYike(boolean yike) {
		isYike = yike;
	}
}
