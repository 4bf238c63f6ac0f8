package com.veldelin.simpleness.entity;

import com.im.bean.FirstLayerComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程评论列表: one page of comments with the total count; passed in an Intent, hence Serializable.
 */
public class CourseCommentEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int totalCount;
	private List<FirstLayerComment> firstLayerComments;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * An entity parsed from a failed answer holds no list; it then reads as an empty list.
	 */
	public List<FirstLayerComment> getFirstLayerComments() {
		if (firstLayerComments == null) {
			firstLayerComments = new ArrayList<FirstLayerComment>();
		}
		return firstLayerComments;
	}
	public void setFirstLayerComments(List<FirstLayerComment> firstLayerComments) {
		this.firstLayerComments = firstLayerComments;
	}
}
