/*
 * Group member entry for an indexable list: the library reads getFieldIndexBy for the name to
 * index and writes the display field and the pinyin back through the two setters.
 */
package com.im.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 按成员名称（拼音）索引的群成员
 */
public class IndexGroupMembersInfo implements IndexableEntity {
	private String groupId;
	private int accountId;
	private int role;
	private String memberName;
	private String photoUrl;
	/**
	 * Write-only here: filled by setFieldPinyinIndexBy, with no getter in this class.
	 */
	private String pinyin;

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

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String getFieldIndexBy() {
		return memberName;
	}

	@Override
	public void setFieldIndexBy(String indexField) {
		// Replaces memberName itself, so the index field and the shown name are always the same
		// value.
		this.memberName = indexField;
	}

	@Override
	public void setFieldPinyinIndexBy(String pinyin) {
		this.pinyin = pinyin;
	}
}
