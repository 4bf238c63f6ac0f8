/*
 * Holds keys, action strings and numeric codes that other classes share for intents, handler
 * messages and state checks, grouped into nested classes by topic.
 */
package com.veldelin.simpleness.utils;

/**
 * 常量类
 * 
 */
public class ConstantUtils {

  /**
   * Action string; the sender and any listener must use this exact value to match.
   */
  public static final String PICTURE_SUBMIT_STATE_ACTION =
      "com.veldelin.netSchool.picture_submitstate";
  public static final String ORGANIZATION_ID = "organization_id";

  // 课程id
  public static final String COURSE_ID = "course_id";

  // 请求码和返回码
  public static final int ORGANIZATION_SUCCESS = 66;
  public static final int ORGANIZATION_FAIL = 67;

  // 手动刷新接口回调
  public static final int FRESH_COMMENT = 9;
  public final static String MSG_UPDATE_FAIL = "msg.update.fail";

  // 答案问题解析
  public static String examItemPosition = "examItemPosition";// 问题位置
  /**
   * These keys are not final, so an assignment anywhere changes the key for every class that reads
   * it.
   */
  public static String examPaperType = "examPaperType";// 试卷类型
  public static String isCorrect = "isCorrect";
  public static String isfromAnswerResult = "isfromAnswerResult";

  /**
   * Keys naming each red-dot marker, one per area named.
   */
  public static final String RED_POINT_HOME = "home";
  public static final String RED_POINT_MYTAB = "mytab";
  public static final String RED_POINT_LIVE = "live";
  public static final String RED_POINT_MYCLASS = "myclass";
  public static final String RED_POINT_CHANGEORG = "changeorg";
  public static final String RED_POINT_PURCHASE_COURSE = "purchasecourse";
  public static final String RED_POINT_PURCHASE_TESTPAPER = "purchasetestpaper";

  /** 展示启动页 */
  public static final int displaySplashImg = 233;
  // 通用收藏
  public static final int COLLECT = 234;
  /** 提交效果状态 */
  public static int submitSuccess = 2;
  /**
   * Submit states ordered by value: unSubmit 0, submission 1, submitSuccess 2, submitFial 3; like
   * the keys above, they are not final.
   */
  public static int submitFial = 3;
  public static int submission = 1;
  public static int unSubmit = 0;

  /** 监听服务中提交效果变化动作 */
  public static final String SUBMIT_STATE_ACTION = "com.veldelin.netSchool.submitstate";
  // webview userAgent
  public static final String USER_AGENT = "";

  /** 播放方式 */
  public static class PlayerWay {
    // 在线播放
    public static int ONLINE_PLAY = 0;
    // 完成试听
    public static int COMPLETE_AUDITION = 1;
    // 立即试听
    public static int NOW_AUDITION = 2;
    // 本地播放
    public static int LOCAL_PLAY = 3;
    // 试卷解析
    public static int PAPER_ANALYSIS = 4;

  }

  /**
   * Live types use 0 and 2; no value 1 is defined here.
   */
  public static class LiveType {
    // 讲义类型
    public static int HANDOUTS = 0;
    // 流程类型
    public static int MULTI_TERMINAL = 2;
  }

  /**
   * Handler message codes: success values are positive, login failure is -1, and each code is
   * distinct within this class.
   */
  public static class HandlerConstance {
    /** 登录状态 */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = -1;
    public static final int GET_USERINFO_SUCCESS = 2;
    public static final int GET_USERINFO_FAIL = 3;
    public static final int LOAD_NETSCHOOL_LIST_SUCCESS = 4;
    public static final int LOAD_NETSCHOOL_LIST_FAIL = 5;
    public static final int TESTCARD_SUCCESS = 6;
    public static final int TESTNAME_SUCCESS = 7;
    public static final int TESTNAME_FAIL = 8;
    public static final int GET_PERFECT_INFO = 9;
  }

  /**
   * Status strings for a live course; OVER_1 and OVER_2 are two distinct values under one over
   * name.
   */
  public static class LiveCourseStatus {
    /*** 直播课程：buy：购买；signUp：报名; ******/
    /**
     * overflow:人数超限；intoClass：进入直播间；hide：隐藏；toBegin：即将开始；over：直播已结束；watchVideo：看视频
     **/

    /*** 状态 ***/
    public static final String OPRATION_STATE_BUY = "buy";
    public static final String OPRATION_STATE_SIGNUP = "signUp";
    public static final String OPRATION_STATE_OVERFLOW = "overflow";
    public static final String OPRATION_STATE_INTOCLASS = "intoClass";
    public static final String OPRATION_STATE_HIDE = "hide";
    public static final String OPRATION_STATE_TOBEGIN = "toBegin";
    public static final String OPRATION_STATE_OVER_1 = "over";
    public static final String OPRATION_STATE_OVER_2 = "watchVideo";
    public static final String OPRATION_STATE_VIDEODETAIL = "videoDetail";// 查看视频明细
  }

}
