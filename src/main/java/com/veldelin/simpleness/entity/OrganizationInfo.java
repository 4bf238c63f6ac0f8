/*
 * Gson fills this reply holder from the organization lookup. It has only getters, so every value
 * comes from the parsed JSON, and any key missing from the reply leaves its field at the Java
 * default (false, 0 or null).
 */
package com.veldelin.simpleness.entity;

/**
 * Gson shape of a school (organization) looked up from a scanned code.
 */
public class OrganizationInfo {

	/**
	 * Also false when the reply has no success key, since the field then keeps its default.
	 */
	private boolean success;
	private String message;
	private int organizationId;
	private String organizationName;
	private String organizationPhoto;
	private String startPictureUrl;

	public boolean isSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
	public int getOrganizationId() {
		return organizationId;
	}
	public String getOrganizationName() {
		return organizationName;
	}
	public String getOrganizationPhoto() {
		return organizationPhoto;
	}
	public String getStartPictureUrl() {
		return startPictureUrl;
	}
}
