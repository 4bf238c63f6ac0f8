/*
 * Holds one member of a chat group as a data record with public fields plus getters and setters,
 * and makes lists of members sortable by their pinyin string. The constructor fills every field
 * except pinyin and createrTime, so setPinyin must run on every member before a sort.
 */
package com.im.bean;

public class GroupMember implements Comparable<GroupMember> {
	public int id = 0;
	public CreaterTime createrTime;
	public String groupId;
	public int accountId;
	public int status = 0;
	public String statusName;
	public int role;
	public String roleName;
	public String photoUrl;
	public boolean isNotRemind = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNotRemind() {
		return isNotRemind;
	}

	public void setNotRemind(boolean notRemind) {
		isNotRemind = notRemind;
	}

	public CreaterTime getCreaterTime() {
		return createrTime;
	}

	public void setCreaterTime(CreaterTime createrTime) {
		this.createrTime = createrTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * Private, unlike the other fields, and never set by the constructor; compareTo reads it on
	 * both members.
	 */
	private String pinyin;

	public String memberName;

	public GroupMember(String memberName, int id, String groupId, int accountId, int status, String statusName,
	                   int role, String roleName, String photoUrl, boolean isNotRemind) {
		this.memberName = memberName;
		this.id = id;
		this.groupId = groupId;
		this.accountId = accountId;
		this.status = status;
		this.statusName = statusName;
		this.role = role;
		this.roleName = roleName;
		this.photoUrl = photoUrl;
		this.isNotRemind = isNotRemind;
	}

	/**
	 * Uses String.compareTo, which compares char codes, so "li" sorts before "liu", and "Zhang"
	 * sorts before "li" because uppercase codes are lower; a null pinyin on either member throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(GroupMember another) {
		return this.pinyin.compareTo(another.getPinyin());
	}

	/**
	 * Inner and not static, so an instance can only be created through an existing GroupMember,
	 * e.g. member.new CreaterTime(); it carries the time as a string.
	 */
	public class CreaterTime {
		public String time;

	}
}
