/*
 * Plain holder for one child course: id, title, description, photo URL, a snapshot id and a count,
 * each with a getter and a setter. Ids are Strings here, so comparing them with numeric ids needs
 * a conversion.
 */
package com.veldelin.simpleness.entity;

/**
 * 子课程 of a course package (JsonParse, childrenCourseList); courseCount is its content count.
 */
public class ChildrenCourse {

	private String id;
	private String courseTitle;
	private String description;
	private String photoUrl;
	private String snapShotId;
	/**
	 * Defaults to 0 when never set, which reads the same as a course with no content.
	 */
	private int courseCount;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCourseTitle() {
		return courseTitle;
	}
	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getSnapShotId() {
		return snapShotId;
	}
	public void setSnapShotId(String snapShotId) {
		this.snapShotId = snapShotId;
	}
	public int getCourseCount() {
		return courseCount;
	}
	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}
}
