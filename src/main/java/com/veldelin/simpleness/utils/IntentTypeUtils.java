/*
 * Defines the string keys that activities use to put and read Intent extras, so the sending side
 * and the reading side refer to one constant.
 */
package com.veldelin.simpleness.utils;

/**
 * Key styles vary ("course_id" beside "coursewareId" and "IsRecommend"). Extras are looked up by
 * exact match, so always use the constant instead of retyping the string.
 */
public class IntentTypeUtils {

	/** 登录Id */
	public static final String ASC_INTENT_LOGIN_ID = "login_id";
	/** 父课程Id */
	public static final String ASC_PARENT_COURSE_ID = "parent_course_id";
	/** 课程Id */
	public static final String ASC_COURSE_ID = "course_id";
	/** 课件Id */
	public static final String ASC_COURSE_WARE_ID="coursewareId";
	/** 课程领域*/
	public static final String ASC_COURSE_DOMAIN="course_domain";
	/** 试卷Id */
	public static final String EXAM_PAPER_ID = "exam_paperId";
	/** 课程标题*/
	public static final String ASC_COURSE_TITLE="course_title";
	/** 课程介绍*/
	public static final String ASC_COURSE_DESCRIPTION="course_description";
	/** 课程主图类型*/
	public static final String ASC_COURSE_PHOTO="course_photo";
	/** 课程来源*/
	public static final String ASC_SOURCE="source";
	/** 课程图片快照Id*/
	public static final String ASC_SNAPSHOT_ID="snapshot_id";
	/** 课程图片Uuid*/
	public static final String UUID="uuid";
	/** 课程商品来源*/
	public static final String ASC_GOODS_SOURCE="goods_source";
	/** 课件标题*/
	public static final String ASC_COURSE_WARE_TITLE="courseware_title";
	/**视频来源课程Id*/
	public static final String ASC_SOURCE_COURSE_ID="sourceCourseId";
	/**分销id*/
	public static final String ASC_ORGID="orgid";
	/**课程详情结果*/
	public static final String ASC_COURSE_DETAIL_RESULT="course_detail_result";
	/**课程是否是推荐课程*/
	public static final String IS_RECOMMEND="IsRecommend";
	/**推荐课程是否是从详情页跳转*/
	public static final String IS_RECOMMENG_FROM_DETAIL="IsRecommendFromDetail";	
	/**是否从收藏夹跳转*/
	public static final String  FROM_COLLECT="from_collect";	
	/**直播的开始时间*/
	public static final String  LIVE_START_TIME="startTime";
	/**直播的结束时间*/
	public static final String  LIVE_END_TIME="endTime";
	/**直播的信息*/
	public static final String  LIVE_INFO="live_info";
	
	/**专区ID*/
	public static final String  ASC_THEME_ID="themeId";	
	
	/**通訊信息群體和客服*/
	public static final String REFATORINGDATA_TYPE="refatoringdata_type";
	/**
	 * Every value in this class is distinct, so no two extras overwrite each other in one Intent.
	 */
	public static final String REFATORINGDATA_CUSTOMSERVICE = "refatoringdata_customservice";
	public static final String REFATORINGDATA_GROUP = "refatoringdata_group";
	
	/**RECOMMENDTYPE 推荐类型*/
	public static final String RECOMMENDTYPE="recommendType";		

}
