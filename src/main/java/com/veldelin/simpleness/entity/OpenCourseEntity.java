/*
 * Each list entry holds an org id, a custom course name, a photo URL and studyProgress as a
 * String. Fields are private with getters only, so from outside they are filled by reflection, as
 * Gson does. result or list is null when the answer lacks it.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * Gson shape of the open-course list.
 */
public class OpenCourseEntity {

	private boolean success;
	private ResultBean result;

	public boolean isSuccess() {
		return success;
	}
	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			private int orgId;
			private String customCourseName;
			private String studyProgress;
			private String photoUrl;

			public int getOrgId() {
				return orgId;
			}
			public String getCustomCourseName() {
				return customCourseName;
			}
			public String getStudyProgress() {
				return studyProgress;
			}
			public String getPhotoUrl() {
				return photoUrl;
			}
		}
	}
}
