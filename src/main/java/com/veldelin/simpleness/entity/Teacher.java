/*
 * Holds a teacher's name, photo path and description.
 */
package com.veldelin.simpleness.entity;

import android.text.TextUtils;

public class Teacher {

	private   String name;
	private   String teacherPhotoPath;
	private   String description;


	public String getTeacherPhotoPath() {
		return teacherPhotoPath;
	}
	public void setTeacherPhotoPath(String teacherPhotoPath) {
		this.teacherPhotoPath = teacherPhotoPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns an empty string for a null, empty or literal "null" description, so a stored "null"
	 * shows as "". Any other text comes back unchanged.
	 */
	public String getDescription() {
		if (!TextUtils.isEmpty(description)) {
			if (description.equals("null")) {
				return "";
			} else {
				return description;
			}
		} else {
			return "";
		}
	}
	public void setDescription(String description) {
		this.description = description;
	}

}
