/*
 * Holds one batch of recommendations shown with a course, together with paging and status flags.
 * courseRecommends may mix element types, and getCourseList derives a typed list from it by
 * keeping only the CourseRecommend entries, in their original order. Banner and CourseRecommend
 * are nested plain holders with getters and setters.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 课程详情中推荐实体类
 *
 */
public class CourseRecommendEntity {
	/**
	 * Declared with Object elements so it can hold entries of different types; getCourseList gives
	 * the typed view over it.
	 */
	private ArrayList<Object> courseRecommends;
	/**
	 * Has no setter; getCourseList replaces it on every call, so it holds only the result of the
	 * latest call.
	 */
	private ArrayList<CourseRecommend> courseList;
	private boolean hasNext;
	private long courseId;
    private boolean success;
	/**
	 * The getter and setter expose this upper-case field as the CourseRecommendDtoCount property.
	 * It is stored on its own and is not compared with the size of either list.
	 */
	private int CourseRecommendDtoCount;
	
	public ArrayList<Object> getCourseRecommends() {
		return courseRecommends;
	}

	public void setCourseRecommends(ArrayList<Object> courseRecommends) {
		this.courseRecommends = courseRecommends;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCourseRecommendDtoCount() {
		return CourseRecommendDtoCount;
	}

	public void setCourseRecommendDtoCount(int courseRecommendDtoCount) {
		CourseRecommendDtoCount = courseRecommendDtoCount;
	}
	
	/**
	 * Builds a new list on each call by scanning courseRecommends and keeping the elements that
	 * are CourseRecommend instances. It skips all other types and null entries, since instanceof
	 * is false for null. For example, an input of [recommend A, a Banner, recommend B] yields [A,
	 * B]. courseRecommends must be set first: if it is null, size() throws NullPointerException.
	 */
	public ArrayList<CourseRecommend> getCourseList(){
		// Replaces any earlier result, so a list returned by an earlier call is no longer the one
		// held in the field and is not updated later.
		courseList = new ArrayList<CourseRecommend>();
		for (int i = 0; i < courseRecommends.size(); i++) {
			if(courseRecommends.get(i) instanceof CourseRecommend){
				courseList.add((CourseRecommend) courseRecommends.get(i));
			}
		}
		return courseList;
	}

	
	/**
	 * Pairs an image URL with a link URL. It is not a CourseRecommend, so getCourseList drops any
	 * Banner found in courseRecommends.
	 */
	public static class Banner{
		private String photoUrl;
		private String linkUrl;
		
		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

	}
	
	/**
	 * One recommended course entry. Its id is an int, whereas the enclosing courseId is a long.
	 */
	public static class CourseRecommend {
		private int id;
		private String title;
		private String source;
		private String currency;
		private String discount;
		private double price;
		private String coursePhotoUrl;
		private String fullTitle;
		private String courseType;
		private int chargeType;
		private int initStudyTimes;
		private String totalPrice;
		private String provider;
		private boolean isVeldelinDomain;
		private String screenName;
		private String uuid;
		private String recommendType;
		private int coursecontentCnt;
		
		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		
		public String getRecommendType() {
			return recommendType;
		}

		public void setRecommendType(String recommendType) {
			this.recommendType = recommendType;
		}

		public int getCoursecontentCnt() {
			return coursecontentCnt;
		}

		public void setCoursecontentCnt(int coursecontentCnt) {
			this.coursecontentCnt = coursecontentCnt;
		}

		/**
		 * The getter name repeats the is prefix so that it pairs with setIsVeldelinDomain for the
		 * isVeldelinDomain field.
		 */
		public boolean isIsVeldelinDomain() {
			return isVeldelinDomain;
		}

		public void setIsVeldelinDomain(boolean isVeldelinDomain) {
			this.isVeldelinDomain = isVeldelinDomain;
		}

		public String getScreenName() {
			return screenName;
		}

		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public String getCoursePhotoUrl() {
			return coursePhotoUrl;
		}

		public void setCoursePhotoUrl(String coursePhotoUrl) {
			this.coursePhotoUrl = coursePhotoUrl;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getFullTitle() {
			return fullTitle;
		}

		public void setFullTitle(String fullTitle) {
			this.fullTitle = fullTitle;
		}

		public String getCourseType() {
			return courseType;
		}

		public void setCourseType(String courseType) {
			this.courseType = courseType;
		}

		public int getChargeType() {
			return chargeType;
		}

		public void setChargeType(int chargeType) {
			this.chargeType = chargeType;
		}

		public int getInitStudyTimes() {
			return initStudyTimes;
		}

		public void setInitStudyTimes(int initStudyTimes) {
			this.initStudyTimes = initStudyTimes;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}
	}
}
