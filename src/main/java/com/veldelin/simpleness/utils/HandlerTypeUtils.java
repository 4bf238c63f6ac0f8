/*
 * Holds int codes that tag handler messages, grouped by feature: course detail, comments,
 * evaluations, update checks, exams, favorites, messaging, sign-up and live courses. A sender and
 * the handler that receives its message must use the same constant, and the handler branches on
 * the value. Several values repeat across codes (1, 2, 3, 4, 5 and 101 each name more than one
 * constant), so a handler should test only the codes of the feature it serves.
 */
package com.veldelin.simpleness.utils;

/**
 * 
 * 合作Handler 类型联系类 用于每个自建handler的msg.what;
 *
 */
public class HandlerTypeUtils {
	
	/**
	 * Recommendation load results. The value 1 is shared with HZ_HANDLER_TYPE_LOAD_DATA_FAIL, so
	 * the two cannot be case labels of the same switch.
	 */
	public static final int ASC_LOAD_COURSE_RECOMMEND_SUCCESS=1;
	public static final int ASC_LOAD_COURSE_RECOMMEND_FAIL=8;	
	
	/******************************** HZ 快速联系状态类 ****************************************/

	/** 加载更多数据状态--成功 */
	public static final int HZ_HANDLER_TYPE_LOAD_DATA = 0;
	/** 加载更多数据状态--失败 */
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_FAIL = 1;
	/** 刷新数据状态 */
	public static final int HZ_HANDLER_TYPE_REFRESH = 2;
	/** 网络失败 */
	public static final int HZ_HANDLER_FAIL_HTTP_EXCEPTION = 3;
	/** 请求为空 */
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_EMPTY = 4;
	/******************************course detail*****************************************/
	/** 获取课程详情成功 */
	public static final int ASC_LOAD_COURSE_INFO_SUCESS = 98;
	/** 加载课程详情失败 */
	public static final int ASC_LOAD_COURSE_INFO_FAIL = 99;
	

	
	/** 加载评论成功 */
	public static final int ASC_LOAD_COMMENT_SUCESS = 100;
	/** 加载评论失败 */
	public static final int ASC_LOAD_COURSE_COMMENT_FAIL = 101;
	
	/** 文章阅读 成功*/
	public static final int ASC_LOAD_PAPER_INFO_SUCCESS=980;
	/** 文章阅读失败*/
	public static final int ASC_LOAD_PAPER_INFO_FAIL=990;
	
	/** 保存评论成功 */
	public static final int ASC_SAVE_COMMENT_SUCESS = 1000;
	/** 保存评论失败 */
	public static final int ASC_SAVE_COMMENT_FAIL = 1001;
	
	/** 课件获取成功 */
	public static final int ASC_LOAD_COURSEWARE_INFO_SUCESS = 2001;
	
	
	
	/** 获取添加收藏课程失败 */
	public static final int ASC_ADD_COURSE_FAVORITE_FAIL = 103;
	/** 获取添加收藏课程成功 */
	public static final int ASC_ADD_COURSE_FAVORITE_SUCESS = 102;
	/** 获取课程课程 播放地址成功类型 */
	public static final int ASC_GET_COURSE_URL_SUCESS = 104;
	/** 获取课程课程 播放地址失败类型 */
	public static final int ASC_GET_COURSE_URL_FAIL = 105;
	/** 获取课程介绍的海报、封面图片和小图标成功 */
	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_SUCESS = 106;
	/** 获取课程介绍的海报、封面图片和小图标失败 */
	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_FAIL = 107;
	/** 有新evaluate */
	public static final int ASC_LOAD_COURSE_EVALUATE_SUCCESS=120;
	/** all evaluates loaded*/
	public static final int ASC_LOAD_COURSE_EVALUATE_OVER=121;
	/**
	 * Result for a course with no evaluations, numbered apart from the 120-121 pair it
	 * accompanies.
	 */
	public static final int ASC_NO_EVALUATE=130;
	

	
	/** update check succeeded;*/
	public static final int ASC_CHECK_UPDATE_SUCCESS=108;
	/** if new version is not found; */
	public static final int ASC_CHECK_UPDATE_FAIL=109;	
	/** all comments loaded*/
	public static final int ASC_LOAD_COMMENT_OVER=101;
	
	/** no comments currently*/
	public static final int ASC_NO_COMMENT=110;
	
	/** get extra info for takeexam**/
	public static final int ASC_GET_EXAM_PARAMETER_SUCCESS=111;
	/**
	 * Failure counterpart of 111; the exam parameter pair follows the update-check codes 108-110.
	 */
	public static final int ASC_GET_EXAM_PARAMETER_FAIL=112;
	
	/** change collect course status**/
	public static final int ASC_CHANGE_COLLECT_COURSE_SUCESS=3001;
	/**
	 * Failure counterpart of 3001. The 3001-3008 block holds the favorite, comment-delete, CDN and
	 * live sign-up actions.
	 */
	public static final int ASC_CHANGE_COLLECT_COURSE_FAIL=3002;
	
	/** delete comment;**/
	public static final  int ASC_DELETE_COMMENT_SUCCESS=3003;
	/**
	 * Failure counterpart of ASC_DELETE_COMMENT_SUCCESS.
	 */
	public static final  int ASC_DELETE_COMMENT_FAIL=3004;
	
	/** get cdn info***/
	public static final  int ASC_GET_CDNINFO=3005;	
	
	/** livecourse signup***/
	public static final  int ASC_LIVECOURSE_SIGNUP=3006;	
	
	
	/** change collect paper status**/
	public static final int ASC_CHANGE_COLLECT_PAPER_SUCESS=3007;
	/**
	 * Paper favorite results mirror the course pair at 3001-3002.
	 */
	public static final int ASC_CHANGE_COLLECT_PAPER_FAIL=3008;	
	
	
	
	/**
	 * Chat delivery codes. 6 and 7 sit among the low values, but no other constant in this class
	 * reuses them.
	 */
	public static final int CHAT_ACCEPT_FRIEND_MESSAGE_SUCCESS=6;	
	public static final int CHAT_SEND_FRIEND_MESSAGE_SUCCESS=7;
 /***********************communicate Content **********************************/	
	//systemmessage
	public static final int SYSTEMMESSAGE_SUCCESS = 300;
	/**
	 * Each communicate result is a pair of consecutive values, success even and fail odd, running
	 * from 300 to 317.
	 */
	public static final int SYSTEMMESSAGE_FAIL = 301;
	public static final int SYSTEMMESSAGE_REFRESHSUCCESS = 302;
	public static final int SYSTEMMESSAGE_REFRESHFAIL = 303;
	//systemmessagenotice
	public static final int COMMUNICATE_NOTICE_SUCCESS = 304;
	public static final int COMMUNICATE_NOTICE_FAIL = 305;
	//privateletteriew
	public static final int PRIVATELETTER_SUCCESS = 306;
	public static final int PRIVATELETTER_FAIL = 307;
	//writenewletter
	public static final int WRITENEWLETTER_SUCCESS = 308;
	public static final int WRITENEWLETTER_FAIL = 309;
	
	//systemmessagedelete
	public static final int SYSTEMMESSAGEDELETE_SUCCESS = 310;
	public static final int SYSTEMMESSAGEDELETE_FAIL = 311;
	//privateletterdelete
	public static final int PRIVATELETTERDELETE_SUCCESS = 312;
	public static final int PRIVATELETTERDELETE_FAIL = 313;
	//privateletterrefresh
	public static final int PRIVATELETTERREFRESH_SUCCESS = 314;
	public static final int PRIVATELETTERREFRESH_FAIL = 315;
	//letterdetail
	public static final int LETTERDETAIL_SUCCESS = 316;
	public static final int LETTERDETAIL_FAIL = 317;
	//receiveNewgroup_message
	public static final int RECEIVENEWGROUP_MESSAGE = 318;
	//jumptocommunicate
	public static final int JUMPTOCOMMUNICATE = 319;
	
	/**
	 * 登录成功
	 */
	public static final int LOGIN_SUCCESS=5;
	
	
	//webshare
	public static final int WEBSHARE = 320;
	
	//sign an exam becaz not login
	public static final int TO_SIGN_UP = 24;
	//sign up the exam
	public static final int SIGN_UP_SUCCESS=20;
	/**
	 * Sign-up result pair; no other constant here uses 20, 21 or 24.
	 */
	public static final int SIGN_UP_FAIL = 21;
	
	
	
	/**
	 * Only a success code is defined for fetching user info; no failure value exists here.
	 */
	public static final int GETUSERINFO_SUCCESS = 200;
	
	//liveCourseDetail
	public static final int LIVE_COURSEDETAIL_CHAT_NOTIFY = 4000;	
	/**
	 * Chat connection states run from 4000 to 4003; the 4500 block covers class progress, the
	 * online count and sending messages.
	 */
	public static final int LIVE_COURSEDETAIL_CHAT_CONNECTING = 4001;	
	public static final int LIVE_COURSEDETAIL_CHAT_CONNECTED = 4002;	
	public static final int LIVE_COURSEDETAIL_CHAT_DISCONNECTED = 4003;		
	public static final int LIVE_COURSEDETAIL_COUNTDOWN = 4500;
	public static final int LIVE_COURSEDETAIL_CLASSOVER = 4501;	
	public static final int LIVE_COURSEDETAIL_ONLINECOUNT = 4502;	
	public static final int LIVE_COURSEDETAIL_OTHER = 4503;
	public static final int LIVE_COURSEDETAIL_VIDEO_PREPARE = 4504;
	public static final int LIVE_SEND_MSG = 4505;
	
	/**
	 * These reuse 2 to 5, the same values as the HZ codes and, for 5, LOGIN_SUCCESS, so keep them
	 * out of handlers that also read those codes.
	 */
	public static final int LOAD_EVALUATE_SUCCESS=2;
	public static final int LOAD_EVALUATE_FAIL=3;
	public static final int LOAD_COMMENT_SUCCESS=4;
	public static final int LOAD_COMMENT_FAIL=5;
	public static final int LOAD_EVALUATE_NONE=17;
	public static final int LOAD_COMMENT_NONE=18;
	/**
	 * 19 follows the NONE codes 17 and 18; no other constant uses any of 17 to 19.
	 */
	public static final int LOAD_DELAY=19;
}
