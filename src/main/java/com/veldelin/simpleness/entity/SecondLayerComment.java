/*
 * Holds one reply: its id, text, the replier's screen name, user name and photo, the post time,
 * the id of the one replied to, and a delete flag. Only the id, content, screen name and delete
 * flag have getters.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 二层评论: a reply under a FirstLayerComment; travels with it in Intents, hence Serializable.
 */
public class SecondLayerComment implements Serializable {

	/**
	 * Must match on both ends when the object is read back from an Intent; keep it at 1 only while
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String content;
	private String screenName;
	private String userName;
	private String photoUrl;
	private String postTime;
	/**
	 * An int that stays 0 when unset, so a respondent id of 0 cannot be told apart from no
	 * respondent.
	 */
	private int respondentId;
	private boolean canDelete;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public void setRespondentId(int respondentId) {
		this.respondentId = respondentId;
	}
	public boolean isCanDelete() {
		return canDelete;
	}
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
}
