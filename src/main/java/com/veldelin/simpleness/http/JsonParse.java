/*
 * Turns the app's server JSON responses into its entity objects through static methods that keep
 * no state between calls. Six methods (login, loginTestCard, checkName, getUserInfo,
 * getInterestTag, getOrganizationInfo) fetch the response themselves through HttpHelper, so they
 * block the calling thread. Apart from getInterestTag, they report the outcome by posting a
 * Message with a ConstantUtils code to the caller's Handler. The other methods take a JSON string
 * and read it with org.json, mostly from the server's wrapper shape of an object whose "list"
 * array holds the items. Failure handling differs by method: some return null, some an empty or
 * partly filled object, some set a success flag, and some let the exception reach the caller.
 * Outside state is touched through AppContext (login flag, user info, interest tag), the push
 * library's tag API and the CustomerService singleton, and generateStarName, parseShareInfo and
 * parseCustomerServiceMsgs are helpers shared by several parsers.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicationListEntity;
import com.veldelin.simpleness.communication.LetterDetailEntity;
import com.veldelin.simpleness.communication.NoticeEntity;
import com.veldelin.simpleness.communication.PrivateLetterEntity;
import com.veldelin.simpleness.communication.SystemMessage;
import com.veldelin.simpleness.customerservice.Conversation;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.InterestTag;
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.entity.LiveCourseEntity;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.entity.NewPushCheckBean;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.OrganizationInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.QrLoginEntity;
import com.veldelin.simpleness.entity.QrLoginResultEntity;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.ShareInfo;
import com.veldelin.simpleness.entity.StudyRecord;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.Teacher;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperInfo;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.entity.TestPaperTwoCategory;
import com.veldelin.simpleness.entity.UseCard;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so each call works only on its
 * arguments, the response it fetches and the global objects it names.
 */
public class JsonParse {

    /**
     * Blocks on HttpHelper.doLoginPost and then maps the body with Gson. A non-null LoginResult
     * queues the task trigger and is posted as LOGIN_SUCCESS. A null result, a Gson failure or any
     * exception from the request falls through to LOGIN_FAIL, so every call ends by posting a
     * message to the handler.
     */
    public static void login(final Context context, String email,
                             String password, Handler handler) {
        // One Message object serves both outcomes; the success path returns right after sending
        // it, which keeps the same object from also being sent as LOGIN_FAIL below.
        Message m = new Message();
        try {
            String json = HttpHelper.doLoginPost(context, UrlHelper.loginUrl,
                    email, password);
            // Gson returns null for a null or empty body, which is what routes a missing response
            // to the failure message instead of a success carrying no data.
            LoginResult re = new Gson().fromJson(json, LoginResult.class);
            if (re != null) {
                // Runs on the thread pool, so the extra request does not delay the success message
                // that follows.
                taskTrigger(context);
                m.obj = re;
                m.what = ConstantUtils.HandlerConstance.LOGIN_SUCCESS;
                handler.sendMessage(m);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the mapped result is null or when anything in the try threw, including the
        // request itself.
        m.what = ConstantUtils.HandlerConstance.LOGIN_FAIL;
        handler
                .sendMessage(m);
    }

    /**
     * Unlike login, the request runs outside the try, so an exception from
     * HttpHelper.doTestCardGet reaches the caller and only the Gson step is guarded. Success is
     * posted as TESTCARD_SUCCESS with the LoginCardResult, while failure uses LOGIN_FAIL, the same
     * code the password login sends, so one handler can treat both failures alike.
     */
    public static void loginTestCard(final Context context, String email,
                                     String password, Handler handler) {
        String resultJson = HttpHelper.doTestCardGet(context,
                UrlHelper.loginTestCardUrl(email, password));
        LoginCardResult re = null;
        try {
            re = new Gson().fromJson(resultJson, LoginCardResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (re != null) {
            taskTrigger(context);
            Message m = new Message();
            m.obj = re;
            m.what = ConstantUtils.HandlerConstance.TESTCARD_SUCCESS;
            handler.sendMessage(m);
        } else {
            Message m = new Message();
            m.what = ConstantUtils.HandlerConstance.LOGIN_FAIL;
            handler.sendMessage(m);
        }
    }

    /**
     * Sends a GET to taskTriggerURL on a pooled thread and ignores the response; the caller
     * neither waits for it nor learns whether it worked. Both login paths call it only after a
     * non-null result.
     */
    private static void taskTrigger(final Context context) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                HttpHelper.doCookieGet(context, UrlHelper.taskTriggerURL);
            }
        });
    }

    /**
     * Posts the raw response text, not a parsed object, so the handler has to read it. Only a null
     * response counts as TESTNAME_FAIL; any non-null body, whatever it contains, arrives as
     * TESTNAME_SUCCESS.
     */
    public static void checkName(Context context, String username,
                                 Handler handler) {
        String json = HttpHelper.doTestCardGet(context,
                UrlHelper.checkUsernameUrl(username));
        if (json != null) {
            Message m = new Message();
            m.obj = json;
            m.what = ConstantUtils.HandlerConstance.TESTNAME_SUCCESS;
            handler.sendMessage(m);
        } else {
            Message m = new Message();
            m.what = ConstantUtils.HandlerConstance.TESTNAME_FAIL;
            handler.sendMessage(m);
        }
    }

    /**
     * Builds UserInfo with opt getters only, so missing keys become 0 or empty strings rather than
     * errors. A failed request or a body that is not a JSON object is only printed: no failure
     * message is posted, so the handler hears nothing in that case and must not wait on a reply.
     */
    public static void getUserInfo(Context context, Handler handler) {
        try {
            String json = HttpHelper.doCookieGet(context, UrlHelper.getUserInfoUrl);
            UserInfo userInfo = new UserInfo();
            JSONObject jo = new JSONObject(json);
            userInfo.accountId = jo.optInt("accountId");
            userInfo.photoUrl = jo.optString("photoUrl");
            userInfo.screenName = jo.optString("screenName");
            userInfo.username = jo.optString("username");
            userInfo.sex = jo.optInt("sex");
            Message m = new Message();
            m.obj = userInfo;
            m.what = ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS;
            handler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's interest tags and registers them as push tags together with
     * push_message_notify. The request is made before the login check, and a logged-out user
     * returns without any tag change. A null response, an unsuccessful or empty tag list, or any
     * parse failure falls back to registering push_message_notify alone.
     */
    public static void getInterestTag(AppContext appContext) {
        String json = HttpHelper.doCookieGet(appContext, UrlHelper.getJPushTag);
        if (!appContext.isLogin())
            return;
        if (json == null) {
            setTagWithNoInterestTag(appContext);
        } else {
            try {
                InterestTag interestTag = new Gson().fromJson(json,
                        InterestTag.class);
                // Any of these counts as having no usable tags: no mapped object, success false,
                // no tag list, or a list of size 0. A tag list whose inner list is null throws
                // here and takes the same fallback through the catch.
                if (interestTag == null || !interestTag.isSuccess()
                        || interestTag.getTagList() == null
                        || interestTag.getTagList().getList().size() <= 0) {
                    setTagWithNoInterestTag(appContext);
                } else {
                    // The interest tags are stored on the app context only on this path; the
                    // fallback paths leave any earlier interestTag value in place.
                    appContext.interestTag = interestTag;
                    List<String> tags = interestTag.getTagList().getList();
                    // Copying into a HashSet drops duplicate tags, so adding push_message_notify
                    // is harmless even if the server already sent that tag.
                    Set<String> set = new HashSet<String>(tags);
                    set.add("push_message_notify");
                    JPushInterface.setTags(appContext, appContext.userInfo.accountId, set);
                }
            } catch (Exception e) {
                setTagWithNoInterestTag(appContext);
            }
        }
    }

    /**
     * Registers a set holding only push_message_notify, with the same account id argument the
     * success path passes, so a logged-in user with no tags still gets that one tag.
     */
    private static void setTagWithNoInterestTag(AppContext appContext) {
        Set<String> set = new HashSet<String>();
        set.add("push_message_notify");
        JPushInterface.setTags(appContext, appContext.userInfo.accountId, set);
    }

    /**
     * A null response posts ORGANIZATION_FAIL without parsing. Otherwise Gson maps the body; its
     * parse exceptions are not caught here and reach the caller, while a null mapping, as for an
     * empty body, posts ORGANIZATION_FAIL.
     */
    public static void getOrganizationInfo(Context context, Handler handler,
                                           String url) {
        String json = HttpHelper.doCookieGet(context, url);
        if (json == null) {
            Message m = new Message();
            m.what = ConstantUtils.ORGANIZATION_FAIL;
            handler.sendMessage(m);
            return;
        }
        OrganizationInfo organizationInfo = new Gson().fromJson(json,
                OrganizationInfo.class);
        // Logs the mapped object at error level on every parsed response, including when it is
        // null.
        Log.e("=\u673a\u6784=", "organizationInfo ==" + organizationInfo);
        if (organizationInfo != null) {
            Message m = new Message();
            m.obj = organizationInfo;
            m.what = ConstantUtils.ORGANIZATION_SUCCESS;
            handler.sendMessage(m);
        } else {
            Message m = new Message();
            m.what = ConstantUtils.ORGANIZATION_FAIL;
            handler.sendMessage(m);
        }
    }

    /**
     * Returns an empty list when isRecommend is true. When it is false or missing, each result
     * item becomes a MyNetSchoolInfo and one extra entry named "scan" is appended after the last;
     * two schools give [school0, school1, scan]. An empty list gives no scan entry, and a parse
     * error returns what was built so far.
     */
    public static List<MyNetSchoolInfo> getNetSchoolList(String json) {
        List<MyNetSchoolInfo> netSchoolList = new ArrayList<MyNetSchoolInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.optBoolean("isRecommend")) {
                // result and list are read with opt getters, so when either is missing the
                // NullPointerException from the next access is swallowed by the catch and the
                // empty list is returned.
                JSONObject result = new JSONObject(json).optJSONObject("result");
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject netSchool = list.getJSONObject(i);
                    MyNetSchoolInfo netschool = new MyNetSchoolInfo();
                    // getInt makes id mandatory: an item without a numeric id ends the loop
                    // through the catch, and because the scan entry is added inside the loop, it
                    // is then not appended.
                    netschool.setId(netSchool.getInt("id"));
                    netschool.setLogoUrl(netSchool.optString("logoUrl"));
                    netschool.setCompanyName(netSchool.optString("companyName"));
                    netschool.setStartPictureUrl(netSchool.optString("startPictureUrl"));
                    netSchoolList.add(netschool);
                    // Adding the scan entry on the loop's last pass ties it to a non-empty list
                    // that parsed to its end.
                    if (i == list.length() - 1) {
                        MyNetSchoolInfo netSchoolInfo = new MyNetSchoolInfo();
                        netSchoolInfo.setCompanyName("scan");
                        netSchoolList.add(netSchoolInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netSchoolList;
    }

    /**
     * Hands back the parsed object for the caller to read its own keys, or null when the text is
     * not a JSON object.
     */
    public static JSONObject getRegisterResult(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads result.list into CustomerCourseInfo entries. studyProgress and courseId use getInt, so
     * an item lacking either makes the whole call return null rather than a partial list; the text
     * fields fall back to empty strings. A list element that is not an object throws
     * ClassCastException, which this catch does not handle.
     */
    public static List<CustomerCourseInfo> getCustomerCourseInfos(String json) {
        List<CustomerCourseInfo> customerCourseInfos = new ArrayList<CustomerCourseInfo>();
        try {
            JSONObject ja = new JSONObject(json);
            // getJSONObject and getJSONArray throw JSONException when result or its list is
            // missing, which the catch turns into a null return.
            JSONArray jsonArray = ja.getJSONObject("result").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = (JSONObject) jsonArray.opt(i);
                CustomerCourseInfo customerCourseInfo = new CustomerCourseInfo();
                customerCourseInfo.courseTitle = j.optString("courseTitle");
                customerCourseInfo.studyProgress = j.getInt("studyProgress");
                customerCourseInfo.courseType = j.optString("courseType");
                customerCourseInfo.courseId = j.getInt("courseId");
                customerCourseInfo.coursePhoto = j.optString("coursePhoto");
                customerCourseInfos.add(customerCourseInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return customerCourseInfos;
    }

    /**
     * Maps result.list into Dingzhifenlei entries whose showName repeats categoryName, then
     * inserts at index 0 an entry built from the id and str arguments with showName "全部" and no
     * children. Two categories give three entries, the added one first. hasChildren uses
     * getBoolean, so an item missing it makes the method return null.
     */
    public static List<Dingzhifenlei> getFenlei2(String json, String id,
                                                 String str) {
        List<Dingzhifenlei> arr = new ArrayList<Dingzhifenlei>();
        try {
            JSONObject ja = new JSONObject(json);
            JSONArray jsonArray = ja.getJSONObject("result").getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = (JSONObject) jsonArray.opt(i);
                Dingzhifenlei dingzhifenlei = new Dingzhifenlei();

                dingzhifenlei.categoryId = j.optString("categoryId");
                dingzhifenlei.categoryName = j.optString("categoryName");
                dingzhifenlei.showName = j.optString("categoryName");
                dingzhifenlei.hasChildren = j.getBoolean("hasChildren");
                arr.add(dingzhifenlei);
            }

            Dingzhifenlei dingzhifenlei = new Dingzhifenlei();

            dingzhifenlei.setCategoryId(id);
            dingzhifenlei.setCategoryName(str);
            dingzhifenlei.setShowName("全部");
            dingzhifenlei.setHasChildren(false);
            // Added after the loop at index 0, so the head entry exists only when every item
            // parsed; any failure returns null instead.
            arr.add(0, dingzhifenlei);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arr;
    }

    /**
     * Same shape as getFenlei2 but builds CustomerDingzhifeilei entries, each carrying its own
     * child list. The head entry from the id and str arguments is labelled "全部", has no children
     * and goes to index 0. A missing hasChildren or missing result.list makes the method return
     * null.
     */
    public static List<CustomerDingzhifeilei> getFenlei(String json, String id,
                                                        String str) {

        List<CustomerDingzhifeilei> arr = new ArrayList<CustomerDingzhifeilei>();
        try {
            JSONObject ja = new JSONObject(json);
            JSONArray jsonArray = ja.getJSONObject("result").getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = (JSONObject) jsonArray.opt(i);
                CustomerDingzhifeilei dingzhifeilei = new CustomerDingzhifeilei();
                dingzhifeilei.categoryId = j.optString("categoryId");
                dingzhifeilei.categoryName = j.optString("categoryName");
                dingzhifeilei.showName = j.optString("categoryName");
                dingzhifeilei.hasChildren = j.getBoolean("hasChildren");
                // Each parsed entry starts with its own empty child list rather than null.
                dingzhifeilei.dingzhifenleis = new ArrayList<Dingzhifenlei>();
                arr.add(dingzhifeilei);
            }
            CustomerDingzhifeilei dingzhifeilei = new CustomerDingzhifeilei();
            dingzhifeilei.setCategoryId(id);
            dingzhifeilei.setCategoryName(str);
            dingzhifeilei.setShowName("全部");
            dingzhifeilei.setHasChildren(false);
            // The null is overwritten on the next line, so the head entry also ends with an empty,
            // non-null child list like the parsed ones.
            dingzhifeilei.setDingzhifenleis(null);
            dingzhifeilei.setDingzhifenleis(new ArrayList<Dingzhifenlei>());
            arr.add(0, dingzhifeilei);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arr;
    }

    /**
     * Maps result.list into StudyRecord objects using only opt getters, so missing fields become
     * empty strings, false, or NaN for percent. A JSONException from a missing result or list is
     * rethrown unchanged to the caller, and nothing is logged here.
     */
    public static List<StudyRecord> getStudyHistory(String json)
            throws Exception {
        try {
            List<StudyRecord> arr = new ArrayList<StudyRecord>();
            JSONObject j = new JSONObject(json);
            JSONObject result = j.getJSONObject("result");
            JSONArray jsonArray = result.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.opt(i);
                StudyRecord studyRecord = new StudyRecord();
                studyRecord.title = obj.optString("title");
                studyRecord.coursetype = obj.optString("courseType");
                studyRecord.itemid = obj.optString("itemId");
                studyRecord.endtime = obj.optString("endTime");
                studyRecord.studylength = obj.optString("studyTimeLength");
                studyRecord.courseContentName = obj.optString("courseContentName");
                // percent is NaN, not 0, when the key is missing or not numeric; code that
                // compares or formats it must allow for NaN.
                studyRecord.percent = obj.optDouble("percent");
                studyRecord.largeCoursePhoto = obj.optString("largeCoursePhoto");
                studyRecord.courseContentCount = obj.optString("courseContentCount");
                studyRecord.hasPercent = obj.optBoolean("hasPercent");
                arr.add(studyRecord);

            }
            return arr;
        } catch (JSONException e) {
            throw e;
        }
    }


    /**
     * Declares Exception and catches nothing, so a body without result or result.list throws to
     * the caller. Each item is mapped with opt getters; price becomes NaN and the ints become 0
     * when missing.
     */
    public static ArrayList<FavoriteInfo> FavoriteInfoJson(String json) throws Exception {

        int result_tatal = new JSONObject(json).optInt("totalCount");
        JSONObject result = new JSONObject(json).getJSONObject("result");
        JSONArray jsonArray = result.getJSONArray("list");
        ArrayList<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject j = (JSONObject) jsonArray.opt(i);
            FavoriteInfo favoriteInfo = new FavoriteInfo();
            favoriteInfo.id = j.optInt("id");
            favoriteInfo.itemId = j.optInt("itemId");
            favoriteInfo.color = j.optInt("color");
            favoriteInfo.itemTitle = j.optString("itemTitle");
            favoriteInfo.itemType = j.optInt("itemType");
            favoriteInfo.liveCourseStatus = j.optString("liveCourseStatus");
            favoriteInfo.photo = j.optString("photo");
            favoriteInfo.liveType = j.optInt("liveType");
            favoriteInfo.price = j.optDouble("price");
            favoriteInfo.totalCount = j.optInt("totalCount");
            favoriteInfo.liveCourseClassTime = j.optString("liveCourseClassTime");
            favoriteInfo.courseContentsCount = j.optInt("courseContentsCount");
            favoriteInfos.add(favoriteInfo);
        }
        return favoriteInfos;
    }


    /**
     * Maps result.list into Myclass entries. result is read with optJSONObject, so when it is
     * missing the NullPointerException is not handled by the JSONException catch and reaches the
     * caller; a JSON error inside the loop returns the entries mapped before it.
     */
    public static List<Myclass> MyclassInfo(String json) {
        List<Myclass> act = new ArrayList<Myclass>();
        try {
            JSONObject j = new JSONObject(json);
            JSONObject result = j.optJSONObject("result");
            JSONArray jsonArray = result.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.opt(i);
                Myclass myclass = new Myclass();
                myclass.courseId = object.optInt("courseId");
                myclass.courseTitle = object.optString("courseTitle");
                myclass.coursePhotoUrl = object.optString("coursePhotoUrl");
                myclass.courseContentCount = object.optInt("courseContentCount");
                myclass.watchCourseContentCount = object.optInt("watchCourseContentCount");
                myclass.coursePrice = object.optDouble("coursePrice");
                myclass.courseSnapshotInfoId = object.optInt("courseSnapshotInfoId");
                myclass.studyProgress = object.optString("studyProgress");
                myclass.courseType = object.optString("courseType");
                myclass.dateLastStudy = object.optString("dateLastStudy");
                act.add(myclass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return act;
    }


    /**
     * Builds a two-level comment tree: each item in result.list becomes a FirstLayerComment, and
     * the items of its responseDTOList.list become SecondLayerComment replies. An explicit success
     * false, a comment without responseDTOList, or any other failure ends in the catch, which
     * returns an empty CourseCommentEntity and discards everything parsed so far.
     */
    public static CourseCommentEntity parserComment(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The true default means a body without a success key is still parsed as a comment
            // list.
            boolean success = jsonObject.optBoolean("success", true);
            if (success) {
                CourseCommentEntity commentEntity = new CourseCommentEntity();
                int totalCount = jsonObject.optInt("totalCount");
                commentEntity.setTotalCount(totalCount);
                JSONObject resultObject = jsonObject.optJSONObject("result");
                // result and its list are read with opt getters; if either is missing, the
                // NullPointerException goes to the catch and the empty entity is returned.
                JSONArray ja = resultObject.optJSONArray("list");
                List<FirstLayerComment> firstLayerCommeents = new ArrayList<FirstLayerComment>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j = (JSONObject) ja.opt(i);
                    FirstLayerComment firstLayerComment = new FirstLayerComment();
                    // Both user name fields pass through generateStarName, so only masked names
                    // reach the entity; a six-letter name keeps just its first and last letters
                    // with "***" between.
                    firstLayerComment.setOnlineQAUserName(generateStarName(j.optString("onlineQAUserName")));
                    firstLayerComment.setOnlineQAUserScreenName(generateStarName(j.optString("onlineQAUserScreenName")));
                    firstLayerComment.setItemType(j.optString("itemType"));
                    firstLayerComment.setContent(j.optString("content"));
                    firstLayerComment.setSource(j.optString("source"));
                    firstLayerComment.setCourseTitle(j.optString("courseTitle"));
                    firstLayerComment.setPhotoUrl(j.optString("photoUrl"));
                    firstLayerComment.setCourseType(j.optString("courseType"));
                    firstLayerComment.setPostTime(j.optString("postTime"));
                    firstLayerComment.setCanDelete(j.optBoolean("canDelete"));
                    firstLayerComment.setCanResponse(j.optBoolean("canResponse"));
                    firstLayerComment.setCourseId(j.optInt("courseId"));
                    firstLayerComment.setItemId(j.optInt("itemId"));
                    firstLayerComment.setId(j.optInt("id"));
                    firstLayerComment.setOnlineQAUserId(j.optInt("onlineQAUserId"));
                    // Every first-layer comment must carry responseDTOList with a list, even an
                    // empty one; without it the whole call falls back to the empty entity.
                    JSONObject firstLayerCommentResultObject = j.optJSONObject("responseDTOList");
                    JSONArray firstLayerCommentJa = firstLayerCommentResultObject.optJSONArray("list");
                    List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
                    for (int n = 0; n < firstLayerCommentJa.length(); n++) {
                        JSONObject firstLayerCommentJ = (JSONObject) firstLayerCommentJa.opt(n);
                        SecondLayerComment slc = new SecondLayerComment();
                        slc.setContent(firstLayerCommentJ.optString("content"));
                        slc.setScreenName(generateStarName(firstLayerCommentJ.optString("screenName")));
                        slc.setUserName(generateStarName(firstLayerCommentJ.optString("userName")));
                        slc.setPhotoUrl(firstLayerCommentJ.optString("photoUrl"));
                        slc.setPostTime(firstLayerCommentJ.optString("postTime"));
                        slc.setId(firstLayerCommentJ.optInt("id"));
                        slc.setRespondentId(firstLayerCommentJ.optInt("respondentId"));
                        slc.setCanDelete(firstLayerCommentJ.optBoolean("canDelete"));
                        secondLayerComments.add(slc);
                    }
                    firstLayerComment.setSecondLayerComments(secondLayerComments);
                    firstLayerCommeents.add(firstLayerComment);
                }
                commentEntity.setFirstLayerComments(firstLayerCommeents);
                return commentEntity;
            } else {
                // Thrown only to reach the catch below, so an unsuccessful response yields the
                // same empty entity as a parse error.
                throw new Exception();
            }
        } catch (Exception e) {
            return new CourseCommentEntity();
        }
    }

    /**
     * Copies the summary counts, then maps result.list into evaluateBean entries, each with an
     * optional nested secondDTO. All account name fields are masked through generateStarName. Any
     * failure, including a missing result, returns a fresh CourseEvaluate, so the success flag and
     * counts set before the failure are lost too.
     */
    public static CourseEvaluate parserEvaluate(String json) {
        CourseEvaluate courseEvaluate = new CourseEvaluate();
        try {
            JSONObject jsonObject = new JSONObject(json);
            courseEvaluate.setSuccess(jsonObject.optBoolean("success"));
            if (courseEvaluate.isSuccess()) {
                courseEvaluate.setScoreSet(jsonObject.optInt("scoreSet"));
                courseEvaluate.setTotalCount(jsonObject.optInt("totalCount"));
                courseEvaluate.setGoodRate(jsonObject.optString("goodRate"));
                courseEvaluate.setCommonEvaluationCnt(jsonObject.optInt("commonEvaluationCnt"));
                courseEvaluate.setAllEvaluationCnt(jsonObject.optInt("allEvaluationCnt"));
                courseEvaluate.setBadEvaluationCnt(jsonObject.optInt("badEvaluationCnt"));
                courseEvaluate.setGoodEvaluationCnt(jsonObject.optInt("goodEvaluationCnt"));
                // The summary is set before the list is read, but a missing result or list still
                // sends the call to the catch, which returns a new object without them.
                JSONArray ja = jsonObject.optJSONObject("result").optJSONArray("list");
                ArrayList<CourseEvaluate.evaluateBean> evaluateBeen = new ArrayList<CourseEvaluate.evaluateBean>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j = (JSONObject) ja.opt(i);
                    CourseEvaluate.evaluateBean bean = new CourseEvaluate.evaluateBean();
                    String tickingTime = j.optString("tickingTime");
                    // Keeps only the first ten characters, so a 19-character tickingTime becomes
                    // its 10-character prefix; shorter values are kept whole, and the nested
                    // secondDTO keeps its tickingTime uncut.
                    if (tickingTime.length() > 10) {
                        tickingTime = tickingTime.substring(0, 10);
                    }
                    bean.setTickingTime(tickingTime);
                    bean.setServiceScore(j.optInt("serviceScore"));
                    bean.setEnabled(j.optBoolean("enabled"));
                    bean.setContentScore(j.optInt("contentScore"));
                    bean.setAppraiser(j.optInt("appraiser"));
                    // has() alone is not enough, since the key may hold JSON null; optJSONObject
                    // then returns null and the bean gets no secondDTO.
                    if (j.has("secondDTO")) {
                        JSONObject itemObj = j.optJSONObject("secondDTO");
                        if (itemObj != null) {
                            CourseEvaluate.evaluateBean.SecondDTO secondDTO = new CourseEvaluate.evaluateBean.SecondDTO();
                            secondDTO.setTickingTime(itemObj.optString("tickingTime"));
                            secondDTO.setServiceScore(itemObj.optInt("serviceScore"));
                            secondDTO.setEnabled(itemObj.optBoolean("enabled"));
                            secondDTO.setContentScore(itemObj.optInt("contentScore"));
                            secondDTO.setAppraiser(itemObj.optInt("appraiser"));
                            secondDTO.setScore(itemObj.optInt("score"));
                            secondDTO.setReplyContent(itemObj.optString("replyContent"));
                            secondDTO.setReplyTime(itemObj.optString("replyTime"));
                            secondDTO.setContent(itemObj.optString("content"));
                            secondDTO.setId(itemObj.optInt("id"));
                            secondDTO.setOrgId(itemObj.optInt("orgId"));
                            secondDTO.setAccountName(generateStarName(itemObj.optString("accountName")));
                            secondDTO.setObjType(itemObj.optInt("objType"));
                            secondDTO.setSource(itemObj.optInt("source"));
                            secondDTO.setFirstEval(itemObj.optBoolean("isFirstEval"));
                            secondDTO.setTeacherScore(itemObj.optInt("teacherScore"));
                            secondDTO.setObjId(itemObj.optInt("objId"));
                            secondDTO.setReplyId(itemObj.optInt("replyId"));
                            secondDTO.setCourseName(itemObj.optString("courseName"));
                            bean.setSecondDTO(secondDTO);
                        }
                    }
                    bean.setScore(j.optInt("score"));
                    bean.setReplyContent(j.optString("replyContent"));
                    bean.setReplyTime(j.optString("replyTime"));
                    bean.setContent(j.optString("content"));
                    bean.setId(j.optInt("id"));
                    bean.setOrgId(j.optInt("orgId"));
                    bean.setAccountScreenName(generateStarName(j.optString("accountScreenName")));
                    bean.setAccountName(generateStarName(j.optString("accountName")));
                    bean.setObjType(j.optInt("objType"));
                    bean.setSource(j.optInt("source"));
                    bean.setFirstEval(j.optBoolean("isFirstEval"));
                    bean.setTeacherScore(j.optInt("teacherScore"));
                    bean.setObjId(j.optInt("objId"));
                    bean.setReplyId(j.optInt("replyId"));
                    bean.setCourseName(j.optString("courseName"));
                    bean.setAccountPhotoUrl(j.optString("accountPhotoUrl"));
                    evaluateBeen.add(bean);
                }
                courseEvaluate.setEvaluateList(evaluateBeen);
            }
            return courseEvaluate;
        } catch (Exception e) {
            return new CourseEvaluate();
        }
    }

    /**
     * Masks a name for display. Null or empty input is returned unchanged. One character becomes
     * "*", two keep the first and add "*", and three or more keep the first and last with "***"
     * between, so "abc" becomes "a***c" and a ten-character name shrinks to five characters.
     */
    public static String generateStarName(String name) {
        String temp = name;
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 0) {
                switch (name.length()) {
                    case 1:
                        temp = "*";
                        break;
                    case 2:
                        temp = name.substring(0, 1) + "*";
                        break;
                    default:
                        temp = name.substring(0, 1) + "***" + name.substring(name.length() - 1, name.length());
                        break;
                }
            }
        }
        return temp;
    }


    /**
     * Maps result.list into ExercisesName entries holding only the paper id, converted from int to
     * text, and the paper name. A missing examPaperId becomes "0" because optInt defaults to 0.
     * Errors are logged and the entries mapped so far are returned.
     */
    public static LinkedList<ExercisesName> getExerciseInfos(String json) {
        LinkedList<ExercisesName> exercisesInfos = new LinkedList<ExercisesName>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONObject("result").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = (JSONObject) jsonArray.opt(i);
                ExercisesName exercisesInfo = new ExercisesName();
                exercisesInfo.setPaperid(String.valueOf(j.optInt("examPaperId")));
                exercisesInfo.setPapername(j.optString("examPaperName"));
                exercisesInfos.add(exercisesInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exercisesInfos;
    }

    /**
     * Same result.list shape as getExerciseInfos but fills the entity package's ExercisesName,
     * keeping examPaperId as text and copying status, timing and source fields. Only JSONException
     * is caught; a missing result makes optJSONObject return null and the NullPointerException
     * reaches the caller.
     */
    public static List<com.veldelin.simpleness.entity.ExercisesName> getExerciseList(String json) {
        List<com.veldelin.simpleness.entity.ExercisesName> items = new ArrayList<com.veldelin.simpleness.entity.ExercisesName>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.optJSONObject("result").getJSONArray(
                    "list");

            for (int i = 0; i < result.length(); i++) {
                JSONObject c = (JSONObject) result.opt(i);
                com.veldelin.simpleness.entity.ExercisesName item = new com.veldelin.simpleness.entity.ExercisesName();
                item.examPaperId = c.optString("examPaperId");
                item.examPaperName = c.optString("examPaperName");
                item.isNew = c.optString("isNew");
                // examRecordId and paperStatus are ints and become 0 when missing; every other
                // field is kept as text, with "" for a missing key.
                item.examRecordId = c.optInt("examRecordId");
                item.paperStatus = c.optInt("paperStatus");
                item.submitTime = c.optString("submitTime");
                item.openTime = c.optString("openTime");
                item.examStatus = c.optString("examStatus");
                item.orgName = c.optString("orgName");
                item.distTime = c.optString("distTime");
                item.fromType = c.optString("fromType");
                item.pictureUrl = c.optString("pictureUrl");
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }


    /**
     * Parses an exam paper into a list of big-question headers and one flat list of Subjects
     * across all sections in order. A section's type decides how it is flattened: types 1 to 5
     * give one Subject per question, type 6 one per answer slot, and type 7 one per child
     * question. An unsuccessful response keeps only the message, an empty result list returns
     * null, a JSONException clears the success flag, and other exceptions reach the caller.
     */
    public static ExamPaper getExamPaper(String json) {
        ExamPaper examPaper = new ExamPaper();
        List<Subject> subjecList = null;
        try {
            JSONObject jo = new JSONObject(json);
            // success is false when absent, so a body without the flag goes straight to the
            // message branch.
            examPaper.setSuccess(jo.optBoolean("success"));
            if (examPaper.isSuccess()) {
                // The marquee and logo settings come from the top level of the same response and
                // are attached to the paper before the sections are read.
                VideoMarqueeAnalysis vieoAnalysis = new VideoMarqueeAnalysis();
                examPaper.setStartTime(jo.optString("startTime"));
                examPaper.setId(jo.optString("id"));
                examPaper.setAutoSubmit(jo.optBoolean("autoSubmit"));
                examPaper.setExamPaperNamId(jo.optString("examPaperNamId"));
                examPaper.setAccountId(jo.optString("accountId"));
                examPaper.setExamLength(jo.optInt("examLength"));
                examPaper.setExamPaperName(jo.optString("examPaperName"));
                vieoAnalysis.setMarqueeColor(jo.optString("marqueeColor"));
                vieoAnalysis.setPlayLogoLocation(jo.optInt("playLogoLocation"));
                vieoAnalysis.setMarqueeFontSize(jo.optInt("marqueeFontSize"));
                vieoAnalysis.setShowPlayLogo(jo.optBoolean("showPlayLogo"));
                vieoAnalysis.setPlayLogoPath(jo.optString("playLogoPath"));
                vieoAnalysis.setShowMarquee(jo.optBoolean("showMarquee"));
                examPaper.setVieoAnalysis(vieoAnalysis);
                JSONObject result = jo.getJSONObject("result");
                JSONArray jsonArray = result.getJSONArray("list");
                if (result == null) return null;
                // An empty section list returns null from the method rather than a paper, so
                // callers must handle null as well as an unsuccessful paper.
                if ((jsonArray.length() == 0)) return null;
                AppLog.d("------------------试卷大题数", jsonArray.length() + "个");
                List<BigQuestions> questionList = new ArrayList<BigQuestions>();
                int i = 0;
                subjecList = new ArrayList<Subject>();
                for (; i < jsonArray.length(); i++) {
                    BigQuestions bigQuestions = new BigQuestions();
                    JSONObject j = jsonArray.getJSONObject(i);
                    bigQuestions.setId(j.optString("id"));
                    // cleanDecimalZero turns the double into the score text kept on the section; a
                    // missing totalScore is passed in as NaN.
                    bigQuestions.setTotalScore(StringUtils.cleanDecimalZero(j.optDouble("totalScore")));
                    bigQuestions.setRank(j.optInt("rank"));
                    bigQuestions.setQuesitonCount(j.optInt("quesitonCount"));
                    bigQuestions.setLessChooseScore(StringUtils.cleanDecimalZero(j.optDouble("lessChooseScore")));
                    bigQuestions.setDescription(j.optString("description"));
                    bigQuestions.setName(j.optString("name"));
                    bigQuestions.setType(j.optString("type"));
                    // A section whose question list is empty takes the continue below before
                    // questionList.add at the end of the loop, so it is left out of the header
                    // list as well as the flat list.
                    JSONObject jq = j.getJSONObject("questionList");
                    JSONArray jqarr = jq.getJSONArray("list");
                    if (jq == null) continue;
                    if (jqarr.length() == 0) continue;
                    String type = "" + j.optString("type");
                    AppLog.d("------------------试卷大题型", "" + type);
                    // Types 1 to 5 keep each question whole: one Subject carries all of its answer
                    // slots, and each slot carries its options.
                    if (type.equals("1") || type.equals("2")
                            || type.equals("3") || type.equals("4")
                            || type.equals("5")) {
                        for (int m = 0; m < jqarr.length(); m++) {
                            Subject subject = new Subject();
                            JSONObject jo1 = jqarr.getJSONObject(m);
                            // Every Subject copies the question's id, content, media URLs, rank,
                            // topic ids, collected flag, score, type, correctness and analysis;
                            // the type 6 and type 7 branches copy the same set from the parent
                            // question.
                            subject.setId(jo1.optInt("id"));
                            subject.setContent(jo1.optString("content"));
                            subject.setAudioUrl(jo1.optString("audioUrl"));
                            subject.setRank(jo1.optInt("rank"));
                            subject.setExamTopicId(jo1.optInt("examTopicId"));
                            subject.setCollected(jo1.optBoolean("collected"));
                            subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                            subject.setType(jo1.optString("type"));
                            subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                            subject.setRight(jo1.optBoolean("isRight"));
                            subject.setAnalysis(jo1.optString("analysis"));
                            subject.setVideoUrl(jo1.optString("videoUrl"));
                            JSONObject answerSlotListJO = jo1
                                    .getJSONObject("answerSlotList");
                            JSONArray answerSlotListArr = answerSlotListJO
                                    .getJSONArray("list");
                            // setAnswerSlotList is not called for a question with no answer slots,
                            // so such a Subject has whatever slot list value it starts with.
                            if (answerSlotListArr.length() > 0) {
                                List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
                                for (int an = 0; an < answerSlotListArr.length(); an++) {
                                    AnswerSlot answerSlot = new AnswerSlot();
                                    JSONObject j2 = answerSlotListArr
                                            .getJSONObject(an);
                                    answerSlot.setId(j2.optString("id"));
                                    answerSlot.setRank(j2.optInt("rank"));
                                    // Each slot holds both the reference answer and the student's
                                    // answer, for objective and subjective questions, along with
                                    // its own correctness flag and question type.
                                    answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                    answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                    answerSlot.setRight(j2.optBoolean("isRight"));
                                    answerSlot.setQuestionId(j2.optInt("questionId"));
                                    answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                    answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                    answerSlot.setQuestionType(j2.optInt("questionType"));

                                    JSONObject optionListJO = j2.getJSONObject("optionList");
                                    JSONArray optionArr = optionListJO.getJSONArray("list");
                                    List<Option> optionList = new ArrayList<Option>();
                                    // An empty option array is stored as null here, as in the type
                                    // 7 branch, while the type 6 branch always stores a list,
                                    // possibly empty.
                                    if (optionArr.length() != 0) {
                                        for (int q = 0; q < optionArr.length(); q++) {
                                            Option option = new Option();
                                            JSONObject o = optionArr.getJSONObject(q);
                                            option.setId(o.optString("id"));
                                            option.setContent(o.optString("content"));
                                            option.setRank(o.optInt("rank"));
                                            option.setAnswerSoltId(o.optInt("answerSoltId"));
                                            optionList.add(option);
                                        }
                                    } else {
                                        optionList = null;
                                    }
                                    answerSlot.setOptionList(optionList);
                                    answerSlotList.add(answerSlot);
                                }
                                subject.setAnswerSlotList(answerSlotList);
                            }
                            subjecList.add(subject);
                        }
                    } else if (type.equals("7")) {
                        for (int m = 0; m < jqarr.length(); m++) {
                            JSONObject jo1 = jqarr.getJSONObject(m);
                            JSONObject answerSlotListJO = jo1.getJSONObject("childQuestionList");
                            JSONArray answerSlotListArr = answerSlotListJO.getJSONArray("list");
                            if (answerSlotListArr.length() > 0) {
                                // Set once per parent with children, so in a section with several
                                // parents the count left on the section is that of the last one;
                                // parents with 2 and then 4 children leave 4.
                                bigQuestions.setChildQuesitonCount(answerSlotListArr.length());
                                for (int an = 0; an < answerSlotListArr.length(); an++) {
                                    Subject subject = new Subject();
                                    subject.setId(jo1.optInt("id"));
                                    subject.setContent(jo1.optString("content"));
                                    subject.setAudioUrl(jo1.optString("audioUrl"));
                                    subject.setRank(jo1.optInt("rank"));
                                    subject.setExamTopicId(jo1.optInt("examTopicId"));
                                    subject.setCollected(jo1.optBoolean("collected"));
                                    subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                                    subject.setType(jo1.optString("type"));
                                    subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                                    subject.setRight(jo1.optBoolean("isRight"));
                                    subject.setAnalysis(jo1.optString("analysis"));
                                    subject.setVideoUrl(jo1.optString("videoUrl"));

                                    ChildQuestion childQuestion = new ChildQuestion();
                                    // jo2 is the child; the Subject's own fields still come from
                                    // the parent jo1, so all Subjects of one parent share its id
                                    // and content and differ only in the attached ChildQuestion.
                                    JSONObject jo2 = answerSlotListArr.getJSONObject(an);
                                    childQuestion.setParentQuestionId(jo2.optInt("parentQuestionId"));
                                    childQuestion.setCollected(jo2.optBoolean("collected"));
                                    childQuestion.setScore(StringUtils.cleanDecimalZero(jo2.optDouble("score")));
                                    childQuestion.setAnalysis(jo2.optString("analysis"));
                                    childQuestion.setVideoUrl(jo2.optString("videoUrl"));
                                    childQuestion.setType(jo2.optString("type"));
                                    childQuestion.setContent(jo2.optString("content"));
                                    childQuestion.setId(jo2.optInt("id"));
                                    childQuestion.setAudioUrl(jo2.optString("audioUrl"));
                                    childQuestion.setExamTopicId(jo2.optInt("examTopicId"));
                                    childQuestion.setRank(jo2.optInt("rank"));
                                    childQuestion.setExamTopicQuestionId(jo2.optInt("examTopicQuestionId"));
                                    childQuestion.setRight(jo2.optBoolean("isRight"));

                                    // The child's answer slots are attached to the ChildQuestion;
                                    // when it has none, setChildQuestion is skipped and that
                                    // Subject carries no child at all.
                                    JSONObject answerSlotListJO2 = jo2.getJSONObject("answerSlotList");
                                    JSONArray answerSlotListArr2 = answerSlotListJO2.getJSONArray("list");
                                    if (answerSlotListArr2.length() > 0) {
                                        List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
                                        for (int an2 = 0; an2 < answerSlotListArr2.length(); an2++) {
                                            AnswerSlot answerSlot = new AnswerSlot();
                                            JSONObject j2 = answerSlotListArr2.getJSONObject(an2);
                                            answerSlot.setId(j2.optString("id"));
                                            answerSlot.setRank(j2.optInt("rank"));
                                            answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                            answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                            answerSlot.setQuestionId(j2.optInt("questionId"));
                                            answerSlot.setRight(j2.optBoolean("isRight"));
                                            answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                            answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                            answerSlot.setQuestionType(j2.optInt("questionType"));

                                            JSONObject optionListJO = j2.getJSONObject("optionList");
                                            JSONArray optionArr = optionListJO.getJSONArray("list");
                                            List<Option> optionList = new ArrayList<Option>();
                                            if (optionArr.length() != 0) {
                                                for (int q = 0; q < optionArr.length(); q++) {
                                                    Option option = new Option();
                                                    JSONObject o = optionArr.getJSONObject(q);
                                                    option.setId(o.optString("id"));
                                                    option.setContent(o.optString("content"));
                                                    option.setRank(o.optInt("rank"));
                                                    option.setAnswerSoltId(o.optInt("answerSoltId"));
                                                    optionList.add(option);
                                                }
                                            } else {
                                                optionList = null;
                                            }
                                            answerSlot.setOptionList(optionList);
                                            answerSlotList.add(answerSlot);
                                        }
                                        childQuestion.setAnswerList(answerSlotList);
                                        subject.setChildQuestion(childQuestion);
                                    }

                                    // Marks each Subject's position among its parent's children:
                                    // index 0 is first, the last index is last, and the rest
                                    // neither. Three children give first, middle, last; a single
                                    // child is marked first only, because the first branch wins
                                    // before the last check.
                                    if (an == 0) {
                                        subject.setFrist(true);
                                        subject.setLast(false);
                                    } else if (an == answerSlotListArr.length() - 1) {
                                        subject.setLast(true);
                                        subject.setFrist(false);
                                    } else {
                                        subject.setLast(false);
                                        subject.setFrist(false);
                                    }

                                    subjecList.add(subject);
                                }
                            }
                        }
                    } else if (type.equals("6")) {
                        for (int m = 0; m < jqarr.length(); m++) {
                            // The Subject fields below come from the question, so all Subjects
                            // split from one question share its id, content and score.
                            JSONObject jo1 = jqarr.getJSONObject(m);
                            JSONObject answerSlotListJO = jo1.getJSONObject("answerSlotList");
                            JSONArray answerSlotListArr = answerSlotListJO.getJSONArray("list");
                            if (answerSlotListArr.length() > 0) {
                                bigQuestions.setChildQuesitonCount(answerSlotListArr.length());
                                for (int an = 0; an < answerSlotListArr.length(); an++) {
                                    Subject subject = new Subject();
                                    subject.setId(jo1.optInt("id"));
                                    subject.setContent(jo1.optString("content"));
                                    subject.setAudioUrl(jo1.optString("audioUrl"));
                                    subject.setRank(jo1.optInt("rank"));
                                    subject.setExamTopicId(jo1.optInt("examTopicId"));
                                    subject.setCollected(jo1.optBoolean("collected"));
                                    subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                                    subject.setType(jo1.optString("type"));
                                    subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                                    subject.setRight(jo1.optBoolean("isRight"));
                                    subject.setAnalysis(jo1.optString("analysis"));
                                    subject.setVideoUrl(jo1.optString("videoUrl"));

                                    AnswerSlot answerSlot = new AnswerSlot();
                                    JSONObject j2 = answerSlotListArr.getJSONObject(an);
                                    answerSlot.setId(j2.optString("id"));
                                    answerSlot.setRank(j2.optInt("rank"));
                                    answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                    answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                    answerSlot.setQuestionId(j2.optInt("questionId"));
                                    answerSlot.setRight(j2.optBoolean("isRight"));
                                    answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                    answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                    answerSlot.setQuestionType(j2.optInt("questionType"));
                                    // Only this branch copies the slot's own analysis onto the
                                    // AnswerSlot.
                                    answerSlot.setAnalysis(j2.optString("analysis"));

                                    JSONObject optionListJO = j2.getJSONObject("optionList");
                                    JSONArray optionArr = optionListJO.getJSONArray("list");
                                    List<Option> optionList = new ArrayList<Option>();
                                    // Unlike the other branches, an empty option array here leaves
                                    // an empty list rather than null.
                                    for (int q = 0; q < optionArr.length(); q++) {
                                        Option option = new Option();
                                        JSONObject o = optionArr.getJSONObject(q);
                                        option.setId(o.optString("id"));
                                        option.setContent(o.optString("content"));
                                        option.setRank(o.optInt("rank"));
                                        option.setAnswerSoltId(o.optInt("answerSoltId"));
                                        optionList.add(option);
                                    }

                                    answerSlot.setOptionList(optionList);
                                    // Each type 6 Subject gets exactly one AnswerSlot through
                                    // setAnswerSlot, not a slot list.
                                    subject.setAnswerSlot(answerSlot);

                                    if (an == 0) {
                                        subject.setFrist(true);
                                        subject.setLast(false);
                                    } else if (an == answerSlotListArr.length() - 1) {
                                        subject.setLast(true);
                                        subject.setFrist(false);
                                    } else {
                                        subject.setLast(false);
                                        subject.setFrist(false);
                                    }
                                    subjecList.add(subject);
                                }

                            }
                        }
                    }
                    // Reached for every section with questions, including types outside 1 to 7,
                    // which are listed as headers but add no Subjects.
                    questionList.add(bigQuestions);
                }

                examPaper.setBigQuestionList(questionList);
                // The total counts flattened Subjects, not server questions; a type 7 parent with
                // three children counts three. When it is zero, neither the count nor the subject
                // list is set.
                int size = subjecList.size();
                if (size > 0) {
                    examPaper.setAllQuestionCount(size);
                    examPaper.setSubjectList(subjecList);
                }

            } else {
                // Only the server message is kept for an unsuccessful response; the header and
                // subject lists stay unset.
                examPaper.setMessage(jo.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            examPaper.setSuccess(false);
        }
        return examPaper;
    }


    /**
     * Parses a question-bank paper with the same flattening rules as getExamPaper, but reads
     * sections from questions instead of result and skips the timing and marquee fields. It fills
     * gaps from the type: a section id of "null" is replaced by the section type, and a question
     * with examTopicId 0 takes its parsed type. Section types are checked in the order 1 to 5, 6,
     * 7.
     */
    public static ExamPaper getLibPaper(String json) {
        ExamPaper examPapers = new ExamPaper();
        List<Subject> subjecLists = null;
        try {
            JSONObject jo = new JSONObject(json);
            examPapers.setSuccess(jo.optBoolean("success"));

            if (examPapers.isSuccess()) {
                // The sections sit under questions.list here, not result.list as in getExamPaper;
                // an empty list returns null.
                JSONObject result = jo.getJSONObject("questions");
                JSONArray array = result.getJSONArray("list");
                if (result == null) {
                    return null;
                } else if (array.length() == 0) {
                    return null;
                } else {
                    List<BigQuestions> questionLists = new ArrayList<BigQuestions>();
                    subjecLists = new ArrayList<Subject>();
                    BigQuestions bigQuestions = null;
                    for (int i = 0; i < array.length(); i++) {
                        bigQuestions = new BigQuestions();
                        JSONObject j = array.getJSONObject(i);

                        // Big questions without an id fall back to their type
                        String pid = j.optString("id");
                        // optString returns the text "null" for a JSON null, which is what this
                        // compares against; a missing id gives "" and is kept as it is.
                        if ("null".equals(pid))
                            pid = j.optString("type");
                        bigQuestions.setId(pid);
                        bigQuestions.setTotalScore(StringUtils.cleanDecimalZero(j.optDouble("totalScore")));
                        bigQuestions.setRank(j.optInt("rank"));
                        bigQuestions.setQuesitonCount(j.optInt("quesitonCount"));
                        bigQuestions.setLessChooseScore(StringUtils.cleanDecimalZero(j.optDouble("lessChooseScore")));
                        bigQuestions.setDescription(j.optString("description"));
                        bigQuestions.setName(j.optString("name"));
                        bigQuestions.setType(j.optString("type"));

                        JSONObject jq = j.getJSONObject("questionList");
                        JSONArray jqarr = jq.getJSONArray("list");

                        if (jq == null) {
                            continue;
                        } else if (jqarr.length() == 0) {
                            continue;
                        } else {
                            String type = "" + j.optString("type");
                            AppLog.d("------------------试卷大题型", "" + type);

                            // Types 1 to 5 keep each question whole as one Subject with its slot
                            // list, as in getExamPaper.
                            if (type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4") || type.equals("5")) {
                                for (int m = 0; m < jqarr.length(); m++) {
                                    Subject subject = new Subject();
                                    JSONObject jo1 = jqarr.getJSONObject(m);
                                    subject.setId(jo1.optInt("id"));
                                    subject.setContent(jo1.optString("content"));
                                    subject.setAudioUrl(jo1.optString("audioUrl"));
                                    subject.setRank(jo1.optInt("rank"));
                                    // optInt gives 0 for a missing or non-numeric examTopicId, and
                                    // the question's type text is then parsed instead, so type "2"
                                    // gives id 2. A non-numeric type throws NumberFormatException,
                                    // which the JSONException catch does not handle.
                                    if (jo1.optInt("examTopicId") == 0) {
                                        subject.setExamTopicId(Integer.parseInt(jo1.optString("type")));
                                    } else {
                                        subject.setExamTopicId(jo1.optInt("examTopicId"));
                                    }
                                    subject.setCollected(jo1.optBoolean("collected"));
                                    subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                                    subject.setType(jo1.optString("type"));
                                    subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                                    subject.setRight(jo1.optBoolean("isRight"));
                                    subject.setAnalysis(jo1.optString("analysis"));
                                    subject.setVideoUrl(jo1.optString("videoUrl"));
                                    JSONObject answerSlotListJO = jo1.getJSONObject("answerSlotList");
                                    JSONArray answerSlotListArr = answerSlotListJO.getJSONArray("list");
                                    if (answerSlotListArr.length() > 0) {
                                        List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
                                        for (int an = 0; an < answerSlotListArr.length(); an++) {
                                            AnswerSlot answerSlot = new AnswerSlot();
                                            JSONObject j2 = answerSlotListArr.getJSONObject(an);
                                            answerSlot.setId(j2.optString("id"));
                                            answerSlot.setRank(j2.optInt("rank"));
                                            answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                            answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                            answerSlot.setQuestionId(j2.optInt("questionId"));
                                            answerSlot.setRight(j2.optBoolean("isRight"));
                                            answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                            answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                            answerSlot.setQuestionType(j2.optInt("questionType"));

                                            JSONObject optionListJO = j2.getJSONObject("optionList");
                                            JSONArray optionArr = optionListJO.getJSONArray("list");
                                            List<Option> optionList = new ArrayList<Option>();
                                            if (optionArr.length() != 0) {
                                                for (int q = 0; q < optionArr.length(); q++) {
                                                    Option option = new Option();
                                                    JSONObject o = optionArr.getJSONObject(q);
                                                    option.setId(o.optString("id"));
                                                    option.setContent(o.optString("content"));
                                                    option.setRank(o.optInt("rank"));
                                                    option.setAnswerSoltId(o.optInt("answerSoltId"));
                                                    optionList.add(option);
                                                }
                                            } else {
                                                optionList = null;
                                            }
                                            answerSlot.setOptionList(optionList);
                                            answerSlotList.add(answerSlot);
                                        }
                                        subject.setAnswerSlotList(answerSlotList);
                                    }
                                    subjecLists.add(subject);
                                }

                            } else if (type.equals("6")) {
                                for (int m = 0; m < jqarr.length(); m++) {
                                    JSONObject jo1 = jqarr.getJSONObject(m);
                                    JSONObject answerSlotListJO = jo1.getJSONObject("answerSlotList");
                                    JSONArray answerSlotListArr = answerSlotListJO.getJSONArray("list");
                                    // As in getExamPaper, each answer slot becomes its own
                                    // Subject, and the section's child count is left at the last
                                    // question's slot count.
                                    if (answerSlotListArr.length() > 0) {
                                        bigQuestions.setChildQuesitonCount(answerSlotListArr.length());
                                        for (int an = 0; an < answerSlotListArr.length(); an++) {
                                            Subject subject = new Subject();
                                            subject.setId(jo1.optInt("id"));
                                            subject.setContent(jo1.optString("content"));
                                            subject.setAudioUrl(jo1.optString("audioUrl"));
                                            subject.setRank(jo1.optInt("rank"));
                                            if (jo1.optInt("examTopicId") == 0) {
                                                subject.setExamTopicId(Integer.parseInt(jo1.optString("type")));
                                            } else {
                                                subject.setExamTopicId(jo1.optInt("examTopicId"));
                                            }
                                            subject.setCollected(jo1.optBoolean("collected"));
                                            subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                                            subject.setType(jo1.optString("type"));
                                            subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                                            subject.setRight(jo1.optBoolean("isRight"));
                                            subject.setAnalysis(jo1.optString("analysis"));
                                            subject.setVideoUrl(jo1.optString("videoUrl"));

                                            AnswerSlot answerSlot = new AnswerSlot();
                                            JSONObject j2 = answerSlotListArr.getJSONObject(an);
                                            answerSlot.setId(j2.optString("id"));
                                            answerSlot.setRank(j2.optInt("rank"));
                                            answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                            answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                            answerSlot.setQuestionId(j2.optInt("questionId"));
                                            answerSlot.setRight(j2.optBoolean("isRight"));
                                            answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                            answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                            answerSlot.setQuestionType(j2.optInt("questionType"));
                                            answerSlot.setAnalysis(j2.optString("analysis"));

                                            JSONObject optionListJO = j2.getJSONObject("optionList");
                                            JSONArray optionArr = optionListJO.getJSONArray("list");
                                            List<Option> optionList = new ArrayList<Option>();
                                            for (int q = 0; q < optionArr.length(); q++) {
                                                Option option = new Option();
                                                JSONObject o = optionArr.getJSONObject(q);
                                                option.setId(o.optString("id"));
                                                option.setContent(o.optString("content"));
                                                option.setRank(o.optInt("rank"));
                                                option.setAnswerSoltId(o.optInt("answerSoltId"));
                                                optionList.add(option);
                                            }

                                            answerSlot.setOptionList(optionList);
                                            subject.setAnswerSlot(answerSlot);

                                            if (an == 0) {
                                                subject.setFrist(true);
                                                subject.setLast(false);
                                            } else if (an == answerSlotListArr.length() - 1) {
                                                subject.setLast(true);
                                                subject.setFrist(false);
                                            } else {
                                                subject.setLast(false);
                                                subject.setFrist(false);
                                            }
                                            subjecLists.add(subject);
                                        }
                                    }
                                }
                            } else if (type.equals("7")) {
                                // As in getExamPaper, each child question becomes its own Subject
                                // that repeats the parent question's fields.
                                for (int m = 0; m < jqarr.length(); m++) {
                                    JSONObject jo1 = jqarr.getJSONObject(m);
                                    JSONObject answerSlotListJO = jo1.getJSONObject("childQuestionList");
                                    JSONArray answerSlotListArr = answerSlotListJO.getJSONArray("list");
                                    if (answerSlotListArr.length() > 0) {
                                        bigQuestions.setChildQuesitonCount(answerSlotListArr.length());
                                        for (int an = 0; an < answerSlotListArr.length(); an++) {
                                            Subject subject = new Subject();
                                            subject.setId(jo1.optInt("id"));
                                            subject.setContent(jo1.optString("content"));
                                            subject.setAudioUrl(jo1.optString("audioUrl"));
                                            subject.setRank(jo1.optInt("rank"));
                                            if (jo1.optInt("examTopicId") == 0) {
                                                subject.setExamTopicId(Integer.parseInt(jo1.optString("type")));
                                            } else {
                                                subject.setExamTopicId(jo1.optInt("examTopicId"));
                                            }
                                            subject.setCollected(jo1.optBoolean("collected"));
                                            subject.setScore(StringUtils.cleanDecimalZero(jo1.optDouble("score")));
                                            subject.setType(jo1.optString("type"));
                                            subject.setExamTopicQuestionId(jo1.optInt("examTopicQuestionId"));
                                            subject.setRight(jo1.optBoolean("isRight"));
                                            subject.setAnalysis(jo1.optString("analysis"));
                                            subject.setVideoUrl(jo1.optString("videoUrl"));

                                            ChildQuestion childQuestion = new ChildQuestion();
                                            JSONObject jo2 = answerSlotListArr.getJSONObject(an);
                                            childQuestion.setParentQuestionId(jo2.optInt("parentQuestionId"));
                                            childQuestion.setCollected(jo2.optBoolean("collected"));
                                            childQuestion.setScore(StringUtils.cleanDecimalZero(jo2.optDouble("score")));
                                            childQuestion.setAnalysis(jo2.optString("analysis"));
                                            childQuestion.setVideoUrl(jo2.optString("videoUrl"));
                                            childQuestion.setType(jo2.optString("type"));
                                            childQuestion.setContent(jo2.optString("content"));
                                            childQuestion.setId(jo2.optInt("id"));
                                            childQuestion.setAudioUrl(jo2.optString("audioUrl"));
                                            childQuestion.setExamTopicId(jo2.optInt("examTopicId"));
                                            childQuestion.setRank(jo2.optInt("rank"));
                                            childQuestion.setExamTopicQuestionId(jo2.optInt("examTopicQuestionId"));
                                            childQuestion.setRight(jo2.optBoolean("isRight"));

                                            JSONObject answerSlotListJO2 = jo2.getJSONObject("answerSlotList");
                                            JSONArray answerSlotListArr2 = answerSlotListJO2.getJSONArray("list");
                                            if (answerSlotListArr2.length() > 0) {
                                                List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
                                                for (int an2 = 0; an2 < answerSlotListArr2.length(); an2++) {
                                                    AnswerSlot answerSlot = new AnswerSlot();
                                                    JSONObject j2 = answerSlotListArr2.getJSONObject(an2);
                                                    answerSlot.setId(j2.optString("id"));
                                                    answerSlot.setRank(j2.optInt("rank"));
                                                    answerSlot.setObjectiveAnswer(j2.optString("objectiveAnswer"));
                                                    answerSlot.setStuObjectiveAnswer(j2.optString("stuObjectiveAnswer"));
                                                    answerSlot.setQuestionId(j2.optInt("questionId"));
                                                    answerSlot.setRight(j2.optBoolean("isRight"));
                                                    answerSlot.setSubjectiveAnswer(j2.optString("subjectiveAnswer"));
                                                    answerSlot.setStuSubjectiveAnswer(j2.optString("stuSubjectiveAnswer"));
                                                    answerSlot.setQuestionType(j2.optInt("questionType"));

                                                    JSONObject optionListJO = j2.getJSONObject("optionList");
                                                    JSONArray optionArr = optionListJO.getJSONArray("list");
                                                    List<Option> optionList = new ArrayList<Option>();
                                                    if (optionArr.length() != 0) {
                                                        for (int q = 0; q < optionArr.length(); q++) {
                                                            Option option = new Option();
                                                            JSONObject o = optionArr.getJSONObject(q);
                                                            option.setId(o.optString("id"));
                                                            option.setContent(o.optString("content"));
                                                            option.setRank(o.optInt("rank"));
                                                            option.setAnswerSoltId(o.optInt("answerSoltId"));
                                                            optionList.add(option);
                                                        }
                                                    } else {
                                                        optionList = null;
                                                    }
                                                    answerSlot.setOptionList(optionList);
                                                    answerSlotList.add(answerSlot);
                                                }
                                                childQuestion.setAnswerList(answerSlotList);
                                                subject.setChildQuestion(childQuestion);
                                            }

                                            if (an == 0) {
                                                subject.setFrist(true);
                                                subject.setLast(false);
                                            } else if (an == answerSlotListArr.length() - 1) {
                                                subject.setLast(true);
                                                subject.setFrist(false);
                                            } else {
                                                subject.setLast(false);
                                                subject.setFrist(false);
                                            }

                                            subjecLists.add(subject);
                                        }
                                    }
                                }
                            }
                        }
                        // Sections with an empty question list skip this add through the continue
                        // above, as in getExamPaper.
                        questionLists.add(bigQuestions);
                    }
                    examPapers.setBigQuestionList(questionLists);
                    int size = subjecLists.size();
                    if (size > 0) {
                        examPapers.setAllQuestionCount(size);
                        examPapers.setSubjectList(subjecLists);
                    }
                }
            } else {
                // Only the server message is kept for an unsuccessful response.
                examPapers.setMessage(jo.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors become an unsuccessful paper; a NumberFormatException from the type
            // fallback reaches the caller.
            examPapers.setSuccess(false);
        }
        return examPapers;
    }

    /**
     * Builds a TestPaper with up to three question groups: sections of type 1 fill the Single
     * group, type 2 the Multiple group and type 3 the Judge group, and sections of other types are
     * skipped. Each kept question becomes an ExercisesContent with score, text, analysis, options
     * and answer. Structural gaps such as a missing result, topicQuestions or content throw to the
     * caller, since nothing around them catches.
     */
    public static TestPaper CourseTestInfoJson(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        JSONObject result = jo.getJSONObject("result");
        if (result == null)
            return null;
        // The result's own id is kept on the paper as its result id.
        String id = result.optString("id");

        JSONObject jo_1 = result.getJSONObject("topicQuestions");
        JSONArray jsonArray = jo_1.getJSONArray("list");

        TestPaper InfoData = new TestPaper();
        InfoData.setResultId(id);


        // The group holders and their lists are created once per call, so two sections of the same
        // type append to one list, and the group's name ends up as the later section's name.
        SingleExercisesContent SingleListData = new SingleExercisesContent();
        MultipleExercisesContent MultipleListData = new MultipleExercisesContent();
        JudgeExercisesContent JudgeListData = new JudgeExercisesContent();
        LinkedList<ExercisesContent> SingleList = new LinkedList<ExercisesContent>();
        LinkedList<ExercisesContent> MultipleList = new LinkedList<ExercisesContent>();
        LinkedList<ExercisesContent> JudgeList = new LinkedList<ExercisesContent>();

        // answer and optionContent live across questions. They are only read when keepQuestion is
        // still true, and that requires the answer slot and option lists of the current question
        // to have been parsed, so stale values from an earlier question never reach a list.
        String answer = null;
        LinkedHashMap<String, String> optionContent = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            System.out.println("-------------------->" + i);
            JSONObject j = jsonArray.getJSONObject(i);
            String type = j.optString("type");
            System.out.println("asdasdasdasd======" + type);

            // Sections of any other type, including a missing type that reads as "", are skipped
            // whole, since only these three types have a group to fill.
            if (type.equals("1") || type.equals("2") || type.equals("3")) {
                String name = j.optString("name");
                // questionList.list must exist for these types; otherwise getJSONObject throws and
                // the whole call fails.
                JSONObject sq = j.getJSONObject("questionList");
                JSONArray sqa = sq.getJSONArray("list");

                for (int n = 0; n < sqa.length(); n++) {
                    // keepQuestion is the keep flag. The question goes into a
                    // list only if nothing below clears it. It is cleared by an audioName other
                    // than JSON null, by any content, analysis or option part whose type is not
                    // "text", by an empty answer slot list, or by an empty option list. A missing
                    // analysis skips the question directly.
                    Boolean keepQuestion = true;
                    StringBuffer title = new StringBuffer();
                    StringBuffer questionAnalysis = new StringBuffer();
                    ExercisesContent em = new ExercisesContent();
                    JSONObject o1 = sqa.getJSONObject(n);
                    // The score is kept as the raw text from the response, with "" when missing.
                    String socre = o1.optString("score");
                    System.out.println("------------" + o1.optString("audioName"));

                    // optString never returns null: it gives "" for a missing key and the text
                    // "null" for a JSON null. So only an explicit JSON null audioName keeps the
                    // question. A missing key, or any other value including "", clears keepQuestion
                    // and drops it.
                    if (o1.optString("audioName") != null && !o1.optString("audioName").equals("null")) {
                        keepQuestion = false;
                        System.out.println("asdasdasdasdasd");
                    }
                    // Every question must have content.list; a missing one throws to the caller
                    // instead of dropping just that question.
                    JSONObject content = o1.getJSONObject("content");
                    JSONArray contentArr = content.getJSONArray("list");
                    for (int y = 0; y < contentArr.length(); y++) {
                        JSONObject contentObject = contentArr.getJSONObject(y);
                        if (contentObject.optString("type").equals("text")) {

                            String contentStr = contentObject.optString("content");
                            // Text parts are joined with a newline between them and none at the
                            // end, so parts "x", "y", "z" give "x\ny\nz". Parts that are not text
                            // add nothing but clear keepQuestion.
                            if ((contentArr.length() - 1) == y) {
                                title.append(contentStr);
                            } else {
                                if (contentArr.length() == 1) {
                                    title.append(contentStr);
                                }
                                title.append(contentStr + "\n");
                            }
                        } else {
                            keepQuestion = false;
                        }
                    }


                    // getJSONObject throws both for a missing key and for a value that is not an
                    // object, so both cases reach the continue and the question is never
                    // considered for a list.
                    JSONObject analysis = null;
                    try {
                        analysis = o1.getJSONObject("analysis");
                    } catch (Exception e) {
                        keepQuestion = false;
                        continue;
                    }
                    if (analysis == null) {
                        keepQuestion = false;
                        continue;
                    }
                    JSONArray contentArr1 = analysis.getJSONArray("list");
                    // An analysis with an empty list is still accepted and becomes a single space,
                    // so the question is kept with a blank analysis.
                    if (contentArr1 == null || contentArr1.length() == 0) {
                        questionAnalysis.append(" ");
                    } else {
                        for (int y = 0; y < contentArr1.length(); y++) {
                            JSONObject contentObject = contentArr1.getJSONObject(y);
                            if (contentObject.optString("type").equals("text")) {
                                String contentStr = contentObject.optString("content");
                                if ((contentArr1.length() - 1) == y) {
                                    questionAnalysis.append(contentStr);
                                } else {
                                    if (contentArr1.length() == 1) {
                                        questionAnalysis.append(contentStr);
                                    }
                                    questionAnalysis.append(contentStr + "\n");
                                }
                            } else {
                                keepQuestion = false;
                            }
                        }
                    }

                    // answerSlotList is mandatory in the same way as content: its absence throws
                    // to the caller.
                    JSONObject answerList = o1.getJSONObject("answerSlotList");
                    JSONArray answerListSqa = answerList.getJSONArray("list");
                    if (answerListSqa == null || answerListSqa.length() == 0) {
                        keepQuestion = false;
                    } else {
                        System.out.println("_________~~~~" + title);
                        System.out.println("_________~~~~" + answerListSqa);
                        // Only the first answer slot is read: its objectiveAnswer becomes the
                        // question's answer and its options become the choices, so any further
                        // slots are ignored.
                        JSONObject obj1 = answerListSqa.getJSONObject(0);
                        answer = obj1.optString("objectiveAnswer");
                        JSONObject optionList = obj1.getJSONObject("optionList");
                        JSONArray optionListArr = optionList.getJSONArray("list");
                        // A fresh map per question, and a LinkedHashMap, so the choices keep
                        // server order keyed by their rank text.
                        optionContent = new LinkedHashMap<String, String>();
                        if (optionListArr == null || optionListArr.length() == 0) {
                            keepQuestion = false;
                        } else {
                            for (int a1 = 0, lm = optionListArr.length(); a1 < lm; a1++) {
                                JSONObject a1object = optionListArr.getJSONObject(a1);
                                JSONObject optionListcontent = a1object.getJSONObject("content");
                                // The rank is read as text so it can serve directly as the map
                                // key.
                                String optionRank = a1object.optString("rank");

                                JSONArray optionListcontentList = optionListcontent.getJSONArray("list");

                                StringBuffer stb = new StringBuffer();
                                for (int digit = 0; digit < optionListcontentList.length(); digit++) {
                                    JSONObject contentObject = optionListcontentList.getJSONObject(digit);
                                    if (contentObject.optString("type").equals("text")) {

                                        String contentStr = contentObject.optString("content");
                                        if ((optionListcontentList.length() - 1) == digit) {
                                            stb.append(contentStr);
                                        } else {
                                            if (optionListcontentList.length() == 1) {
                                                stb.append(contentStr);
                                            }
                                            stb.append(contentStr + "\n");
                                        }
                                        stb.toString();
                                        // put runs once per text part with the text joined so far,
                                        // so the last write wins: option parts "a" and "b" store
                                        // "a\n" and then "a\nb" under the option's rank.
                                        optionContent.put(optionRank, stb.toString());
                                        System.out.println("_______________________" + stb.toString());
                                    } else {
                                        keepQuestion = false;
                                    }
                                }
                            }
                        }
                    }

                    // All three types store the same five fields on the question; only the target
                    // list differs.
                    if (keepQuestion) {
                        if (type.equals("1")) {
                            em.setScore(socre);
                            em.setQuestionContent(title.toString());
                            em.setAnalysis(questionAnalysis.toString());
                            em.setOptionContent(optionContent);
                            em.setAnswer(answer);
                            SingleList.add(em);
                        } else if (type.equals("2")) {
                            em.setScore(socre);
                            em.setQuestionContent(title.toString());
                            em.setAnalysis(questionAnalysis.toString());
                            em.setOptionContent(optionContent);
                            em.setAnswer(answer);
                            MultipleList.add(em);
                        } else if (type.equals("3")) {
                            em.setScore(socre);
                            em.setQuestionContent(title.toString());
                            em.setAnalysis(questionAnalysis.toString());
                            em.setOptionContent(optionContent);
                            em.setAnswer(answer);
                            JudgeList.add(em);
                        }
                    }
                }

                // The group is attached after the section's questions are read, so a section whose
                // questions were all dropped still sets a group with an empty list.
                if (type.equals("1")) {
                    SingleListData.setExercisesContentList(SingleList);
                    SingleListData.setName(name);
                    InfoData.setSingleList(SingleListData);
                } else if (type.equals("2")) {
                    MultipleListData.setExercisesContentList(MultipleList);
                    MultipleListData.setName(name);
                    InfoData.setMultipleList(MultipleListData);
                } else if (type.equals("3")) {
                    JudgeListData.setExercisesContentList(JudgeList);
                    JudgeListData.setName(name);
                    InfoData.setJudgeList(JudgeListData);
                }
            }
        }
        return InfoData;
    }


    /**
     * Reads the score summary and per-type statistics. If questionTypeStatistics or its list is
     * missing, the catch keeps the summary fields already set and leaves the statistics list
     * unset, so callers get a partly filled result instead of an error.
     */
    public static AnswerResult answerResult(String json) {
        AnswerResult data = new AnswerResult();
        try {
            JSONObject jo = new JSONObject(json);

            // cleanDecimalZero receives the raw doubles; a missing totalScore or scored arrives as
            // NaN.
            data.totalScore = StringUtils.cleanDecimalZero(jo.optDouble("totalScore"));

            data.scored = StringUtils.cleanDecimalZero(jo.optDouble("scored"));

            data.isMarked = jo.optBoolean("isMarked");

            data.recordId = jo.optInt("recordId");

            JSONObject questionTypeStatistics = jo.getJSONObject("questionTypeStatistics");
            JSONArray arr = questionTypeStatistics.getJSONArray("list");
            List<QuestionTypeStatistics> l_Q_T_S = new ArrayList<QuestionTypeStatistics>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject Q_T_S_object = arr.getJSONObject(i);
                QuestionTypeStatistics Q_T_S_Bean = new QuestionTypeStatistics();

                Q_T_S_Bean.questionTypeName = Q_T_S_object.optString("questionTypeName");
                Q_T_S_Bean.totalQuestionNum = Q_T_S_object.optInt("totalQuestionNum");
                Q_T_S_Bean.questionTypeId = Q_T_S_object.optInt("questionTypeId");
                Q_T_S_Bean.sumCorrectScore = Q_T_S_object.optDouble("sumCorrectScore");
                Q_T_S_Bean.sumScore = Q_T_S_object.optDouble("sumScore");
                Q_T_S_Bean.correctQuestionNum = Q_T_S_object.optInt("correctQuestionNum");

                l_Q_T_S.add(Q_T_S_Bean);
            }
            data.questionTypeStatisticses = l_Q_T_S;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Maps an on-demand course detail response into CourseInfo: top-level flags and organization
     * data, overviewInfo for the course itself, descriptionInfo for topic titles, then optional
     * teachers, tags, child courses, lessons and in-person class info. Several fields use get
     * getters (createTime, canRead, price, currentPrice, courseCount, isExternalLink, isFree,
     * downloadEnabled), so a response missing any of them throws to the caller. After the lessons
     * are read, one lesson may be marked as the audition entry.
     */
    public static CourseInfo CourseInfoJson(String jsonString) throws Exception {
        AppLog.d("json", jsonString);
        CourseInfo courseDetail = null;
        JSONObject jo = new JSONObject(jsonString);
        // success false or absent returns a CourseInfo carrying only success, isEnable and the
        // message.
        if (!jo.optBoolean("success")) {
            courseDetail = new CourseInfo();
            courseDetail.setSuccess(false);
            courseDetail.setEnable(jo.optBoolean("isEnable"));
            String message = "";
            // A JSON null or empty message is replaced by the fixed retry prompt, so the failure
            // object carries text to show in both branches.
            if (jo.isNull("message") || TextUtils.isEmpty(jo.optString("message"))) {
                message = "出问题了?点击重试";
            } else {
                message = jo.optString("message");
            }
            courseDetail.setMessage(message);
            return courseDetail;
        }
        courseDetail = new CourseInfo();
        courseDetail.setSuccess(true);
        courseDetail.setAllow_first_show(jo.optBoolean("allow_first_show"));
        courseDetail.setAllow_show_recommend_module(jo.optBoolean("allow_show_recommend_module"));
        courseDetail.setShareTitle(jo.optString("shareTitle"));
        courseDetail.setShareAd(jo.optString("shareAd"));
        // overviewInfo holds the per-course fields while jo holds organization data, flags, counts
        // and lists; a new field must be read from the object that actually carries it.
        JSONObject result = jo.getJSONObject("overviewInfo");
        courseDetail.setId(result.optString("id"));
        try {
            courseDetail.setOrganizationId(jo.optLong("organizationId", 0));
        } catch (Exception e) {
            courseDetail.setOrganizationId(0);
        }
        courseDetail.setYike(jo.optBoolean("isYike"));
        courseDetail.setMemberCourse(jo.optBoolean("isMemberCourse"));
        courseDetail.setAuditionLength(jo.optLong("auditionLength"));
        courseDetail.setOnlineStatus(result.optString("onlineStatus"));
        // isNull covers both a missing key and JSON null; without it optString would turn JSON
        // null into the text "null".
        courseDetail.setDomain(jo.isNull("domain") ? "" : jo.optString("domain"));
        courseDetail.setOrganizationName(jo.optString("organizationName"));
        courseDetail.setOrganizationLogo(jo.optString("organizationLogo"));
        courseDetail.setCourseTitle(result.optString("courseTitle"));
        courseDetail.setOrganizationName(jo.optString("organizationName"));
        courseDetail.setOwner(result.optString("owner"));
        courseDetail.setPhotoUrl(result.optString("photoUrl"));
        courseDetail.setCoursePhoto(result.optString("coursePhotoUrl"));
        // hasExpired defaults to false and isSaleOnline to true when absent, so a course without
        // these keys counts as current and on sale.
        courseDetail.setHasExpired(result.optBoolean("hasExpired", false));
        courseDetail.setSaleOnline(result.optBoolean("isSaleOnline", true));
        courseDetail.setLargeCoursePhoto(result.optString("largeCoursePhoto"));
        // createTime is mandatory: getLong throws when it is missing or not numeric.
        courseDetail.setCreateTime((result.getLong("createTime")));
        courseDetail.setCourseType(result.optString("courseType"));
        courseDetail.setTotalLength(result.optString("totalLength"));
        courseDetail.setStudyTimes(result.optString("studyTimes"));
        courseDetail.setCommentCnt(result.optString("commentCnt"));
        courseDetail.setCanRead(result.getBoolean("canRead"));
        // getBoolean throws for a missing or non-boolean collected, and the catch maps that to not
        // collected.
        try {
            courseDetail.setCollected(jo.getBoolean("collected"));
        } catch (Exception e) {
            courseDetail.setCollected(false);
        }
        courseDetail.setPrice(result.getDouble("price"));
        courseDetail.setCurrentPrice(result.getDouble("currentPrice"));
        // The content count comes from the top-level courseCount, not from the lesson list's
        // length.
        courseDetail.setCourseContentCount(jo.getInt("courseCount"));
        courseDetail.setExternalLink(result.getBoolean("isExternalLink"));
        courseDetail.setFree(result.getBoolean("isFree"));
        courseDetail.setDownload(result.getBoolean("downloadEnabled"));
        // snapshotId and threewinType are set only when present, so otherwise the entity keeps its
        // own defaults for them.
        if (result.has("snapshotId"))
            courseDetail.setSnapshotId(result.optString("snapshotId"));
        if (result.has("threewinType"))
            courseDetail.setThreewinType(result.optString("threewinType"));
        JSONObject descriptionInfo = jo.getJSONObject("descriptionInfo");
        courseDetail.setFTopicTitle(descriptionInfo.optString("FTopicTitle"));
        courseDetail.setTTopicTitle(descriptionInfo.optString("TTopicTitle"));
        courseDetail.setSTopicTitle(descriptionInfo.optString("STopicTitle"));
        courseDetail.setDescription(descriptionInfo.optString("description"));

        parseShareInfo(courseDetail, jo);
        List<Teacher> tl = null;
        // Teachers are set only when teacherList exists and its list is not JSON null; otherwise
        // setTeachers is never called.
        if (jo.has("teacherList")) {
            JSONObject teacherListObj = jo.optJSONObject("teacherList");
            if (teacherListObj != null && !teacherListObj.isNull("list")) {
                JSONArray teacherList = teacherListObj.optJSONArray("list");
                tl = new ArrayList<Teacher>();
                for (int i = 0; i < teacherList.length(); i++) {
                    JSONObject teacherObj = (JSONObject) teacherList.opt(i);
                    Teacher t = new Teacher();
                    t.setTeacherPhotoPath(teacherObj.optString("teacherPhotoPath"));
                    t.setName(teacherObj.optString("name"));
                    t.setDescription(teacherObj.optString("description"));
                    tl.add(t);
                }
                courseDetail.setTeachers(tl);
            }
        }
        List<String> tags = null;
        if (jo.has("tags")) {
            JSONObject tagsObj = jo.optJSONObject("tags");
            if (tagsObj != null && !tagsObj.isNull("list")) {
                JSONArray tagList = tagsObj.optJSONArray("list");
                tags = new ArrayList<String>();
                for (int i = 0; i < tagList.length(); i++) {
                    // The cast requires each tag to be a JSON string; any other value throws
                    // ClassCastException to the caller.
                    String tag = (String) tagList.opt(i);
                    tags.add(tag);
                }
                courseDetail.setTags(tags);
            }
        }
        // getJSONObject here throws on JSON null, unlike the optJSONObject used for teachers and
        // tags.
        List<ChildrenCourse> lcc = null;
        if (jo.has("childrenCourseList")) {
            JSONObject childrenCourseList = jo.getJSONObject("childrenCourseList");
            if (childrenCourseList != null && !childrenCourseList.isNull("list")) {
                JSONArray arr = childrenCourseList.getJSONArray("list");
                lcc = new ArrayList<ChildrenCourse>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = (JSONObject) arr.opt(i);
                    ChildrenCourse cc = new ChildrenCourse();
                    cc.setId(o.optString("id"));
                    cc.setCourseTitle(o.optString("courseTitle"));
                    cc.setDescription(o.optString("description"));
                    cc.setPhotoUrl(o.optString("photoUrl"));
                    cc.setSnapShotId(o.optString("snapShotId"));
                    // courseContentCount defaults to 0 when missing.
                    cc.setCourseCount(o.optInt("courseContentCount", 0));
                    lcc.add(cc);
                }
                courseDetail.setChildrenCourseLists(lcc);
            }
        }
        boolean hasCourseAudtion = false;
        ArrayList<CourseContent> courseContentLists = null;
        // optString gives "" for a missing key and "null" for JSON null; both cases, and an empty
        // string value, lead to the else branch, which sets an empty lesson list.
        if (jo.has("courseContentList") && !jo.optString("courseContentList").equals("null") && !jo.optString("courseContentList").equals("")) {
            JSONObject courseContentList = jo.getJSONObject("courseContentList");
            if (!courseContentList.isNull("list")) {
                JSONArray contentList = courseContentList.getJSONArray("list");
                courseContentLists = new ArrayList<CourseContent>();
                for (int i = 0; i < contentList.length(); i++) {
                    JSONObject content = (JSONObject) contentList.opt(i);
                    CourseContent ccl = new CourseContent();

                    ccl.setAuditionCode(content.optInt("auditionCode"));
                    // Any lesson with auditionCode 1 marks the course as already having an
                    // audition lesson, which turns off the fallback below.
                    if (ccl.getAuditionCode() == 1) {
                        hasCourseAudtion = true;
                    }
                    ccl.setChapterType(content.optInt("chapterType"));
                    ccl.setUrl(content.optString("url"));

                    ccl.setExamRecordId(content.optInt("examRecordId"));
                    ccl.setExamStatus(content.optString("examStatus"));
                    ccl.setContentTitle(content.optString("contentTitle"));
                    ccl.setStudyProgress(content.optInt("studyProgress"));
                    ccl.setLevel(content.optInt("level"));
                    ccl.setIslesson(content.optBoolean("lesson"));
                    ccl.setPaperId(content.optString("paperId"));
                    ccl.setCanSkipTest(content.optBoolean("canSkipTest"));
                    ccl.setPaperName(content.optString("paperName"));
                    ccl.setFalg(content.optString("paperHasQuestion"));
                    ccl.setThreewinType(content.optString("threewinType"));
                    // courseTestRecordId and timesLeft default to -1 rather than 0 when missing,
                    // so a real 0 stays distinct from an absent value.
                    ccl.setCourseTestRecordId(content.optInt("courseTestRecordId", -1));
                    ccl.setContentType(content.optString("contentType"));
                    // id is mandatory: a lesson without a numeric id throws and the whole call
                    // fails.
                    ccl.setId(content.getInt("id"));
                    ccl.setTimesLeft(content.optInt("timesLeft", -1));
                    ccl.setLessonType(content.optInt("lessonType"));
                    String parentId = content.optString("parentId");
                    // A JSON null parentId maps to 0 and "12" to 12; a missing key gives "" from
                    // optString, and it or any non-numeric text throws NumberFormatException to
                    // the caller.
                    ccl.setParentId(parentId.equals("null") ? 0 : Integer.parseInt(parentId));
                    if (content.has("convertStatus")) {
                        ccl.setConvertStatus(content.optString("convertStatus"));
                    }
                    courseContentLists.add(ccl);

                }
                courseDetail.setCourseContentLists(courseContentLists);
                // Without an audition lesson, mark the first video-type lesson as auditionable
                if (!hasCourseAudtion && courseDetail.getAuditionLength() != 0 && courseDetail.getCourseContentLists() != null && courseDetail.getCourseContentLists().size() > 0) {
                    // A course that is free or readable counts as fully watchable only for a
                    // logged-in user, and then no lesson is marked. With price 0 but no login,
                    // hasBigTheatVideo ends false, so the first lesson of type 1, 3 or 4 gets
                    // nowAudition.
                    boolean hasBigTheatVideo = courseDetail.getPrice() == 0 || courseDetail.getCanRead();
                    // Login state is read from AppContext.application at parse time, so parsing
                    // the same body before and after login can mark different lessons.
                    if (AppContext.application.isLogin() && hasBigTheatVideo) {
                        hasBigTheatVideo = true;
                    } else {
                        hasBigTheatVideo = false;
                    }
                    if (!hasBigTheatVideo) {
                        for (int i = 0; i < courseDetail.getCourseContentLists().size(); i++) {
                            boolean isVideo = false;
                            int type = courseDetail.getCourseContentLists().get(i).getLessonType();
                            // Lesson types 1, 3 and 4 count as video here; the loop stops at the
                            // first match, so at most one lesson is marked.
                            switch (type) {
                                case 1:
                                case 3:
                                case 4:
                                    isVideo = true;
                                    break;
                            }
                            if (isVideo) {
                                courseDetail.getCourseContentLists().get(i).setNowAudition(true);
                                break;
                            }
                        }
                    }
                }

            }
        } else {
            // A missing or empty courseContentList sets an empty list, while a present object
            // whose list is JSON null sets nothing at all.
            courseDetail.setCourseContentLists(new ArrayList<CourseContent>());
        }

        // getJSONObject throws when faceClassInfo holds JSON null or a non-object, and that
        // reaches the caller.
        if (jo.has("faceClassInfo")){
            JSONObject faceClassInfoObj = jo.getJSONObject("faceClassInfo");
            if (faceClassInfoObj != null){
                FaceClassInfo faceClassInfo = new FaceClassInfo();
                faceClassInfo.setClassStartTime(faceClassInfoObj.optString("classStartTime"));
                faceClassInfo.setClassEndTime(faceClassInfoObj.optString("classEndTime"));
                faceClassInfo.setClassStartAddress(faceClassInfoObj.optString("classStartAddress"));
                // The three counts default to 0 when missing; the start and end times and address
                // stay as text.
                faceClassInfo.setCourseNumber(faceClassInfoObj.optLong("courseNumber", 0));
                faceClassInfo.setClassNumber(faceClassInfoObj.optLong("classNumber", 0));
                faceClassInfo.setClassPeopleNum(faceClassInfoObj.optLong("classPeopleNum", 0));
                faceClassInfo.setSignUpNumber(faceClassInfoObj.optLong("signUpNumber",0));
                faceClassInfo.setHasSignUp(faceClassInfoObj.optBoolean("hasSignUp"));
                courseDetail.setFaceClassInfo(faceClassInfo);
            }
        }
        return courseDetail;
    }

    /**
     * Maps a live course response into the same CourseInfo type, with the live flag set and class
     * times in place of lessons. The organization name fills both organizationName and owner, and
     * the one teacher comes from flat fields of liveCourseShowDTO. An unsuccessful response
     * returns a CourseInfo carrying the message or the retry prompt; any exception returns null,
     * so callers must handle null, failure and success.
     */
    public static CourseInfo liveCourseInfoJson(String jsonString) {

        CourseInfo courseDetail = new CourseInfo();
        try {
            JSONObject jo = new JSONObject(jsonString);
            if (jo.optBoolean("success")) {
                courseDetail.setSuccess(true);
                courseDetail.setLive(true);

                // role defaults to "student" and the favourite flag to false when absent.
                courseDetail.setCurrentLiveRole(jo.optString("role","student"));
                courseDetail.setOrganizationId(jo.optLong("organizationId", 0));
                courseDetail.setCollected(jo.optBoolean("isMyFavorites",false));
                courseDetail.setOrganizationName(jo.optString("organizationName"));
                courseDetail.setOwner(jo.optString("organizationName"));
                courseDetail.setOrganizationLogo(jo.optString("organizationPhoto"));
                courseDetail.setClassTimeId(jo.optInt("classTimeId"));
                // As in CourseInfoJson, a missing or JSON null domain becomes "" rather than the
                // text "null".
                courseDetail.setDomain(jo.isNull("domain") ? "" : jo.optString("domain"));

                // liveCourseShowDTO is read with optJSONObject; if it is missing, the next line
                // throws NullPointerException and the method returns null.
                JSONObject result = jo.optJSONObject("liveCourseShowDTO");
                courseDetail.setCourseTitle(result.optString("title"));
                courseDetail.setId(result.optString("id"));
                courseDetail.setLargeCoursePhoto(result.optString("coursePhotoPath"));
                courseDetail.setStudentMaxNum(result.optString("studentMaxNum"));
                courseDetail.setStudyNumber(result.optString("studyNumber"));
                courseDetail.setShowStudentCnt(result.optBoolean("showStudentCnt"));
                courseDetail.setPrice(result.optDouble("coursePrice", 0));
                // price comes from coursePrice and currentPrice from originalCoursePrice, both 0
                // when missing.
                courseDetail.setCurrentPrice(result.optDouble("originalCoursePrice", 0));
                courseDetail.setPassword(result.optBoolean("isPassword"));
                // Tags here are objects with a tag field, unlike the plain string list that
                // CourseInfoJson reads.
                if (result.has("tagDTOList")) {
                    JSONObject tagsObj = result.optJSONObject("tagDTOList");
                    JSONArray tagList = tagsObj.optJSONArray("list");
                    List<String> tags = new ArrayList<>();
                    for (int i = 0; i < tagList.length(); i++) {
                        JSONObject tagObj = tagList.optJSONObject(i);
                        tags.add(tagObj.optString("tag"));
                    }
                    courseDetail.setTags(tags);
                }

                // Live courses have a single teacher built from flat fields, so the list holds
                // exactly one entry even when those fields are empty.
                List<Teacher> tl = new ArrayList<>();
                Teacher t = new Teacher();
                t.setTeacherPhotoPath(result.optString("teacherPhoto"));
                t.setName(result.optString("teacherName"));
                t.setDescription(result.optString("lectureDescription"));
                tl.add(t);
                courseDetail.setTeachers(tl);
                courseDetail.setCourseTime(result.optString("courseTime"));
                courseDetail.setDescription(result.optString("courseDescription"));
                // The content count for a live course comes from its length field.
                courseDetail.setCourseContentCount(result.optInt("length"));
                courseDetail.setFree(result.optBoolean("isFree"));
                courseDetail.setReademe(result.optString("reademe"));
                courseDetail.setLiveType(result.optInt("liveType"));

                courseDetail.setCanShare(result.optBoolean("canShare"));
                courseDetail.setOperationState(result.optString("operationState"));
                courseDetail.setCanWatchCourse(result.optBoolean("canWatchCourse"));
                parseShareInfo(courseDetail, jo);

                if (jo.has("classTimeDtos")) {
                    // Class times arrive as text in yyyyMMddHHmm form and are read in the default
                    // time zone. Text that does not match makes parse throw, which turns the whole
                    // result into null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINESE);
                    JSONObject classTimeObj = jo.optJSONObject("classTimeDtos");
                    JSONArray list = classTimeObj.getJSONArray("list");
                    ArrayList<CourseContent> ccls = new ArrayList<CourseContent>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject one = list.optJSONObject(i);
                        CourseContent c = new CourseContent();
                        c.setClassTimeId(one.optInt("id"));
                        c.setStudyProgress(one.optInt("progress"));
                        // Dividing getTime by 1000 stores epoch seconds and drops the
                        // milliseconds, so 123,456,789 ms is stored as 123,456.
                        c.setStartTime(sdf.parse(one.optString("startTime")).getTime() / 1000);
                        c.setEndTime(sdf.parse(one.optString("endTime")).getTime() / 1000);
                        c.setClassTime(one.optString("classTime"));
                        c.setClassTimes(one.optInt("classTimes"));
                        c.setClassNum(one.optInt("classNum"));
                        c.setState(one.optString("state"));
                        c.setContentTitle(one.optString("title"));
                        ccls.add(c);
                    }
                    courseDetail.setCourseContentLists(ccls);
                }
            } else {
                courseDetail.setSuccess(false);
                String message = "";
                if (jo.isNull("message") || TextUtils.isEmpty(jo.optString("message"))) {
                    message = "出问题了?点击重试";
                } else {
                    message = jo.optString("message");
                }
                courseDetail.setMessage(message);
            }
            return courseDetail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls setShareInfo with a new ShareInfo on every call. Its fields are filled only when
     * shareInfo.map.courseCanShare is true; otherwise it keeps its defaults and hasShareActivity
     * is not set to true.
     */
    private static void parseShareInfo(CourseInfo courseDetail, JSONObject jo) {
        ShareInfo shareInfo = new ShareInfo();
        JSONObject shareInfoJson = jo.optJSONObject("shareInfo");
        if (shareInfoJson != null) {
            JSONObject shareInfoSubJson = shareInfoJson.optJSONObject("map");
            // optJSONObject gives null for a missing map, so a shareInfo object without a map
            // makes this call throw to the calling parser.
            if (shareInfoSubJson.optBoolean("courseCanShare")) {
                shareInfo.setHasShareActivity(true);
                shareInfo.setShareButtonImgUrl(shareInfoSubJson.optString("shareIconUrl"));
                shareInfo.setShareTitle(shareInfoSubJson.optString("shareTitle"));
                shareInfo.setShareDescription(shareInfoSubJson.optString("shareDesc"));
                shareInfo.setShareUrl(shareInfoSubJson.optString("shareLinkUrl"));
                shareInfo.setShareThumbnailUrl(shareInfoSubJson.optString("shareImg"));
                shareInfo.setShareInfoImgUrl(shareInfoSubJson.optString("sharePrompt"));
                shareInfo.setActivityId(shareInfoSubJson.optInt("activityId"));
            }
        }
        courseDetail.setShareInfo(shareInfo);
    }


    /**
     * Builds the list of profile fields to show. The infos list is read only when isReload is true
     * or hasInfo is false; otherwise an empty list is returned. Only entries with status "1" or
     * "2" are kept, so a list with statuses 1, 3 and 2 yields two entries.
     */
    public static ArrayList<PerfectInfo> getPerfectInfo(String json, boolean isReload) {
        ArrayList<PerfectInfo> perfectInfos = new ArrayList<PerfectInfo>();
        try {
            JSONObject jo = new JSONObject(json);
            if (isReload || !jo.optBoolean("hasInfo")) {
                JSONObject infos = jo.optJSONObject("infos");
                JSONArray jsonArray = infos.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String status = null;
                    JSONObject result = jsonArray.optJSONObject(i);
                    status = result.optString("status");
                    if ("1".equals(status) || "2".equals(status)) {
                        PerfectInfo info = new PerfectInfo();
                        info.status = status;
                        info.name = result.optString("name");
                        String value = result.optString("value");
                        // TextUtils.isEmpty covers "" and the comparison covers the text "null"
                        // from a JSON null; both become "", so the word null never reaches the
                        // entry.
                        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                            info.value = value;
                        } else {
                            info.value = "";
                        }
                        info.key = result.optString("key");
                        info.imageType = result.optBoolean("imageType");
                        String imageUrl = result.optString("imageUrl");
                        if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl)) {
                            info.imageUrl = result.optString("imageUrl");
                        } else {
                            info.imageUrl = "";
                        }
                        perfectInfos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return perfectInfos;
    }

    /**
     * Returns the degree list when isDegree is true and the age list otherwise, converting each
     * element with toString, so numbers come back as text. A missing key or list is logged and
     * gives an empty list.
     */
    public static ArrayList<String> getDegreeOrAge(String json, boolean isDegree) {
        ArrayList<String> degrees = new ArrayList<String>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject val = null;
            if (isDegree) {
                val = jo.getJSONObject("degree");
            } else {
                val = jo.getJSONObject("age");
            }
            if (val != null) {
                JSONArray jsonArray = val.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    degrees.add(jsonArray.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * check equal to 1 selects the province list; every other value selects city. Each entry keeps
     * id, createTime, parentId and name as text, and errors return the entries parsed so far.
     */
    public static ArrayList<Address> getAddress(String json, int check) {
        ArrayList<Address> address = new ArrayList<Address>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject val = null;
            if (1 == check) {
                val = jo.getJSONObject("province");
            } else {
                val = jo.getJSONObject("city");
            }
            if (val != null) {
                JSONArray jsonArray = val.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject result = jsonArray.getJSONObject(i);
                    Address add = new Address();
                    add.id = result.optString("id");
                    add.createTime = result.optString("createTime");
                    add.parentId = result.optString("parentId");
                    add.name = result.optString("name");
                    address.add(add);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Keeps only categories whose isOnLine is true, note the capital L in the key, then inserts at
     * index 0 an entry from the id and categoryName arguments labelled "全部" with no children. If
     * parsing fails before that insert, the returned list lacks the head entry.
     */
    public static ArrayList<Category> getCategory(String json, String id, String categoryName) {
        ArrayList<Category> categoryArray = new ArrayList<Category>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray jsonArray = jo.optJSONObject("category").optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject result = jsonArray.optJSONObject(i);
                boolean isOnline = result.optBoolean("isOnLine");
                if (isOnline) {
                    Category category = new Category();
                    category.setId(result.optString("id"));
                    category.setCategoryName(result.optString("categoryName"));
                    category.setShowName(result.optString("categoryName"));
                    category.setHasChild(result.optBoolean("hasChild"));
                    category.setOnline(isOnline);
                    categoryArray.add(category);
                }
            }
            Category everything = new Category();
            everything.setId(id);
            everything.setCategoryName(categoryName);
            everything.setShowName("全部");
            everything.setHasChild(false);
            categoryArray.add(0, everything);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryArray;
    }

    /**
     * Reads the finished and unfinish flags and data.list into LiveCourse objects. An unsuccessful
     * response returns an entity with neither flags nor list set; a parse error part way leaves
     * the flags set but no list, because setLiveCourses runs only after the loop.
     */
    public static LiveCourseEntity getLiveCourseList(String json) {
        LiveCourseEntity liveCourseEntity = new LiveCourseEntity();
        ArrayList<LiveCourse> liveCourses = new ArrayList<LiveCourse>();
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optBoolean("success")) {
                liveCourseEntity.setFinished(jo.optBoolean("finished"));
                liveCourseEntity.setUnfinish(jo.optBoolean("unfinish"));
                JSONArray jsonArray = jo.optJSONObject("data").optJSONArray("list");
                LiveCourse liveCourse = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject result = jsonArray.optJSONObject(i);
                    liveCourse = new LiveCourse();
                    liveCourse.setId(result.optString("id"));
                    liveCourse.setTitle(result.optString("title"));
                    liveCourse.setStudentMaxNum(result.optInt("studentMaxNum"));
                    liveCourse.setStudyNumber(result.optInt("studyNumber"));
                    liveCourse.setLeftNumber(result.optInt("leftNumber"));
                    liveCourse.setCoursePhotoPath(result.optString("coursePhotoPath"));
                    liveCourse.setCourseDescription(result.optString("courseDescription"));
                    liveCourse.setOpenForEveryone(result.optBoolean("openForEveryone"));
                    liveCourse.setPassword(result.optBoolean("isPassword"));
                    liveCourse.setShowStudentCnt(result.optBoolean("showStudentCnt"));
                    liveCourse.setLength(result.optInt("length"));
                    liveCourse.setCoursePrice(result.optDouble("coursePrice"));
                    liveCourse.setStartDate(result.optString("startDate"));
                    liveCourse.setLiveType(result.optInt("liveType"));
                    liveCourse.setCanShare(result.optBoolean("canShare"));
                    liveCourse.setCanWatchStudent(result.optBoolean("canWatchStudent"));
                    liveCourse.setCanStatistics(result.optBoolean("canStatistics"));
                    liveCourse.setCanIntroduceStudent(result.optBoolean("canIntroduceStudent"));
                    liveCourse.setCanPublishSimilarCourses(result.optBoolean("canPublishSimilarCourses"));
                    liveCourse.setLiveCourseState(result.optString("liveCourseState"));
                    liveCourse.setShowTime(result.optString("showTime"));
                    liveCourse.setColour(result.optInt("colour"));
                    liveCourse.setClassTimeName(result.optString("classTimeName"));
                    // isFree defaults to false when absent.
                    liveCourse.setFree(result.optBoolean("isFree",false));
                    liveCourses.add(liveCourse);
                }
                liveCourseEntity.setLiveCourses(liveCourses);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveCourseEntity;
    }

    /**
     * Reads the recommended URL, flags and the result.list of IDC entries. Any failure returns
     * null instead of a partial object, so callers see either null or a fully built value.
     */
    public static IDCParams parseAllIDCParams(String json) {
        IDCParams iDCParams=new IDCParams();
        try {
            JSONObject jsonObject=new JSONObject(json);
            iDCParams.setRecIdcUrl(jsonObject.optString("recIdcUrl"));
            iDCParams.setSuccess(jsonObject.optBoolean("success"));
            iDCParams.setId(jsonObject.optInt("id"));
            JSONArray jsonArray=jsonObject.getJSONObject("result").getJSONArray("list");
            List<IDCParams.IDCBean> idcBeen=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                IDCParams.IDCBean idcBean=new IDCParams.IDCBean();
                idcBean.setIdcFullname(object.optString("idcFullname"));
                idcBean.setIdcUrl(object.optString("idcUrl"));
                idcBean.setIdc(object.optString("idc"));
                idcBeen.add(idcBean);
            }
            iDCParams.setIdcBeanList(idcBeen);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return iDCParams;
    }

    /**
     * Builds the paper list from paperDTOs.list plus an optional category tree of up to three
     * levels from categoryList. Each level gets a "全部" entry at index 0: at level three only when
     * there are children, using the level-two id and name; at level two only when there are
     * children, with id "" and the top category's name; at the top when any category exists, with
     * id "" and an empty name.
     */
    public static TestPaperInfo getTestPaperList(String json) {
        TestPaperInfo testPaperInfo = new TestPaperInfo();
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optBoolean("success")) {
                ArrayList<TestPaperList> testPaperLists = new ArrayList<TestPaperList>();
                // paperDTOs and its list are read with opt getters; when either is missing the
                // NullPointerException goes to the catch and the info object comes back with no
                // lists set.
                JSONObject paperObject = jo.optJSONObject("paperDTOs");
                JSONArray jsonArray = paperObject.optJSONArray("list");
                TestPaperList testPaperList = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject result = jsonArray.optJSONObject(i);
                    testPaperList = new TestPaperList();
                    testPaperList.id = result.optInt("id");
                    testPaperList.name = result.optString("name");
                    testPaperList.photoUrl = result.optString("photoUrl");
                    // price uses getDouble, so a paper without a numeric price stops the parse and
                    // leaves testPaperList unset.
                    testPaperList.price = result.getDouble("price");
                    testPaperList.questionCount = result.optInt("questionCount");
                    testPaperLists.add(testPaperList);
                }
                testPaperInfo.testPaperList = testPaperLists;

                if (jo.has("categoryList")) {
                    JSONObject categoryListObj = jo.optJSONObject("categoryList");
                    if (categoryListObj != null) {
                        if (categoryListObj.has("list")) {
                            JSONArray catArrary = categoryListObj.optJSONArray("list");
                            ArrayList<TestPaperCategory> testPaperCategories = new ArrayList<TestPaperCategory>();
                            TestPaperCategory testPaperCategory;
                            TestPaperTwoCategory testPaperTowCategory;
                            for (int i = 0; i < catArrary.length(); i++) {
                                JSONObject categoryObj = catArrary.optJSONObject(i);
                                testPaperCategory = new TestPaperCategory();
                                testPaperCategory.setId(categoryObj.optString("id"));
                                testPaperCategory.setShowName(categoryObj.optString("categoryName"));
                                testPaperCategory.setCategoryName(categoryObj.optString("categoryName"));
                                testPaperCategory.setHasChild((categoryObj.optBoolean("hasChild")));
                                ArrayList<TestPaperTwoCategory> twoCategoryList = new ArrayList<TestPaperTwoCategory>();
                                if (categoryObj.has("children")) {
                                    JSONObject childrenCategoryListObj = categoryObj.optJSONObject("children");
                                    if (childrenCategoryListObj != null && childrenCategoryListObj.has("list")) {
                                        JSONArray childrenArray = childrenCategoryListObj.optJSONArray("list");
                                        for (int j = 0; j < childrenArray.length(); j++) {
                                            // A new third-level list is made for each second-level
                                            // category, but it is attached only when it has items.
                                            ArrayList<Category> threeCategoryList = new ArrayList<Category>();
                                            JSONObject childrenCategoryObj = childrenArray.optJSONObject(j);
                                            testPaperTowCategory = new TestPaperTwoCategory();
                                            testPaperTowCategory.setId(childrenCategoryObj.optString("id"));
                                            testPaperTowCategory.setShowName(childrenCategoryObj.optString("categoryName"));
                                            testPaperTowCategory.setCategoryName(childrenCategoryObj.optString("categoryName"));
                                            testPaperTowCategory.setHasChild(childrenCategoryObj.optBoolean("hasChild"));
                                            if (childrenCategoryObj.has("children")) {
                                                JSONObject threeChildrenCategoryListObj = childrenCategoryObj.optJSONObject("children");
                                                if (threeChildrenCategoryListObj != null && threeChildrenCategoryListObj.has("list")) {
                                                    JSONArray threeChildrenArray = threeChildrenCategoryListObj.optJSONArray("list");
                                                    for (int k = 0; k < threeChildrenArray.length(); k++) {
                                                        JSONObject threeChildrenCategoryObj = threeChildrenArray.optJSONObject(k);
                                                        Category threeCategory = new Category();
                                                        threeCategory.setId(threeChildrenCategoryObj.optString("id"));
                                                        threeCategory.setShowName(threeChildrenCategoryObj.optString("categoryName"));
                                                        threeCategory.setCategoryName(threeChildrenCategoryObj.optString("categoryName"));
                                                        threeCategory.setHasChild(threeChildrenCategoryObj.optBoolean("hasChild"));
                                                        threeCategoryList.add(threeCategory);
                                                    }
                                                    // With children B1 and B2 under B, the third-level
                                                    // list becomes ["全部" with B's id and name, B1, B2].
                                                    if (threeChildrenArray.length() > 0) {
                                                        Category everything = new Category();
                                                        everything.setId(childrenCategoryObj.optString("id"));
                                                        everything.setCategoryName(childrenCategoryObj.optString("categoryName"));
                                                        everything.setShowName("全部");
                                                        everything.setHasChild(false);
                                                        threeCategoryList.add(0, everything);
                                                        testPaperTowCategory.setThreeCategory(threeCategoryList);
                                                    }
                                                }
                                            }
                                            twoCategoryList.add(testPaperTowCategory);
                                        }
                                        testPaperCategory.setTwoCategoryList(twoCategoryList);
                                        // The added second-level entry has id "" and the top
                                        // category's name, so choosing it stands for the whole top
                                        // category.
                                        if (childrenArray.length() > 0) {
                                            testPaperTowCategory = new TestPaperTwoCategory();
                                            testPaperTowCategory.setId("");
                                            testPaperTowCategory.setShowName("全部");
                                            testPaperTowCategory.setCategoryName(categoryObj.optString("categoryName"));
                                            testPaperTowCategory.setHasChild(false);
                                            twoCategoryList.add(0, testPaperTowCategory);
                                        }
                                    }
                                }
                                testPaperCategories.add(testPaperCategory);
                            }
                            // With top categories A and B the list becomes ["全部", A, B], the head
                            // entry having an empty id and name.
                            if (testPaperCategories.size() > 0) {
                                testPaperCategory = new TestPaperCategory();
                                testPaperCategory.setId("");
                                testPaperCategory.setHasChild(false);
                                testPaperCategory.setShowName("全部");
                                testPaperCategory.setCategoryName("");
                                testPaperCategories.add(0, testPaperCategory);
                            }
                            testPaperInfo.categoryList = testPaperCategories;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testPaperInfo;
    }

    /**
     * Copies the counts and flags, then result.list into Paper entries with opt getters. A missing
     * result throws NullPointerException into the catch, leaving totalCount, success and id set
     * but no paper list.
     */
    public static PurchasePaper getPurchasePaperInfo(String json) {
        PurchasePaper purchasePaper = new PurchasePaper();
        try {
            JSONObject jo = new JSONObject(json);
            purchasePaper.setTotalCount(jo.optInt("totalCount"));
            purchasePaper.setSuccess(jo.optBoolean("success"));
            purchasePaper.setId(jo.optInt("id"));
            JSONArray jsonArray = jo.optJSONObject("result").getJSONArray("list");
            List<PurchasePaper.Paper> papers = new ArrayList<PurchasePaper.Paper>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject result = (JSONObject) jsonArray.opt(i);
                PurchasePaper.Paper paper = new PurchasePaper.Paper();
                paper.setCanChangePrice(result.optBoolean("canChangePrice"));
                paper.setExamCnt(result.optInt("examCnt"));
                paper.setIntroduce(result.optString("introduce"));
                paper.setSold(result.optBoolean("isSold"));
                paper.setType(result.optString("type"));
                paper.setCategoryPaperId(result.optInt("categoryPaperId"));
                paper.setId(result.optInt("id"));
                paper.setOnline(result.optBoolean("isOnline"));
                paper.setPrice(result.optDouble("price"));
                paper.setSubjectId(result.optInt("subjectId"));
                paper.setQuestionCount(result.optInt("questionCount"));
                paper.setName(result.optString("name"));
                paper.setTop(result.optBoolean("isTop"));
                paper.setChargeType(result.optInt("chargeType"));
                paper.setBeUsed(result.optBoolean("beUsed"));
                paper.setPhotoUrl(result.optString("photoUrl"));
                paper.setShortName(result.optString("shortName"));
                paper.setHasTest(result.optBoolean("hasTest"));
                paper.setTotalTime(result.optInt("totalTime"));
                paper.setAgencyPaper(result.optBoolean("isAgencyPaper"));
                paper.setRecordId(result.optInt("recordId"));
                papers.add(paper);
            }
            purchasePaper.setPaperList(papers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchasePaper;
    }

    /**
     * Returns right after setting success when the response is unsuccessful, so every other field
     * keeps its default. The rest comes from the top level (record ids, view type, favourite flag)
     * and from result, whose examTopicList, topicTypes, examTopicDTOs and tag_list sub-lists are
     * each set only when present with a list. Nothing is caught, so a missing result or a bad
     * value reaches the caller.
     */
    public static PaperInfo PaperInfoJson(String jsonData) throws Exception {
        PaperInfo CourseDetail = new PaperInfo();
        JSONObject jObject = new JSONObject(jsonData);
        CourseDetail.setSuccess(jObject.optBoolean("success"));
        if (!CourseDetail.isSuccess()) {
            return CourseDetail;
        }
        CourseDetail.setDomain(jObject.optString("domain"));
        CourseDetail.setExamRecordId(jObject.optInt("examRecordId"));
        CourseDetail.setViewType(jObject.optInt("viewType"));
        CourseDetail.setFavorites(jObject.optBoolean("isFavorites"));
        CourseDetail.setSubmittedExamRecordId(jObject.optInt("submittedExamRecordId"));
        CourseDetail.setId(jObject.optInt("id"));

        JSONObject resultObject = jObject.optJSONObject("result");
        // totalScore and score are read as ints, so optInt truncates a fractional 2.5 to 2.
        CourseDetail.setTotalScore(resultObject.optInt("totalScore"));
        CourseDetail.setScore(resultObject.optInt("score"));

        CourseDetail.setIntroduce(resultObject.optString("introduce"));
        CourseDetail.setSold(resultObject.optBoolean("isSold"));
        CourseDetail.setType(resultObject.optString("type"));
        if (resultObject.has("examTopicList")) {
            JSONObject paperInfo = resultObject.optJSONObject("examTopicList");
            if (paperInfo != null && paperInfo.has("list")) {
                JSONArray jArr = paperInfo.optJSONArray("list");
                List<PaperInfo.ExamTopic> examTopicList = new ArrayList<PaperInfo.ExamTopic>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jArr.opt(i);
                    PaperInfo.ExamTopic examTopic = new PaperInfo.ExamTopic();
                    examTopic.setId(jsonObject.optInt("id"));
                    examTopic.setExamPaperId(jsonObject.optInt("examPaperId"));
                    examTopic.setName(jsonObject.optString("name"));
                    examTopic.setType(jsonObject.optInt("type"));
                    examTopic.setTotalScore(jsonObject.optInt("totalScore"));
                    examTopic.setRank(jsonObject.optInt("rank"));
                    examTopic.setQuestionCount(jsonObject.optInt("questionCount"));
                    examTopicList.add(examTopic);
                }
                CourseDetail.setExamTopicList(examTopicList);
            }
        }
        if (resultObject.has("topicTypes")) {
            JSONObject topicTypesObj = resultObject.optJSONObject("topicTypes");
            if (topicTypesObj != null && topicTypesObj.has("list")) {
                JSONArray jArr = topicTypesObj.optJSONArray("list");
                List<Integer> typesList = new ArrayList<Integer>();
                for (int i = 0; i < jArr.length(); i++) {
                    // Each topic type must be a JSON integer; any other value throws
                    // ClassCastException, and a JSON null entry throws when unboxed.
                    int temp = (Integer) jArr.opt(i);
                    typesList.add(temp);
                }
                CourseDetail.setTopicTypesList(typesList);
            }
        }
        CourseDetail.setTotalQuesitonCount(resultObject.optInt("totalQuesitonCount"));
        CourseDetail.setOnline(resultObject.optBoolean("isOnline"));
        CourseDetail.setPaperId(resultObject.optInt("id"));
        CourseDetail.setName(resultObject.optString("name"));
        CourseDetail.setExamReview(resultObject.optString("examReview"));
        CourseDetail.setQuestionTypeCount(resultObject.optInt("questionTypeCount"));
        CourseDetail.setBeUsed(resultObject.optBoolean("beUsed"));
        CourseDetail.setHasTest(resultObject.optBoolean("hasTest"));
        CourseDetail.setHasSubjective(resultObject.optBoolean("hasSubjective"));
        CourseDetail.setHasCard(resultObject.optBoolean("hasCard"));
        if (resultObject.has("examTopicDTOs")) {
            JSONObject paperInfo = resultObject.optJSONObject("examTopicDTOs");
            if (paperInfo != null && paperInfo.has("list")) {
                JSONArray jArr = paperInfo.optJSONArray("list");
                List<PaperInfo.ExamTopicDTOs> examTopicDTOsList = new ArrayList<PaperInfo.ExamTopicDTOs>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jArr.opt(i);
                    PaperInfo.ExamTopicDTOs examTopicDTOs = new PaperInfo.ExamTopicDTOs();
                    examTopicDTOs.setId(jsonObject.optInt("id"));
                    examTopicDTOs.setQuestionTotalCnt(jsonObject.optInt("questionTotalCnt"));
                    examTopicDTOs.setRank(jsonObject.optInt("rank"));
                    examTopicDTOs.setTotalScore(jsonObject.optInt("totalScore"));
                    // questionDTOs is kept as JSON text rather than parsed into objects.
                    examTopicDTOs.setQuestionDTOs(jsonObject.optString("questionDTOs"));
                    examTopicDTOs.setName(jsonObject.optString("name"));
                    examTopicDTOsList.add(examTopicDTOs);
                }
                CourseDetail.setExamTopicDTOsList(examTopicDTOsList);
            }
        }
        CourseDetail.setStatus(resultObject.optInt("status"));
        CourseDetail.setAgency(resultObject.optBoolean("isAgency"));
        CourseDetail.setExamStatus(resultObject.optInt("examStatus"));
        CourseDetail.setOrgName(resultObject.optString("orgName"));
        CourseDetail.setOrgId(resultObject.optLong("orgId"));
        CourseDetail.setLogoUrl(resultObject.optString("logoUrl"));
        CourseDetail.setPrice(resultObject.optDouble("price"));

        if (resultObject.has("tag_list")) {
            JSONObject tagListObj = resultObject.optJSONObject("tag_list");
            if (tagListObj != null && tagListObj.has("list")) {
                JSONArray jArr = tagListObj.optJSONArray("list");
                List<String> tagsList = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    // Each tag must be a JSON string; any other value throws ClassCastException to
                    // the caller.
                    String temp = (String) jArr.opt(i);
                    tagsList.add(temp);
                }
                CourseDetail.setTagList(tagsList);
            }
        }
        CourseDetail.setExamReviewDTOs(resultObject.optString("examReviewDTOs"));
        CourseDetail.setSubjectId(resultObject.optInt("subjectId"));
        CourseDetail.setQuestionCount(resultObject.optInt("questionCount"));
        CourseDetail.setShortName(resultObject.optString("shortName"));
        CourseDetail.setPhotoUrl(resultObject.optString("photoUrl"));
        CourseDetail.setChargeType(resultObject.optInt("chargeType"));
        CourseDetail.setTotalTime(resultObject.optInt("totalTime"));

        return CourseDetail;
    }

    /**
     * Returns one mixed list: first every non-null banner from bannerList.list, then every
     * recommendation from CourseRecommendDtoList.list, so callers tell items apart by their class.
     * The success flag is set before parsing, but the list, course id and paging fields are set
     * only after both loops finish, so an error part way leaves them all unset.
     */
    public static CourseRecommendEntity recommendCourseList(String json) {
        CourseRecommendEntity courseRecommendEntity = new CourseRecommendEntity();
        ArrayList<Object> courseRecommends = new ArrayList<Object>();
        try {
            JSONObject jo = new JSONObject(json);
            boolean success = jo.optBoolean("success");
            courseRecommendEntity.setSuccess(success);
            int courseId = jo.optInt("courseId");
            boolean hasNext = jo.optBoolean("hasNext");
            // The keys CourseRecommendDtoCount and CourseRecommendDtoList start with a capital C,
            // unlike the other keys.
            int courseRecommendDtoCount = jo.optInt("CourseRecommendDtoCount");
            if (success) {
                JSONObject bannerListJo = jo.optJSONObject("bannerList");
                JSONArray bannerList = bannerListJo.optJSONArray("list");
                if (bannerList.length() > 0) {
                    for (int i = 0; i < bannerList.length(); i++) {
                        JSONObject banner = bannerList.optJSONObject(i);
                        CourseRecommendEntity.Banner cb = new CourseRecommendEntity.Banner();
                        // A null entry in bannerList is skipped, while a null entry in the
                        // recommendation list throws and ends the parse.
                        if (banner != null) {
                            cb.setLinkUrl(banner.optString("linkUrl"));
                            cb.setPhotoUrl(banner.optString("photoUrl"));
                            courseRecommends.add(cb);
                        }
                    }
                }
                JSONObject CourseRecommendDtoListJo = jo.optJSONObject("CourseRecommendDtoList");
                JSONArray recommendDtoList = CourseRecommendDtoListJo.optJSONArray("list");
                for (int i = 0; i < recommendDtoList.length(); i++) {
                    JSONObject recommend = recommendDtoList.optJSONObject(i);
                    CourseRecommendEntity.CourseRecommend cr = new CourseRecommendEntity.CourseRecommend();
                    cr.setCoursecontentCnt(recommend.optInt("coursecontentCnt"));
                    cr.setIsVeldelinDomain(recommend.optBoolean("isVeldelinDomain"));
                    cr.setRecommendType(recommend.optString("recommendType"));
                    cr.setScreenName(recommend.optString("screenName"));
                    cr.setProvider(recommend.optString("provider"));
                    cr.setCoursePhotoUrl(recommend.optString("coursePhotoUrl"));
                    cr.setCurrency(recommend.optString("coursePhotoPath"));
                    cr.setDiscount(recommend.optString("discount"));
                    cr.setId(recommend.optInt("id"));
                    cr.setTitle(recommend.optString("title"));
                    cr.setPrice(recommend.optDouble("price"));
                    cr.setSource(recommend.optString("source"));
                    cr.setFullTitle(recommend.optString("fullTitle"));
                    cr.setCourseType(recommend.optString("courseType"));
                    cr.setChargeType(recommend.optInt("chargeType"));
                    cr.setInitStudyTimes(recommend.optInt("initStudyTimes"));
                    cr.setTotalPrice(recommend.optString("totalPrice"));
                    cr.setUuid(recommend.optString("uuid"));
                    courseRecommends.add(cr);
                }
                courseRecommendEntity.setCourseId(courseId);
                courseRecommendEntity.setHasNext(hasNext);
                courseRecommendEntity.setCourseRecommendDtoCount(courseRecommendDtoCount);
                courseRecommendEntity.setCourseRecommends(courseRecommends);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseRecommendEntity;
    }

    /**
     * Returns null for an unsuccessful response and otherwise the parsed data.messageList; a
     * missing messageList gives an empty list. JSON errors are declared, not caught.
     */
    public static ArrayList<com.veldelin.simpleness.customerservice.Message> parseCustomerServiceHistoryMsgs(String json)
            throws JSONException {
        JSONObject jo = new JSONObject(json);

        if (jo.optBoolean("success")) {
            // data is mandatory through getJSONObject; messageList is optional through
            // optJSONArray.
            JSONArray messageArr = jo.getJSONObject("data").optJSONArray("messageList");

            return parseCustomerServiceMsgs(messageArr);
        } else {
            return null;
        }
    }

    /**
     * Converts raw chat records into Message objects. The sender is compared with the logged-in
     * account to decide direction, and accountId always holds the other party. Each record's body
     * is itself a JSON string holding ts, tp and either ct or cr. A null array gives an empty
     * list.
     */
    private static ArrayList<com.veldelin.simpleness.customerservice.Message> parseCustomerServiceMsgs(JSONArray messageArr)
            throws JSONException {
        ArrayList<com.veldelin.simpleness.customerservice.Message> messages = new ArrayList<com.veldelin.simpleness.customerservice.Message>();
        if (messageArr == null)
            return messages;
        for (int i = 0; i < messageArr.length(); i++) {
            JSONObject message = messageArr.optJSONObject(i);
            com.veldelin.simpleness.customerservice.Message m = new com.veldelin.simpleness.customerservice.Message();
            // Reads the current user from AppContext.application, so user info must be loaded
            // before this runs; sender is compared as an int.
            boolean isSelf = message.optInt("sender") == AppContext.application.userInfo.accountId;
            if (isSelf) {
                m.setAccountId(message.optString("receiver"));
            } else {
                m.setAccountId(message.optString("sender"));
            }
            // body is a JSON object encoded as a string, so it is parsed a second time; getString
            // on tp below makes that field mandatory.
            JSONObject msgInfoObj = new JSONObject(message.optString("body"));
            // The ts field doubles as the message id.
            m.setId(msgInfoObj.optLong("ts"));
            String type = msgInfoObj.getString("tp");
            // Each kind sets a code for messages the user sent and that code plus 1000 for
            // received ones: tp "1" gives 500 or 1500 with text in ct, "2" gives 502 or 1502 with
            // an image URL in ct, and "3" and "4" give 601/1601 and 603/1603 with a course card in
            // cr. Any other tp leaves the type unset but still adds the message.
            switch (type) {
                case "1":
                    if (isSelf) {
                        m.setType(500);
                    } else {
                        m.setType(1500);
                    }
                    m.setContent(msgInfoObj.optString("ct"));
                    break;
                case "2":
                    if (isSelf) {
                        m.setType(502);
                    } else {
                        m.setType(1502);
                    }
                    m.setSendState(10004);
                    m.setPictureUrl(msgInfoObj.optString("ct"));
                    break;
                case "3":
                    JSONObject crJo = msgInfoObj.getJSONObject("cr");
                    if (isSelf) {
                        m.setType(601);
                    } else {
                        m.setType(1601);
                    }
                    m.setCourseId(crJo.optString("id"));
                    m.setCoursePhotoUrl(crJo.optString("url"));
                    m.setCourseTitle(crJo.optString("tt"));
                    m.setCoursePrice(crJo.optString("pr"));
                    break;
                case "4":
                    crJo = msgInfoObj.getJSONObject("cr");
                    if (isSelf) {
                        m.setType(603);
                    } else {
                        m.setType(1603);
                    }
                    m.setCourseId(crJo.optString("id"));
                    m.setCoursePhotoUrl(crJo.optString("url"));
                    m.setCourseTitle(crJo.optString("tt"));
                    m.setCoursePrice(crJo.optString("pr"));
                    break;
            }
            // orgId and the send time come from the outer record, not from the body.
            m.setOrgId(message.optLong("orgId"));
            m.setSendTime(message.optLong("createTime"));
            messages.add(m);
        }
        return messages;
    }

    /**
     * Fills the shared CustomerService singleton from the consulting bootstrap response: success
     * flag, server address and port, optional org id, and one Conversation per account that has
     * recent messages. It also totals offline messages and, when any exist, broadcasts a
     * NOTIFICATION_OFFLINE intent with the totals. On failure only the message is set; on a parse
     * error the singleton keeps whatever was written before the error.
     */
    public static void getOnlineConsulting(Context context, String json) {
        CustomerService customerService = CustomerService.getInstance();
        try {
            JSONObject jo = new JSONObject(json);
            boolean success = jo.optBoolean("success");
            customerService.setSuccess(success);
            if (success) {
                JSONObject jb = jo.getJSONObject("data");
                if (jb != null) {
                    boolean isCustomService = jb.optBoolean("isCustomService", false);
                    // setCustomService is only ever called with true here, so an earlier true on
                    // the singleton is not reset when the flag is false.
                    if (isCustomService) {
                        customerService.setCustomService(true);
                        int orgId = jb.optInt("orgId", 0);
                        customerService.setOrgId(orgId);
                    }

                    String customserviceIp = jb.optString("customserviceIp");
                    customerService.setCustomServiceIp(customserviceIp);
                    String customservicePort = jb.optString("customservicePort");
                    customerService.setCustomServicePort(customservicePort);

                    // accountList is mandatory; without it the parse stops before any conversation
                    // list is stored.
                    JSONArray accountList = jb.getJSONArray("accountList");

                    long curId = 0;
                    ArrayList<Conversation> conversations = new ArrayList<Conversation>();
                    JSONObject accountJo;
                    int offLineMsgTotalCnt = 0;
                    int offLineMsgRelationCnt = 0;
                    for (int i = 0; i < accountList.length(); i++) {
                        Conversation conversation = new Conversation();
                        // Every conversation after the first is marked to load its messages first;
                        // the first keeps the default.
                        if (i > 0)
                            conversation.setNeedLoadMsgFirst(true);
                        accountJo = accountList.optJSONObject(i);
                        conversation.setChattingHistoryTime(accountJo.optLong("chattingHistoryTime"));
                        long id = accountJo.optLong("id", 0);
                        conversation.setId(id);
                        conversation.setName(accountJo.optString("name"));
                        // Offline counts are totalled across accounts, and curId is the first
                        // account that has any. With accounts holding 3, 0 and 2 offline messages,
                        // the totals are 5 messages from 2 accounts, curId is the first account's
                        // id and isManyPeople becomes true.
                        int offlineMsgCnt = accountJo.optInt("offlineMessageNum", 0);
                        conversation.setOfflineMessageNum(offlineMsgCnt);
                        if (offlineMsgCnt > 0) {
                            if (curId == 0)
                                curId = id;
                            offLineMsgRelationCnt++;
                            offLineMsgTotalCnt += offlineMsgCnt;
                        }
                        conversation.setOnline(accountJo.optBoolean("online"));
                        conversation.setPhotoUrl(accountJo.optString("photoUrl"));
                        conversation.setRole(accountJo.optInt("role"));
                        JSONArray messageArr = accountJo.optJSONArray("recentMessage");
                        ArrayList<com.veldelin.simpleness.customerservice.Message> messages = parseCustomerServiceMsgs(messageArr);
                        // Accounts with no recent messages are left out of the conversation list
                        // even when they have offline messages. Fewer than 10 messages turns
                        // canLoadMore off; 10 or more leave it at its default.
                        if (messages.size() >= 1) {
                            if (messages.size() < 10) {
                                conversation.setCanLoadMore(false);
                            }
                            conversation.setMessages(messages);
                            conversations.add(conversation);
                        }
                    }
                    if (offLineMsgRelationCnt > 0) {
                        boolean isManyPeople = false;
                        if (offLineMsgRelationCnt > 1) {
                            isManyPeople = true;
                        }
                        Intent intent = new Intent();
                        intent.setAction("NOTIFICATION_OFFLINE");
                        intent.putExtra("isManyPeople", isManyPeople);
                        intent.putExtra("offLineMsgNum", offLineMsgTotalCnt);
                        intent.putExtra("otherPartyId", curId);
                        context.sendBroadcast(intent);
                    }
                    // The singleton's conversation list is replaced only here, after every account
                    // has been read.
                    customerService.setConversations(conversations);
                }
            } else {
                customerService.setMessage(jo.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure is ignored without logging and returns the bean with what was set; haveNew and
     * success are false when absent.
     */
    public static NewPushCheckBean parseNewPushCheck(String json) {
        NewPushCheckBean newPushCheck = new NewPushCheckBean();

        try {
            JSONObject jo = new JSONObject(json);
            newPushCheck.setHaveNew(jo.optBoolean("haveNew"));
            newPushCheck.setSuccess(jo.optBoolean("success"));

        } catch (Exception e) {
        }

        return newPushCheck;
    }

    /**
     * Maps list.list into push entries tagged with the current account id. linkItemType, title,
     * linkUrl, sendTime, linkItemId and linkType are mandatory through getString; one missing
     * field stops the loop, and since setList runs after it, no entries are returned at all.
     * Errors are swallowed without logging.
     */
    public static PushListBean pushEntities(AppContext appContext, String json) {
        PushListBean pushLists = new PushListBean();
        List<PushListBean.PushEntity> pushEntities = new ArrayList<PushListBean.PushEntity>();
        try {
            JSONObject jo = new JSONObject(json);
            pushLists.setTotalCount(jo.optInt("totalCount"));
            pushLists.setSuccess(jo.optBoolean("success"));
            // The entries sit under list.list, not result.list as in most other responses.
            JSONObject jb = jo.getJSONObject("list");
            JSONArray jsonArray = jb.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                PushListBean.PushEntity entity = new PushListBean.PushEntity();
                entity.setPushId(j.optString("id"));
                entity.setContent(j.optString("detail"));
                entity.setLinkItemType(j.getString("linkItemType"));
                entity.setTitle(j.getString("title"));
                entity.setLinkUrl(j.getString("linkUrl"));
                entity.setSendTime(j.getString("sendTime"));
                entity.setLinkItemId((j.getString("linkItemId")));
                entity.setLinkType(j.getString("linkType"));
                // Reads appContext.userInfo, so a user must be loaded before this is called.
                entity.setAccountId(appContext.userInfo.accountId);
                pushEntities.add(entity);
            }
            pushLists.setList(pushEntities);

        } catch (Exception e) {
        }
        return pushLists;

    }


    /**
     * Returns gifts from result.list only for successful responses; price is kept as text. An
     * error part way returns the gifts added so far.
     */
    public static ArrayList<Gift> getGifts(String json) {
        ArrayList<Gift> gifts = new ArrayList<Gift>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optBoolean("success")) {
                JSONObject result = jsonObject.optJSONObject("result");
                JSONArray list = result.optJSONArray("list");
                int length = list.length();
                for (int i = 0; i < length; i++) {
                    // The cast requires an object entry; anything else throws ClassCastException
                    // into the catch, keeping the earlier gifts.
                    JSONObject object = (JSONObject) list.get(i);
                    Gift gift = new Gift();
                    gift.id = object.optInt("id");
                    gift.title = object.optString("title");
                    gift.price = object.optString("price");
                    gift.type = object.optString("type");
                    gift.url = object.optString("url");
                    gift.gifUrl = object.optString("gifUrl");
                    gifts.add(gift);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifts;
    }

    /**
     * Sets count, success and id, then maps result.list for a successful response or stores the
     * message otherwise. The list is attached after the try, so the entity always gets a list,
     * partial when parsing failed part way.
     */
    public static MyCourse_DemandInfo parseMyCourse_DemandInfo(String json) {
        MyCourse_DemandInfo myCourse_demandInfo = new MyCourse_DemandInfo();
        ArrayList<MyCourse_DemandInfo.demandInfo> demandInfoList = new ArrayList<MyCourse_DemandInfo.demandInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            myCourse_demandInfo.setTotalCount(jsonObject.optInt("totalCount"));
            myCourse_demandInfo.setSuccess(jsonObject.optBoolean("success"));
            myCourse_demandInfo.setId(jsonObject.optInt("id"));
            if (myCourse_demandInfo.isSuccess()) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject2 = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject2 = jsonArray.optJSONObject(i);
                        MyCourse_DemandInfo.demandInfo demandInfo = new MyCourse_DemandInfo.demandInfo();
                        demandInfo.setStuProgress(jsonObject2.optString("stuProgress"));
                        demandInfo.setCourseLength(jsonObject2.optString("courseLength"));
                        demandInfo.setClassTime(jsonObject2.optString("classTime"));
                        demandInfo.setClassAddress(jsonObject2.optString("classAddress"));
                        demandInfo.setCoursePhotoURL(jsonObject2.optString("coursePhotoURL"));
                        demandInfo.setCourseId(jsonObject2.optInt("courseId"));
                        demandInfo.setCourseSnapshotInfoId(jsonObject2.optInt("courseSnapshotInfoId"));
                        demandInfo.setFrom(jsonObject2.optString("from"));
                        demandInfo.setOrgCompanyName(jsonObject2.optString("orgCompanyName"));
                        demandInfo.setCourseContentCnt(jsonObject2.optString("courseContentCnt"));
                        demandInfo.setOrgId(jsonObject2.optInt("orgId"));
                        demandInfo.setLastLearn(jsonObject2.optString("lastLearn"));
                        demandInfo.setCourseTimeLimit(jsonObject2.optString("courseTimeLimit"));
                        demandInfo.setCourseTitle(jsonObject2.optString("courseTitle"));
                        demandInfo.setOrgAccountName(jsonObject2.optString("orgAccountName"));
                        demandInfo.setCourseType(jsonObject2.optString("courseType"));
                        demandInfo.setStudyTimeLength(jsonObject2.optString("studyTimeLength"));
                        demandInfo.setEvaluationStatus(jsonObject2.optInt("evaluationStatus"));
                        demandInfoList.add(demandInfo);
                    }
                }
            } else {
                myCourse_demandInfo.setMessage(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myCourse_demandInfo.setDemandInfoList(demandInfoList);
        return myCourse_demandInfo;
    }


    /**
     * Same shape as parseMyCourse_DemandInfo, mapping live course entries; the list is attached
     * after the try and may be partial after an error.
     */
    public static MyCourse_LiveInfo parseMyCourse_LiveInfo(String json) {
        MyCourse_LiveInfo myCourse_liveInfo = new MyCourse_LiveInfo();
        ArrayList<MyCourse_LiveInfo.liveInfo> liveInfoList = new ArrayList<MyCourse_LiveInfo.liveInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            myCourse_liveInfo.setTotalCount(jsonObject.optInt("totalCount"));
            myCourse_liveInfo.setSuccess(jsonObject.optBoolean("success"));
            myCourse_liveInfo.setId(jsonObject.optInt("id"));
            if (myCourse_liveInfo.isSuccess()) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject2 = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject2 = jsonArray.optJSONObject(i);
                        MyCourse_LiveInfo.liveInfo liveInfo = new MyCourse_LiveInfo.liveInfo();
                        // startDate is an object whose time field holds the value, and it is read
                        // only when startDate is present as an object.
                        if (jsonObject2.optJSONObject("startDate") != null) {
                            liveInfo.setStartDate(jsonObject2.getJSONObject("startDate").optLong("time"));
                        }
                        liveInfo.setStatus(jsonObject2.optString("status"));
                        liveInfo.setCoursePhotoURL(jsonObject2.optString("coursePhotoURL"));
                        liveInfo.setCourseId(jsonObject2.optInt("courseId"));
                        liveInfo.setFrom(jsonObject2.optString("from"));
                        liveInfo.setOrgCompanyName(jsonObject2.optString("orgCompanyName"));
                        liveInfo.setOrgId(jsonObject2.optInt("orgId"));
                        liveInfo.setStartTime(jsonObject2.optString("startTime"));
                        liveInfo.setSubTitle(jsonObject2.optString("subTitle"));
                        liveInfo.setCanEnter(jsonObject2.optBoolean("canEnter"));
                        liveInfo.setCourseTitle(jsonObject2.optString("courseTitle"));
                        liveInfo.setStartDay(jsonObject2.optString("startDay"));
                        liveInfo.setOrgAccountName(jsonObject2.optString("orgAccountName"));
                        liveInfo.setCourseType(jsonObject2.optString("courseType"));
                        liveInfo.setColour(jsonObject2.optInt("colour"));
                        liveInfoList.add(liveInfo);
                    }
                }
            } else {
                myCourse_liveInfo.setMessage(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myCourse_liveInfo.setLiveInfoList(liveInfoList);
        return myCourse_liveInfo;
    }


    /**
     * Same shape as the other my-course parsers, mapping paper entries; the list is attached after
     * the try and may be partial after an error.
     */
    public static MyCourse_PaperInfo parseMyCourse_PaperInfo(String json) {
        MyCourse_PaperInfo myCourse_paperInfo = new MyCourse_PaperInfo();
        ArrayList<MyCourse_PaperInfo.paperInfo> paperInfoList = new ArrayList<MyCourse_PaperInfo.paperInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            myCourse_paperInfo.setTotalCount(jsonObject.optInt("totalCount"));
            myCourse_paperInfo.setSuccess(jsonObject.optBoolean("success"));
            myCourse_paperInfo.setId(jsonObject.optInt("id"));
            if (myCourse_paperInfo.isSuccess()) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject2 = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject2 = jsonArray.optJSONObject(i);
                        MyCourse_PaperInfo.paperInfo paperInfo = new MyCourse_PaperInfo.paperInfo();
                        paperInfo.setLeftTimes(jsonObject2.optInt("leftTimes"));
                        paperInfo.setAccountId(jsonObject2.optInt("accountId"));
                        paperInfo.setTradeId(jsonObject2.optInt("tradeId"));
                        paperInfo.setFrom(jsonObject2.optString("from"));
                        paperInfo.setOrgId(jsonObject2.optInt("orgId"));
                        paperInfo.setTitle(jsonObject2.optString("title"));
                        paperInfo.setOverdue(jsonObject2.optBoolean("overdue"));
                        paperInfo.setPaperStatus(jsonObject2.optInt("paperStatus"));
                        paperInfo.setExamRecordId(jsonObject2.optInt("examRecordId"));
                        paperInfo.setOrgAccountName(jsonObject2.optString("orgAccountName"));
                        paperInfo.setRecordType(jsonObject2.optString("recordType"));
                        paperInfo.setBankDistributeId(jsonObject2.optInt("bankDistributeId"));
                        paperInfo.setBankId(jsonObject2.optInt("bankId"));
                        paperInfo.setFromType(jsonObject2.optString("fromType"));
                        paperInfo.setExamPaperId(jsonObject2.optInt("examPaperId"));
                        paperInfo.setClassStartDate(jsonObject2.optString("classStartDate"));
                        paperInfo.setTimeLimit(jsonObject2.optString("timeLimit"));
                        paperInfo.setShowAnswer(jsonObject2.optBoolean("showAnswer"));
                        paperInfo.setFinishRate(jsonObject2.optString("finishRate"));
                        paperInfo.setTotalTimes(jsonObject2.optInt("totalTimes"));
                        paperInfo.setClassEndDate(jsonObject2.optString("classEndDate"));
                        paperInfo.setExamStatus(jsonObject2.optString("examStatus"));
                        paperInfo.setOrgCompanyName(jsonObject2.optString("orgCompanyName"));
                        paperInfo.setRecordTypeZH(jsonObject2.optString("recordTypeZH"));
                        paperInfo.setHasWrongAnswer(jsonObject2.optBoolean("hasWrongAnswer"));
                        paperInfo.setLeftTimesStr(jsonObject2.optString("leftTimesStr"));
                        paperInfo.setPictureUrl(jsonObject2.optString("pictureUrl"));
                        paperInfo.setAbleContinueExam(jsonObject2.optBoolean("ableContinueExam"));
                        paperInfo.setTotalQuestionCount(jsonObject2.optInt("totalQuestionCount"));
                        paperInfo.setNotStart(jsonObject2.optBoolean("notStart"));
                        // addTime is mandatory here: getJSONObject throws when it is missing,
                        // which ends the loop and keeps only the papers before it.
                        if (jsonObject2.getJSONObject("addTime") != null) {
                            paperInfo.setTime(jsonObject2.getJSONObject("addTime").getLong("time"));
                        }
                        paperInfoList.add(paperInfo);
                    }
                }
            } else {
                myCourse_paperInfo.setMessage(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myCourse_paperInfo.setPaperInfoList(paperInfoList);
        return myCourse_paperInfo;
    }

    /**
     * Copies the three fields of the QR login payload; a malformed body leaves the entity's
     * defaults.
     */
    public static QrLoginEntity parseQrLoginEntity(String json) {
        QrLoginEntity qrLoginEntity = new QrLoginEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            qrLoginEntity.setTimestamp(jsonObject.optLong("timestamp"));
            qrLoginEntity.setToken(jsonObject.optString("token"));
            qrLoginEntity.setType(jsonObject.optString("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrLoginEntity;
    }

    /**
     * Copies code, message and success of the QR login result; a malformed body leaves the
     * entity's defaults.
     */
    public static QrLoginResultEntity parseQrLoginResultEntity(String json) {
        QrLoginResultEntity qrLoginResultEntity = new QrLoginResultEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            qrLoginResultEntity.setCode(jsonObject.optInt("code"));
            qrLoginResultEntity.setMessage(jsonObject.optString("message"));
            qrLoginResultEntity.setSuccess(jsonObject.optBoolean("success"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrLoginResultEntity;
    }

    /**
     * Reads its success flag from isSuccess, not success as the other parsers do. An unsuccessful
     * response keeps only the message. The entity list is set only after the loop, so any failure
     * inside it leaves no list.
     */
    public static SystemMessage getSystemMessage(String json) {
        SystemMessage systemMessage = new SystemMessage();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isSuccess = jsonObject.optBoolean("isSuccess");
            systemMessage.setSuccess(isSuccess);
            if (isSuccess) {
                int totalCount = jsonObject.optInt("totalCount");
                systemMessage.setTotalCount(totalCount);
                List<SystemMessage.SystemMessageEntity> entities = new ArrayList<SystemMessage.SystemMessageEntity>();
                JSONObject resultObject = jsonObject.getJSONObject("result");
                JSONArray jsonArray = resultObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    SystemMessage.SystemMessageEntity systemMessageEntity = new SystemMessage.SystemMessageEntity();
                    JSONObject item = jsonArray.getJSONObject(i);
                    systemMessageEntity.setChildEventType(item.optString("childEventType"));
                    systemMessageEntity.setEventId(item.optLong("eventId"));
                    systemMessageEntity.setUsed(item.optBoolean("isUsed"));
                    systemMessageEntity.setId(item.optLong("id"));
                    systemMessageEntity.setEventInfo(item.optString("eventInfo"));
                    // eventTime is read with optJSONObject and then used directly, so an entry
                    // without it throws and, unlike getCommunicationListEntity, drops the whole
                    // list.
                    systemMessageEntity.setTime(item.optJSONObject("eventTime").optLong("time"));
                    systemMessageEntity.setEventType(item.optString("eventType"));
                    systemMessageEntity.setUrlForApp(item.optString("urlForApp"));
                    entities.add(systemMessageEntity);
                }
                systemMessage.setMessageEntities(entities);
            } else {
                systemMessage.setMessage(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemMessage;
    }

    /**
     * Splits result.list: an entry whose eventType is systemMessage only supplies the unread
     * system count, and every other entry becomes a NoticeEntity. With several systemMessage
     * entries the last one's count wins.
     */
    public static CommunicationListEntity getCommunicationListEntity(String json) {
        CommunicationListEntity communicationListEntity = new CommunicationListEntity();
        try {
            JSONObject object = new JSONObject(json);
            boolean isSucess = object.optBoolean("success");
            communicationListEntity.setSuccess(isSucess);
            if (isSucess) {
                int unReadMessageCount = object.optInt("unReadMessageCount");
                communicationListEntity.setUnReadMessageCount(unReadMessageCount);
                List<NoticeEntity> notices = new ArrayList<NoticeEntity>();
                JSONObject result = object.getJSONObject("result");
                JSONArray list = result.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    NoticeEntity noticeEntity = new NoticeEntity();
                    JSONObject item = list.getJSONObject(i);
                    String eventType = item.optString("eventType");
                    if (eventType.equals("systemMessage")) {
                        communicationListEntity.setUnReadSystemCount(item.optInt("unReadCount"));
                    } else {
                        noticeEntity.setEventId(item.optInt("eventId"));
                        // An empty or missing eventInfo is stored as "", and a missing eventTime
                        // as 0, so a notice is kept even without them.
                        if (!TextUtils.isEmpty(item.optString("eventInfo"))) {
                            noticeEntity.setEventInfo(item.optString("eventInfo"));
                        } else {
                            noticeEntity.setEventInfo("");
                        }
                        if (item.optJSONObject("eventTime") == null) {
                            noticeEntity.setTime(0);
                        } else {
                            noticeEntity.setTime(item.optJSONObject("eventTime").optLong("time"));
                        }
                        noticeEntity.setEventType(item.optString("eventType"));
                        noticeEntity.setId(item.optInt("id"));
                        noticeEntity.setIsUsed(item.optBoolean("isUsed"));
                        noticeEntity.setUnReadCount(item.optInt("unReadCount"));
                        notices.add(noticeEntity);
                    }
                }
                communicationListEntity.setNotices(notices);
            } else {
                communicationListEntity.setMessage(object.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return communicationListEntity;
    }

    /**
     * Reads counts and result.list into LetterInfo entries, with posttime as a number. A missing
     * result throws NullPointerException into the catch, leaving the counts set but no letter
     * list.
     */
    public static PrivateLetterEntity getPrivateLetterEntity(String json) {
        PrivateLetterEntity privateLetterEntity = new PrivateLetterEntity();
        try {
            JSONObject object = new JSONObject(json);
            boolean isSuccess = object.optBoolean("success");
            privateLetterEntity.setSuccess(isSuccess);
            if (isSuccess) {
                int totalCount = object.optInt("totalCount");
                privateLetterEntity.setTotalCount(totalCount);
                int unReadCount = object.optInt("unreadMessageCount");
                privateLetterEntity.setUnreadMessageCount(unReadCount);
                JSONObject result = object.optJSONObject("result");
                JSONArray list = result.optJSONArray("list");
                List<PrivateLetterEntity.LetterInfo> letterInfos = new ArrayList<PrivateLetterEntity.LetterInfo>();
                for (int i = 0; i < list.length(); i++) {
                    PrivateLetterEntity.LetterInfo letterInfo = new PrivateLetterEntity.LetterInfo();
                    JSONObject item = list.getJSONObject(i);
                    letterInfo.setId(item.optLong("id"));
                    letterInfo.setTitle(item.optString("title"));
                    letterInfo.setAccountName(item.optString("accountName"));
                    letterInfo.setStatus(item.optString("status"));
                    letterInfo.setPhotoUrl(item.optString("photoUrl"));
                    letterInfo.setInfo(item.optString("info"));
                    letterInfo.setPosttime(item.optLong("posttime"));
                    letterInfos.add(letterInfo);
                }
                privateLetterEntity.setLetterInfoList(letterInfos);
            } else {
                privateLetterEntity.setMessage(object.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateLetterEntity;
    }

    /**
     * On success the letter detail sits under message as an object, while on failure message is
     * read as text. Sender and receiver are read as objects and only their username is kept; a
     * missing sender, receiver or items ends in the catch with the entity partly filled.
     */
    public static LetterDetailEntity getPrivateLetterDetailEntity(String json) {
        LetterDetailEntity letterDetailEntity = new LetterDetailEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isSuccess = jsonObject.optBoolean("success");
            letterDetailEntity.setSuccess(isSuccess);
            if (isSuccess) {
                JSONObject message = jsonObject.optJSONObject("message");
                letterDetailEntity.setId(message.optInt("id"));
                letterDetailEntity.setTitle(message.optString("title"));
                JSONObject sender = message.optJSONObject("sender");
                JSONObject receiver = message.optJSONObject("receiver");
                letterDetailEntity.setSenderName(sender.optString("username"));
                letterDetailEntity.setReceiverName(receiver.optString("username"));
                JSONObject items = message.optJSONObject("items");
                JSONArray list = items.optJSONArray("list");
                List<LetterDetailEntity.LetterDetailList> lists = new ArrayList<LetterDetailEntity.LetterDetailList>();
                for (int i = 0; i < list.length(); i++) {
                    LetterDetailEntity.LetterDetailList detailList = new LetterDetailEntity.LetterDetailList();
                    JSONObject tem = list.optJSONObject(i);
                    detailList.setContent(tem.optString("content"));
                    detailList.setPosttime(tem.optLong("posttime"));
                    detailList.setScreenName(tem.optString("screenName"));
                    lists.add(detailList);
                }
                letterDetailEntity.setEntityList(lists);
            } else {
                letterDetailEntity.setMessage(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return letterDetailEntity;
    }

    /**
     * For a successful response maps result.list into rating items. itemInfo is mandatory through
     * getJSONObject; when it has a map, star descriptions are read for the fixed keys "1" to "5".
     * The item list is attached after the try, partial after an error.
     */
    public static Rating parseRatingInfo(String json) {
        Rating rating = new Rating();
        ArrayList<Rating.itemInfo> itemInfoList = new ArrayList<Rating.itemInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            rating.setSuccess(jsonObject.optBoolean("success"));
            if (rating.isSuccess()) {
                rating.setId(jsonObject.optInt("id"));
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                if (jsonArray.length() != 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                        Rating.itemInfo itemInfo = new Rating.itemInfo();
                        itemInfo.setId(jsonObject2.optInt("id"));
                        itemInfo.setEnabled(jsonObject2.optBoolean("enabled"));
                        itemInfo.setRank(jsonObject2.optInt("rank"));
                        itemInfo.setDescription(jsonObject2.optString("description"));
                        JSONObject itemInfo1 = jsonObject2.getJSONObject("itemInfo");
                        if (itemInfo1.has("map")) {
                            JSONObject jsonObject3 = itemInfo1.getJSONObject("map");
                            Map<Integer, String> starInfo = new HashMap<Integer, String>();
                            // Keys are the ints 1 to 5 in the map but are looked up as the strings
                            // "1" to "5" in the JSON; a missing key stores "", so the map always
                            // has five entries.
                            int n = 5;
                            for (int q = 1; q <= n; q++) {
                                starInfo.put(q, jsonObject3.optString(q + ""));
                            }
                            itemInfo.setStarInfo(starInfo);
                        }
                        itemInfo.setType(jsonObject2.optInt("type"));
                        itemInfo.setKey(jsonObject2.optString("key"));
                        itemInfoList.add(itemInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rating.setItemInfoList(itemInfoList);
        return rating;
    }

    /**
     * Copies the card result fields. balance defaults to "" and minCostMoney becomes NaN when
     * missing; a malformed body leaves the remaining defaults.
     */
    public static UseCard parseUseCard(String json) {
        UseCard useCard = new UseCard();
        try {
            JSONObject jsonObject = new JSONObject(json);
            useCard.setSuccess(jsonObject.optBoolean("success"));
            useCard.setId(jsonObject.optInt("id"));
            useCard.setMessage(jsonObject.optString("message"));
            useCard.setBalance(jsonObject.optString("balance", ""));
            useCard.setMinCostMoney(jsonObject.optDouble("minCostMoney"));
            useCard.setOrganizationId(jsonObject.optInt("organizationId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useCard;
    }

}
