package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 网校: one school of the school list. Passed in a Bundle, hence Serializable. The list built by
 * JsonParse.getNetSchoolList ends with an entry whose companyName is "scan".
 */
public class MyNetSchoolInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String logoUrl;
	private String companyName;
	private String startPictureUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getStartPictureUrl() {
		return startPictureUrl;
	}
	public void setStartPictureUrl(String startPictureUrl) {
		this.startPictureUrl = startPictureUrl;
	}
}
