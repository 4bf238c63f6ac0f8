/*
 * Sets up and runs a process-wide chat client through a lazily created single instance. initIM
 * stores the app context and configures the gallery picker. initService then, on a background
 * task, fetches the current user, server address data and the group list, caches roles and room
 * keys, and prunes stale recent chats. Last, it binds IMService, which receives the group ids in
 * onServiceConnected. updateHeadIcon depends on imdao, which is set only once initService has
 * loaded a non-empty group list. closeService unbinds the service and calls the close methods of
 * the native channel and the DAO layer, each guarded separately.
 */
package com.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.google.gson.Gson;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.service.IMService;
import com.im.service.TimeTaskService;
import com.im.utils.FaceConversionUtil;
import com.im.utils.GlideImageLoader;
import com.im.utils.GlidePauseOnScrollListener;
import com.im.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * im入口类
 */
public class IM {
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static IM mIM;

    public UserInfo userInfo = new UserInfo();
    private AppContext appContext;
    public FunctionConfig functionConfig;
    private int port;
    public String Cookie = "";
    private Activity mActivity;
    /**
     * Room keys built as accountId followed by group id; appended on each initService run that
     * reaches the group list.
     */
    public ArrayList<String> roomDB = new ArrayList<String>();
    public chatnetio mChatJNI = new chatnetio(new SparseArray<IMDAO>());

    public HashMap<Integer, Integer> callbackSendMsgMap = new HashMap<Integer, Integer>();
    // 角色map<groupId|role>
    public HashMap<String, Integer> roleMap = new HashMap<String, Integer>();

    // 保存个人信息在内存里
    private final int cacheSize = 100;
    /**
     * Access order is true, so each get or put moves an entry to the end; with capacity ceil(100 /
     * 0.75) + 1 = 135, the 100 allowed entries fit without rehashing.
     */
    public Map<Integer, ChatUsersInfoBean> mChatUsersInfoArray = new LinkedHashMap<Integer, ChatUsersInfoBean>((int) (Math.ceil(cacheSize / 0.75f) + 1), 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ChatUsersInfoBean> eldest) {
            // Because of access order, the eldest entry is the least recently used one, so the
            // cache keeps at most 100 users.
            return size() > cacheSize;

        }
    };//保存有哪些群
    private ArrayList<GroupItem> mGroupItems = new ArrayList<GroupItem>();

    private IMDAO imdao;
    private onUserInfoListener onUserInfoListener;

    /**
     * Once IMService is bound, hands it the plain group ids from whatever mGroupItems holds at
     * connect time, not the accountId-prefixed room keys.
     */
    private ServiceConnection coon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("TAG", "连接关闭");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on IMService returning its own MyBind from onBind, which holds when
            // the service runs in the same process.
            IMService.MyBind b = (IMService.MyBind) service;
            ArrayList<String> idList = new ArrayList<String>();
            for (GroupItem group : mGroupItems) {
                idList.add(group.id);
            }
            b.getService().coonect(idList);

        }
    };

    private String idcList;


    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static IM getInstance() {
        if (mIM == null) {
            mIM = new IM();
        }
        return mIM;
    }

    private IM() {
    }

    /**
     * 坐对象前初始化
     *
     * @param appContext
     */
    public void initIM(AppContext appContext) {
        // Must run before initService, whose background task reads appContext for login state and
        // requests.
        this.appContext = appContext;
        initGalleryFinal();
    }

    public void initCookie(String cookie) {
        Cookie = cookie;
    }


    /**
     * Allows up to 3 selected images with camera, edit, crop, rotate and preview on, loads them
     * through Glide, and turns animation off.
     */
    private void initGalleryFinal() {
        //配置功能
        functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(3)
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .build();
        //配置imageloader
        ThemeConfig theme = ThemeConfig.DEFAULT;
        GlidePauseOnScrollListener mPauseOnScrollListener = new GlidePauseOnScrollListener(false, true);
        //com.im.utils.GlideImageLoader，是自己定义的
        GlideImageLoader imageloader = new GlideImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(appContext, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(mPauseOnScrollListener)
                .setNoAnimcation(true)
                .build();
        // Registers the configuration globally, so every later GalleryFinal call uses these
        // settings.
        GalleryFinal.init(coreConfig);
    }


    public AppContext getAppContext() {
        return appContext;
    }


    public interface onUserInfoListener {
        /**
         * 会在 {@link #initService(Activity)} 因网络去获取用户信息时候 在 doInBackground 方法中调用
         */
        void onUserInfo(UserInfo userInfo);
    }


    /**
     * Remembers the activity so closeService can unbind from it later.
     */
    public void initService(final Activity activity) {
        this.mActivity = activity;
        // Wraps the cache because the background task writes it through updateHeadIcon while other
        // threads may read it.
        mChatUsersInfoArray = Collections.synchronizedMap(mChatUsersInfoArray);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (isCancelled()) {
                        return null;
                    }
                    FaceConversionUtil.getInstance().getFileText();

                    String userInfoJson;


                    // When logged out, userInfoJson stays null and the task stops before any group
                    // or service work.
                    if (appContext.isLogin()) {
                        userInfoJson = HttpHelper.doCookieGet(activity,
                                UrlHelper.getCurrentUser("", ""));
                    } else {
                        userInfoJson = null;
                    }



                    if (!TextUtils.isEmpty(userInfoJson)) {
                        // If parsing throws, userInfo keeps its earlier value, so the accountId
                        // check below decides whether to continue.
                        try {
                            userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (userInfo == null || userInfo.accountId <= 0) {
                            return null;
                        }

                        // 本人信息
                        if (onUserInfoListener != null) {
                            onUserInfoListener.onUserInfo(userInfo);

                            String json = HttpHelper.doCookieGet(appContext, UrlHelper.getIMServerIdc());
                            AppLog.e("==json", "==" + json);

                            // Checks the app context's own userInfo, a separate object from this
                            // class's userInfo field.
                            if (appContext.userInfo == null) {
                                return null;
                            }

                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject object = new JSONObject(json);
                                    port = object.optInt("port");
                                    idcList = object.optString("idcList");

                                    String path = object.optString("sIdcIp");
                                    int port = object.optInt("sIdcPort");
                                    HttpUtil.initUploadUrl(path, port);
                                    CustomerService.getInstance().setUpload_path("http://" + path + ":" + port + "/upload");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        return null;
                    }

                    String groupListJson = HttpHelper.doCookieGet(activity, UrlHelper.getGroupListUrl());

                    if (TextUtils.isEmpty(groupListJson)) {
                        return null;
                    }

                    GroupListBean groupListBean = null;

                    try {
                        groupListBean = new Gson().fromJson(groupListJson, GroupListBean.class);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // When the list is missing, failed or empty, asks RefactoringDataService to
                    // rebuild group data and stops, so IMService is not bound on this run.
                    if (null == groupListBean || !groupListBean.success
                            || groupListBean.myGroups == null
                            || groupListBean.myGroups.list == null
                            || groupListBean.myGroups.list.isEmpty()) {

                        appContext.startService(new Intent(appContext, RefactoringDataService.class).putExtra("refatoringdata_type", "refatoringdata_group"));

                        return null;
                    }

                    // Replaces the list that onServiceConnected and getGroupListIterm read.
                    mGroupItems = groupListBean.myGroups.list;

                    ArrayList<String> ids = new ArrayList<String>();

                    // The DAO for the group list is keyed by "groupList" plus the account id; for
                    // example, account 42 gives "groupList42".
                    IMDAO.getInstance(
                            new StringBuffer().append("groupList").append(userInfo.accountId).toString()).addGroupList(mGroupItems);
                    for (GroupItem item : mGroupItems) {
                        // Room key is account id and group id joined without a separator: account
                        // 42 and group "7" give "427"; roleMap is keyed by group id alone.
                        ids.add(userInfo.accountId + "" + item.id);
                        roleMap.put(item.id, item.role);
                    }

                    roomDB.addAll(ids);

                    // 本人最近聊天信息
                    imdao = IMDAO.getInstance(ids);

                    // 删除最近列表中已不在群列表里的群
                    ArrayList<GroupItem> recentyGroupItems = imdao.queryRecentlyList();

                    GroupItem recentyItem = null;
                    // Only recent entries of type 1 whose id no longer exists in the stored group
                    // list are deleted; other types are kept.
                    if (recentyGroupItems != null) {
                        for (int i = 0; i < recentyGroupItems.size(); i++) {
                            recentyItem = recentyGroupItems.get(i);
                            if (recentyItem != null
                                    && recentyItem.type == 1
                                    && !imdao.queryGroupListItemExist(recentyItem.id)) {
                                imdao.deleteGroupRecentlyItem(recentyItem.id);
                            }
                        }
                    }
                    if (userInfo == null) {
                        return null;
                    }

                    // Caches and stores the user's own name and icon; this relies on imdao having
                    // been set just above.
                    updateHeadIcon(userInfo.accountId, userInfo.photoUrl, userInfo.screenName);

                    FaceConversionUtil.getInstance().getFileText();

                    // Fetches the server address data again, this time to pass "port" and
                    // "idcList" to IMService through the bind intent.
                    String uploadjson = HttpHelper.doCookieGet(activity,
                            UrlHelper.getIMServerIdc());

                    // 这里是起服务
                    if (!TextUtils.isEmpty(uploadjson)) {
                        try {
                            JSONObject obj = new JSONObject(uploadjson);
                            int p = obj.optInt("port");
                            String list = obj.optString("idcList");
                            String path = obj.optString("sIdcIp");
                            HttpUtil.initUploadUrl(path, obj.optInt("sIdcPort"));
                            Intent inten = new Intent(activity, IMService.class).putExtra("port", p).putExtra("idcList", list);
                            // BIND_AUTO_CREATE creates IMService if needed; coon then delivers the
                            // group ids, and the timer service is started alongside.
                            activity.bindService(inten, coon, Context.BIND_AUTO_CREATE);
                            activity.startService(new Intent(activity, TimeTaskService.class));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the task is only printed; the task always returns null and no
                    // result is handled.
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();

    }

    /**
     * Indexes mGroupItems directly, so a position outside the loaded list throws
     * IndexOutOfBoundsException, and the list is empty until initService loads groups.
     */
    public GroupItem getGroupListIterm(int position) {
        return mGroupItems.get(position);
    }

    public void closeService() {
        // Each shutdown step has its own try block, so a failure here, including a null mActivity
        // before initService, does not skip the later steps.
        try {
            mActivity.unbindService(coon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getInstance returns this same instance, so this closes this object's native channel.
            getInstance().mChatJNI.closeServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Clears the face list before closing the DAO layer; a throw from clearList skips
            // closeDAO, since both share one try block.
            FaceConversionUtil.getInstance().clearList();
            IMDAO.closeDAO();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Packs the three values into a bean and passes it on to the cache-and-store overload.
     */
    public void updateHeadIcon(int userId, String userIcon, String userName) {
        ChatUsersInfoBean bean = new ChatUsersInfoBean();
        bean.userId = userId;
        bean.userIcon = userIcon;
        bean.userName = userName;
        updateHeadIcon(bean);
    }

    /**
     * Updates the in-memory cache, then persists the bean; imdao is null until initService has
     * loaded a group list, so calling this earlier throws.
     */
    public void updateHeadIcon(ChatUsersInfoBean bean) {
        mChatUsersInfoArray.put(bean.userId, bean);
        imdao.updateChatUserInfo(bean);
    }

    /**
     * Register before initService runs, since the task reads the listener only once, when it
     * decides whether to fetch server address data.
     */
    public void setOnUserInfoListener(IM.onUserInfoListener onUserInfoListener) {
        this.onUserInfoListener = onUserInfoListener;
    }

}
