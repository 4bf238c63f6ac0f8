/*
 * Acts as the process-wide Application: onCreate publishes the instance in a static field, then
 * initialises the crash handler, share, IM, live and push SDKs and fills the page-statistics map.
 * It also holds session state that screens read and write directly, such as the logged-in user,
 * exercise answers, unread counters and download flags. Most request methods concatenate a
 * UrlHelper base URL with parameters, call HttpHelper.doCookieGet or doCookiePost on the calling
 * thread and pass the body to JsonParse; shareActivityStatistic is the one that runs on a pool
 * thread. judgeDownloadService decides, from network state and pending courseware, whether to
 * start DownloadService, show a confirmation dialog or only raise statuFlag.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.utils.SxbLog;
import com.veldelin.simpleness.activity.DialogActivity;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.InterestTag;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.NewPushCheckBean;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.utils.SpUtils;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.umeng.ThirdPartyUtil;
import com.umeng.socialize.UMShareAPI;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends MultiDexApplication implements DownloadConstant {

    /**
     * mainTid and handler are captured in onCreate, which runs on the main thread, so they refer
     * to that thread.
     */
    private int mainTid;
    private Handler handler;


    /**
     * Null until onCreate runs.
     */
    public static AppContext application;
    public UserInfo userInfo = null; // 个人信息
    public static String Cookie;

    /**
     * judgeDownloadService resets this to -1 and raises it to 6 when a pending download is not
     * started.
     */
    public int statuFlag = -1;
    public ArrayList<DownloadItem> deleteQueue = new ArrayList<>(); // 将要删除的Item
    public int errorCode;
    public int netSchooltotalNumber;// 网校总数

    public ArrayList<String> answer = new ArrayList<String>();// 纪录选择题


    public static ArrayList<HashMap<String, String>> webCookie = new ArrayList<HashMap<String, String>>();

    public static boolean isLiveDetailActivity=false;

    @Override
    public void onCreate() {
        super.onCreate();

        CustomCrashHandler.getInstance().setCustomCrashHanler(getApplicationContext());

        // Assigned before the SDK calls below, so code reached from them that reads
        // AppContext.application sees this instance.
        application = this;
        mainTid = android.os.Process.myTid();
        handler = new Handler();
        UMShareAPI.get(this);
        statuFlag = -1;

        //初始化IM Begin
        IM.getInstance().initIM(this);
        //初始化IM End

        //初始化分享等
        ThirdPartyUtil.initUmeng(this);

        //初始化腾讯云直播 Begin
        //屏蔽腾讯回传数据
        TIMManager.getInstance().disableBeaconReport();
        MySelfInfo.getInstance().getCache(this);
        SxbLog.setLogLevel(SxbLog.SxbLogLevel.OFF);
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        ILiveSDK.getInstance().initSdk(this, 1400034308, 13882);
        //初始化腾讯云直播 End

        initStatisticsData();

        //极光推送 Begin
        // 设置开启调试模式
        JPushInterface.setDebugMode(true);
        // 初始化极光推送
        JPushInterface.init(this);
        //极光推送 End

        AppLog.setDebug(true);

    }

    /**
     * Safe to call from onCreate because the statisticsData field initializer runs during
     * construction, before onCreate. Two activity names map to the same "search_result" key.
     */
    private void initStatisticsData() {
        statisticsData.put("LoginActivity", "login");
        statisticsData.put("RegisterActivity", "register");
        statisticsData.put("StudyRecordActivity", "ac_studyHistory");
        statisticsData.put("PurchaseCourseActivity", "ac_buyCourse");
        statisticsData.put("CustomizedCoursesActivity", "ac_openCourse");
        statisticsData.put("CustomerSearchResultActivity", "search_result");
        statisticsData.put("LiveCourseDetailActivity", "live_play");
        statisticsData.put("MyClassActivity", "ac_class");
        statisticsData.put("CollectActivity", "ac_favorite");
        statisticsData.put("ExercisesActivity", "ac_exam");
        statisticsData.put("DownloadActivity", "ac_download");
        statisticsData.put("MySetActivitty", "ac_setting");

        statisticsData.put("ExamDetailsActivity", "exam_detail");
        statisticsData.put("MyOnlineSchoolActivity", "ac_school");
        statisticsData.put("SearchActivity", "search");
        statisticsData.put("SearchResultActivity", "search_result");
        statisticsData.put("PurchasePaperActivity", "ac_textpaper");
        statisticsData.put("NotificationCenterActivity", "notification");

    }

    private static DialogActivity dialogActivity;


    public void judgeDownloadService(final Context context) {

        // Falls back to "-1" when no school id is stored; a stored non-numeric value makes
        // parseInt throw.
        final int netSchoolId = Integer.parseInt(SpUtils.getInstance(context).get("netschoolId", "-1"));
        // Static and created lazily, so later calls share it; this also ensures it is non-null
        // when the logged-out branch below calls clearDialog.
        if (dialogActivity == null)
            dialogActivity = new DialogActivity();
        if (userInfo != null) {
            // Reset on every logged-in call; only the branches below set it to 6.
            statuFlag = -1;
            AppLog.d("judgeDownload", "getNetState = " + UIUtils.getNetState());
            DownloadDao dDao = new DownloadDao(this);
            // State 1 with courseware pending in status "0" or "1": if the "netStatus" preference
            // is false, raise the flag and show the dialog without starting the service; if it is
            // true, dismiss any dialog and start the service.
            if (UIUtils.getNetState() == 1) {
                if (dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "0") > 0 || dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "1") > 0) {
                    if (!SpUtils.getInstance(context).get("netStatus", false)) {
                        statuFlag = 6;
                        dialogActivity.showDialog(context, netSchoolId);
                    } else {
                        if (dialogActivity != null) {
                            dialogActivity.clearDialog();
                        }
                        dialogActivity = null;
                        context.startService(new Intent(context, DownloadService.class));
                    }
                }
            } else if (UIUtils.getNetState() == 2) {
                if (dialogActivity != null) {
                    dialogActivity.clearDialog();
                }
                dialogActivity = null;

                if (dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "0") > 0 || dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "1") > 0) {
                    context.startService(new Intent(context, DownloadService.class));
                }
            } else if (UIUtils.getNetState() == 0) {
                if (dialogActivity != null) {
                    dialogActivity.clearDialog();
                }
                dialogActivity = null;
                Intent it = new Intent(context, DownloadService.class);
                if (dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "0") > 0) {
                    statuFlag = 6;
                } else {
                    if (dDao.hasCoursewareInStatus(userInfo.accountId + "", netSchoolId + "", "1") > 0)
                        context.startService(it);
                }

            }
        } else {
            // When logged out the service is started without checking for pending courseware.
            dialogActivity.clearDialog();
            dialogActivity = null;
            context.startService(new Intent(context, DownloadService.class));

        }
    }

    public boolean isLogin() {
        if (userInfo != null)// 已登录
            return true;
        else
            return false;
    }

    /**
     * 本地是否存在该网校
     */
    public static boolean isExistNetSchool(Context context, List<MyNetSchoolInfo> infos) {
        // The whole list is scanned and each match overwrites the three preferences, so the last
        // matching entry wins; an empty list returns false.
        boolean flag = false;
        String netSchoolId = SpUtils.getInstance(context).get("netschoolId", "");
        if (infos.size() > 0) {
            for (MyNetSchoolInfo info : infos) {
                if ((info.getId() + "").equals(netSchoolId)) {// 本地已存在该网校
                    flag = true;
                    SpUtils.getInstance(context).put("logoUrl",info.getStartPictureUrl());
                    SpUtils.getInstance(context).put("shareLogoUrl",info.getLogoUrl());
                    SpUtils.getInstance(context).put("companyName",info.getCompanyName());
                }
            }
        }
        return flag;
    }

    public CourseCommentEntity getCourseComment(String courseId, long organizationId, int start, int limit) {
        // Parameters are appended unencoded with "&", so the base URL is expected to carry a query
        // string already.
        String url = UrlHelper.getQuestionAndCourseCommentListUrl + "&organizationId=" + organizationId + "&courseId=" + courseId + "&start=" + start + "&limit=" + limit;
        return JsonParse.parserComment(HttpHelper.doCookieGet(this, url));
    }


    // 保存问题
    public String saveQuestion(String content, String sourceId, String souce, long id) throws Exception {
        // Only content is URL-encoded as UTF-8; the other values are appended as they are, and
        // encoding errors propagate through throws Exception.
        String url = UrlHelper.saveQuestionUrl + "&content=" + URLEncoder.encode(content, "utf-8") + "&sourceId=" + sourceId + "&id=" + id + "&source=" + souce;
        return HttpHelper.doCookieGet(this, url);
    }

    /**
     * 回复
     */

    public String saveReply(String content, int qaId) throws Exception {
        String url = UrlHelper.replyUrl + "&qaId=" + qaId + "&content=" + URLEncoder.encode(content, "utf-8");
        return HttpHelper.doCookieGet(this, url);
    }

    public CourseInfo getCourseInfo(String courseId, String snapshotId, boolean isLive, long themeId, String goodsSource, String source, String recommendType, String pageUUID) {
        CourseInfo info = null;
        try {
            String url;
            if (isLive) {
                // The live URL gets the username, or "" when nobody is logged in or the name is
                // empty.
                url = UrlHelper.liveCourseInfo(courseId, userInfo == null ? "" : (TextUtils.isEmpty(userInfo.username) ? "" : userInfo.username));
            } else {
                url = UrlHelper.getCourseDetailUrl + "&courseId=" + courseId + "&snapshotId=" + snapshotId;
            }
            // Optional parameters are added only for non-live courses; empty strings and themeId
            // -1 are skipped. For example, goodsSource "", source "app" and themeId -1 append only
            // "&source=app".
            if (!isLive) {
                if (!TextUtils.isEmpty(goodsSource)) {
                    url += "&goodsSource=" + goodsSource;
                }
                if (!TextUtils.isEmpty(source)) {
                    url += "&source=" + source;
                }

                if (themeId != -1) {
                    url += "&themeId=" + themeId;
                }
                if (!TextUtils.isEmpty(recommendType)) {
                    url += "&recommendType=" + recommendType;
                }

                if (!TextUtils.isEmpty(pageUUID)) {
                    url += "&uuid=" + pageUUID;
                }
            }

            AppLog.e("==coursedetail-url", url);
            //解析
            if (isLive) {
                info = JsonParse.liveCourseInfoJson(HttpHelper.doCookieGet(this, url));
            } else {
                info = JsonParse.CourseInfoJson(HttpHelper.doCookieGet(this, url));
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes a complete URL and lets exceptions propagate, unlike the overload above.
     */
    public CourseInfo getCourseInfo(String url) throws Exception {
        return JsonParse.CourseInfoJson(HttpHelper.doCookieGet(this, url));
    }

    /**
     * 评价
     */
    public CourseEvaluate getCourseEvaluate(String courseId, int start, int limit) {
        // Starts the query with "?", so this base URL has no query string of its own.
        String url = UrlHelper.getCourseEvaluateListUrl + "?courseId=" + courseId + "&score=0&start=" + start + "&limit=" + limit;
        return JsonParse.parserEvaluate(HttpHelper.doCookieGet(this, url));
    }

    // 获取试卷详情
    public PaperInfo getPaperInfo(String organizationId, String paeperId) {
        PaperInfo info = null;
        try {
            String url = UrlHelper.getPaperDetailUrl + "?orgId=" + organizationId + "&exampaperId=" + paeperId;
            // On failure info stays null and null is returned.
            info = JsonParse.PaperInfoJson(HttpHelper.doCookieGet(this, url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public CourseCommentEntity getPaperComment(long organizationId, String source, String sourceId, int start, int limit) {
        String url = UrlHelper.getPaperQuestionListUrl + "&organizationId=" + organizationId + "&sourse=" + source + "&sourseId=" + sourceId + "&start=" + start + "&limit=" + limit;
        return JsonParse.parserComment(HttpHelper.doCookieGet(this, url));
    }

    public UpdateProgressReceiver updateReceiver;

    public boolean isShowAnalysis = false;


    public HashMap<String, Answer> answerQuestion = new HashMap<String, Answer>();
    public HashMap<String, PictureInfo> pictureQuestion = new HashMap<String, PictureInfo>();
    public boolean isSubmiting = false;
    public int currentPager = 0;

    public Map<String, String> statisticsData = new HashMap<>();

    //pvuv统计
    public void statisticsPVAndUV(final String pageName, final String pageType) {
        // The response is discarded, and the request runs on the calling thread.
        String url = UrlHelper.getStatisticsPVAndUVUrl(pageName, pageType);
        HttpHelper.doCookieGet(AppContext.this, url);


    }

    public CourseRecommendEntity getCourseRecommend(int start, int limit, String courseId, String source, String orgId) {
        String url = UrlHelper.getRecommendUrl;
        HashMap<String, String> map = new HashMap<>();
        map.put("username", isLogin() ? userInfo.username : "");
        map.put("source", source);
        map.put("start", start + "");
        map.put("limit", limit + "");
        // The HTTP header is sent without its final character.
        map.put("ref", UrlHelper.getHttpHeader().substring(0, UrlHelper.getHttpHeader().length() - 1));
        map.put("courseId", courseId);
        map.put("orgId", orgId);
        return JsonParse.recommendCourseList(HttpHelper.doCookiePost(this, url, map));
    }

    public String increaseClickCnt(String pushId, String appName) {
        String url = UrlHelper.getIncreaseClickCnt + "?pushId=" + pushId + "&appName=" + appName;
        return HttpHelper.doCookieGet(this, url);
    }

    public int getCommunicateUnreadCount() {
        int unreadCount = 0;
        if (UrlHelper.netSchoolId == 0) {
            // The notification flag counts only when UrlHelper.netSchoolId is 0: counts 2, 3, 0
            // with the flag set give 6 here, but 5 in the other branch.
            unreadCount = customerServiceUnreadCount + studyGroupUnreadCount + communicationNoticeUnreadCount + (isThereUnreadNotification ? 1 : 0);
        } else {
            unreadCount = customerServiceUnreadCount + studyGroupUnreadCount + communicationNoticeUnreadCount;
        }
        return unreadCount;
    }

    public InterestTag interestTag = null;
    public int communicationNoticeUnreadCount = 0;
    public int customerServiceUnreadCount = 0;
    public int studyGroupUnreadCount = 0;
    public boolean isThereUnreadNotification = false;

    public void shareActivityStatistic(final String type, final long activityId) {
        // Posted to the thread pool so the caller does not wait; the response is ignored.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = UrlHelper.shareActivityStatistics;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("activityId", activityId + "");
                HttpHelper.doCookiePost(AppContext.this, url, params);
            }
        });
    }

    public NewPushCheckBean getNewPushCheckBean(String lastTime) {
        String url = UrlHelper.checkNewPush;
        HashMap<String, String> map = new HashMap<>();
        map.put("lastTime", lastTime);
        return JsonParse.parseNewPushCheck(HttpHelper.doCookiePost(this, url, map));
    }

    public boolean isInitIM = false;

    //获取收件箱广播
    public PushListBean getPushLitBean(String lastTime, String startTime, String limit) {
        String url = UrlHelper.getPushList;
        HashMap<String, String> map = new HashMap<>();
        // lastTime is sent as startTime and startTime as endTime.
        map.put("startTime", lastTime);
        map.put("endTime", startTime);
        map.put("limit", limit);
        return JsonParse.pushEntities(this, HttpHelper.doCookiePost(this, url, map));
    }

    // 免费课程报名
    public String enrollForFreeCourse(String courseId) {
        // Stays null if building the URL or the request throws.
        String result = null;
        try {
            String url = UrlHelper.enrollForFreeCourse(courseId);
            result = HttpHelper.doCookieGet(this, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
