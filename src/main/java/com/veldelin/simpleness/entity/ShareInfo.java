/*
 * Holds the share settings for one activity and passes them between components as a Parcelable.
 * These are whether a share activity exists, the link, title, description and image URLs, and an
 * activity id. writeToParcel and the Parcel constructor exchange the eight fields in one fixed
 * order. The two string constants are event type tags kept next to this data; no method here reads
 * them.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享相关信息
 * 
 */
public class ShareInfo implements Parcelable {
	/** 活动分享 */
	public final static String TYPE_SHARE_CLICK = "click_share";
	/** 分享成功 */
	public final static String TYPE_SHARE_SUCCESS = "share_success";
	private boolean hasShareActivity; // 是否有活动
	private String shareUrl; // 分享的地址
	private String shareTitle; // 分享的标题
	private String shareDescription; // 分享的描述
	private String shareThumbnailUrl; // 分享的图片地址
	private String shareButtonImgUrl; // 分享用的悬浮图
	private String shareInfoImgUrl; // 用来在信息页面显示的图片地址
	/**
	 * Id of the share activity; 0 when never set, since no other default is assigned.
	 */
	private int activityId;

	public boolean isHasShareActivity() {
		return hasShareActivity;
	}

	public void setHasShareActivity(boolean hasShareActivity) {
		this.hasShareActivity = hasShareActivity;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public String getShareThumbnailUrl() {
		return shareThumbnailUrl;
	}

	public void setShareThumbnailUrl(String shareThumbnailUrl) {
		this.shareThumbnailUrl = shareThumbnailUrl;
	}

	public String getShareButtonImgUrl() {
		return shareButtonImgUrl;
	}

	public void setShareButtonImgUrl(String shareButtonImgUrl) {
		this.shareButtonImgUrl = shareButtonImgUrl;
	}

	public String getShareInfoImgUrl() {
		return shareInfoImgUrl;
	}

	public void setShareInfoImgUrl(String shareInfoImgUrl) {
		this.shareInfoImgUrl = shareInfoImgUrl;
	}

	
	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so zero is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in declaration order, the boolean first as a 1 or 0 byte; the Parcel
		// constructor must read in this same sequence.
		dest.writeByte(this.hasShareActivity ? (byte) 1 : (byte) 0);
		dest.writeString(this.shareUrl);
		dest.writeString(this.shareTitle);
		dest.writeString(this.shareDescription);
		dest.writeString(this.shareThumbnailUrl);
		dest.writeString(this.shareButtonImgUrl);
		dest.writeString(this.shareInfoImgUrl);
		dest.writeInt(this.activityId);
	}

	public ShareInfo() {

	}

	/**
	 * Reads in the order writeToParcel wrote: flag, six strings, then activityId; changing one
	 * side without the other would misassign every later field.
	 */
	protected ShareInfo(Parcel in) {
		this.hasShareActivity = in.readByte() != 0;
		this.shareUrl = in.readString();
		this.shareTitle = in.readString();
		this.shareDescription = in.readString();
		this.shareThumbnailUrl = in.readString();
		this.shareButtonImgUrl = in.readString();
		this.shareInfoImgUrl = in.readString();
		this.activityId = in.readInt();
	}

	/**
	 * Android looks up this static field by name to rebuild ShareInfo instances from a parcel.
	 */
	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel source) {
			return new ShareInfo(source);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};
}
