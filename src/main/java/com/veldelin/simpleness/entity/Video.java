/*
 * Describes one playable item: its uri, title, message, uuid, account and courseware ids, whether
 * it is a PDF, and how an organization logo is shown. Marquee and play-logo settings sit in a
 * separate VideoMarqueeAnalysis object that the getter creates on demand.
 */
package com.veldelin.simpleness.entity;

public class Video {
	private String uri;
	private String video_title;
	private String message;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	private String uuid;
	private boolean showOrgLogo;
	private int accountid;
	private String orgLogoUri;
	private int coursewareId;
	private int orgLogoLocation;
	private boolean isPdf;

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getOrgLogoUri() {
		return orgLogoUri;
	}

	public void setOrgLogoUri(String orgLogoUri) {
		this.orgLogoUri = orgLogoUri;
	}

	public boolean isPdf() {
		return isPdf;
	}

	/**
	 * Setter named setPdf, so bean-style tools see the property as pdf.
	 */
	public void setPdf(boolean isPdf) {
		this.isPdf = isPdf;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Never returns null. If the field is null, including after setVideoMarqueeAnalysis(null), a
	 * new default object is made and kept, so repeated calls return the same instance. That object
	 * has false flags, zero numbers and null strings.
	 */
	public VideoMarqueeAnalysis getVideoMarqueeAnalysis() {
		if (videoMarqueeAnalysis == null) {
			videoMarqueeAnalysis = new VideoMarqueeAnalysis();
		}
		return videoMarqueeAnalysis;
	}

	public void setVideoMarqueeAnalysis(VideoMarqueeAnalysis videoMarqueeAnalysis) {
		this.videoMarqueeAnalysis = videoMarqueeAnalysis;
	}

	public boolean isShowOrgLogo() {
		return showOrgLogo;
	}

	public void setShowOrgLogo(boolean showOrgLogo) {
		this.showOrgLogo = showOrgLogo;
	}

	public int getOrgLogoLocation() {
		return orgLogoLocation;
	}

	public void setOrgLogoLocation(int orgLogoLocation) {
		this.orgLogoLocation = orgLogoLocation;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
