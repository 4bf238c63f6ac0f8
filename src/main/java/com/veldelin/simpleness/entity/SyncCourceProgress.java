package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * Study progress of one courseware handed to IJKPlayerActivity in an Intent, hence Serializable;
 * type is "sc" (snapshot course) or "nc", isPdf the text "true"/"false".
 */
public class SyncCourceProgress implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	private String type;
	private String uuid;
	private String studyTime;
	private String isPdf;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getStudyTime() {
		return studyTime;
	}
	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
	public String getIsPdf() {
		return isPdf;
	}
	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
