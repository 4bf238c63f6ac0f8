/*
 * Holds an account's profile, membership and organization fields.
 */
package com.veldelin.simpleness.entity;

import android.text.TextUtils;

public class UserInfo {
	public int accountId;
	public boolean isDescendantUserWithAuth;
	public boolean isMember;
	public String memberDeadline;
	public int orgNumbers;
	public int sex;//性别
	public boolean isSuperOrganizationManager;
	public String orgId;
	/**
	 * Maps a null or empty orgId to "". Reading the public field directly skips this and can give
	 * null.
	 */
	public String getOrgId() {
		if (TextUtils.isEmpty(orgId)) {
			return "";
		} else {
			return orgId;
		}
	}
	public String photoUrl;
	public String screenName;
	public String username;
}
