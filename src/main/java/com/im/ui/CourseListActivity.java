/*
 * Shows a pageable list of courses found by a server search for the current group's class, and
 * lets the user narrow that list by a category picked from an end-side drawer. loadSearchData
 * builds each search request and runs it on an AsyncTask. Its response goes to one of three
 * parsers, which rebuild the adapter, refill the list in place, or append a page; all three share
 * resultDetailList, start and categoryId. The drawer first loads the online first-level
 * categories. A first-level entry with children then loads a second level, shown in an
 * ExpandableListView whose groups may hold a third level. Tapping a course ends the activity with
 * a result: the course item itself for a homework screen, or a course message built for the chat
 * screen.
 */
package com.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.CourseListAdapter;
import com.im.adapter.FirstFCategoryAdapter;
import com.im.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.entity.Category;
import com.im.bean.CourseListBean;
import com.veldelin.simpleness.entity.FirstFloor;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CourseListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These selection positions are static, so all instances share them and they keep their values
     * after the activity finishes. A value of -1 means no group or child is marked;
     * first_list_postion 0 is the "全部" entry placed first in the first-level list.
     */
    public static int expand_child_postion = -1;// 展开状态的儿子的位置
    public static int expand_group_postion = -1;// 展开状态的父亲的位置
    public static int first_list_postion = 0; // 被选择的条目的位置
    /**
     * Upper bound on search text length, enforced by PwdTextWatcher, which trims any character
     * typed past it.
     */
    private static final int MAX_COUNT = 100;

    private SingleLayoutListView search_result_list;

    private String searchResultUrl;
    private boolean fromHomework = false;

    private CourseListAdapter resultAdapter;
    /**
     * Backs the result list. parseSearchData replaces it with the parsed list and builds a new
     * adapter on it; refresh and load-more keep this same object, clearing it or appending to it,
     * so the adapter created in initListView keeps working on it.
     */
    private ArrayList<CourseListBean.Data.Item> resultDetailList;

    private String search_key = "";
    /**
     * Offset of the first result to request. It is reset to 0 for every new search or category
     * choice, and set to the current item count before a load-more, e.g. 10 after a first page of
     * 10.
     */
    private int start = 0;
    /**
     * Page size sent with every search request.
     */
    private final int limit = 10;
    /**
     * Category filter sent with searches. It is set back to the empty string when "全部" is picked
     * at the first level; otherwise it holds the id of the last chosen category.
     */
    private String categoryId = "";
    private String sortType = "";
    private String dir = "asc";
    /**
     * Besides being passed to loadSearchData, it decides whether the drawer allows drilling into
     * second-level categories; "course" enables that.
     */
    private String courseType = "course";
    /**
     * Name of the chosen category, set alongside categoryId.
     */
    private String mCategoryName = "";
    private String gId;
    private boolean isFree = false;
    private EditText search_edit;
    private ImageView edit_delete;
    private TextView search_btn;
    private TextView screen_title;
    private LinearLayout lne_last;
    private ImageView img_screen_back;

    private DrawerLayout drawerlayout;
    private LinearLayout drawerlinearlayout;
    private ListView frist_class_list;
    private ExpandableListView expand_list;
    private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
    private FirstFCategoryAdapter firstFCategoryAdapter;
    private ArrayList<ThirdF> expandlistdata;
    private ArrayList<Category> firstFCategoryList;

    private RelativeLayout no_data_layout;

    protected final String TAG = getClass().getSimpleName();
    private int flag;
    /**
     * Class of the current group, looked up locally in getClassId, or 0 when the group isn't
     * found. It is sent as classId in every search.
     */
    private Long classId;
    private String name;
    /**
     * Read from the launching intent. A value of 0 makes the course message use groupName as the
     * sender name; any other value uses the user's screen name.
     */
    private int recvType;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_course_list);
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        name = intent.getStringExtra("name");
        recvType = intent.getIntExtra("recvType", 0);
        groupName = intent.getStringExtra("groupName");
        fromHomework = intent.getBooleanExtra("homeworkcourse", false);
        // Must follow reading gId, since the lookup finds the group by that id.
        classId = getClassId();
        // Views are bound before the first request because its callbacks touch search_result_list
        // and no_data_layout.
        initView();
        // First load: with pullDown and isLoadMore both false, the response goes to
        // parseSearchData, which creates the adapter.
        loadSearchData(isFree, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
    }

    /**
     * Posts a search and routes the response by the two flags. isLoadMore wins over pullDown:
     * (false, true) appends via parseSearchMoreData, (true, false) refills via
     * parseSearchPullData, and (false, false) rebuilds via parseSearchData. Without a network it
     * only shows a toast and sends nothing.
     */
    private void loadSearchData(final boolean isFree, final String search_key, String categoryId, final int start, final int limit,
            String sortType, String courseType, String dir, final boolean pullDown, final boolean isLoadMore) {
        String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
        getIntent();
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        } else {
            // The loading dialog opened here is dismissed in onPostExecute.
            DialogUtils.loading(this, "加载中");
            // The request carries classId, search text, the chosen category, limit and start; the
            // other arguments of this method are not put into the map.
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("classId", classId + "");
            map.put("search", search_key);
            map.put("categoryId", categoryId);
            map.put("limit", String.valueOf(limit));
            map.put("start", String.valueOf(start));
            // doInBackground runs the POST off the main thread. onPostExecute runs on the main
            // thread, so the parsers can touch views directly.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return HttpHelper.doCookiePost(CourseListActivity.this, UrlHelper.getGroupSearchResultUrl(), map);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    if (!TextUtils.isEmpty(result)) {
                        AppLog.d(TAG, result);
                        if (isLoadMore) {
                            parseSearchMoreData(result);
                        } else if (pullDown) {
                            parseSearchPullData(result);
                        } else {
                            parseSearchData(result);
                        }
                    } else {
                        // An empty response ends both the load-more and refresh states and drops
                        // the footer, so neither indicator stays active.
                        search_result_list.removeFooter();
                        search_result_list.onLoadMoreComplete();
                        search_result_list.onRefreshComplete();
                        ToastUtils.makeText(CourseListActivity.this, "没有数据", Toast.LENGTH_SHORT);
                    }
                }
            }.execute();
        }
    }

    /**
     * Parses a full result page and rebuilds the list. A parse failure or missing data returns
     * quietly and leaves the previously shown list in place.
     */
    protected void parseSearchData(String result) {
        CourseListBean fromJson;
        try {
            fromJson = new Gson().fromJson(result, CourseListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (fromJson == null || fromJson.data == null) {
            return;
        }
        // The parsed list becomes the backing list. showOrHideNodata must run after this
        // assignment, since it reads the list's size.
        resultDetailList = fromJson.data.list;
        showOrHideNodata();
        initListView();
    }

    /**
     * Shows the no-data layout when the list has no items, and the result list otherwise.
     * resultDetailList must already be set.
     */
    private void showOrHideNodata() {
        if (resultDetailList.size() <= 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            search_result_list.setVisibility(View.GONE);
        } else {
            no_data_layout.setVisibility(View.GONE);
            search_result_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a refresh or a category change that keeps the current adapter. If no adapter has
     * been built yet, e.g. because the first load failed, it falls back to the full rebuild.
     */
    protected void parseSearchPullData(String result) {
        if (resultDetailList == null || resultAdapter == null) {
            parseSearchData(result);
            return;
        }
        CourseListBean searchResultBean;
        try {
            searchResultBean = new Gson().fromJson(result, CourseListBean.class);
        } catch (Exception e) {
            search_result_list.onRefreshComplete();
            return;
        }
        // The list is cleared and refilled rather than replaced, so it stays the same object given
        // to the adapter in initListView, which is then notified below.
        resultDetailList.clear();
        ArrayList<CourseListBean.Data.Item> list2 = searchResultBean.data.list;
        resultDetailList.addAll(list2);
        // addAll has already copied the element references, so clearing the parsed list does not
        // empty resultDetailList.
        list2.clear();
        showOrHideNodata();
        resultAdapter.notifyDataSetChanged();
        search_result_list.onRefreshComplete();
        // With five or fewer items the load-more footer is removed; e.g. a refresh that returns 4
        // courses shows no footer.
        if (resultDetailList.size() < 6) {
            search_result_list.removeFooter();
        }
    }

    /**
     * Appends one page after a load-more. A null or empty page is taken as the end of the results:
     * the footer is removed and a toast says there is nothing more.
     */
    protected void parseSearchMoreData(String result) {
        CourseListBean searchResultBean;
        try {
            searchResultBean = new Gson().fromJson(result, CourseListBean.class);
        } catch (Exception e) {
            search_result_list.onLoadMoreComplete();
            return;
        }
        if (searchResultBean == null || searchResultBean.data == null || searchResultBean.data.list == null) {
            search_result_list.removeFooter();
            search_result_list.onLoadMoreComplete();
            ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<CourseListBean.Data.Item> list2 = searchResultBean.data.list;
        // Adding an empty page changes nothing, so appending before the empty check leaves the
        // list as it was.
        resultDetailList.addAll(list2);
        if (list2 == null || list2.size() == 0) {
            search_result_list.removeFooter();
            search_result_list.onLoadMoreComplete();
            ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
            return;
        }
        resultAdapter.notifyDataSetChanged();
        search_result_list.onLoadMoreComplete();
        // The same five-or-fewer footer rule used after a refresh, applied here to the total list
        // size.
        if (resultDetailList.size() < 6) {
            search_result_list.removeFooter();
        }
        list2.clear();
    }

    /**
     * Builds a new adapter over resultDetailList and hooks up load-more, refresh and item clicks.
     * It is called only after a full parse, so each rebuild replaces the previous adapter.
     */
    private void initListView() {
        resultAdapter = new CourseListAdapter(CourseListActivity.this, resultDetailList, no_data_layout);
        search_result_list.setAdapter(resultAdapter);
        search_result_list.setAutoLoadMore(true);
        search_result_list.setOnLoadListener(mOnLoad);
        search_result_list.setOnRefreshListener(mOnRefresh);
        search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of resultDetailList indexes, so position 1 maps to
                // the first course. For homework, the course item itself goes back as a
                // Serializable extra, together with gId.
                if (fromHomework) {
                    Intent intent = new Intent(CourseListActivity.this, ReleaseHomeworkActivity.class);
                    intent.putExtra("resultDetail", (Serializable) resultDetailList.get(position - 1));
                    intent.putExtra("gId", gId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise the course becomes a MESSAGE_TYPE_COURSE message from the current
                    // user to gId, returned to the caller through setResult.
                    CourseListBean.Data.Item item = resultDetailList.get(position - 1);
                    MsgBean msgBean = new MsgBean();
                    msgBean.setContent(item.title);
                    msgBean.setCourseIcon(item.coursePhotoUrl);
                    msgBean.setCourseId(item.serviceId);
                    msgBean.setMsgTime(System.currentTimeMillis());
                    // The cast keeps only the low 32 bits of the millisecond time set just above,
                    // so the message id is derived from the send time.
                    msgBean.setMsgId((int) msgBean.getMsgTime());
                    msgBean.setSenderId(IM.getInstance().userInfo.accountId);
                    msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
                    msgBean.setSenderName(recvType == 0 ? groupName : IM.getInstance().userInfo.screenName);
                    msgBean.setRecvId(gId);
                    msgBean.setCourseType(item.courseType);
                    msgBean.setCoursePrice(item.price);
                    msgBean.setCourseCount(item.contentCount);
                    msgBean.setMsgType(MsgBean.MESSAGE_TYPE_COURSE);
                    msgBean.setRecvType(recvType);
                    Intent intent = new Intent(CourseListActivity.this, ChatGroupActivity.class);
                    intent.putExtra("msgBean", msgBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The same footer rule as in the parsers: five or fewer items removes the load-more
        // footer.
        if (resultDetailList.size() < 6) {
            search_result_list.removeFooter();
        }
    }

    /**
     * The next page starts at the count already shown: with 20 items loaded, start becomes 20 and
     * the request asks for 10 more from there.
     */
    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(CourseListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                // Auto load-more is turned off while offline, so reaching the bottom doesn't keep
                // triggering it; a refresh turns it back on.
                search_result_list.setAutoLoadMore(false);
                search_result_list.onLoadMoreComplete();
                return;
            } else {
                start = resultDetailList.size();
                loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, true);
            }
        }
    };

    /**
     * A pull refresh restarts at offset 0 with the current key and category. It re-enables
     * load-more, which the offline branch of mOnLoad may have disabled. It does nothing if no
     * result list has been loaded yet.
     */
    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(CourseListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                search_result_list.onRefreshComplete();
                return;
            } else {
                if (resultDetailList == null)
                    return;
                start = 0;
                search_result_list.setAutoLoadMore(true);
                search_result_list.setOnLoadListener(mOnLoad);
                loadSearchData(isFree, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);
            }
        }
    };

    /**
     * 从本地群组列表中查询当前群组对应的班级Id
     * @return
     */
    private Long getClassId() {
        // The DAO instance is keyed by "groupList" plus the current account id, and the group is
        // looked up in it by gId; no match yields 0.
        IMDAO imDAO = IMDAO.getInstance("groupList"+((AppContext) getApplication()).userInfo.accountId);
        GroupItem item = imDAO.queryGroupListItem(gId);
        if (item != null) {
            return item.classId;
        }
        return 0L;
    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(this);
        search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerlayout.setOnClickListener(this);
        drawerlinearlayout = (LinearLayout) findViewById(R.id.drawerlinearlayout);
        initDrawerWidth();
        // Locked closed, the drawer cannot be swiped open; only the menu button opens it, through
        // openDrawer.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        frist_class_list = (ListView) findViewById(R.id.frist_class_list);
        expand_list = (ExpandableListView) findViewById(R.id.expand_list);
        screen_title = (TextView) findViewById(R.id.screen_title);
        screen_title.setOnClickListener(this);
        lne_last = (LinearLayout) findViewById(R.id.lne_last);
        lne_last.setOnClickListener(this);
        img_screen_back = (ImageView) findViewById(R.id.img_screen_back);
        img_screen_back.setOnClickListener(this);
        no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
        search_edit = (EditText)findViewById(R.id.search_edit);
        // The view with id cancel_btn acts as the search button: clicking it runs a new search.
        search_btn = (TextView)findViewById(R.id.cancel_btn);
        search_btn.setOnClickListener(this);
        edit_delete = (ImageView) findViewById(R.id.edit_delete);
        edit_delete.setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
        //给EditText控件添加监听器  
        PwdTextWatcher watcher = new PwdTextWatcher(search_edit);
        search_edit.addTextChangedListener(watcher);
    }

    // 初始化抽屉的长度
    private void initDrawerWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenwidth = displayMetrics.widthPixels;
        if (screenwidth > 0) {
            int viewWidth = (screenwidth / 6) * 5;
            ViewGroup.LayoutParams layoutParams = drawerlinearlayout.getLayoutParams();
            layoutParams.width = viewWidth;
            drawerlinearlayout.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.img_back:
                com.veldelin.simpleness.utils.UIUtils.hideInputMethod(search_edit, this);
                finish();
                break;
            case R.id.menu:
                // Toggles the drawer, then fetches the first-level categories again on every tap,
                // whether the drawer was opened or closed.
                if (drawerlayout.isDrawerOpen(Gravity.END)) {
                    drawerlayout.closeDrawer(Gravity.END);
                } else {
                    drawerlayout.openDrawer(Gravity.END);
                }
                // Only the "course" type allows drilling into second-level categories.
                if ("course".equals(courseType)) {
                    loadSelectData(true);
                } else {
                    loadSelectData(false);
                }
                break;
            case R.id.img_screen_back:
                drawerlayout.closeDrawer(Gravity.END); // 直接关闭抽屉
                break;
            case R.id.lne_last:
                // Returns from the second-level view to the first-level list and restores the
                // drawer title and back arrow that parseOtherFData changed.
                screen_title.setText("筛选");
                img_screen_back.setVisibility(View.VISIBLE);
                lne_last.setVisibility(View.GONE);
                frist_class_list.setVisibility(View.VISIBLE);
                expand_list.setVisibility(View.GONE);
                break;
            case R.id.edit_delete:
                // Clearing the text does not reload results or reset the searched key; the watcher
                // hides the delete icon once the field is empty.
                String text = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    search_edit.setText("");
                }
                break;
            case R.id.cancel_btn:
                // A non-empty key starts a new search from offset 0 through the full rebuild path.
                // An empty key only shows a hint and keeps the previous key.
                String searchKey = search_edit.getText().toString();
                if (!TextUtils.isEmpty(searchKey)) {
                    search_key = searchKey;
                    start = 0;
                    loadSearchData(isFree, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                } else {
                    ToastUtils.makeText(this, "请输入本校课程", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Fetches the first-level categories and hands the raw response, even a null one, to
     * parseFirestFSelectData, which returns on a parse failure or a missing list.
     */
    private void loadSelectData(final boolean showAllF) {
        DialogUtils.loading(this, "正在加载");
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                return HttpHelper.doCookieGet(CourseListActivity.this, UrlHelper.getFirstFCategoryUrl());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                parseFirestFSelectData(s, showAllF);
            }
        }.execute();
    }

    // 解析第一层数据（自定义分类）
    protected void parseFirestFSelectData(String result, final boolean showAllF) {
        FirstFloor firstFloor;
        try {
            firstFloor = new Gson().fromJson(result, FirstFloor.class);
        } catch (Exception e) {
            return;
        }
        if (firstFloor == null || firstFloor.result == null || firstFloor.result.list == null) {
            ToastUtils.makeText(this, "没有数据", Toast.LENGTH_SHORT);
            return;
        }
        if (firstFloor.result.list.size() > 0) {
            if (firstFCategoryList == null) {
                firstFCategoryList = new ArrayList<Category>();
            }
            // The same list object is kept across loads, so an adapter built on it earlier sees
            // the refreshed entries.
            firstFCategoryList.clear();
            firstFCategoryList.addAll(firstFloor.result.list);
            // 过滤掉非上线状态的分类数据
            ArrayList<Category> tempList = new ArrayList<Category>();
            for (int i = 0; i < firstFCategoryList.size(); i++) {
                Category category = firstFCategoryList.get(i);
                if (category.isOnline) {
                    tempList.add(category);
                }
            }
            firstFCategoryList.clear();
            firstFCategoryList.addAll(tempList);
            tempList.clear();
            Category category = new Category();
            category.setId(0 + "");
            category.setCategoryName("全部");
            category.setHasChild(false);
            firstFCategoryList.add(0, category);
            if (firstFCategoryAdapter != null) {
                firstFCategoryAdapter.notifyDataSetChanged();
            } else {
                firstFCategoryAdapter = new FirstFCategoryAdapter(CourseListActivity.this, firstFCategoryList, showAllF);
                frist_class_list.setAdapter(firstFCategoryAdapter);
            }
            if (!DialogUtils.isDissMissLoading()) {
                DialogUtils.dismissLoading();
            }
        } else {
            ToastUtils.makeText(this, "没有数据", Toast.LENGTH_SHORT);
            return;
        }
        frist_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UIUtils.isNetworkAvailable()) {
                    // Picking a different first-level entry clears the static expand positions, so
                    // no stale group or child stays marked in the second-level adapter.
                    if (position != first_list_postion) { // 如果不是上次的位置
                        expand_group_postion = -1; // 需要关闭所有展开
                        expand_child_postion = -1;
                        if (selectCategoryExpandAdapter != null) {
                            selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
                            selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
                        }
                    }
                    first_list_postion = position; // 设置当前位置为选中的位置
                    AppLog.d(TAG, "当前选择：" + first_list_postion);
                    firstFCategoryAdapter.setChoosePosition(first_list_postion); // 给适配器设置当前位置
                    firstFCategoryAdapter.notifyDataSetChanged();
                    // The "全部" entry clears the category and runs a full rebuild with the current
                    // search key.
                    if (position == 0) {
                        // 如果是0的话，就直接关掉抽屉
                        drawerlayout.closeDrawer(Gravity.END);
                        start = 0;
                        categoryId = "";
                        mCategoryName = "全部";
                        loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                        return;
                    }
                    // categoryId takes the first-level id before the request so the URL below uses
                    // it. No result reload happens here, but a later refresh or load-more already
                    // filters by this id.
                    if (showAllF) { // 展示二级分类
                        if (firstFCategoryList.get(position).hasChild) {
                            Category category = firstFCategoryList.get(position);
                            categoryId = category.id;
                            DialogUtils.loading(CourseListActivity.this, "正在加载");
                            new AsyncTask<Void, Void, String>() {
                                protected String doInBackground(Void... voids) {
                                    // Reads the categoryId field when the task runs, not a
                                    // captured copy.
                                    return HttpHelper.doCookieGet(CourseListActivity.this, UrlHelper.getOtherFCategoryUrl(categoryId));
                                }

                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);
                                    parseOtherFData(s);
                                }
                            }.execute();
                        } else {
                            drawerlayout.closeDrawer(Gravity.END);
                            Category category = firstFCategoryList.get(position);
                            categoryId = category.id;
                            mCategoryName = firstFCategoryList.get(position).categoryName;
                            start = 0;
                            // Leaf categories reload through the refresh path, which reuses the
                            // existing adapter.
                            loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);
                        }
                    } else {
                        drawerlayout.closeDrawer(Gravity.END);
                        Category category = firstFCategoryList.get(position);
                        categoryId = category.id;
                        start = 0;
                        mCategoryName = firstFCategoryList.get(position).categoryName;
                        loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);
                    }
                } else {
                    ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 解析其他层数据
    public void parseOtherFData(String result) {
        OtherFSubCategory otherF; // 二级分类
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        try {
            otherF = new Gson().fromJson(result, OtherFSubCategory.class);
        } catch (Exception e) {
            return;
        }
        if (otherF == null || !otherF.success) {
            return;
        }
        expandlistdata = otherF.dtos.list;
        // Each group with children gets a "全部" child with id "0" at index 0, and a "全部" group is
        // inserted at index 0. The click handlers use index 0 to mean "the parent category
        // itself".
        for (int i = 0; i < expandlistdata.size(); i++) {
            if (expandlistdata.get(i).hasChild) {
                ThirdFDetail thirdFDetail = new ThirdFDetail();
                thirdFDetail.setId(0 + "");
                thirdFDetail.setCategoryName("全部");
                thirdFDetail.setHasChild(false);
                expandlistdata.get(i).children.list.add(0, thirdFDetail);
            }
        }
        ThirdF thirdF = new ThirdF();
        thirdF.setId(0 + "");
        thirdF.setCategoryName("全部");
        thirdF.setHasChild(false);
        expandlistdata.add(0, thirdF);
        img_screen_back.setVisibility(View.GONE);
        lne_last.setVisibility(View.VISIBLE);
        // Titles longer than 8 characters are cut to 8 plus "...": a 10-character name shows its
        // first 8 characters followed by "...". first_list_postion was set by the first-level
        // click before this request.
        if (firstFCategoryList.get(first_list_postion).categoryName.length() > 8) { // 如果筛选界面数据大于8就截取
            screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8) + "...");
        } else {
            screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
        }
        // The expandable adapter is created once; later loads hand it the new list through update.
        if (selectCategoryExpandAdapter != null) {
            selectCategoryExpandAdapter.update(expandlistdata);
            selectCategoryExpandAdapter.notifyDataSetChanged();
        } else {
            selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(CourseListActivity.this, expandlistdata, expand_list);
            expand_list.setAdapter(selectCategoryExpandAdapter);
        }
        frist_class_list.setVisibility(View.GONE);
        expand_list.setVisibility(View.VISIBLE);
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        // Returning true on every path stops the default expand toggle, so expansion is driven
        // only by the calls below.
        expand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (UIUtils.isNetworkAvailable()) {
                    // A leaf group becomes the marked group. A group with children is only
                    // expanded and keeps the previous mark.
                    if (!expandlistdata.get(groupPosition).hasChild) {
                        expand_group_postion = groupPosition;
                    }
                    // Choosing a different group than last time clears the marked child.
                    if (lastOnclick != groupPosition) { // 不等于上次点击的父组件。
                        expand_child_postion = -1; // 关闭所有子组件
                    }
                    selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
                    selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
                    selectCategoryExpandAdapter.notifyDataSetChanged();
                    lastOnclick = groupPosition;
                    // Group 0 is the inserted "全部"; it filters by the first-level category picked
                    // before.
                    if (groupPosition == 0) { // 如果groupPosition等于0，就直接关闭抽屉
                        drawerlayout.closeDrawer(Gravity.END);
                        categoryId = firstFCategoryList.get(first_list_postion).id;
                        mCategoryName = firstFCategoryList.get(first_list_postion).categoryName;
                        start = 0;
                        loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                        return true;
                    }
                    // Expanding a group with children collapses every other group, so at most one
                    // group is open at a time.
                    if (!expand_list.isGroupExpanded(groupPosition)) { // 如果要展开
                        // 判断它有没有子列表数据，1，如果有（三级）就展开；2没有就直接关闭抽屉
                        if (expandlistdata.get(groupPosition).hasChild) {
                            for (int i = 0; i < expandlistdata.size(); i++) {
                                if (groupPosition != i) {
                                    expand_list.collapseGroup(i); // 关闭指定分组
                                } else {
                                    expand_list.expandGroup(i); // 展开指定分组
                                }
                            }
                            return true;
                        } else {
                            expand_list.collapseGroup(groupPosition); // 关闭指定分组
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId = expandlistdata.get(groupPosition).id;
                            mCategoryName = expandlistdata.get(groupPosition).categoryName;
                            start = 0;
                            loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                        }
                    } else { // 关闭指定分组
                        expand_list.collapseGroup(groupPosition);
                    }
                } else {
                    ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                }
                return true;
            }
        });
        expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The drawer closes before the network check, so it closes even when offline.
                drawerlayout.closeDrawer(Gravity.END);
                if (UIUtils.isNetworkAvailable()) {
                    expand_child_postion = childPosition;
                    expand_group_postion = groupPosition;
                    selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
                    selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
                    selectCategoryExpandAdapter.notifyDataSetChanged();
                    // Child 0 is the inserted "全部"; it filters by its group's id.
                    if (childPosition == 0) {
                        drawerlayout.closeDrawer(Gravity.END);
                        categoryId = expandlistdata.get(groupPosition).id;
                        mCategoryName = expandlistdata.get(groupPosition).categoryName;
                        start = 0;
                        loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                        return true;
                    }
                    // Only groups with children have a child list to take the id from.
                    if (expandlistdata.get(groupPosition).hasChild) {
                        drawerlayout.closeDrawer(Gravity.END);
                        categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
                        mCategoryName = expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName;
                        start = 0;
                        loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
                    }
                } else {
                    ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                }
                return true;
            }
        });
    }

    /**
     * Watches the search field. It keeps the latest text in temp, shows the delete icon only while
     * the field has text, and cuts input that goes past MAX_COUNT.
     */
    class PwdTextWatcher implements TextWatcher{
        private EditText editText;
        private CharSequence temp;//监听前的文本  
        private int editStart;//光标开始位置  
        private int editEnd;//光标结束位置  
        public PwdTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs before afterTextChanged for each edit, so temp is current when
            // its length is checked.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text contains a space, the cursor moves to the end.
            if(s.toString().contains(" ")){  
                editText.setSelection(editText.getText().length());  
            }
            if(search_edit.getText().toString().equals("")){
                edit_delete.setVisibility(View.GONE);
            } else {
                edit_delete.setVisibility(View.VISIBLE);
            }

            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */   
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            /** 如果大于最大字数的话提示用户，然后去掉光标前的一个字符，并设置到EditText中 */   
            if(temp.length() > MAX_COUNT){
                /** Toast弹出友好的提示给用户 */   
                ToastUtils.makeText(CourseListActivity.this, "长度不能超过"+MAX_COUNT+"个字", Toast.LENGTH_SHORT);
                // Removes from one character before the selection start to its end, so the
                // character just typed is dropped and the text is back within the limit.
                // The delete re-enters this watcher and moves editStart, so the cursor is kept first.
                int tempSelection = editStart - 1;
                s.delete(editStart-1 , editEnd);
                editText.setText(s);
                // The cursor goes to one before the old start, right after the kept text. For
                // example, typing the 101st character at the end gives start 101, then delete(100,
                // 101), then cursor 100.
                editText.setSelection(tempSelection);  
            }
        }
    }
    /**
     * Index of the last clicked group, or -1 before any click. Unlike the static expand positions,
     * it starts fresh with each activity instance.
     */
    private int lastOnclick = -1;
}
