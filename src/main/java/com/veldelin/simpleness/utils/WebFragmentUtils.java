/*
 * Turns links from the app's web pages into native navigation. A link with the ablejump prefix
 * carries URL-encoded JSON whose pageIndex picks a screen, a share board, a login reset, a payment
 * flow or a web page. Any other link is matched by its path in the four-argument fragmentJump.
 * That method either starts an activity and may close the calling page through closePage, or
 * returns a URL to the caller instead. getWebFragment and getHttpUrl build WebFragment instances,
 * and getVersionName reads the installed package's version name.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AccountBalanceActivity;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.activity.RecommendCourseActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.TestPaperListActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Members;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.im.utils.SpUtils;
import com.umeng.share.ShareUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebFragmentUtils {
    // 非默认定义的地址跳转
    public static final int OTHER = 0;
    /**
     * Page-type codes are passed under the pageType key to WebFragment and WebActivity. HOME,
     * VIP_HOME and NETSCHOOL_HOME also keep closePage from finishing the caller. With these types,
     * a plain link with no newOpen flag still opens in a new NETSCHOOL page.
     */
    public static final int HOME = 1;
    public static final int VIP_HOME = 2;
    /**
     * Index 213 opens the member page with this type. When the current page has this type, index
     * 408 starts the purchase page for a result instead of as a plain launch.
     */
    public static final int MY_VIP = 3;
    public static final int NETSCHOOL_HOME = 4;
    public static final int NETSCHOOL = 5;
    /**
     * Several codes share their number with the jump index that opens that page. For example,
     * index 106 starts a WebActivity with COURSE_HOMEWAP, and index 412 uses
     * AWARD_ACTIVITY_DETAIL.
     */
    public static final int COURSE_HOMEWAP = 106;
    public static final int AWARD_ACTIVITY_LIST = 410;
    public static final int AWARD_ACTIVITY_DETAIL = 412;
    public static final int RECEIVED_REWARD = 413;
    public static final int ACTIVITY_RULES = 414;
    public static final int INFORMATION_WAP = 109;
    public static final int INFORMATION_DETAIL = 113;
    public static final int VIP_BUY_PAGE = 408;
    // 面部识别注册页面
    public static final int FACETECH_SIGNUP = 120;

    /**
     * Packs every argument into the fragment's Bundle under keys of the same name. The URL is
     * normalised first, so a null webUrl throws inside getHttpUrl before any fragment is returned.
     */
    public static WebFragment getWebFragment(int pageType, String webUrl,
                                             String fromWhich, String award_title, boolean isvip,
                                             String search_key) {
        WebFragment webfragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", pageType);
        // A URL without a scheme gets the http prefix here, so the fragment always receives an
        // absolute address.
        bundle.putString("webUrl", getHttpUrl(webUrl));
        bundle.putString("fromWhich", fromWhich);
        bundle.putString("award_title", award_title);
        bundle.putBoolean("isvip", isvip);
        bundle.putString("search_key", search_key);

        // Arguments must be set before the fragment is attached, which is why this happens on the
        // fresh instance before returning it.
        webfragment.setArguments(bundle);
        return webfragment;
    }

    public static String getHttpUrl(String url) {
        if (url.startsWith("http")) {
            return url;
        } else {
            return "http://" + url;
        }
    }


    /**
     * Entry point for a tapped link. It returns a URL only when the caller should load it itself,
     * or a marker string for index 117. It returns null when navigation was handled here, when
     * there is no network, or when any exception was caught. next_page_type is read only by index
     * 405. unClosePage is only forwarded to closePage and the four-argument overload.
     */
    public static String fragmentJump(final int pageType, final Activity activity, String url,
                                      int next_page_type, int unClosePage) {
        AppContext application = ((AppContext) activity.getApplication());
        // The stored network-school id defaults to an empty string. Several school URLs built by
        // UrlHelper below take it as their argument.
        String schoolId = SpUtils.getInstance(activity).get("netschoolId", "");
        Intent intent;

        try {
            // 解码
            final String alertList = URLDecoder.decode(url, "UTF-8");

            // Ordinary links take this branch. They need the network, unlike a few JSON commands
            // exempted further down.
            if (!alertList.startsWith("http://ablejump/?")) {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(application, activity.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                    return null;
                }
                // On a face-signup page, reaching a course detail or payment-success address ends
                // the page with FACE_SIGN_UP_SUCCESS. The page is closed instead of being
                // navigated.
                if (pageType == FACETECH_SIGNUP && (url.contains("wap/course/detail/") || url.contains("/wap/payment/payForVeldelinSuccess?"))) {
                    activity.setResult(WebFragment.FACE_SIGN_UP_SUCCESS);
                    activity.finish();
                    return null;
                }
                // A school home link always opens a fresh WebActivity typed NETSCHOOL_HOME. The
                // current page is closed only as closePage allows.
                if (url.contains("wap/schoolHome")) {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", NETSCHOOL_HOME);
                    intent.putExtra("webUrl", url);

                    activity.startActivity(intent);
                    closePage(activity, pageType, unClosePage);

                    return null;
                } else {
                    // Every other plain link goes to the path matcher, which gets the decoded URL.
                    // Its result, a URL or null, is passed straight back.
                    return fragmentJump(pageType, activity, alertList, unClosePage);
                }
            }
            JSONObject object = null;
            JSONObject detailObject = null;

            AppLog.d("url", "url=" + alertList);

            // 去掉 "http://ablejump/?" 前缀，剩下的是 JSON
            String type = alertList.substring(17);
            // The prefix is exactly 17 characters long, so the rest must be a JSON object such as
            // {"pageIndex":412,"data":{...}}. If parsing fails, the outer catch handles it and
            // null is returned.
            object = new JSONObject(type);
            // optInt gives 0 when pageIndex is absent, and 0 has no case below, so the command
            // does nothing unless needFinish is set.
            int pageIndex = object.optInt("pageIndex");
            if (object.has("data")) {
                detailObject = object.optJSONObject("data");
            }
            // needFinish is read once here. It closes the activity after the switch, and also
            // before the jump in the non-newOpen branch of index 101.
            boolean needFinish = false;
            if (object.has("needFinish")) {
                needFinish = object.optBoolean("needFinish");
            }
            // Indexes 207, 1000 and 1001 skip the network check. 207 opens a local settings
            // screen, while 1000 and 1001 have no case and fall to default.
            if (!UIUtils.isNetworkAvailable() && pageIndex != 207
                    && pageIndex != 1001
                    && pageIndex != 1000) {
                ToastUtils.makeText(application, activity.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                return null;
            }
            switch (pageIndex) {
                case 101: // 打开网页地址
                    intent = null;
                    // With newOpen, the target URL goes through the path matcher first. Only a URL
                    // the matcher hands back is opened in a new WebActivity typed OTHER.
                    boolean newOpen = detailObject.optBoolean("newOpen");
                    String openUrl = detailObject.optString("url");
                    if (TextUtils.isEmpty(openUrl)) {
                        return null;
                    }
                    if (newOpen) {
                        String newUrl = fragmentJump(pageType, activity, openUrl, unClosePage);
                        if (newUrl != null) {
                            intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("pageType", OTHER);
                            intent.putExtra("webUrl", newUrl);
                            // The whole data object is searched as text, so "coursecard" anywhere
                            // in it, in any field, marks the new page as coming from the study
                            // card.
                            if (detailObject.toString().contains("coursecard")) {
                                intent.putExtra("fromWhich", "studycard");
                            }
                        }
                    } else {
                        // When the page should close, the activity finishes before the matcher
                        // runs. If the matcher returns a URL, that URL is returned at once and the
                        // later finish after the switch is skipped.
                        if (needFinish) {
                            activity.finish();
                        }
                        String newUrl = fragmentJump(pageType, activity, openUrl, unClosePage);
                        if (newUrl != null) {
                            return newUrl;
                        }
                    }
                    break;
                case 102: // 扫一扫
                    intent = null;
                    // From API 23 the camera permission is checked at runtime. If it is missing,
                    // only the request with code 1 is made and no scanner is started on this tap.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
                                != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
                        } else {
                            intent = new Intent(activity, CaptureActivity.class);
                            intent.putExtra("isHomeJump", true);
                        }
                    } else if (CameraUtils.isCameraCanUse()) {
                        intent = new Intent(activity, CaptureActivity.class);
                        intent.putExtra("isHomeJump", true);
                    } else {
                        ToastUtils.makeTip(activity, "请打开相机权限", Toast.LENGTH_LONG);
                    }
                    break;
                case 110:
                    if (detailObject != null) {
                        intent = new Intent(activity, CourseDetailActivity.class);
                        intent.putExtra("course_id", detailObject.optString("courseId"));
                    } else {
                        intent = null;
                    }
                    break;
                case 105:// 校内课闹钟
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", OTHER);
                    intent.putExtra("webUrl", UrlHelper.alarmclocklist(schoolId));
                    break;
                case 111:// 课程列表
                    intent = new Intent(activity, CourseCategoryListActivity.class);
                    // The title, when present and non-empty, replaces categoryName as the screen's
                    // shown name. Without data, an unfiltered course list is opened.
                    if (detailObject != null) {
                        String categoryId = detailObject.optString("categoryId");
                        String categoryName = detailObject.optString("categoryName");
                        boolean isClass = detailObject.optBoolean("isClass");
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        if (isClass)
                            intent.putExtra("courseType", "allpackage");
                        else
                            intent.putExtra("courseType", "course");
                        if (detailObject.has("title") && !TextUtils.isEmpty(detailObject.optString("title"))) {
                            intent.putExtra("categoryName", detailObject.optString("title"));
                        }
                    } else {
                        intent.putExtra("courseType", "course");
                        intent.putExtra("categoryId", "");
                        intent.putExtra("categoryName", "");
                    }
                    break;
                case 112:// 课程详情
                    if (detailObject != null) {
                        intent = new Intent(activity, CourseDetailActivity.class);
                        intent.putExtra("course_id", detailObject.optString("courseId"));
                    } else {
                        intent = null;
                    }
                    break;
                case 402:// 课程详情
                    if (detailObject != null) {
                        // The current user info is printed to standard output before the detail
                        // screen is built.
                        System.out.println(application.userInfo);
                        intent = new Intent(activity, CourseDetailActivity.class);
                        intent.putExtra("course_id", detailObject.optString("courseId"));
                        // Each optional extra is added only when its key exists and is not JSON
                        // null, so the detail screen can tell an absent value from an empty one.
                        // themeId is passed as a long.
                        if (!detailObject.isNull("source")) {
                            intent.putExtra("source", detailObject.optString("source"));
                        }
                        if (!detailObject.isNull("recommendType")) {
                            intent.putExtra("recommendType", detailObject.optString("recommendType"));
                        }
                        if (!detailObject.isNull("goodsSource")) {
                            intent.putExtra("goods_source", detailObject.optString("goodsSource"));
                        }
                        if (!detailObject.isNull("themeId")) {
                            intent.putExtra("themeId", detailObject.optLong("themeId"));
                        }
                        if (!detailObject.isNull("uuid")) {
                            intent.putExtra("uuid", detailObject.optString("uuid"));
                        }
                    } else {
                        intent = null;
                    }
                    break;
                case 104://学习记录页
                    intent = new Intent(activity, StudyRecordActivity.class);
                    break;
                case 106:// 校内课
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", COURSE_HOMEWAP);
                    intent.putExtra("webUrl", UrlHelper.getCourse(schoolId));
                    break;
                case 107:
                    intent = new Intent(activity, SearchResultActivity.class);
                    intent.putExtra("courseType", "allpackage");
                    break;
                case 202:// 我的班级
                    intent = new Intent(activity, MyClassActivity.class);
                    break;
                case 108://考试大厅
                    intent = new Intent(activity, TestPaperListActivity.class);
                    break;
                case 205:// 分享
                    boolean isShareImg = false;
                    // Inside MainActivity or WebActivity, the current WebFragment may share an
                    // image of itself. Only when it does not is the share board opened with desc,
                    // title, url and photoUrl from the data.
                    if (activity instanceof MainActivity) {
                        if (((MainActivity) activity).getCurrentFragment() instanceof WebFragment) {
                            isShareImg = ((WebFragment) ((MainActivity) activity).getCurrentFragment()).isShareImg();
                            if (isShareImg) {
                                ((WebFragment) ((MainActivity) activity).getCurrentFragment()).shareIMG();
                            }
                        }
                    } else if (activity instanceof WebActivity) {
                        isShareImg = ((WebFragment) ((WebActivity) activity).getcCurrentFragment()).isShareImg();
                        if (isShareImg) {
                            ((WebFragment) ((WebActivity) activity).getcCurrentFragment()).shareIMG();
                        }
                    }
                    if (!isShareImg) {
                        if (detailObject != null) {
                            ShareUtils.openShareBoard(activity,
                                    detailObject.optString("desc"),
                                    detailObject.optString("title"),
                                    detailObject.optString("url"), detailObject.optString("photoUrl"));
                        }
                    }
                    // Sharing opens no activity, so intent stays null and only needFinish can
                    // still act.
                    intent = null;
                    break;
                case 109: // 资讯
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", INFORMATION_WAP);
                    intent.putExtra("webUrl", UrlHelper.getInformation(schoolId));
                    break;
                case 119:  // 直播课程列表
                    intent = new Intent(activity, LiveCoursesActivity.class);
                    intent.putExtra("liveTag", 1);
                    break;
                case 204:  // 我的收藏
                    intent = new Intent(activity, CollectActivity.class);
                    break;
                case 211: {
                    intent = new Intent(activity, SearchResultActivity.class);
                    // Without data, the result screen opens in plain search mode. With data, the
                    // category name is passed as titleName, a different key from the one index 111
                    // uses.
                    if (detailObject == null) {
                        intent.putExtra("isSearch", true);
                        intent.putExtra("courseType", "course");
                        break;
                    }
                    String categoryId = detailObject.optString("categoryId");
                    String categoryName = detailObject.optString("categoryName");
                    boolean isClass = detailObject.optBoolean("isClass");
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("titleName", categoryName);
                    if (isClass)
                        intent.putExtra("courseType", "allpackage");
                    else
                        intent.putExtra("courseType", "course");
                    break;
                }
                case 115:
                    intent = new Intent(activity, RecommendCourseActivity.class);
                    // Indexes 115, 116, 209 and 210 open the same recommendation screen. They
                    // differ only in recommendType and courseType, and each takes an optional
                    // title from the data.
                    intent.putExtra("recommendType", 2);
                    intent.putExtra("courseType", "course");
                    if (detailObject != null && detailObject.has("title")) {
                        intent.putExtra("showTitle", detailObject.optString("title"));
                    }
                    break;
                case 116:
                    intent = new Intent(activity, RecommendCourseActivity.class);
                    intent.putExtra("recommendType", 1);
                    intent.putExtra("courseType", "course");
                    if (detailObject != null && detailObject.has("title")) {
                        intent.putExtra("showTitle", detailObject.optString("title"));
                    }
                    break;
                case 209:
                    intent = new Intent(activity, RecommendCourseActivity.class);
                    intent.putExtra("recommendType", 3);
                    intent.putExtra("courseType", "course");
                    if (detailObject != null && detailObject.has("title")) {
                        intent.putExtra("showTitle", detailObject.optString("title"));
                    }
                    break;
                case 210: // 视频课推荐课程列表
                    intent = new Intent(activity, RecommendCourseActivity.class);
                    intent.putExtra("recommendType", 7);
                    intent.putExtra("courseType", "allpackage");
                    if (detailObject != null && detailObject.has("title")) {
                        intent.putExtra("showTitle", detailObject.optString("title"));
                    }
                    break;
                case 118:// 修改密码
                    // A logged-in user is logged out first. The stored password and login flag,
                    // the cookie string, the web cookies and userInfo are all cleared,
                    // DownloadService is started and CheckOnlineService is stopped.
                    if (application.isLogin()) {
                        SpUtils.getInstance(activity).put("password", "");
                        SpUtils.getInstance(activity).put("isLogin", false);
                        if (AppContext.Cookie != null) {
                            AppContext.Cookie = "";
                        }
                        if (AppContext.webCookie != null) {
                            AppContext.webCookie.clear();
                        }
                        application.userInfo = null;
                        activity.startService(new Intent(activity,
                                DownloadService.class));
                        activity.stopService(new Intent(activity,
                                CheckOnlineService.class));
                    }
                    // The mobile number and password hash from the data are stored after the
                    // clearing above, so LoginActivity finds them. Without data, no login screen
                    // is opened.
                    if (detailObject != null) {
                        String username = detailObject.optString("mobile");
                        String passwordMd5 = detailObject.optString("passwordMd5");
                        SpUtils.getInstance(activity).put("username", username);
                        SpUtils.getInstance(activity).put("password", passwordMd5);
                        intent = new Intent(activity, LoginActivity.class);
                    } else
                        intent = null;
                    break;
                case 406: //常搜课程
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("webUrl", UrlHelper.hotCourse);
                    break;
                case 103:
                    intent = null;
                    try {
                        // Switching to the "myself" tab only applies inside MainActivity. An
                        // exception from it is caught here, so needFinish below still runs.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).clickMyselfTab();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 114: // 资讯列表
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", OTHER);
                    // Missing data gives an empty category id, so the list URL is still built for
                    // the school.
                    if (detailObject != null)
                        intent.putExtra("webUrl", UrlHelper.getInfolist(schoolId, detailObject.optString("categoryId")));
                    else
                        intent.putExtra("webUrl", UrlHelper.getInfolist(schoolId, ""));
                    break;
                case 113: // 单个资讯详情
                    // A detail page needs a postId. Without one, nothing is opened.
                    if (detailObject == null || !detailObject.has("postId"))
                        intent = null;
                    else {
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("pageType", INFORMATION_DETAIL);
                        intent.putExtra("webUrl", UrlHelper.getInfoDetailUrl(detailObject.optString("postId")));
                    }
                    break;

                case 407:// 尊享课程
                    String memberUrl = UrlHelper.memberCourse;

                    if (detailObject != null) {
                        String tid = detailObject.optString("tId");
                        // The tId is added to the member-course URL as an extra query parameter
                        // after '&', but only when it is present and non-empty.
                        if (!StringUtils.isEmpty(tid)) {
                            memberUrl += "&tid=" + tid;
                        }
                    }
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("webUrl", memberUrl);
                    break;

                case 412: { // 奖励活动详情{"pageIndex":412,"data":{"activityId":"","title":""}}
                    if (detailObject != null) {
                        String activityId = detailObject.optString("activityId");
                        // optString returns an empty string for a missing activityId, so the base
                        // URL is then used as it is. The same holds for 413 and 414.
                        String url_detail = UrlHelper.activityDetail + activityId;
                        String title = detailObject.optString("title");
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("award_title", title);
                        intent.putExtra("pageType", AWARD_ACTIVITY_DETAIL);
                        intent.putExtra("webUrl", url_detail);
                    } else {
                        intent = null;
                    }
                    break;
                }
                case 413: {   //活动已领取奖励{"pageIndex":413,"data":{"activityId":""}}
                    if (detailObject != null) {
                        String activityId = detailObject.optString("activityId");
                        String url_receivedReward = UrlHelper.receivedReward + activityId;
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("pageType", RECEIVED_REWARD);
                        intent.putExtra("webUrl", url_receivedReward);
                    } else {
                        intent = null;
                    }
                    break;
                }
                case 414: { // 参与活动规则{"pageIndex":414,"data":{"activityId":""}}
                    if (detailObject != null) {
                        String activityId = detailObject.optString("activityId");
                        String url_rules = UrlHelper.activityRules + activityId;
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("pageType", ACTIVITY_RULES);
                        intent.putExtra("webUrl", url_rules);
                    } else {
                        intent = null;
                    }
                    break;
                }
                case 415: // 查看会员专属特权
                    String vipWapUrl = UrlHelper.getVipHome;
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", VIP_HOME);
                    intent.putExtra("webUrl", vipWapUrl);
                    break;

                case 408: // 会员购买
                    // When the purchase page is reached from MY_VIP, it is started for a result
                    // with code 5001 and next_page_type 2. The intent is then nulled so the shared
                    // start below does not launch it a second time.
                    if (pageType != MY_VIP) {
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("pageType", VIP_BUY_PAGE);
                        intent.putExtra("webUrl", UrlHelper.getVipbuyPage);
                        intent.putExtra("next_page_type", 1);
                    } else {
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("pageType", VIP_BUY_PAGE);
                        intent.putExtra("webUrl", UrlHelper.getVipbuyPage);
                        intent.putExtra("next_page_type", 2);
                        activity.startActivityForResult(intent, 5001);
                        intent = null;
                    }
                    break;

                case 405:
                    if (detailObject != null) {
                        // A guest is sent to login for a result with code 5002. A logged-in user
                        // gets PayActivity for a result with code 3001, carrying the goods
                        // described by the data.
                        if (!application.isLogin()) {
                            activity.startActivityForResult(new Intent(
                                    activity, LoginActivity.class), 5002);
                        } else {
                            Members members = new Members();
                            members.goodsType = detailObject.optString("goodsType");
                            members.goodsId = detailObject.optString("goodsId");
                            members.price = detailObject.optDouble("price");
                            // getString, unlike the opt calls, throws when goodsname is missing.
                            // The outer catch then prints the error and the payment screen is not
                            // opened.
                            members.goodsname = detailObject.getString("goodsname");
                            intent = new Intent(activity, PayActivity.class);
                            intent.putExtra("members", members);
                            intent.putExtra("next_page_type", next_page_type);
                            intent.putExtra("payGoodsType", 2);
                            activity.startActivityForResult(intent, 3001);
                        }
                    }
                    // Both branches start their activity themselves, so intent is cleared to keep
                    // the shared start below from running.
                    intent = null;
                    break;

                case 213:
                    if (!application.isLogin()) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    } else {
                        // The member page is started directly, with the application as the
                        // Intent's context. Intent stays null so nothing else launches.
                        Intent t1 = new Intent(application, WebActivity.class);
                        t1.putExtra("pageType", MY_VIP);
                        t1.putExtra("webUrl", UrlHelper.getMyMembers);
                        activity.startActivity(t1);
                    }
                    intent = null;
                    break;

                case 207:
                    intent = new Intent(activity, MySetActivitty.class);
                    break;
                case 206:
                    intent = new Intent(activity, PerfectInfoActivity.class);
                    intent.putExtra("fromWap", true);
                    break;
                case 504:
                    intent = new Intent(activity, AccountBalanceActivity.class);
                    break;
                case 208:
                    if (detailObject != null) {
                        intent = new Intent(activity, AlarmClockActivity.class);
                        // The alarm screen receives postId, title and time through a Bundle. Each
                        // is an empty string when missing from the data.
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", detailObject.optString("postId"));
                        bundle.putString("title", detailObject.optString("title"));
                        bundle.putString("time", detailObject.optString("time"));
                        intent.putExtras(bundle);
                    } else {
                        intent = null;
                    }
                    break;
                case 117:
                    // For a study-card source, a background GET triggers the task URL. The marker
                    // string is then returned without starting the screen and without applying
                    // needFinish. In every other case, CustomizedCoursesActivity is opened
                    // normally.
                    if (object.has("fromStudyCard")) {
                        if (object.optBoolean("fromStudyCard")) {
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    HttpHelper.doCookieGet(activity, UrlHelper.taskTriggerURL);
                                }
                            });
                            return "CustomizedCoursesActivity";
                        } else {
                            intent = new Intent(activity, CustomizedCoursesActivity.class);
                        }
                    } else {
                        intent = new Intent(activity, CustomizedCoursesActivity.class);
                    }
                    break;
                case 411:
                    if (detailObject != null) {
                        // This share uses the share-prefixed keys, not the desc/title keys read by
                        // index 205.
                        ShareUtils.openShareBoard(activity,
                                detailObject.optString("shareContent"),
                                detailObject.optString("shareTitle"),
                                detailObject.optString("shareUrl"),
                                detailObject.optString("sharePhoto"));
                    }
                    intent = null;
                    break;
                case 416:
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("webUrl", UrlHelper.myShareEarningUrl);
                    intent.putExtra("pageType", WebFragmentUtils.OTHER);
                    break;

                default:
                    intent = null;
                    break;
            }

            // The shared exit: a chosen intent is started, and then the page closes only if the
            // command asked for it.
            if (intent != null) {
                activity.startActivity(intent);
            }
            if (needFinish) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The version name comes from PackageManager. "0" is returned when no package info comes back
     * or when the lookup throws.
     */
    public static String getVersionName(AppContext context) {
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packInfo == null) {
                return "0";
            } else {
                return packInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Matches a plain link by its URI path. For a recognised course or live-course path, it starts
     * the native screen and applies closePage, then returns null. For information, member and
     * topic paths, or for a page type that keeps plain links in place, it returns a URL for the
     * caller to load.
     */
    public static String fragmentJump(int pageType, final Activity activity, String url, int unClosePage) {
        try {
            Intent intent = null;
            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            // For these course paths, the course id is whatever follows the last slash. For
            // example, /wap/course/detail/123 gives "123", without any numeric check.
            if (path.startsWith("/wap/course/detail/") || path.startsWith("/wap/course/faceClassDetail/") ||
                    path.startsWith("/wap/course/netClassDetail/")
                    || path.startsWith("/wap/course/presellClassDetail/")) {
                intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("course_id", path.substring(path.lastIndexOf("/") + 1,
                        path.length()));
            } else if (path.equals("/wap/liveCourseDetail")) {
                intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("isLive", true);
                intent.putExtra("course_id", uri.getQueryParameter("liveCourseId"));
            } else if ((path.contains("/org/") && path.contains("_z_"))) {
                // The live course id is the text after the last "_z_", so a path ending "_z_456"
                // gives "456". An empty or non-numeric id makes the link be returned for the
                // caller to load.
                String liveCourseId = path.substring(path.lastIndexOf("_z_") + 3, path
                        .length());
                if (TextUtils.isEmpty(liveCourseId) || !UIUtils.isNumeric(liveCourseId))
                    return url;
                intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("isLive", true);
                intent.putExtra("course_id", liveCourseId);
            } else if (path.equals("/wap/schoolCourseList")) {
                intent = new Intent(activity, SearchResultActivity.class);
                intent.putExtra("categoryId", uri.getQueryParameter("categoryId"));
                if (!TextUtils.isEmpty(uri.getQueryParameter("categoryName"))) {
                    // The category name is decoded once more here, with the single-argument
                    // URLDecoder.decode. The school id comes from the orgId query parameter.
                    intent.putExtra("categoryName", URLDecoder.decode
                            (
                                    uri.getQueryParameter("categoryName")));
                }
                intent.putExtra("netschoolId", uri.getQueryParameter("orgId"));
            } else if (path.contains("/kecheng/detail_") || (path.contains("/org/") && path.contains
                    ("_b_")) ||
                    (path.contains("/org/") && path.contains("_m_"))) { //点击课程详情
                String cId = "";
                // The id is taken by the first marker found in the path. For example,
                // /kecheng/detail_789 gives "789", while an /org/ path uses the text after the
                // last "_b_", or else after the last "_m_".
                if (path.contains("/kecheng/detail_")) {
                    cId = path.substring(path.lastIndexOf("_") + 1, path.length());
                } else if (path.contains("_b_")) {
                    cId = path
                            .substring(path.lastIndexOf("_b_") + 3, path.length());
                } else {
                    cId = path
                            .substring(path.lastIndexOf("_m_") + 3, path.length());
                }
                if (TextUtils.isEmpty(cId) || !UIUtils.isNumeric(cId))
                    return url;
                intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("course_id", cId);
            } else if ((path.contains("/org/") && path.contains("_zx_"))) {
                // An information link is not opened here. Its numeric id is appended to
                // UrlHelper.postDetail and that URL is returned to the caller.
                String infoId = path.substring(path.lastIndexOf("_zx_") + 4, path
                        .length());
                if (TextUtils.isEmpty(infoId) || !UIUtils.isNumeric(infoId))
                    return url;
                return UrlHelper.postDetail + infoId;
            } else if (path.contains("/wap/member")) {
                return url;
            } else if (path.contains("/wap/topic")) {
                return url;
            } else {
                String goszx;
                // A missing or empty newOpen parameter counts as "false". Only the exact value
                // "true" opens a new WebActivity that keeps the caller's page type.
                if (TextUtils.isEmpty(uri.getQueryParameter("newOpen")))
                    goszx = "false";
                else
                    goszx = uri.getQueryParameter("newOpen");
                if (goszx.equals("true")) {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", pageType);
                    intent.putExtra("webUrl", url);
                } else if (pageType == NETSCHOOL_HOME || pageType == HOME || pageType == VIP_HOME || goszx.equals
                        ("true")) {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageType", NETSCHOOL);
                    intent.putExtra("webUrl", url);
                } else
                    return url;
            }
            // Every branch that reaches this point has set intent, because all the others return
            // early. A null path makes the startsWith test throw, and the catch then returns null.
            activity.startActivity(intent);
            closePage(activity, pageType, unClosePage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller is finished only when unClosePage is 0, the page is not one of the three home
     * types, and it is not already finishing. Home pages therefore stay on the back stack under
     * the screen just opened.
     */
    private static void closePage(Activity activity, int pageType, int unClosePage) {
        if (unClosePage == 0 && pageType != NETSCHOOL_HOME && pageType != HOME && pageType !=
                VIP_HOME && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
