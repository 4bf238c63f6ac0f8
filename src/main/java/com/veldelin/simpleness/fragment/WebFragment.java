/*
 * Shows a web page in an XWalkView inside a fragment and builds the title bar, share button and
 * refresh behaviour for it from the "pageType" argument. onCreateView reads the arguments,
 * initView wires the chrome and configures the view, and initData syncs cookies and loads weburl.
 * MyResourceClient routes every navigation through WebFragmentUtils.fragmentJump. After each load
 * it injects script that calls back into JSInterface, which posts to WebFragmentHandler so share
 * state is applied on the main thread. The info-list page type also drives a right-side category
 * drawer fetched over HTTP. onActivityResult chains pick, crop and upload of images, then tells
 * the page through JavaScript events.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.FirstFCategoryAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.FirstFloor;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadPhotoUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.simpleness.utils.appMethod;
import com.google.gson.Gson;
import com.im.IM;
import com.im.utils.SpUtils;
import com.umeng.share.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHitTestResult;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * 网络加载内容通用
 */
public class WebFragment extends Fragment implements OnClickListener{
    /**
     * Created in initView and wired to both clients and both JavaScript bridges; onDestroy
     * destroys it and sets this field to null.
     */
    public XWalkView mXwalkView;
    private TextView back;
    private TextView org_name;
    private TextView txt_title;
    /**
     * Looked up only for the HOME page when UrlHelper.netSchoolId is 0, so it stays null on every
     * other path and the handler checks it before use.
     */
    private LinearLayout web_share;
    /**
     * Present in both layouts and looked up for every page type; its clicks go to this fragment's
     * onClick share branch, and the handler shows or hides it after each page load.
     */
    private LinearLayout share_layout;
    private RelativeLayout root_title;
    private ImageView change_org;
    /**
     * The URL that initData loads. It starts as the "webUrl" argument and is replaced by the
     * org-switch receiver, by the fragmentJump result in shouldOverrideUrlLoading and by back
     * navigation.
     */
    private String weburl;
    /**
     * Chooses the layout, the title-bar setup in initView, the PV name, the back behaviour and
     * which share button the handler may show.
     */
    private int pageType;
    /**
     * Must exist before initView runs, because JSInterface is built with it and posts its results
     * through it.
     */
    private WebFragmentHandler handler;
    private String fromWhich;
    private String shareTitle;
    /**
     * shareTitle, shareImg, shareDes and shareUrl are copied here from jsInterface by the handler
     * only when the page gives both a title and an image; an empty shareUrl makes the share click
     * fall back to weburl.
     */
    private String shareImg;
    private String shareDes;
    private String shareUrl;
    /**
     * Holds only the base64 payload after the "base64," marker, copied from jsInterface; when
     * non-empty it takes priority over every text share in onClick.
     */
    private String sharePic;
    /**
     * Message code posted by JSInterface.getShareInfo after every call, including calls that
     * stored nothing.
     */
    private static final int GET_SHARE_INFO_SUCCESS = 10001;
    /**
     * Read from the "netschoolId" preference in onCreateView and again by the org-switch receiver;
     * used to build the home, help-centre and info-list URLs.
     */
    private String orgId;
    private Context context;
    private String award_title;
    private AppContext appContext;
    /**
     * Set by onReceivedTitle for INFORMATION_DETAIL pages and used as the share title on that page
     * type.
     */
    private String share_info_title;
    /**
     * From the "isvip" argument; in the default title-bar branch it switches the bar to search
     * mode, and onReceivedTitle keeps the search title over any page title.
     */
    private boolean isVip;
    private TextView purchase_vip_txt;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String search_key;
    private RelativeLayout search_back;
    private JSInterface jsInterface;
    /**
     * Read from the hosting activity's intent only when pageType is 408, defaulting to 1, and
     * passed to fragmentJump on every navigation.
     */
    public int next_page_type;
    private Bitmap photo;

    //分类侧滑
    private DrawerLayout drawerlayout;
    private LinearLayout drawerlinearlayout;
    private ListView frist_class_list;// 第一个listview
    private ExpandableListView expand_list;// expandlistview
    private TextView screen_title;
    private ImageView img_screen_back;
    private LinearLayout lne_last;
    private ArrayList<Category> firstFCategoryList;
    private ArrayList<ThirdF> expandlistdata;
    private FirstFCategoryAdapter firstFCategoryAdapter;
    private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
    /**
     * Selected row of the first-level list; the injected "全部" row at index 0 is the default
     * selection.
     */
    private int first_list_postion = 0;// 第一个listview位置
    /**
     * Group and child selections in the expandable list; -1 means none. Both are reset when a
     * different first-level row is chosen.
     */
    private int expand_group_postion = -1;// 全部未选中--所有的值，第二层
    private int expand_child_postion = -1;// 全部未选中---下一页的值，第三层
    /**
     * Set true just before the first initData so the first onResume does not load the VIP page a
     * second time; onResume clears it again.
     */
    private boolean isLoadData=false;//是否初始时加载完成了数据
    //用于第一次进入首页注册监听
    public static final String SWITCH_ORG="com.veldelin.netSchool.switch.org.receiver";
    public RelativeLayout layout_changeorg;//切换机构的RelativeLayout
    public TextView red_point_changeorg;
    /**
     * Result code set on the host activity when fragmentJump returns a URL containing
     * "payForVeldelinSuccess", just before the activity finishes.
     */
    public static final int FACE_SIGN_UP_SUCCESS = 200;
    /**
     * Posted with a 10000 ms delay from shouldOverrideUrlLoading; the handler then dismisses the
     * loading dialog and opens MyCourseActivity for a result.
     */
    public static final int KAITONGKECHENG = 789;//开通课程,延时10s后跳转

    private View rootView;
    private static final int LOAD_VIP_HOME = 232;
    private static final int UPDATE_USER_AVATAR = 232;//发子页面刷新更换了头像
    private static final int UPDATE_ABLE_CICLE = 233;//发子页面刷新更换了圈作为背景图
    private static final int UPDATE_SHARE_CARD = 235;//更新用户名片
    private static final int UPLOAD_PHOTO_FAIL = 234;//上传图片失败
    public static final int REQUEST_PERMISSION_CAMERA_CODE = 1;//权限值

    /**
     * 是否有图片分享
     * @return
     */
    public boolean isShareImg() {
        // True once a base64 picture was taken from the page; sharePic is filled only by the
        // handler.
        return !TextUtils.isEmpty(sharePic);
    }

    /**
     * 分享图片
     */
    public void shareIMG() {
        // Decodes sharePic from base64 into a bitmap and hands it to ShareUtils.openShareImg; any
        // exception, such as IllegalArgumentException from bad base64, is only printed and nothing
        // is shared.
        try {
            byte[] decodedString = Base64.decode(sharePic, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ShareUtils.openShareImg(getActivity(),decodedByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新当前机构名称
     */
    private BroadcastReceiver receiver= new BroadcastReceiver() {
        // Registered only by the HOME page when UrlHelper.netSchoolId is 0. Without network it
        // only shows a toast and leaves weburl unchanged; otherwise it reloads the stored org id,
        // rebuilds the home URL, refreshes the org name and reloads the page with the spinner on.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SWITCH_ORG.equals(intent.getAction())) {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(context,getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                }else {
                    //请求当前机构的首页 刷新
                    orgId = SpUtils.getInstance(getActivity()).get("netschoolId","");
                    weburl = UrlHelper.getHomeWAPUrl(orgId);
                    //刷新机构名称
                    if(org_name!=null)
                        org_name.setText(SpUtils.getInstance(context).get("companyName",""));
                    // Spinner is turned on by hand here; MyUIClient.onPageLoadStopped turns it off
                    // when the load ends.
                    swipeRefreshLayout.setRefreshing(true);
                    initData();
                }
            }
        }
    };

    /**
     * 切换机构监听--初始机构时
     */
    private void registerRefreshOrg() {
        // Registers on context, the host activity. onDestroy unregisters under the same HOME and
        // netSchoolId==0 condition, so the two conditions must stay identical or
        // unregisterReceiver will throw for a receiver that was never registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SWITCH_ORG);
        context.registerReceiver(receiver,intentFilter);
    }

    /**
     * Exposed to page script as "jsInterface". Its fields are staging copies: getShareInfo fills
     * them, and the handler copies them into the fragment and then resets all of them to "".
     */
    class JSInterface {
        private Handler handler;
        String shareTitle;
        String shareImg;
        String shareDes;
        String shareUrl;
        String sharePic;

        public JSInterface(Handler handler) {
            super();
            this.handler = handler;
        }

        /**
         * Called by the script that onLoadFinished injects. It stores either a picture or a text
         * share, never both in one call, and always posts GET_SHARE_INFO_SUCCESS so the handler
         * can show or hide the share button.
         */
        @JavascriptInterface
        public void getShareInfo(String shareTitle, String shareImg, String shareDes, String shareUrl, String sharePic) {
            AppLog.d("getShareInfo", "shareTitle = " + shareTitle + ",shareImg = " + shareImg + ",shareDes = " + shareDes+"sharePic="+sharePic);
            // A picture wins over text. For "data:image/png;base64,AAAA", indexOf("base64,") + 7
            // points at "AAAA", so only the payload is kept. Without the marker, indexOf gives -1
            // and the substring starts at 6.
            if(!TextUtils.isEmpty(sharePic)){
                this.sharePic = sharePic.substring(sharePic.indexOf("base64,") + 7, sharePic.length());
            }else if(!TextUtils.isEmpty(shareTitle)&&!TextUtils.isEmpty(shareImg)){
                this.shareTitle = shareTitle;
                this.shareImg = shareImg;
                this.shareDes = shareDes;
                this.shareUrl = shareUrl;
            }
            // Sent even when nothing was stored, so a page without share data still reaches the
            // handler's hide branch.
            handler.sendEmptyMessage(GET_SHARE_INFO_SUCCESS);
        }
    }

    HashMap<String, String> map = new HashMap<>();
    //保存当前分类id, 保存最后一次的点击（展开）位置
    private String categoryId = "";
    /**
     * Group index of the last group click; a click on a different group clears the child
     * selection.
     */
    private int lastOnclick = -1;
    /**
     * Set false while an image pick or crop result is being handled and set back to true when that
     * chain ends, is cancelled or fails.
     */
    public boolean onResumeNeedRefresh = true;

    /**
     * 解析分享信息
     * @param json
     */
    private void jsonParse(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.optBoolean("success")){
                String shareUrl = jsonObject.optString("shareUrl");
                String shareImg = jsonObject.optString("shareImg");
                String shareContent = jsonObject.optString("shareContent");
                String shareTitle = jsonObject.optString("shareTitle");
                ShareUtils.openShareBoard(getActivity(), shareContent, shareTitle,shareUrl, shareImg);
            }else{
                ToastUtils.makeText(appContext, jsonObject.optString("message"), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Handler, orgId and context must be set before initView, which uses all three. The
        // fragment must be created with arguments holding "pageType" and "webUrl", since initView
        // calls weburl.contains at once.
        appContext = ((AppContext) getActivity().getApplication());
        handler = new WebFragmentHandler(this);
        orgId = SpUtils.getInstance(getActivity()).get("netschoolId","");
        context = getActivity();
        //根据arguments拿到的值 区分fragment内容
        pageType = getArguments().getInt("pageType");
        weburl = getArguments().getString("webUrl");
        fromWhich = getArguments().getString("fromWhich");
        award_title = getArguments().getString("award_title");
        isVip=getArguments().getBoolean("isvip");
        search_key=getArguments().getString("search_key");
        // Only page type 408 takes next_page_type, and it reads it from the activity intent, not
        // from the fragment arguments.
        if (pageType == 408) {
            next_page_type=getActivity().getIntent().getIntExtra("next_page_type",1);
        }
        // Only INFORMATION_WAP inflates the drawer layout; initView looks up the drawer views only
        // in that same page-type branch.
        if(pageType==WebFragmentUtils.INFORMATION_WAP){
            rootView = inflater.inflate(R.layout.web_fragment_drawerlayout, container, false);
        }else{
            rootView = inflater.inflate(R.layout.web_fragment, container, false);
        }
        initView(inflater);
        // Must be set before initData so the onResume that follows creation skips its VIP reload.
        isLoadData = true;//设置第一次加载完成，在onResume中不请求数据
        initData();
        // Same condition as the unregister in onDestroy; the two stay paired.
        if(UrlHelper.netSchoolId==0&&pageType==WebFragmentUtils.HOME){
            registerRefreshOrg();
        }
        return rootView;
    }

    /**
     * Wires the views shared by all page types, then a per-page-type title bar, then the web view.
     * Each branch assigns back and, except HOME, txt_title, which later code uses without a null
     * check in some paths.
     */
    private void initView(LayoutInflater inflater) {
        root_title = (RelativeLayout) rootView.findViewById(R.id.root_title);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        share_layout= (LinearLayout) rootView.findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);
        // Any URL containing "/live" disables pull-to-refresh, so a live page is not reloaded by a
        // swipe.
        if (weburl.contains("/live")) {
            swipeRefreshLayout.setEnabled(false);
        }
        // With no network the spinner is stopped at once and nothing loads. Otherwise initData
        // reloads, and onPageLoadStopped stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(context,getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                }else {
                    initData();
                }
            }
        });
        // Spinner is shown before the first load; onPageLoadStopped hides it.
        swipeRefreshLayout.setRefreshing(true);
        switch (pageType) {
            case WebFragmentUtils.HOME://首页
                back = (TextView) rootView.findViewById(R.id.left_back);
                back.setVisibility(View.GONE);
                change_org = (ImageView) rootView.findViewById(R.id.change_org);
                //默认话只有关联机构用户才会看到分享按钮
                if(UrlHelper.netSchoolId==0){
                    web_share = (LinearLayout) root_title.findViewById(R.id.web_share);
                    web_share.setVisibility(View.VISIBLE);
                    web_share.setOnClickListener(this);
                }
                layout_changeorg = (RelativeLayout) rootView.findViewById(R.id.layout_changeorg);//切换机构
                //小红点
                red_point_changeorg = (TextView) rootView.findViewById(R.id.red_point_changeorg);
                // The red point starts hidden in the layout and is shown only when RedPointUtils
                // reports "changeorg".
                if(RedPointUtils.getInstance(appContext).isShowRedPoint("changeorg")){
                    red_point_changeorg.setVisibility(View.VISIBLE);//默认值为不显示小红点，当有新的机构才显示小红点
                }
                change_org.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UIUtils.isNetworkAvailable()){
                            // Opening the org switcher clears the red point both on screen and in
                            // RedPointUtils, so it does not come back on the next view.
                            if(red_point_changeorg.getVisibility()==View.VISIBLE){
                                red_point_changeorg.setVisibility(View.GONE);
                                RedPointUtils.getInstance(appContext).clearRedPoint("changeorg");//清除小红点状态
                            }
                            Intent intent = new Intent(context, MyOnlineSchoolActivity.class);
                            intent.putExtra("fromHome",true);
                            startActivity(intent);
                        } else {
                            ToastUtils.makeText(context,getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
                        }
                    }
                });
                org_name = (TextView) rootView.findViewById(R.id.web_title);
                // A positive netSchoolId shows the app name from resources; otherwise the company
                // name saved in preferences, with "" as default.
                if (UrlHelper.netSchoolId > 0) {
                    org_name.setText(getResources().getString(com.tencent.livesdk.R.string.app_name));
                }else {
                    org_name.setText(SpUtils.getInstance(context).get("companyName",""));
                }
                LinearLayout web_search = (LinearLayout) rootView.findViewById(R.id.web_search);
                web_search.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UIUtils.isNetworkAvailable()){
                            Intent intent = new Intent(context, SearchActivity.class);
                            startActivity(intent);
                        }else {
                            ToastUtils.makeText(context,getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            // The course home page gets a search button that opens search history for "course" and
            // a category button that opens the full category list with an empty category id and
            // name.
            case WebFragmentUtils.COURSE_HOMEWAP:
                LinearLayout web_search_pla = (LinearLayout) rootView.findViewById(R.id.web_search);
                web_search_pla.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SearchHistoryActivity.class);
                        intent.putExtra("courseType","course");
                        startActivity(intent);
                    }
                });
                LinearLayout main_right_layout = (LinearLayout) rootView.findViewById(R.id.category_list);
                main_right_layout.setVisibility(View.VISIBLE);
                main_right_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CourseCategoryListActivity.class);
                        intent.putExtra("courseType", "course");
                        intent.putExtra("categoryId", "");
                        intent.putExtra("categoryName", "");
                        startActivity(intent);
                    }
                });
                back = (TextView) rootView.findViewById(R.id.left_back);
                txt_title = (TextView) rootView.findViewById(R.id.web_title);
                break;

            // The drawer is locked closed, so it cannot be swiped open; only the category button
            // below opens it.
            case WebFragmentUtils.INFORMATION_WAP://分类--三级分类侧滑
                drawerlayout = (DrawerLayout) rootView.findViewById(R.id.drawerlayout);
                drawerlayout.setOnClickListener(this);
                drawerlinearlayout = (LinearLayout) rootView.findViewById(R.id.drawerlinearlayout);
                // 锁定侧滑-----只能通过由其他控件来驱动此函数才能打开
                drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // 初始化侧滑
                initDrawerLayout();
                LinearLayout web_search_points = (LinearLayout) rootView.findViewById(R.id.web_search);
                web_search_points.setVisibility(View.GONE);
                LinearLayout cc_right_layout = (LinearLayout) rootView.findViewById(R.id.category_list);
                cc_right_layout.setVisibility(View.VISIBLE);
                // Toggles the drawer. Every click, including one that closes it, calls
                // loadSelectData, which shows a loading dialog and refetches the first-level
                // categories.
                cc_right_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开或关闭分类侧滑并加载分类
                        if (drawerlayout.isDrawerOpen(Gravity.END)) {
                            drawerlayout.closeDrawer(Gravity.END);
                        } else {
                            drawerlayout.openDrawer(Gravity.END);
                        }
                        loadSelectData(UrlHelper.getHelpCenterTitleTop(orgId));

                    }
                });
                back = (TextView) rootView.findViewById(R.id.left_back);
                txt_title = (TextView) rootView.findViewById(R.id.web_title);
                break;
            case WebFragmentUtils.INFORMATION_DETAIL://资讯详情
                LinearLayout info_right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
                info_right_layout.setVisibility(View.GONE);
                //默认话只有关联机构用户才会看到分享按钮
                if(UrlHelper.netSchoolId==0){
                    share_layout.setVisibility(View.VISIBLE);
                }

                back = (TextView) rootView.findViewById(R.id.left_back);
                txt_title = (TextView) rootView.findViewById(R.id.web_title);
                break;
            // The VIP page turns off pull-to-refresh and resizes the back button from dimension
            // resources: left margin dp25, right margin dp15, width dp25 and height dp35.
            case WebFragmentUtils.VIP_HOME://vip频道
                swipeRefreshLayout.setEnabled(false);
                LinearLayout vip_right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
                vip_right_layout.setVisibility(View.GONE);
                back = (TextView) rootView.findViewById(R.id.left_back);
                back.setBackground(getResources().getDrawable(R.drawable.vip_return));
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)back.getLayoutParams();
                layoutParams.setMargins((int)getResources().getDimension(R.dimen.dp25),0,((int)getResources().getDimension(R.dimen.dp15)),0);
                layoutParams.width=(int)getResources().getDimension(R.dimen.dp25);
                layoutParams.height=(int)getResources().getDimension(R.dimen.dp35);

                back.setLayoutParams(layoutParams);
                txt_title = (TextView) rootView.findViewById(R.id.web_title);
                txt_title.setText("");
                root_title.setBackgroundResource(R.drawable.changecolor);
                rootView.findViewById(R.id.vipIndexTitleLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.shareButton_vipLayout).setOnClickListener(this);
                rootView.findViewById(R.id.vipSearchLayout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SearchHistoryActivity.class);
                        intent.putExtra("is_vip",true);
                        intent.putExtra("fromWhichAct","vipChannel");
                        startActivity(intent);
                    }
                });
                txt_title.getPaint().setFakeBoldText(true);
                break;
            // Fixed titles are chosen by pageType here; onReceivedTitle may later replace them
            // with the page title, except when isVip is set.
            default://其余
                LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
                right_layout.setVisibility(View.GONE);

                back = (TextView) rootView.findViewById(R.id.left_back);
                txt_title = (TextView) rootView.findViewById(R.id.web_title);
                if(pageType==408){
                    txt_title.setText("能力天空会员");
                }
                if(pageType==WebFragmentUtils.AWARD_ACTIVITY_LIST){
                    txt_title.setText("有奖活动");
                }
                if(pageType == WebFragmentUtils.AWARD_ACTIVITY_DETAIL && !StringUtils.isEmpty(award_title)){
                    txt_title.setText(award_title);
                }
                if(pageType== WebFragmentUtils.RECEIVED_REWARD){//能力天空-已获大奖
                    txt_title.setText("已获奖励");
                }
                if(pageType== WebFragmentUtils.ACTIVITY_RULES){//能力天空-抽奖规则说明
                    txt_title.setText("活动规则");
                }
                // Search mode replaces the title and shows the search bar with search_key. Its
                // click casts context to WebActivity, so this branch needs a WebActivity as host.
                if(isVip){
                    back = (TextView) rootView.findViewById(R.id.left_back);
                    txt_title.setText("搜索会员课程");
                    search_back = (RelativeLayout) rootView.findViewById(R.id.search_back);
                    search_back.setVisibility(View.VISIBLE);
                    TextView search_txt= (TextView) rootView.findViewById(R.id.search_txt);
                    search_txt.setText(search_key);
                    search_back.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((WebActivity)context).finish();
                        }
                    });
                }
                break;
        }

        // Both clients must be set before the first load so navigations and titles are handled
        // from the start.
        mXwalkView = (XWalkView) rootView.findViewById(R.id.xWaldView);
        mXwalkView.setResourceClient(new MyResourceClient(mXwalkView));
        mXwalkView.setUIClient(new MyUIClient(mXwalkView));

        //webview设置
        mXwalkView.getSettings().setJavaScriptEnabled(true);
        //JS提供appMethod对象给js调用
        mXwalkView.addJavascriptInterface(new appMethod(context), "appMethod");
        jsInterface = new JSInterface(handler);
        mXwalkView.addJavascriptInterface(jsInterface, "jsInterface");

        //设置下载监听,跳转系统浏览器下载
        mXwalkView.setDownloadListener(new XWalkDownloadListener(context) {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {


                // Downloads are not handled in the view; the URL is handed to whatever app takes
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });

        //在默认UA后追加应用UA
        String userAgent = HttpHelper.getWebUserAgent(getActivity());
        // Appends the app's own agent to the view's default one, separated by a space, so servers
        // can recognise requests from the app.
        mXwalkView.setUserAgentString(mXwalkView.getUserAgentString() + " " + userAgent);

        // Must run after the view exists, since setCacheMode reaches the view's settings through
        // its bridge.
        setCacheMode(mXwalkView);// 缓存模式
        initListener();
    }

    private void initListener() {
        // Back goes through handleBackEvent, the same path as the hardware back key in
        // dispatchKeyEvent.
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackEvent();
                }
            });
        }

    }

    /**
     * 加载网页
     */
    private void initData() {
        // Cookies are copied into the web view before load(), so the first request already carries
        // them.
        synCookies();
        //加载该url
        mXwalkView.load(weburl, null);
    }

    /**
     * 同步cookie到webview中—-webview请求默认带cookie参数
     * */
    private void synCookies() {
        // Disables cookie acceptance when AppContext.webCookie is null or empty. Otherwise it sets
        // every value of every map on the UrlHelper.getHttpHeader() URL; keys are ignored. Two
        // maps of two entries each give four setCookie calls on the same URL.
        XWalkCookieManager cookieManager = new XWalkCookieManager();
        // 如果集合为空或者长度为0：没有cookie
        if (AppContext.webCookie == null || AppContext.webCookie.size() == 0) {
            //关闭接受cookie
            cookieManager.setAcceptCookie(false);
            return;
        }else {
            cookieManager.setAcceptCookie(true);
            for (int i = 0; i < AppContext.webCookie.size(); i++) {
                for (String key:AppContext.webCookie.get(i).keySet()) {
                    String cookieValue=AppContext.webCookie.get(i).get(key);
                    cookieManager.setCookie(UrlHelper.getHttpHeader(),cookieValue);
                }
            }
        }
    }

    /**
     * 拼接读取页面元素值的js表达式，元素不存在时为空字符串
     * @param id
     * @return
     */
    @NonNull
    private String getParameterString(String id) {
        // For id "shareTitle" this gives an expression that evaluates to that element's value, or
        // '' when the element is missing. The id is put in unescaped, so it must not contain a
        // single quote.
        return "(document.getElementById('" + id + "')?document.getElementById('" + id + "').value:'')";
    }

    /**
     * Null check covers the HOME page, which never looks up txt_title.
     */
    private void initTitle(String title) {
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(drawerlayout!=null){
            if(drawerlayout.isDrawerOpen(Gravity.END)){
                drawerlayout.closeDrawer(Gravity.END);
            }
        }
        Log.d("order","fragment-pause");
        if (mXwalkView != null) {
            mXwalkView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计PV与UV
        statisticsPVAndUVForWeb();
        if (mXwalkView != null) {
            mXwalkView.onShow();
        }
        if (!isLoadData) {
            if (pageType == WebFragmentUtils.VIP_HOME) {
                // A logged-in user's info is fetched on a pool thread; the handler's message 2
                // stores it and reloads the page. Logged-out users reload at once.
                if (appContext.isLogin()) {
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            JsonParse.getUserInfo(appContext, handler);
                        }
                    });
                } else {
                    //刷新vip频道页面
                    refreshData();
                }
            }
        } else {
            isLoadData = false;
        }
        // HOME shows the org-switch layout only while the "isMultipeNetchool" preference is true,
        // checked again on each resume.
        if(pageType==WebFragmentUtils.HOME){
            if(SpUtils.getInstance(context).get("isMultipeNetchool",false)){
                layout_changeorg.setVisibility(View.VISIBLE);
            } else {
                layout_changeorg.setVisibility(View.GONE);
            }
        }
        if (pageType == WebFragmentUtils.VIP_HOME) {
            //适配沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RelativeLayout status_bar_mask = (RelativeLayout) rootView.findViewById(R.id.status_bar_mask);
                ViewGroup.LayoutParams lp = status_bar_mask.
                        getLayoutParams();
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lp;
                p.height = UIUtils.getStatusBarHeight(getActivity());
                status_bar_mask.setLayoutParams(p);
            }else {
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)root_title.getLayoutParams();
                layoutParams.height=(int)getResources().getDimension(R.dimen.dp88);
                root_title.setLayoutParams(layoutParams);
            }
            root_title.setBackgroundResource(R.drawable.changecolor);
        }
    }

    /**
     * 统计首页 PV&UV
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Counts the "index" PV whenever this fragment is shown again after being hidden, whatever
        // its pageType.
        super.onHiddenChanged(hidden);
        if (!hidden){
            StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("index");
        }
    }

    /**
     * 统计PV与UV
     */
    private void statisticsPVAndUVForWeb() {
        // Maps pageType and fromWhich to a PV/UV name; page types not listed count nothing.
        StatisticsPVAndUVUtil statisticsPVAndUVUtil = StatisticsPVAndUVUtil.getInstance(getActivity());
        switch (pageType){
            case WebFragmentUtils.OTHER:
                if(fromWhich!=null&&fromWhich.equals("fpwd")){
                    statisticsPVAndUVUtil.statisticPVAndUV("modifyPass");
                }
                if(fromWhich!=null&&fromWhich.equals("studycard")){
                    statisticsPVAndUVUtil.statisticPVAndUV("ac_useCard");
                }
                break;
            case WebFragmentUtils.HOME:
                // HOME counts "index" only when MainActivity hosts it and its current fragment is
                // a WebFragment, so hidden home tabs are not counted.
                if(getActivity() instanceof MainActivity){
                    if(((MainActivity) getActivity()).getCurrentFragment() instanceof WebFragment){
                        statisticsPVAndUVUtil.statisticPVAndUV("index");
                    }
                }
                break;
            case WebFragmentUtils.MY_VIP:
                statisticsPVAndUVUtil.statisticPVAndUV("ac_vip");
                break;
            case WebFragmentUtils.VIP_HOME:
                statisticsPVAndUVUtil.statisticPVAndUV("vip_channel");
                break;
            default:
                break;
        }
    }

    //设置缓存模式
    public void setCacheMode(XWalkView view) {
        // Calls XWalkView's declared method "getBridge" through reflection and sets LOAD_DEFAULT
        // on the bridge's settings. Any failure, such as the method not existing, is only printed
        // and the cache mode is left as it was.
        Class c= null;
        try {
            c = XWalkView.class;
            Method m = c.getDeclaredMethod("getBridge");
            m.setAccessible(true);
            XWalkViewBridge xWalkViewBridge=(XWalkViewBridge)m.invoke(view);
            xWalkViewBridge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 接管后退事件
     * @param event
     * @return
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        //点击了后退按钮，并且不是首页
        if (event.getAction() == KeyEvent.ACTION_DOWN && pageType!=WebFragmentUtils.HOME && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Fragment has no key callback of its own, so this runs only if the host activity
            // forwards its key events. HOME returns false, which leaves the back key to the
            // activity.
            handleBackEvent();
            return true;
        }
        return false;
    }

    /**
     * 处理返回事件
     */
    private void handleBackEvent() {
        // Leaves fullscreen first. Otherwise it steps back one history entry and syncs the title
        // and weburl to it; with no history, or on NETSCHOOL_HOME or VIP_HOME, it finishes the
        // activity.
        if (!mXwalkView.hasEnteredFullscreen()) {
            if (pageType != WebFragmentUtils.NETSCHOOL_HOME && mXwalkView.getNavigationHistory().canGoBack() && pageType != WebFragmentUtils.VIP_HOME) {
                mXwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                if (pageType == WebFragmentUtils.VIP_HOME) {
                    txt_title.setText("");
                } else {
                    txt_title.setText(mXwalkView.getNavigationHistory().getCurrentItem().getTitle());
                }
                try {
                    // weburl must follow the history entry, or the next navigation check in
                    // shouldOverrideUrlLoading would compare against the page just left. If the
                    // current item cannot be read, the view's original URL is used.
                    weburl = mXwalkView.getNavigationHistory().getCurrentItem().getOriginalUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                    weburl = mXwalkView.getOriginalUrl();
                }
            } else {
                getActivity().finish();
            }
        } else {
            mXwalkView.leaveFullscreen();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles drawer navigation and all three share buttons. Share priority is picture, then
        // the INFORMATION_DETAIL board using share_info_title, then the page's text share.
        switch (v.getId()) {
            // 返回按钮
            case R.id.img_screen_back:
                drawerlayout.closeDrawer(Gravity.END);
                break;
            // 二级分类返回--一级分类
            case R.id.lne_last:
                // Goes back from the second level to the first-level list and restores the
                // drawer's own back arrow.
                screen_title.setText("分类");
                img_screen_back.setVisibility(View.VISIBLE);
                lne_last.setVisibility(View.GONE);
                frist_class_list.setVisibility(View.VISIBLE);
                expand_list.setVisibility(View.GONE);
                break;
            case R.id.shareButton_vipLayout:
            case R.id.web_share:
            case R.id.share_layout:
                if(!TextUtils.isEmpty(sharePic)){
                    shareIMG();
                }else if(pageType==WebFragmentUtils.INFORMATION_DETAIL){
                    String shareLogoUrl= SpUtils.getInstance(context).get("shareLogoUrl","");
                    if(!TextUtils.isEmpty(shareLogoUrl)){
                        // Detail pages share the current weburl with the page title, plus the
                        // "shareLogoUrl" preference as image when one is set.
                        ShareUtils.openShareBoard(getActivity(), "",share_info_title,weburl,shareLogoUrl);
                    } else {
                        ShareUtils.openShareBoard(getActivity(), "",share_info_title,weburl,"");
                    }
                } else {
                    // An empty shareUrl falls back to weburl. If the page gave no text share, the
                    // title, description and image are whatever was stored last, or null.
                    ShareUtils.openShareBoard(getActivity(), shareDes, shareTitle, TextUtils.isEmpty(shareUrl) ? weburl : shareUrl, shareImg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog and fetches the share config on a pool thread; the reply goes to the
     * handler as message 320, which dismisses the dialog and calls jsonParse on the main thread.
     */
    private void requestShareData() {
        DialogUtils.loading(getActivity());

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String obj = HttpHelper.doCookieGet(appContext, UrlHelper.getWebShareUrl(
                        SpUtils.getInstance(getActivity()).get("netschoolId", "")));
                Message message = Message.obtain();
                message.obj = obj;
                message.what = 320;
                handler.sendMessage(message);
            }

        });
    }

    /**
     * 初始化drawerlayout侧滑
     */
    private void initDrawerLayout() {
        // 初始化控件
        initDrawerWidth();
        frist_class_list = (ListView) rootView.findViewById(R.id.frist_class_list);
        expand_list = (ExpandableListView) rootView.findViewById(R.id.expand_list);
        screen_title = (TextView) rootView.findViewById(R.id.screen_title);
        screen_title.setOnClickListener(this);
        lne_last = (LinearLayout) rootView.findViewById(R.id.lne_last);
        lne_last.setOnClickListener(this);
        img_screen_back = (ImageView) rootView.findViewById(R.id.img_screen_back);
        img_screen_back.setOnClickListener(this);
    }

    private void initDrawerWidth() {

        // Makes the drawer five sixths of the window width, with the division done first: 1080 px
        // gives 1080 / 6 * 5 = 900, and so does 1081.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //获取窗口宽度
        int width = metrics.widthPixels;
        if (width > 0) {
            ViewGroup.LayoutParams layoutParams = drawerlinearlayout.getLayoutParams();
            //设置宽度
            layoutParams.width = width / 6 * 5;
            drawerlinearlayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * 无隐藏分类抓取
     *
     * @param pathUrl
     */
    private void loadSelectData(final String pathUrl) {
        // Fetches the first-level category JSON off the main thread; onPostExecute dismisses the
        // dialog and parses on the main thread.
        DialogUtils.loading(getActivity(), "正在加载");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                result = HttpHelper.doCookieGet(context, pathUrl);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                //取消对话框
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                parseFirestFSelectData(result);
                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * 一级分类数据解析
     *
     * @param pathResult
     */
    protected void parseFirestFSelectData(String pathResult) {
        // A Gson error returns silently. Null or empty data shows a toast. Otherwise a "全部" row
        // with id "0" and no children is put at index 0, so list positions are shifted by one
        // against the server list.
        FirstFloor firstFloor = null;
        try {
            firstFloor = new Gson().fromJson(pathResult, FirstFloor.class);
        } catch (Exception e) {
            return;
        }
        if (firstFloor == null || firstFloor.result == null || firstFloor.result.list == null|| firstFloor.result.list.size()<= 0) {
            if (getActivity() != null) {
                ToastUtils.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT);
            }
            return;
        } else {
            //数据
            firstFCategoryList = firstFloor.result.list;
            Category category = new Category();
            category.setId(String.valueOf(0));
            category.setCategoryName("全部");
            category.setHasChild(false);
            firstFCategoryList.add(0, category);
            if (firstFCategoryAdapter != null) {
                firstFCategoryAdapter.setFirstListPostion(first_list_postion);
                firstFCategoryAdapter.notifyDataSetChanged();
            } else {
                firstFCategoryAdapter = new FirstFCategoryAdapter(getActivity(), firstFCategoryList, true);
                //设置默认选中
                firstFCategoryAdapter.setFirstListPostion(first_list_postion);
                frist_class_list.setAdapter(firstFCategoryAdapter);
            }

        }
        // listview的点击事件监听
        frist_class_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //判断有没有网络
                if (UIUtils.isNetworkAvailable()) {
                    // Choosing a different first-level row resets both deeper selections to -1 so
                    // old highlights are not shown under the new parent.
                    if (first_list_postion != position) {
                        //全部未选中--所有的值，第二层/下一页的值，第三层
                        expand_group_postion = -1;
                        expand_child_postion = -1;
                    }
                    first_list_postion = position;
                    //setPosition
                    firstFCategoryAdapter.setFirstListPostion(position);
                    firstFCategoryAdapter.notifyDataSetChanged();
                    if (position == 0) {
                        drawerlayout.closeDrawer(Gravity.END);
                        //点击打开ResultActivity
                        categoryId = "";
                        gotoResult(categoryId, "全部");
                    } else {
                        if (firstFCategoryList.get(position).hasChild) {
                            categoryId = firstFCategoryList.get(position).id;
                            getChildCategory(UrlHelper.getHelpCenterTitleList(orgId,categoryId));
                        } else {
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId = firstFCategoryList.get(position).id;
                            gotoResult(categoryId, firstFCategoryList.get(position).categoryName);
                        }
                    }
                } else {
                    ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT);
                }
            }
        });

    }


    /**
     * 三级分类数据抓取
     *
     * @param pathUrl
     */
    private void getChildCategory(final String pathUrl) {
        // 对话框显示
        DialogUtils.loading(getActivity(), "正在加载");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                result = HttpHelper.doCookieGet(context, pathUrl);

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                parseOtherFData(result);
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * 二，三级解析
     *
     * @param pathResult
     */
    public void parseOtherFData(String pathResult) {
        //取消对话框
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        OtherFSubCategory otherFSubCategory = null;
        try {
            otherFSubCategory = new Gson().fromJson(pathResult, OtherFSubCategory.class);
        } catch (Exception e) {
            return;
        }
        if (otherFSubCategory == null || !otherFSubCategory.success) {
            return;
        } else {
            // 返回的数据
            expandlistdata = otherFSubCategory.dtos.list;
            //在每一个包含子分类的childList里面添加一个全部
            for (int i = 0; i < expandlistdata.size(); i++) {
                if (expandlistdata.get(i).hasChild) {
                    ThirdFDetail thirdFDetail = new ThirdFDetail();
                    thirdFDetail.setId(String.valueOf(0));
                    thirdFDetail.setCategoryName("全部");
                    thirdFDetail.setHasChild(false);
                    expandlistdata.get(i).children.list.add(0, thirdFDetail);
                }
            }
            //给最上端添加一个全部(来自上一层),模拟数据
            ThirdF thirdF = new ThirdF();
            thirdF.setId(String.valueOf(0));
            thirdF.setCategoryName("全部");
            thirdF.setHasChild(false);
            expandlistdata.add(0, thirdF);
            //左边不显示
            img_screen_back.setVisibility(View.GONE);
            lne_last.setVisibility(View.VISIBLE);
            // Names longer than 8 characters are cut: a 10-character name shows its first 8
            // characters followed by "...".
            if (firstFCategoryList.get(first_list_postion).categoryName.length() > 8) {
                screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8) + "...");
            } else {
                screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
            }
            // The adapter is made once and reused; both saved selections are pushed into it so the
            // highlight survives reopening the drawer.
            if (selectCategoryExpandAdapter != null) {
                selectCategoryExpandAdapter.update(expandlistdata);
                //全部未选中--所有的值，第二层/下一页的值，第三层
                selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
                selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
                selectCategoryExpandAdapter.notifyDataSetChanged();
            } else {
                selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(getActivity(), expandlistdata, expand_list);
                //全部未选中--所有的值，第二层/下一页的值，第三层
                selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
                selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
                expand_list.setAdapter(selectCategoryExpandAdapter);

            }
            frist_class_list.setVisibility(View.GONE);
            expand_list.setVisibility(View.VISIBLE);
            //收起除第一个以外的所有group
            for (int i = 1; i < expandlistdata.size(); i++) {
                expand_list.collapseGroup(i);
            }
            //group的点击监听
            expand_list.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    //判断有没有网络
                    if (UIUtils.isNetworkAvailable()) {
                        //如果大的条目没有子分类，直接设置大的条目选中
                        if (!expandlistdata.get(groupPosition).hasChild) {
                            expand_group_postion = groupPosition;
                            selectCategoryExpandAdapter.setExpand_group_postion(groupPosition);
                        }
                        //点击的不是上一次的
                        if (lastOnclick != groupPosition) {
                            expand_child_postion = -1;
                            selectCategoryExpandAdapter.setExpand_child_postion(-1);
                        }
                        selectCategoryExpandAdapter.notifyDataSetChanged();
                        //保存最后一次点击的位置
                        lastOnclick = groupPosition;
                        //处理点击事件
                        if (groupPosition == 0) {
                            drawerlayout.closeDrawer(Gravity.END);
                            //跳转到result页面
                            categoryId = firstFCategoryList.get(first_list_postion).id;
                            gotoResult(categoryId, firstFCategoryList.get(first_list_postion).categoryName);
                        } else {
                            if (!expand_list.isGroupExpanded(groupPosition)) {
                                //是否包含二级分类
                                if (expandlistdata.get(groupPosition).hasChild) {
                                    //右边展开
                                    for (int i = 0; i < expandlistdata.size(); i++) {
                                        if (groupPosition != i) {
                                            expand_list.collapseGroup(i);
                                        } else {
                                            expand_list.expandGroup(i);
                                        }
                                    }
                                } else {
                                    expand_list.collapseGroup(groupPosition);
                                    drawerlayout.closeDrawer(Gravity.END);
                                    //跳转
                                    categoryId = expandlistdata.get(groupPosition).id;
                                    gotoResult(categoryId, expandlistdata.get(groupPosition).categoryName);
                                }
                            } else {
                                //右边关闭
                                expand_list.collapseGroup(groupPosition);
                            }
                        }

                    } else {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                    }
                    return true;
                }
            });

            //child的点击监听
            expand_list.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    //关闭侧滑
                    drawerlayout.closeDrawer(Gravity.END);
                    //判断有没有网络
                    if (UIUtils.isNetworkAvailable()) {
                        //当前view
                        expand_child_postion = childPosition;
                        expand_group_postion = groupPosition;
                        selectCategoryExpandAdapter.setExpand_group_postion(groupPosition);
                        selectCategoryExpandAdapter.setExpand_child_postion(childPosition);
                        selectCategoryExpandAdapter.notifyDataSetChanged();
                        //处理点击事件

                        if(childPosition==0){
                            //跳转
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId = expandlistdata.get(groupPosition).id;
                            gotoResult(categoryId, expandlistdata.get(groupPosition).categoryName);
                        } else {
                            //如果这个小条目再包含一个子集
                            if (expandlistdata.get(groupPosition).hasChild) {
                                //跳转
                                drawerlayout.closeDrawer(Gravity.END);
                                categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
                                gotoResult(categoryId, expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName);

                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                    }
                    return true;
                }
            });

        }

    }

    /**
     * 跳转到result页面
     *
     * @param categoryId
     * @param categoryName
     */
    private void gotoResult(String categoryId, String categoryName) {
        // Opens a new WebActivity as an OTHER page on the info list for orgId and categoryId; an
        // empty categoryId comes from the top-level "全部".
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("pageType", WebFragmentUtils.OTHER);
        intent.putExtra("webUrl", UrlHelper.getInfolist(orgId, categoryId));
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        // Clearing handler.context makes the handler ignore messages that arrive later, such as
        // the 10 s delayed one. Unregistering uses the same condition as registration.
        super.onDestroy();
        try {
            handler.context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //注销切换机构广播
        if(pageType==WebFragmentUtils.HOME&&UrlHelper.netSchoolId==0)
            context.unregisterReceiver(receiver);
        if (mXwalkView != null) {
            mXwalkView.onDestroy();
            mXwalkView = null;
        }
    }

    /**
     * 把主页缓存到本地
     */
    private void saveHomePageHtml(String path, String fileDir, String filename) {
        // Downloads path into fileDir/filename, creating the directory first, with a 6000 ms
        // connect timeout and a 5 KB buffer. A non-200 reply throws inside the try, so every
        // failure is only printed. It does network I/O, so it must not run on the main thread.
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                File homePageFile = new File(fileDir);
                if (!homePageFile.exists()) {
                    homePageFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(new File(fileDir + "/" + filename));
                byte buffer[] = new byte[1024 * 5];
                int temp = 0;
                while ((temp = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, temp);
                }
                fos.close();
                is.close();
            } else {
                throw new RuntimeException("请求url失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the thread that built it, the main thread from onCreateView, so the background
     * upload and JavaScript bridge results reach views only through here. All cases do nothing
     * once onDestroy sets context to null.
     */
    public static class WebFragmentHandler extends Handler {
        private WebFragment context;
        private WeakReference<WebFragment> mOuter;

        public WebFragmentHandler(WebFragment context) {
            mOuter = new WeakReference<WebFragment>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.context != null) {

                switch (msg.what) {
                    // Reply to requestShareData; obj is the raw response string.
                    case 320://分享信息
                        DialogUtils.dismissLoading();
                        String result = (String) msg.obj;
                        this.context.jsonParse(result);
                        break;
                    case GET_SHARE_INFO_SUCCESS://获取到页面分享信息
                        // && binds tighter than ||, so the button is shown if the page gave a
                        // title and image, a text or picture share was stored earlier, the page
                        // gave a picture, or this is an INFORMATION_DETAIL page.
                        if (!TextUtils.isEmpty(this.context.jsInterface.shareTitle) && !TextUtils.isEmpty(this.context.jsInterface.shareImg)
                                || !TextUtils.isEmpty(this.context.shareTitle) || !TextUtils.isEmpty(this.context.jsInterface.sharePic)
                                || !TextUtils.isEmpty(this.context.sharePic) || this.context.pageType == WebFragmentUtils.INFORMATION_DETAIL) {
                            //不论right_layout怎么样，这个分享图标都显示
                            if (this.context.pageType == WebFragmentUtils.HOME) {
                                if (this.context.web_share != null) {
                                    this.context.web_share.setVisibility(View.VISIBLE);
                                }
                            } else if (this.context.pageType != WebFragmentUtils.VIP_HOME) {
                                if (this.context.share_layout != null) {
                                    this.context.share_layout.setVisibility(View.VISIBLE);
                                }
                            }
                            // Only a complete title and image pair replaces the stored text share,
                            // so a later page without one keeps the earlier values.
                            if (!TextUtils.isEmpty(this.context.jsInterface.shareTitle) && !TextUtils.isEmpty(this.context.jsInterface.shareImg)) {
                                this.context.shareTitle = this.context.jsInterface.shareTitle;
                                this.context.shareImg = this.context.jsInterface.shareImg;
                                this.context.shareDes = this.context.jsInterface.shareDes;
                                this.context.shareUrl = this.context.jsInterface.shareUrl;
                            }
                            if (!TextUtils.isEmpty(this.context.jsInterface.sharePic)) {
                                this.context.sharePic = this.context.jsInterface.sharePic;
                            }
                        } else {
                            if (this.context.web_share != null) {
                                this.context.web_share.setVisibility(View.GONE);
                            }
                            if (this.context.share_layout != null) {
                                this.context.share_layout.setVisibility(View.GONE);
                            }
                        }
                        // Staging fields are cleared after every message so the next page's call
                        // starts empty and cannot reuse this page's values.
                        this.context.jsInterface.shareTitle = "";
                        this.context.jsInterface.shareImg = "";
                        this.context.jsInterface.shareDes = "";
                        this.context.jsInterface.shareUrl = "";
                        this.context.jsInterface.sharePic = "";
                        break;
                    // obj is a UserInfo. The permission, org and member flags of the current user
                    // are copied onto it before it replaces appContext.userInfo, so this refresh
                    // does not lose them, and then the page reloads.
                    case 2:
                        UserInfo userInfo = (UserInfo) msg.obj;
                        //保留原用户信息中的权限与机构信息
                        if (this.context.appContext.userInfo != null) {
                            userInfo.isDescendantUserWithAuth = this.context.appContext.userInfo.isDescendantUserWithAuth;
                            userInfo.isSuperOrganizationManager = this.context.appContext.userInfo.isSuperOrganizationManager;
                            userInfo.orgId = this.context.appContext.userInfo.getOrgId();
                            userInfo.isMember = this.context.appContext.userInfo.isMember;
                        }
                        this.context.appContext.userInfo = userInfo;
                        this.context.refreshData();
                        break;
                    case 3:
                        this.context.refreshData();
                        break;
                    // Fires "updUserAvatar" in the page with obj as a single-quoted argument, then
                    // dismisses the loading dialog shown before the upload.
                    case UPDATE_USER_AVATAR://更新头像
                        String phone = (String) msg.obj;
                        if(!TextUtils.isEmpty(phone)){
                            this.context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserAvatar\",'" + phone + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    case UPDATE_ABLE_CICLE://修改圈背景
                        String phone2 = (String) msg.obj;
                        if(!TextUtils.isEmpty(phone2)){
                            this.context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserCover\",'" + phone2 + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    // The three photo cases differ only in event name: avatar, cover and card;
                    // each only runs script when obj is non-empty.
                    case UPDATE_SHARE_CARD://更新用户名片
                        String phone3 = (String) msg.obj;
                        if(!TextUtils.isEmpty(phone3)){
                            this.context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserCardPhoto\",'" + phone3 + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    case UPLOAD_PHOTO_FAIL:
                        DialogUtils.dismissLoading();
                        String tips = (String) msg.obj;
                        ToastUtils.makeText(this.context.getActivity(), tips, Toast.LENGTH_LONG);
                        break;
                    // Runs 10 s after the sentinel from fragmentJump and starts MyCourseActivity
                    // for a result through the host activity with WebActivity.OPEN_COURSE.
                    case KAITONGKECHENG:
                        DialogUtils.dismissLoading();
                        Intent intent2 = new Intent(this.context.getActivity(), MyCourseActivity.class);
                        intent2.putExtra("fromStudyCard", true);
                        this.context.getActivity().startActivityForResult(intent2, WebActivity.OPEN_COURSE);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Reloads weburl with freshly synced cookies.
     */
    public void refreshData() {
        //刷新webview
        initData();
    }

    /**
     * Maps 1, 2 and 3 to the avatar, cover and card messages. Any other type leaves what at
     * Message.obtain's default 0, which the handler ignores. Called from the upload thread, so the
     * page is only touched on the handler's thread.
     */
    public void updPhoto(String url, int type) {
        Message message=Message.obtain();
        switch (type){
            case 1:
                message.what=UPDATE_USER_AVATAR;
                break;
            case 2:
                message.what=UPDATE_ABLE_CICLE;
                break;
            case 3:
                message.what=UPDATE_SHARE_CARD;
                break;
        }
        message.obj=url;
        handler.sendMessage(message);
    }

    /**
     * Decides for each navigation whether the view loads it, whether weburl is loaded in its
     * place, or whether the app handles it.
     */
    class MyResourceClient extends XWalkResourceClient {

        MyResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {

            //拨打电话等使用第三方应用打开
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        //启动该页面
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // The hit-test type is passed as an ordinal, or -1 when the view returns no result.
            XWalkHitTestResult result = view.getHitTestResult();
            String currUrl = "";
            int resultPageType=-1;
            if (result != null) {
                resultPageType=result.getType().ordinal();
            }
            // An empty result means fragmentJump handled the URL, so loading stops. A
            // "CustomizedCoursesActivity" result starts the delayed course message. A URL
            // containing "payForVeldelinSuccess" ends the activity with FACE_SIGN_UP_SUCCESS.
            // Anything else becomes weburl.
            currUrl = WebFragmentUtils.fragmentJump(pageType,getActivity(), url,next_page_type,resultPageType);
            if (!TextUtils.isEmpty(currUrl)) {
                if (currUrl.equals("CustomizedCoursesActivity")) {//下载开通课程
                    DialogUtils.loading(getActivity());
                    Message msg=new Message();
                    msg.what=KAITONGKECHENG;
                    handler.sendMessageDelayed(msg,10000);
                    return true;
                } else if (currUrl.contains("payForVeldelinSuccess")) {
                    //支付成功后回调
                    ToastUtils.makeTip(getActivity(),"支付成功",Toast.LENGTH_SHORT);
                    getActivity().setResult(FACE_SIGN_UP_SUCCESS);
                    getActivity().finish();
                    return true;
                } else {
                    weburl = currUrl;
                }

            } else {
                return true;
            }
            try {
                //拿到当前解码后的url---当找到属于自己项目能处理的url需拦截
                String currUrlNew = URLDecoder.decode(url, "UTF-8");
                if (currUrlNew.equals(weburl)) {
                    return false;
                } else {
                    mXwalkView.loadUrl(weburl);
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            // The loading dialog is dismissed at 100% progress, covering dialogs shown before a
            // page load.
            if (100 == progressInPercent) {
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
            }
            super.onProgressChanged(view, progressInPercent);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            // Share info is read only when netSchoolId is 0, so other builds never call
            // getShareInfo and their share state is set in initView alone.
            if(UrlHelper.netSchoolId==0){
                //在onLoadFinished取分享数据
                try {
                    // Reads hidden inputs shareTitle, shareImg, shareDes and shareUrl. The
                    // shareBigImg input's value is the id of an image element whose src attribute
                    // becomes the picture argument; each missing element yields ''.
                    String loadUrl = "javascript:window.jsInterface.getShareInfo(" + getParameterString("shareTitle") + "," + getParameterString("shareImg") + "," + getParameterString("shareDes") + "," + getParameterString("shareUrl") + "," + "((document.getElementById('shareBigImg')?document.getElementById('shareBigImg').value:'')?(document.getElementById((document.getElementById('shareBigImg').value)).getAttribute('src')):''));";
                    mXwalkView.loadUrl(loadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Most overrides only delegate. It replaces JavaScript modal dialogs, keeps the refresh
     * spinner in step with loads, switches orientation for fullscreen, and sets the title bar.
     */
    class MyUIClient extends XWalkUIClient {

        MyUIClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
            return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
        }

        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Every JavaScript modal type is shown as a single-button dialog with the message that
         * only confirms the result. Returning true tells the view the dialog is handled. The
         * keyboard is hidden first so it does not cover the dialog.
         */
        @Override
        public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message, String defaultValue, final XWalkJavascriptResult result) {
            UIUtils.hideSoftInput(context,view);
            final DialogUtils dialog = new DialogUtils(context, R.style.dialog_user);
            dialog.setDialog_title("提示");
            dialog.setDialog_text(message);
            dialog.setDialog_ok("确定");
            dialog.hideCancel();
            dialog.setCanceledOnTouchOutside(false);
            //屏蔽返回按钮事件
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first back press so the dialog cannot be dismissed without
                    // confirming, which would leave the script waiting.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.setOnOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onJavascriptCloseWindow(XWalkView view) {
            super.onJavascriptCloseWindow(view);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            // The spinner runs for every page load, including those started by script or links,
            // and stops in onPageLoadStopped whatever its status.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            // Fullscreen video hides the title bar and forces landscape; leaving it restores the
            // title and forces portrait, not the earlier orientation.
            super.onFullscreenToggled(view, enterFullscreen);
            if (enterFullscreen) {
                root_title.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                root_title.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            if (pageType == WebFragmentUtils.INFORMATION_DETAIL) {
                if (txt_title != null) {
                    txt_title.setText("资讯详情");
                }
                if (!TextUtils.isEmpty(title)) {
                    share_info_title=title;
                }else {
                    share_info_title="资讯";
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    initTitle(title);
                }
                if (pageType == WebFragmentUtils.VIP_HOME) {
                    txt_title.setText("");
                }
                if(isVip){
                    txt_title.setText("搜索会员课程");
                }
            }
        }
    }

    /********
     ***Activity的回调********
     *******/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three image chains. Example: 5005, a file in UploadPhotoUtils.temp, is cropped
        // with 5007; 5007 uploads to uploadHeadUrl, updPhoto(…, 1) sends UPDATE_USER_AVATAR and
        // the page gets "updUserAvatar". 5008 to 5010 and 5011 to 5013 do the same for the cover
        // and the card.
        super.onActivityResult(requestCode, resultCode, data);

        int requestCodeNew=-1;//裁切使用的requestCode
        //修改图标相关
        switch (requestCode){
            //拍照返回
            case 5005:
            case 5008:
            case 5011:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        onResumeNeedRefresh=false;
                        // Falls back to temp.jpg in the external storage root when the temp file
                        // was never set.
                        if (UploadPhotoUtils.temp == null) {
                            UploadPhotoUtils.temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                        }
                        switch (requestCode){
                            case 5005:
                                requestCodeNew=5007;
                                break;
                            case 5008:
                                requestCodeNew=5010;
                                break;
                            case 5011:
                                requestCodeNew=5013;
                                break;
                        }
                        if(requestCodeNew==-1){
                            onResumeNeedRefresh=true;
                        }else {
                            UploadPhotoUtils.cropImageUri(getActivity(), Uri.fromFile(UploadPhotoUtils.temp),requestCodeNew);
                        }
                    } else {
                        onResumeNeedRefresh=true;
                    }
                } catch (Exception e) {
                    onResumeNeedRefresh=true;
                    e.printStackTrace();
                }
                break;
            //相册返回
            case 5006:
            case 5009:
            case 5012:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        onResumeNeedRefresh=false;
                        // A null data intent throws here; the catch resets onResumeNeedRefresh to
                        // true and no crop starts.
                        Uri uri = data.getData();
                        switch (requestCode){
                            case 5006:
                                requestCodeNew=5007;
                                break;
                            case 5009:
                                requestCodeNew=5010;
                                break;
                            case 5012:
                                requestCodeNew=5013;
                                break;
                        }
                        if(requestCodeNew==-1){
                            onResumeNeedRefresh=true;
                        }else {
                            UploadPhotoUtils.cropImageUri(getActivity(),uri,requestCodeNew);
                        }
                    } else {
                        onResumeNeedRefresh=true;
                    }
                } catch (Exception e) {
                    onResumeNeedRefresh=true;
                    e.printStackTrace();
                }
                break;
            //裁切返回，压缩后上传
            case 5007:
            case 5010:
            case 5013:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        String uploadPhotoQuestName;
                        // The crop code picks the file name under which the image is re-encoded:
                        // 5007 for the head file, 5010 for the circle, and anything else for the
                        // share card.
                        if (requestCode == 5007) {
                            uploadPhotoQuestName = UploadPhotoUtils.headFileName;
                        } else if (requestCode == 5010) {
                            uploadPhotoQuestName = UploadPhotoUtils.ableCircleFileName;
                        } else {
                            uploadPhotoQuestName = UploadPhotoUtils.shareCardFileName;
                        }

                        String fileName = "/" + uploadPhotoQuestName;
                        if (UploadPhotoUtils.uploadPhotoPath == null) {
                            // uploadPhotoPath defaults to the app's external Pictures directory
                            // plus the chosen name, and is the file the upload sends.
                            UploadPhotoUtils.uploadPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + fileName);
                        }
                        // The cropped file is decoded, resized with 650 and written through
                        // fileUtils.writeImage with 80, then resized again with 220 into photo.
                        photo = BitmapFactory.decodeFile(UploadPhotoUtils.uploadPhotoPath.getAbsolutePath());
                        photo = UploadPhotoUtils.setImageSize(photo, 650);
                        if (UploadPhotoUtils.fileUtils == null) {
                            UploadPhotoUtils.fileUtils = new FileUtils(getActivity());
                        }
                        UploadPhotoUtils.fileUtils.writeImage(photo, uploadPhotoQuestName,80);
                        photo = UploadPhotoUtils.setImageSize(photo, 220);

                        //删除缓存数据
                        if (UploadPhotoUtils.temp != null && UploadPhotoUtils.temp.exists()) {
                            UploadPhotoUtils.fileUtils.deleteFile(UploadPhotoUtils.temp.getAbsolutePath());
                            UploadPhotoUtils.temp = null;
                        }
                        if (!UIUtils.isNetworkAvailable()) {
                            ToastUtils.makeText(getActivity(),"网络连接失败，请检查网络后，再尝试上传头像",Toast.LENGTH_LONG);
                            return;
                        }
                        // The crop code selects the upload endpoint; after the upload, the
                        // response path is matched against the same URLs to choose the page event.
                        final String uploadUrl;
                        if (requestCode == 5007) {
                            uploadUrl = UrlHelper.uploadHeadUrl;
                        } else if (requestCode == 5010) {
                            uploadUrl = UrlHelper.uploadThemeBgUrl;
                        } else if (requestCode == 5013) {
                            uploadUrl = UrlHelper.accountshareUrl;
                        } else {
                            uploadUrl = "";
                        }
                        if(TextUtils.isEmpty(uploadUrl)){
                            return;
                        }
                        DialogUtils.loading(context);
                        // Uploads on a pool thread. The handler receives either an updPhoto
                        // message or UPLOAD_PHOTO_FAIL, and each of them dismisses the loading
                        // dialog.
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String resultPath = UploadUtil.uploadFile(appContext,UploadPhotoUtils.uploadPhotoPath,"photo", uploadUrl);
                                    JSONObject jsonObject = new JSONObject(resultPath);
                                    if (jsonObject.optBoolean("success")) {
                                        String photoPath = jsonObject.optString("photoPath");
                                        if (!TextUtils.isEmpty(photoPath)) {
                                            // A new avatar also updates
                                            // appContext.userInfo.photoUrl and the IM instance's
                                            // user info, and calls its updateHeadIcon with
                                            // accountId and screenName.
                                            if (uploadUrl.equals(UrlHelper.uploadHeadUrl)) {
                                                appContext.userInfo.photoUrl = photoPath;
                                                IM.getInstance().userInfo.photoUrl = photoPath;//和im信息中保持同步
                                                updPhoto(photoPath, 1);//更新头像
                                                IM.getInstance().updateHeadIcon(appContext.userInfo.accountId, photoPath, appContext.userInfo.screenName);
                                            } else if (uploadUrl.equals(UrlHelper.uploadThemeBgUrl)) {
                                                updPhoto(photoPath, 2);
                                            } else if(uploadUrl.equals(UrlHelper.accountshareUrl)){
                                                updPhoto(photoPath,3);
                                            }
                                        }
                                    } else {//上传失败
                                        Message message=Message.obtain();
                                        message.what=UPLOAD_PHOTO_FAIL;
                                        // Uses the server's message when present, otherwise a
                                        // fixed failure text, so the toast is never empty.
                                        message.obj=TextUtils.isEmpty(jsonObject.optString("message"))?"上传图片失败":jsonObject.optString("message");
                                        handler.sendMessage(message);
                                    }
                                    onResumeNeedRefresh=true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onResumeNeedRefresh=true;
                                    Message message=Message.obtain();
                                    message.what=UPLOAD_PHOTO_FAIL;
                                    message.obj="上传图片失败";
                                    handler.sendMessage(message);
                                }
                            }
                        });

                    }else{
                        onResumeNeedRefresh=true;
                    }
                } catch (Exception e) {
                    onResumeNeedRefresh=true;
                    e.printStackTrace();
                }
                break;
        }
    }
}
