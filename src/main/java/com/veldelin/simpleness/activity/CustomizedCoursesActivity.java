/*
 * Shows the purchased courses for orgId in three swipeable pages (not yet studied, studied, all)
 * and lets the user narrow them through a three-level category drawer or open a search screen.
 * Each network call runs on a ThreadPoolUtil worker and reports back to mHandler by message code,
 * so the course and category lists and their adapters are changed on the UI thread. A first load
 * is chained: the all-courses reply (code 1) starts the not-studied request (10), and that reply
 * starts the studied request (11), which closes the loading dialog. Paging offsets, the selected
 * category and the chosen page are shared fields, and clearData resets them before each new
 * category query. When a list runs out of pages or is empty, recommended courses are fetched and
 * shown either as a list footer or inside the empty page.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.DingzhifenleiAdapter;
import com.veldelin.simpleness.adapter.DingzhifenleiExpandAdapter;
import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the toolbar, drawer and tab views, and is the item listener for every
 * recommendation grid, both the footer grids and the grids inside the empty pages.
 */
public class CustomizedCoursesActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private TextView txt_title,screen_title,course_all,course_notStudy,course_alreadyStudy;
    /**
     * Index of the tapped first-level category. The first-level list click sets it, and message
     * 105 reads it to title the drawer's second-level header. It is static, so onCreate resets it
     * to 0.
     */
    public static int first_list_postion;
    /**
     * Top-level categories, refilled by getdingzhifeilei type 1 through replaceOnUi. Row 0 of the
     * first-level list is treated by its click listener as "no filter".
     */
    public static List<Dingzhifenlei> dingzhifenleilist= new ArrayList<Dingzhifenlei>();
    /**
     * True when the activity is launched with the fromStudyCard extra. In that case orgId and
     * title come from preferences, and leaving through the back button or the back key reports
     * RESULT_OK.
     */
    private boolean fromStudyCard = false;
    private ImageView img_back,img_seach,img_delete,cursor,img_screen,img_screen_back;
    private TextView txt_cancel,screen_title_long;
    private ExpandableListView expand_list;
    private EditText edt_search;
    private GridView all_study_gridView;


    private GridView already_study_gridView;


    private GridView not_study_gridView;

    private String orgId,title;
    private LinearLayout lne_img_seach,lne_img_screen,lne_last,all_course_no_data,
            already_course_no_data,not_study_course_no_data,all_study_recomment,
            already_study_recomment,not_study_recomment;
    private TextView all_txt_no_data,already_course_txt_no_data,not_study_txt_course_no_data;
    private DrawerLayout drawerlayout;
    private ListView frist_class_list;
    private View view_mengban,view_bg,all_course_layout,already_course_layout,not_study_course_layout;
    private RelativeLayout rel_title,rel_search_edit,all_nodate_rel,alread_nodate_rel,not_nodate_rel;
    private ViewPager viewpager;
    private DingzhifenleiAdapter dzfl_Adapter;
    private DingzhifenleiExpandAdapter dzfl_ExpandAdapter;
    /**
     * Second-level groups shown in expand_list, each holding its third-level children in
     * dingzhifenleis. getdingzhifeilei type 2 replaces the whole list, and type 3 replaces the
     * children of one group.
     */
    private List<CustomerDingzhifeilei> expandlistdata= new ArrayList<CustomerDingzhifeilei>();
    /**
     * Handler code of an all-courses load-more page, passed to requestCourseData.
     */
    final private int WHAT_DID_MORE=22;
    private LinearLayout drawerlinearlayout;
    private final String TAG="CustomizedCoursesActivity";
    /**
     * The previous and current pager index. changeTabView uses them to recolour the old tab and
     * highlight the new one.
     */
    private int position_current,position_change;
    private int pageOffset;
    /**
     * The last selected pager page, written by onPageSelected. It is static.
     */
    public static int currentPageIndex=0;
    /**
     * The active pager page: 0 is not studied, 1 is studied, 2 is all. A load-more listener
     * fetches only when its own page matches this value, and message 100 uses it to pick which
     * list to close.
     */
    private int choosed=0;
    /**
     * Set to 0 for a first load and to 1 once any load-more has fired. With flag set, an empty
     * reply becomes message 100 instead of the page's own code, and only then does 100 show its
     * tip. clearData sets it back to 0.
     */
    private int flag=0;
    /**
     * True while a category filter is active. Requests then send categoryId and page with the
     * f_startall, f_starty and f_startn offsets instead of the unfiltered startall, starty and
     * startn.
     */
    private boolean fenleiflag=false;
    //记录选中分类的id和name
    private String categoryId="";
    public String catename="";
    //请求分页数据的每页数量
    private int limit=12;
    //分类下的已购课程的起始序号
    private int startall=0,starty=0,startn=0,f_startall=0,f_starty=0,f_startn=0;
    /**
     * Recommendation grid adapter. It is built once from comment and shared by every footer grid
     * and every empty-page grid.
     */
    private RecommendAdapter adapter;


    private List<Myclass> allCourseListData = new ArrayList<Myclass>();
    private List<Myclass> alreadyCourseListData = new ArrayList<Myclass>();
    private List<Myclass> notStudyCourseListData = new ArrayList<Myclass>();
    /**
     * List kinds passed to PurchaseCourseAdapter. The same numbers are the p values AddRecomment
     * uses: 1 for all, 2 for studied, 3 for not studied.
     */
    private final int ALL_COURSE = 1;
    private final int NOT_STUDY_COURSE = 3;
    private final int ALREADY_COURSE = 2;
    private SingleLayoutListView allCourseList,alreadyCourseList,notStudyCourseList;
    private List<View> viewList=new ArrayList<View>();
    private PurchaseCourseAdapter allCourseAdapter,alreadyCourseAdapter,notStudyCourseAdapter;
    /**
     * Whether a recommendation footer is already attached to the all, studied and not-studied
     * list. The flag stops AddFootToListView from adding a second footer and tells clearData which
     * footers to remove.
     */
    private boolean isALlAdd=false,isAlreadAdd=false,isNotAdd=false;
    private AppContext appcontext = AppContext.application;
    //推荐课程数据
    private CourseRecommendEntity comment;
    /**
     * Recommendation footers added to the three lists. They are kept so clearData can remove each
     * one by reference.
     */
    private View footview1,footview2,footview3;

    /**
     * Created as an instance field on the UI thread, so every message and posted Runnable runs on
     * the main looper in the order it was queued. Codes: 1/10/11 are first pages, 22/90/91 are
     * load-more pages, 18-20 stop paging, 100 means no more data, 102-106 are category results,
     * 110 means recommendations are ready, and 2 is a network error.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://所有的已购课程数据获取成功
                    // The title changes only when all-courses data arrives, so it shows catename
                    // as set by the last category choice. interceptTitle shortens long names.
                    txt_title.setText(interceptTitle(catename));
                    List<Myclass> allCourse = (List<Myclass>)msg.obj;
                    // A null obj, sent after an empty first page or a non-JSON failure, takes the
                    // no-data branch.
                    if(allCourse !=null && allCourse.size()>0){
                        allCourseListData.addAll(allCourse);
                        if(allCourseAdapter !=null){
                            allCourseAdapter.notifyDataSetChanged();
                        }else{
                            // A new adapter is built after clearData has set the old one to null.
                            // Because an int is passed by value, the adapter gets allStudyCount as
                            // it stood when the adapter was created.
                            allCourseAdapter = new PurchaseCourseAdapter(CustomizedCoursesActivity.this,
                                    allCourseListData,ALL_COURSE, allStudyCount);
                            allCourseList.setAdapter(allCourseAdapter);
                        }
                        //如果当前页少于 limit 个则不再显示加载更多
                        if(allCourse.size() <limit){
                            // Example: with limit 12, a reply of 7 courses is the last page.
                            // Paging stops, the loading footer is removed, and recommendations are
                            // appended below the list.
                            allCourseList.setAutoLoadMore(false);
                            allCourseList.setCanLoadMore(false);
                            allCourseList.removeFooter();
                            //调用 请求推荐内容
                            AddRecomment(0, 1);
                        }else{
                            allCourseList.setAutoLoadMore(true);
                            allCourseList.setCanLoadMore(true);
                        }
                        allCourseList.setVisibility(View.VISIBLE);
                        all_course_no_data.setVisibility(View.GONE);
                    }else{
                        allCourseList.setAutoLoadMore(false);
                        all_course_no_data.setVisibility(View.VISIBLE);
                        all_nodate_rel.setVisibility(View.INVISIBLE);
                        all_study_recomment.setVisibility(View.INVISIBLE);
                        all_txt_no_data.setText("暂时没有开通课程");
                        allCourseList.setVisibility(View.GONE);
                        //调用 请求推荐内容
                        AddRecomment(1, 1);
                    }
                    //第一次加载，分别在已学和未学中也加载一次课程
                    notStudyCourseListData.clear();
                    // The not-studied request runs only after all courses have loaded, using the
                    // offset that matches the current filter. Its reply, code 10, then starts the
                    // studied request.
                    if(fenleiflag)//分类是否选中
                        requestCourseData(NOT_STUDY_COURSE,"unCompleted",categoryId,f_startn,limit,10);
                    else
                        requestCourseData(NOT_STUDY_COURSE,"unCompleted","",startn,limit,10);
                    break;
                case 10://未学课程数据获取成功
                    List<Myclass> NotStudyCourse = (List<Myclass>)msg.obj;
                    if(NotStudyCourse !=null && NotStudyCourse.size()>0){
                        notStudyCourseListData.addAll(NotStudyCourse);
                        if(notStudyCourseAdapter !=null){
                            notStudyCourseAdapter.notifyDataSetChanged();
                        }else{
                            notStudyCourseAdapter = new PurchaseCourseAdapter(CustomizedCoursesActivity.this,
                                    notStudyCourseListData,NOT_STUDY_COURSE, notStudyCount);
                            notStudyCourseList.setAdapter(notStudyCourseAdapter);
                        }
                        //如果当前页少于 limit 个则不再显示加载更多
                        if(NotStudyCourse.size() <limit){
                            notStudyCourseList.setAutoLoadMore(false);
                            notStudyCourseList.setCanLoadMore(false);
                            notStudyCourseList.removeFooter();
                            //调用 请求推荐内容
                            AddRecomment(0, 3);
                        }else{
                            notStudyCourseList.setAutoLoadMore(true);
                            notStudyCourseList.setCanLoadMore(true);
                        }
                        notStudyCourseList.setVisibility(View.VISIBLE);
                        not_study_course_no_data.setVisibility(View.GONE);
                    }else{
                        notStudyCourseList.setAutoLoadMore(false);
                        not_study_course_no_data.setVisibility(View.VISIBLE);
                        not_nodate_rel.setVisibility(View.INVISIBLE);
                        not_study_recomment.setVisibility(View.INVISIBLE);
                        not_study_txt_course_no_data.setText("暂时没有开通课程");
                        notStudyCourseList.setVisibility(View.GONE);
                        //调用 请求推荐内容
                        AddRecomment(1, 3);
                    }
                    // Cleared just before the studied request so its reply, code 11, starts from
                    // an empty list.
                    alreadyCourseListData.clear();
                    if(fenleiflag)
                        requestCourseData(ALREADY_COURSE,"completed",categoryId,f_starty,limit,11);
                    else
                        requestCourseData(ALREADY_COURSE,"completed","",starty,limit,11);
                    break;
                case 11://已学课程数据获取成功
                    List<Myclass> alreadyCourse = (List<Myclass>)msg.obj;
                    if(alreadyCourse !=null && alreadyCourse.size()>0){
                        alreadyCourseListData.addAll(alreadyCourse);
                        if(alreadyCourseAdapter !=null){
                            alreadyCourseAdapter.notifyDataSetChanged();
                        }else{
                            alreadyCourseAdapter = new PurchaseCourseAdapter(CustomizedCoursesActivity.this,
                                    alreadyCourseListData,ALREADY_COURSE, alreadStudyCount);
                            alreadyCourseList.setAdapter(alreadyCourseAdapter);
                        }
                        //如果当前页少于 limit 个则不再显示加载更多
                        if(alreadyCourse.size() <limit){
                            alreadyCourseList.setAutoLoadMore(false);
                            alreadyCourseList.setCanLoadMore(false);
                            alreadyCourseList.removeFooter();
                            //调用 请求推荐内容
                            AddRecomment(0, 2);
                        }else{
                            alreadyCourseList.setAutoLoadMore(true);
                            alreadyCourseList.setCanLoadMore(true);
                        }
                        alreadyCourseList.setVisibility(View.VISIBLE);
                        already_course_no_data.setVisibility(View.GONE);
                    }else{
                        alreadyCourseList.setAutoLoadMore(false);
                        already_course_no_data.setVisibility(View.VISIBLE);
                        alread_nodate_rel.setVisibility(View.INVISIBLE);
                        already_study_recomment.setVisibility(View.INVISIBLE);
                        already_course_txt_no_data.setText("暂时没有学完课程");
                        alreadyCourseList.setVisibility(View.GONE);
                        //调用 请求推荐内容
                        AddRecomment(1, 2);
                    }

                    // Code 11 ends the first-load chain, so only here are the background mask and
                    // the loading dialog dismissed.
                    view_bg.setVisibility(View.GONE);
                    DialogUtils.dismissLoading();
                    AppLog.d(TAG, "case 11 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    break;
                // Codes 18, 19 and 20 stop paging on the all, not-studied and studied list
                // respectively, and end the pending load-more.
                case 18:
                    allCourseList.setAutoLoadMore(false);
                    allCourseList.removeFooter();
                    allCourseList.onLoadMoreComplete();
                    break;
                case 19:
                    notStudyCourseList.setAutoLoadMore(false);
                    notStudyCourseList.removeFooter();
                    notStudyCourseList.onLoadMoreComplete();
                    break;
                case 20:
                    alreadyCourseList.setAutoLoadMore(false);
                    alreadyCourseList.removeFooter();
                    alreadyCourseList.onLoadMoreComplete();
                    break;
                // Next page of all courses from the load-more listener. Unlike code 1, it reuses
                // the existing adapter, which code 1 created.
                case WHAT_DID_MORE:
                {
                    final List<Myclass> allCourse1 = (List<Myclass>)msg.obj;
                    if (allCourse1 != null && allCourse1.size() > 0) {
                        allCourseListData.addAll(allCourse1);
                        if (allCourse1.size() < limit) {
                            allCourseList.setAutoLoadMore(false);
                            allCourseList.setCanLoadMore(false);
                            //调用 请求推荐内容
                            AddRecomment(0, 1);
                        } else {
                            allCourseList.setAutoLoadMore(true);
                            allCourseList.setCanLoadMore(true);
                        }
                    }
                    allCourseAdapter.notifyDataSetChanged();
                    // Ends the pending load-more whether or not any rows arrived.
                    allCourseList.onLoadMoreComplete();
                    break;
                }
                // Next page of studied courses, handled in the same way as the all-courses
                // load-more.
                case 90:
                    List<Myclass> alreadyCourse1 = (List<Myclass>)msg.obj;
                    if(alreadyCourse1 !=null && alreadyCourse1.size()>0){
                        alreadyCourseListData.addAll(alreadyCourse1);
                        if(alreadyCourse1.size() <limit){
                            //如果这次获取到的数据不足limit个，则不再下拉加载更多
                            alreadyCourseList.setAutoLoadMore(false);
                            alreadyCourseList.setCanLoadMore(false);
                            //调用 请求推荐内容
                            AddRecomment(0, 2);
                        }else{
                            alreadyCourseList.setAutoLoadMore(true);
                            alreadyCourseList.setCanLoadMore(true);
                        }
                    }
                    alreadyCourseAdapter.notifyDataSetChanged();
                    alreadyCourseList.onLoadMoreComplete();
                    break;
                // Next page of not-studied courses. Only a null obj is skipped; an empty list
                // still reaches the size check, so paging stops.
                case 91:
                    List<Myclass> notStudyCourse1 = (List<Myclass>)msg.obj;
                    if (msg.obj != null) {
                        notStudyCourseListData.addAll(notStudyCourse1);
                        if (notStudyCourse1.size() < limit) {
                            notStudyCourseList.setAutoLoadMore(false);
                            notStudyCourseList.setCanLoadMore(false);
                            //调用 请求推荐内容
                            AddRecomment(0, 3);
                        } else {
                            notStudyCourseList.setAutoLoadMore(true);
                            notStudyCourseList.setCanLoadMore(true);
                        }
                    }
                    notStudyCourseAdapter.notifyDataSetChanged();
                    notStudyCourseList.onLoadMoreComplete();
                    break;
                case 100://没有更多的数据可加载

                    // The tip appears only after a load-more. A first load that lands here,
                    // through a JSONException while flag is 0, closes the current page's list
                    // without the tip.
                    if(flag!=0){
                        ToastUtils.makeTip(CustomizedCoursesActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
                    }
                    // choosed picks the list to close: 2 is all, 1 is studied, 0 is not studied,
                    // matching the page order built in initView.
                    if(choosed==2){
                        allCourseList.setAutoLoadMore(false);
                        allCourseList.setCanLoadMore(false);
                        allCourseList.onLoadMoreComplete();
                        allCourseList.removeFooter();
                        //调用 请求推荐内容
                        AddRecomment(0, 1);
                    }
                    if(choosed==1){
                        alreadyCourseList.setAutoLoadMore(false);
                        alreadyCourseList.setCanLoadMore(false);
                        alreadyCourseList.onLoadMoreComplete();
                        alreadyCourseList.removeFooter();
                        //调用 请求推荐内容
                        AddRecomment(0, 2);
                    }
                    if(choosed==0){
                        notStudyCourseList.setAutoLoadMore(false);
                        notStudyCourseList.setCanLoadMore(false);
                        notStudyCourseList.onLoadMoreComplete();
                        notStudyCourseList.removeFooter();
                        //调用 请求推荐内容
                        AddRecomment(0, 3);
                    }
                    DialogUtils.dismissLoading();
                    AppLog.d(TAG, "case 100 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    break;
                case 102://获取分类网络异常
                    // Dismisses only when DialogUtils reports the loading dialog as still showing.
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                        AppLog.d(TAG, "case 102 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    }
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "取分类失败，网络异常或用户已下线", Toast.LENGTH_LONG);
                    break;
                // Top-level categories have arrived. replaceOnUi has already swapped
                // dingzhifenleilist, because its Runnable was posted before this message.
                case 103:
                    if(dzfl_Adapter!=null){
                        dzfl_Adapter.notifyDataSetChanged();
                    }else{
                        dzfl_Adapter = new DingzhifenleiAdapter(CustomizedCoursesActivity.this, dingzhifenleilist);
                        frist_class_list.setAdapter(dzfl_Adapter);
                    }
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                        AppLog.d(TAG, "case 103 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    }

                    break;

                // Second- or third-level data has arrived. The drawer switches from the
                // first-level list to expand_list.
                case 104:
                    if(dzfl_ExpandAdapter!=null){
                        dzfl_ExpandAdapter.notifyDataSetChanged();
                    }else{
                        dzfl_ExpandAdapter = new DingzhifenleiExpandAdapter(CustomizedCoursesActivity.this, expandlistdata, expand_list);
                        expand_list.setAdapter(dzfl_ExpandAdapter);
                    }
                    frist_class_list.setVisibility(View.GONE);
                    expand_list.setVisibility(View.VISIBLE);
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                        AppLog.d(TAG, "case 104 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    }
                    break;

                // Sent after a first-level category with children has loaded. The header shows
                // that category's name and lne_last takes the place of the back arrow. Names
                // longer than 8 characters use screen_title_long instead.
                case 105:
                    img_screen_back.setVisibility(View.GONE);
                    lne_last.setVisibility(View.VISIBLE);
                    if(dingzhifenleilist.get(first_list_postion).categoryName.length()>8){
                        screen_title.setVisibility(View.GONE);
                        screen_title_long.setVisibility(View.VISIBLE);
                        screen_title_long.setText(dingzhifenleilist.get(first_list_postion).categoryName);
                    }else{
                        screen_title.setVisibility(View.VISIBLE);
                        screen_title_long.setVisibility(View.GONE);
                        screen_title.setText(dingzhifenleilist.get(first_list_postion).categoryName);
                    }
                    break;

                case 106://暂无分类
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                        AppLog.d(TAG, "case 106 DialogUtils.dismissLoading()"+DialogUtils.isDissMissLoading());
                    }
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "暂无分类", Toast.LENGTH_LONG);
                    break;
                // Recommendations are ready, or the fetch was skipped. arg1 and arg2 carry
                // AddRecomment's index and p.
                case 110://某tab 下的推荐列表
                    AddRecomment(msg.arg1, msg.arg2);
                    break;
                case 2:
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tab labels in pager order: not studied, studied, all.
     */
    private LinkedList<TextView> txt_tab;
    private int currIndex;
    /**
     * Set when the first recommendation fetch starts, so later calls skip the fetch.
     */
    private boolean IsRecommentDateRequest = false;
    /**
     * totalCount from the latest first-page reply for each list. The worker writes it before
     * sending its message, and the value is passed to each new PurchaseCourseAdapter.
     */
    private int allStudyCount = 0;
    private int alreadStudyCount = 0;
    private int notStudyCount = 0;
    private final int firstCategory = 1;
    private final int secondCategory = 2;
    private final int thirdCategory = 3;

    /**
     * Shows recommendations for one list. An index of 0 means the list has rows, so the grid is
     * added as a list footer. An index of 1 means the list is empty, so the grid inside the page's
     * no-data view is filled. p picks the list: 1 all, 2 studied, 3 not studied. While comment is
     * null, a fetch runs first and message 110 calls back here with the same arguments. If comment
     * reports failure, nothing is shown.
     */
    private void AddRecomment(int index, int p){
        if(comment == null){
            requestRecommentDate(index, p);
        }else if(comment.isSuccess()){

            // A single adapter serves every grid, since they all show the same comment.
            if(adapter == null){
                adapter = new RecommendAdapter(getBaseContext(), comment);
            }

             if(index == 0){
                switch (p) {
                    case 1:
                        isALlAdd = AddFootToListView(allCourseList, isALlAdd, p);
                        break;
                    case 2:
                        isAlreadAdd = AddFootToListView(alreadyCourseList, isAlreadAdd, p);
                        break;
                    case 3:
                        isNotAdd = AddFootToListView(notStudyCourseList, isNotAdd, p);
                        break;
                    default:
                        break;
                }
            } else if(index == 1){
                switch (p) {
                    case 1:
                        isALlAdd = ToReleaseGridView(all_study_gridView, isALlAdd, all_study_recomment, all_nodate_rel);
                        break;
                    case 2:
                        isAlreadAdd = ToReleaseGridView(already_study_gridView, isAlreadAdd, already_study_recomment, alread_nodate_rel);
                        break;
                    case 3:
                        isNotAdd = ToReleaseGridView(not_study_gridView, isNotAdd, not_study_recomment, not_nodate_rel);
                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * Fills the empty-page grid and sizes the no-data box so both fit on the screen. Example: with
     * height 1920, a measured recommendation block of 600 and R.dimen.dp169 at 500 px, the box
     * gets 1920-600-500-50 = 770 px. With no recommended courses, the block is hidden and the box
     * fills its parent. The returned flag stays false, so a later call lays the page out again.
     */
    private boolean ToReleaseGridView(GridView gridView, boolean IsGirdAdd, LinearLayout recommentLayout, RelativeLayout rlLayout){
        if(!IsGirdAdd && comment != null){
            if(comment.getCourseRecommendDtoCount() > 0){
                gridView.setAdapter(adapter);
                // measure(0, 0) asks for an unspecified size, which gives the block's natural
                // height before it is shown.
                recommentLayout.measure(0, 0);
                int comment_Height = recommentLayout.getMeasuredHeight();
                int no_data_Height = height - comment_Height - getResources().getDimensionPixelSize(R.dimen.dp169) - 50;
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, no_data_Height);
                rlLayout.setLayoutParams(para);
                recommentLayout.setVisibility(View.VISIBLE);
                rlLayout.setVisibility(View.VISIBLE);
            }else {
                recommentLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                rlLayout.setLayoutParams(para);
                rlLayout.setVisibility(View.VISIBLE);
            }
            IsGirdAdd = false;
        }

        return IsGirdAdd;
    }


    /**
     * Adds a recommendation footer grid to a list that has rows, storing the view in footview1,
     * footview2 or footview3 by p so clearData can remove it. It returns true once the footer is
     * added, so the caller's flag blocks a second footer. With no recommended courses, nothing is
     * added and false is returned.
     */
    private boolean AddFootToListView(SingleLayoutListView singleLayoutListView, boolean isListAdd, int p){
        if(!isListAdd && comment != null){
            if(comment.getCourseRecommendDtoCount() > 0){

                if(p == 1){
                    footview1 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
                    GridView comment_Recommend = (GridView) footview1.findViewById(R.id.comment_fragment_gridview);
                    comment_Recommend.setOnItemClickListener(this);
                    comment_Recommend.setAdapter(adapter);
                    singleLayoutListView.addFooterView(footview1);
                }else if(p == 2){
                    footview2 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
                    GridView comment_Recommend = (GridView) footview2.findViewById(R.id.comment_fragment_gridview);
                    comment_Recommend.setOnItemClickListener(this);
                    comment_Recommend.setAdapter(adapter);
                    singleLayoutListView.addFooterView(footview2);
                }else if(p == 3){
                    footview3 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
                    GridView comment_Recommend = (GridView) footview3.findViewById(R.id.comment_fragment_gridview);
                    comment_Recommend.setOnItemClickListener(this);
                    comment_Recommend.setAdapter(adapter);
                    singleLayoutListView.addFooterView(footview3);
                }

                isListAdd = true;
            }
        }

        return isListAdd;
    }


    /**
     * Runs on a worker. The first call loads recommendations: from AppContext when netSchoolId is
     * 0, otherwise as an empty entity marked successful. Every call, including one that finds the
     * fetch already started, posts 110 so AddRecomment runs again on the UI thread with whatever
     * comment then holds.
     */
    private void requestRecommentDate(final int index, final int p){

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(!IsRecommentDateRequest){
                    IsRecommentDateRequest = true;
                if(UrlHelper.netSchoolId == 0){
                    comment = AppContext.application.getCourseRecommend(0, 4, "", "accountmodelwangxiaoapp",
                        SpUtils.getInstance(getBaseContext()).get("netschoolId", ""));
                }else{
                    comment = new CourseRecommendEntity();
                    comment.setSuccess(true);
                      }
                }
                Message message = new Message();
                message.arg1 = index;
                message.arg2 = p;
                message.what = 110;
                mHandler.sendMessage(message);

            }
        });

    }//requestRecommentDate






    /**
     * Order matters here: initView must find the lists before initListener attaches to them, and
     * the first all-courses request is sent only after both have run. Without a network
     * connection, only a toast is shown and nothing loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setBaseContentView(R.layout.activity_customized_course);
        fromStudyCard = getIntent().getBooleanExtra("fromStudyCard", false);
        appContext = (AppContext) getApplication();
        // Reset because the field is static and may still hold a value from an earlier instance.
        first_list_postion = 0;


        // Screen height in pixels, used by ToReleaseGridView to size the empty-page layout.
        height = getWindowManager().getDefaultDisplay().getHeight();

        initView();
        initListener();

        if(!UIUtils.isNetworkAvailable()){
            ToastUtils.makeText(this, "网络连接异常", Toast.LENGTH_SHORT);
        }else {
            DialogUtils.loading(this, "正在加载");
            requestCourseData(ALL_COURSE,"","",startall,limit,1);
        }
    }

    private int height;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves orgId and title, binds the toolbar and drawer views, and builds the three pager
     * pages. The title comes from the launch extras, except for study-card launches, which read it
     * from preferences. orgId comes from the launch extras only when netSchoolId is 0; otherwise
     * it is the stored netschoolId.
     */
    private void initView() {
        Intent intent = getIntent();
        if(fromStudyCard){
            orgId = SpUtils.getInstance(this).get("netschoolId","");
            title = SpUtils.getInstance(this).get("companyName","");
        }else{
            if(UrlHelper.netSchoolId == 0){
                orgId = intent.getStringExtra("orgId");
            }else{
                orgId = SpUtils.getInstance(this).get("netschoolId","");
            }
            title = intent.getStringExtra("title");
        }
        // The title shown until a category is chosen: the launch title when netSchoolId is 0,
        // otherwise a fixed label.
        catename = UrlHelper.netSchoolId == 0 ? title : "开通课程";
        txt_title = (TextView) findViewById(R.id.txt_title);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerlayout.setOnClickListener(this);
        drawerlinearlayout = (LinearLayout) findViewById(R.id.drawerlinearlayout);
        // Locked closed, so a swipe cannot open the drawer; lne_img_screen opens it with
        // openDrawer.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        frist_class_list = (ListView) findViewById(R.id.frist_class_list);
        expand_list = (ExpandableListView) findViewById(R.id.expand_list);
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        rel_search_edit = (RelativeLayout) findViewById(R.id.rel_search_edit);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(this);
        edt_search = (EditText) findViewById(R.id.edt_search);
        view_mengban = findViewById(R.id.view_mengban);
        view_bg = findViewById(R.id.view_bg);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        lne_img_seach = (LinearLayout) findViewById(R.id.lne_img_seach);
        img_seach = (ImageView) findViewById(R.id.img_seach);
        lne_img_seach.setOnClickListener(this);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        lne_img_screen = (LinearLayout) findViewById(R.id.lne_img_screen);
        img_screen = (ImageView) findViewById(R.id.img_screen);
        img_screen_back = (ImageView) findViewById(R.id.img_screen_back);
        screen_title = (TextView) findViewById(R.id.screen_title);
        screen_title_long = (TextView) findViewById(R.id.screen_title_long);
        lne_last = (LinearLayout) findViewById(R.id.lne_last);
        lne_img_screen.setOnClickListener(this);
        img_screen_back.setOnClickListener(this);
        lne_last.setOnClickListener(this);
        course_all = (TextView) findViewById(R.id.course_all);
        course_all.setOnClickListener(this);
        course_notStudy = (TextView) findViewById(R.id.course_notStudy);
        course_notStudy.setOnClickListener(this);
        course_alreadyStudy = (TextView) findViewById(R.id.course_alreadyStudy);
        course_alreadyStudy.setOnClickListener(this);
        // The tab order must match viewList below, because the pager index, choosed and
        // changeTabView all share the same numbering.
        txt_tab = new LinkedList<TextView>();
        txt_tab.add(course_notStudy);
        txt_tab.add(course_alreadyStudy);
        txt_tab.add(course_all);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Three copies of the same layout, one per page, so each page's views are looked up by the
        // same ids in its own copy.
        all_course_layout=getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);
        already_course_layout=getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);
        not_study_course_layout=getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);

        all_course_no_data = (LinearLayout) all_course_layout.findViewById(R.id.rel_no_data);
        already_course_no_data = (LinearLayout) already_course_layout.findViewById(R.id.rel_no_data);
        not_study_course_no_data = (LinearLayout) not_study_course_layout.findViewById(R.id.rel_no_data);
        all_study_recomment = (LinearLayout) all_course_layout.findViewById(R.id.comment_fragment);
        already_study_recomment = (LinearLayout) already_course_layout.findViewById(R.id.comment_fragment);
        not_study_recomment = (LinearLayout) not_study_course_layout.findViewById(R.id.comment_fragment);

        all_study_gridView = (GridView) all_course_layout.findViewById(R.id.comment_fragment_gridview);
        already_study_gridView = (GridView) already_course_layout.findViewById(R.id.comment_fragment_gridview);
        not_study_gridView = (GridView) not_study_course_layout.findViewById(R.id.comment_fragment_gridview);
        all_nodate_rel = (RelativeLayout) all_course_layout.findViewById(R.id.rel_no_data_rela);
        alread_nodate_rel = (RelativeLayout) already_course_layout.findViewById(R.id.rel_no_data_rela);
        not_nodate_rel = (RelativeLayout) not_study_course_layout.findViewById(R.id.rel_no_data_rela);
        all_study_gridView.setOnItemClickListener(this);
        not_study_gridView.setOnItemClickListener(this);
        already_study_gridView.setOnItemClickListener(this);


        all_course_no_data = (LinearLayout) all_course_layout.findViewById(R.id.rel_no_data);
        already_course_no_data = (LinearLayout) already_course_layout.findViewById(R.id.rel_no_data);
        not_study_course_no_data = (LinearLayout) not_study_course_layout.findViewById(R.id.rel_no_data);
        all_txt_no_data = (TextView) all_course_layout.findViewById(R.id.txt_no_data);
        already_course_txt_no_data = (TextView) already_course_layout.findViewById(R.id.txt_no_data);
        not_study_txt_course_no_data = (TextView) not_study_course_layout.findViewById(R.id.txt_no_data);
        allCourseList = (SingleLayoutListView) all_course_layout.findViewById(R.id.custom_course_class_list);
        alreadyCourseList = (SingleLayoutListView) already_course_layout.findViewById(R.id.custom_course_class_list);
        notStudyCourseList = (SingleLayoutListView) not_study_course_layout.findViewById(R.id.custom_course_class_list);
        allCourseListData.clear();

        viewList.add(not_study_course_layout);
        viewList.add(already_course_layout);
        viewList.add(all_course_layout);
        // The adapter's constructor attaches itself to viewpager and registers as the page
        // listener, so the instance needs no field.
        new ViewPagerAdapter(viewList, viewpager);
        // Starts on page 0, not studied, which matches the initial value 0 of choosed.
        viewpager.setCurrentItem(0);
        setDrawerLayoutWidth();
    }
    //请求分页数据
    public void requestCourseData(final int courseType, final String isCompleted, final String categoryId, final int start,
                                  final int limit, final int handlerType) {
        // Sends one page request on a worker and reports by message. A reply with rows sends
        // handlerType with the parsed list. An empty list sends 100 after a load-more (flag
        // non-zero), or handlerType with a null obj on a first load. A JSONException sends 100,
        // and any other exception sends handlerType with a null obj. isCompleted ("", "completed"
        // or "unCompleted") selects which courses are returned.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("orgId", orgId);
                params.put("pageType", "pic");
                params.put("isCompleted", isCompleted);
                params.put("limit", String.valueOf(limit));
                params.put("start", String.valueOf(start));
                // pt carries the current time in milliseconds, so the parameters of every request
                // differ.
                params.put("pt", ""+System.currentTimeMillis());
                params.put("categoryId", String.valueOf(categoryId));
                try {
                    String result1 = HttpHelper.doCookiePost(CustomizedCoursesActivity.this, UrlHelper.customerCourseUrl, params);
                    AppLog.d(TAG, result1+"--");
                    JSONObject j = new JSONObject(result1);
                    // A reply without result.list throws a JSONException here, which is reported
                    // as message 100.
                    JSONArray list1 = j.getJSONObject("result").getJSONArray("list");

                    if(result1!=null){
                        // totalCount is read from the top level of the reply, with 0 if it is
                        // absent. Only the three first-load codes store it, so load-more replies
                        // leave the counts unchanged.
                        int totalCount = new JSONObject(result1).optInt("totalCount");
                        if(handlerType==1){
                            allStudyCount=totalCount;
                        }else if(handlerType==10){
                            notStudyCount=totalCount;
                        }else if(handlerType==11){
                            alreadStudyCount=totalCount;
                        }
                    }
                    if(result1 !=null && !"".equals(result1)&&!(list1.length()==0)){
                        List<Myclass> classList = JsonParse.MyclassInfo(result1);

                        Message message = new Message();
                        message.obj = classList;
                        message.what = handlerType;
                        mHandler.sendMessage(message);
                    }else{
                        //数据为null 或者""
                        if(flag!=0){//第二次去拉数据，超出界限了，无更多数据
                            Message message = new Message();
                            message.what = 100;
                            mHandler.sendMessage(message);
                        }else{//第一次去拉数据
                            Message message = new Message();
                            message.what = handlerType;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    if(e instanceof JSONException){
                        //拉取到的result为"" 或者 null，走该更多数据异常
                        Message message = new Message();
                        message.what = 100;
                        mHandler.sendMessage(message);
                    }else{
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = handlerType;
                        mHandler.sendMessage(message);
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category drawer; otherwise it finishes the screen.
        if(drawerlayout.isDrawerOpen(Gravity.END)){
            drawerlayout.closeDrawer(Gravity.END);
        }else{
            finish();
        }
    }



    //点击监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Returning to a study-card caller reports RESULT_OK, as dispatchKeyEvent does for
                // the back key.
                if(fromStudyCard){
                    setResult(RESULT_OK);
                }
                finish();
                break;

            case R.id.lne_img_seach://点击搜索
                // Search mode hides the title bar, shows the edit bar and a mask, and opens the
                // keyboard.
                rel_title.setVisibility(View.INVISIBLE);
                rel_search_edit.setVisibility(View.VISIBLE);
                view_mengban.setVisibility(View.VISIBLE);
                edt_search.requestFocus();
                UIUtils.showSoftInput(appContext);
                break;

            case R.id.img_delete:
                edt_search.setText("");
                break;

            case R.id.txt_cancel:
                rel_title.setVisibility(View.VISIBLE);
                rel_search_edit.setVisibility(View.GONE);
                view_mengban.setVisibility(View.GONE);
                UIUtils.hideSoftInput(appContext, edt_search);
                break;

            case R.id.lne_img_screen:
                // Every tap reloads the top-level categories (type 1) on a worker, even a tap that
                // closes the drawer. The loading dialog closes on message 103, 106 or 102.
                if(UIUtils.isNetworkAvailable()){


                    if(drawerlayout.isDrawerOpen(Gravity.END)){
                        drawerlayout.closeDrawer(Gravity.END);
                    }else{
                        drawerlayout.openDrawer(Gravity.END);
                    }
                    DialogUtils.loading(this, "正在加载");
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            getdingzhifeilei("","",1,-1);
                        }
                    });

                }else{
                    ToastUtils.makeText(this, "网络连接异常，请检查网络！", Toast.LENGTH_SHORT);
                }
                break;

            case R.id.img_screen_back:
                drawerlayout.closeDrawer(Gravity.END);
                break;

            case R.id.lne_last:
                screen_title.setText("分类");
                screen_title.setVisibility(View.VISIBLE);
                screen_title_long.setVisibility(View.GONE);
                img_screen_back.setVisibility(View.VISIBLE);
                lne_last.setVisibility(View.GONE);
                frist_class_list.setVisibility(View.VISIBLE);
                expand_list.setVisibility(View.GONE);
                // Collapses groups from index 1 onward. Group 0 is never expanded here, because
                // the group listener treats a tap on it as a selection.
                for(int i=1;i<expandlistdata.size();i++){
                    expand_list.collapseGroup(i);
                }
                break;




            case R.id.course_all:
                // Tab taps only move the pager; onPageSelected then updates choosed and the tab
                // colours.
                viewpager.setCurrentItem(2);
                break;
            case R.id.course_alreadyStudy:
                viewpager.setCurrentItem(1);
                break;
            case R.id.course_notStudy:
                viewpager.setCurrentItem(0);
                break;
        }
    }



    /**
     * Resets the three lists for a new category query. It clears the rows, zeroes flag and all six
     * offsets, detaches the loading and recommendation footers, re-enables paging, and sets each
     * adapter to null so codes 1, 10 and 11 build new ones. The lists stay hidden until new data
     * makes them visible. Callers set fenleiflag and categoryId around this call, then request
     * page one with the offset it has just reset.
     */
    private void clearData(){
        allCourseListData.clear();
        alreadyCourseListData.clear();
        notStudyCourseListData.clear();
        flag=0;startall=0;starty=0;startn=0;f_startall=0;f_starty=0;f_startn=0;
        if(allCourseAdapter!=null){
            // Only a list whose recommendation footer was added has that footview set, so the flag
            // guards removeFooterView.
            if(isALlAdd){
                allCourseList.removeFooter();
                allCourseList.removeFooterView(footview1);
                isALlAdd= false ;
            }
            allCourseAdapter.notifyDataSetChanged();
            allCourseList.setCanLoadMore(true);
            allCourseList.setAutoLoadMore(true);
            allCourseAdapter =null;
        }
        if(alreadyCourseAdapter!=null){
            if(isAlreadAdd){
                alreadyCourseList.removeFooter();
                alreadyCourseList.removeFooterView(footview2);
                isAlreadAdd= false ;
            }
            alreadyCourseAdapter.notifyDataSetChanged();
            alreadyCourseList.setCanLoadMore(true);
            alreadyCourseList.setAutoLoadMore(true);
            alreadyCourseAdapter =null;
        }
        if(notStudyCourseAdapter!=null){
            if(isNotAdd){
                notStudyCourseList.removeFooter();
                notStudyCourseList.removeFooterView(footview3);
                isNotAdd= false ;
            }
            notStudyCourseAdapter.notifyDataSetChanged();
            notStudyCourseList.setCanLoadMore(true);
            notStudyCourseList.setAutoLoadMore(true);
            notStudyCourseAdapter =null;
        }
        allCourseList.setVisibility(View.INVISIBLE);
        alreadyCourseList.setVisibility(View.INVISIBLE);
        notStudyCourseList.setVisibility(View.INVISIBLE);

    }

    /**
     * Wires paging, course item clicks, the three category levels and the search box. It must run
     * after initView has found the views.
     */
    private void initListener() {
        //所有的已购课程列表的加载更多
        allCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                flag = 1;//说明不是第一次去拉数据
                // Only the visible page loads more. A list paging while another page is selected,
                // or with no network, gets message 2, a network-error toast.
                if(UIUtils.isNetworkAvailable()&&choosed==2){
                    if(fenleiflag)
                    {
                        // Offsets advance by 12, the same as limit, so pages start at 12, 24, 36
                        // and so on. A change to limit needs these steps changed too.
                        f_startall=f_startall+12;
                        requestCourseData(ALL_COURSE,"",categoryId,f_startall,limit,WHAT_DID_MORE);
                    }
                    else{
                        startall=startall+12;
                        requestCourseData(ALL_COURSE,"","",startall,limit,WHAT_DID_MORE);
                    }
                }else{
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        });
        //已学课程列表的加载更多
        alreadyCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                flag = 1;//说明不是第一次去拉数据
                if(UIUtils.isNetworkAvailable()&&choosed==1){
                    if(fenleiflag)
                    {
                        f_starty=f_starty+12;
                        // The studied list sends "completed" and reports its reply as 90.
                        requestCourseData(NOT_STUDY_COURSE,"completed",categoryId,f_starty,limit,90);
                    }
                    else
                    {
                        starty=starty+12;
                        requestCourseData(NOT_STUDY_COURSE,"completed","",starty,limit,90);
                    }
                }else{
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        });
        //未学课程的加载更多
        notStudyCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
            public void onLoadMore() {
                flag=1;//说明不是第一次去拉数据
                if(UIUtils.isNetworkAvailable()&&choosed==0){
                    if(fenleiflag)
                    {
                        f_startn=f_startn+12;
                        // The not-studied list sends "unCompleted" and reports its reply as 91.
                        requestCourseData(ALREADY_COURSE,"unCompleted",categoryId,f_startn,limit,91);
                    }
                    else{
                        startn=startn+12;
                        requestCourseData(ALREADY_COURSE,"unCompleted","",startn,limit,91);
                    }
                }else{
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        });



        //课程点击跳转到课程详情界面
        allCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3) {
                Intent intent = new Intent(CustomizedCoursesActivity.this, CourseDetailActivity.class);
                // The row position is one higher than the data index, so row 1 opens
                // allCourseListData item 0. The same offset applies to the other two lists.
                intent.putExtra("course_id", ""+allCourseListData.get(index-1).courseId);
                startActivity(intent);
            }
        });

        alreadyCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3) {

                Intent intent = new Intent(CustomizedCoursesActivity.this, CourseDetailActivity.class);
                intent.putExtra("course_id", ""+alreadyCourseListData.get(index-1).courseId);
                startActivity(intent);
            }

        });

        notStudyCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3) {

                Intent intent = new Intent(CustomizedCoursesActivity.this, CourseDetailActivity.class);
                intent.putExtra("course_id", ""+notStudyCourseListData.get(index-1).courseId);
                startActivity(intent);
            }
        });



        // First-level pick. Position 0 clears the filter and reloads all three lists. A category
        // with children loads its second level into the drawer (type 2) and leaves the drawer
        // open. A leaf category becomes the filter and closes the drawer.
        frist_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                if(UIUtils.isNetworkAvailable()){
                    DialogUtils.loading(CustomizedCoursesActivity.this, "正在加载");
                    // Stored before the fetch so message 105 can show this category's name.
                    first_list_postion = position;
                    if(position==0){
                        dzfl_Adapter.setSeletedFirstCategory("");
                        // The expand adapter exists only after a second level has loaded, hence
                        // the null check.
                        if(dzfl_ExpandAdapter!=null){
                            dzfl_ExpandAdapter.setSelectedSecondCategoryId("");
                            dzfl_ExpandAdapter.setSelectedThirdCategoryId("");
                            dzfl_ExpandAdapter.notifyDataSetChanged();
                        }

                        dzfl_Adapter.notifyDataSetChanged();
                        catename="开通课程";
                        categoryId="";
                        // clearData runs before the request, so page one starts from startall 0.
                        clearData();
                        fenleiflag=false;
                        drawerlayout.closeDrawer(Gravity.END);
                        requestCourseData(ALL_COURSE,"","",startall,limit,1);
                    }else{
                        if(dingzhifenleilist.get(position).hasChildren){
                            // Children load on a worker, and the loading dialog stays up until
                            // message 104, 106 or 102 arrives.
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    getdingzhifeilei(dingzhifenleilist.get(position).categoryId,dingzhifenleilist.get(position).categoryName,2,-1);
                                }
                            });
                        }else{
                            fenleiflag=true;
                            clearData();
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId = dingzhifenleilist.get(position).categoryId;
                            dzfl_Adapter.setSeletedFirstCategory(categoryId);
                            if(dzfl_ExpandAdapter!=null){
                                dzfl_ExpandAdapter.setSelectedSecondCategoryId("");
                                dzfl_ExpandAdapter.setSelectedThirdCategoryId("");
                            }
                            catename = dingzhifenleilist.get(position).categoryName;
                            dzfl_Adapter.notifyDataSetChanged();
                            requestCourseData(ALL_COURSE,"",categoryId,f_startall,limit,1);
                        }
                    }
                }else{
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                }

            }
        });
        // Returns true in every branch, so the list never expands or collapses groups by itself;
        // this listener does it. Group 0 selects its own category. A collapsed group with children
        // expands on its own and loads those children (type 3). A collapsed group without children
        // becomes the filter. An expanded group collapses.
        expand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        final int groupPosition, long arg3) {
                AppLog.d("onGroupClick", "groupPosition--"+groupPosition+"--isExpand---"+expand_list.isGroupExpanded(groupPosition));
                if(UIUtils.isNetworkAvailable()){
                    if(groupPosition==0){
                        DialogUtils.loading(CustomizedCoursesActivity.this);
                        fenleiflag=true;
                        clearData();
                        drawerlayout.closeDrawer(Gravity.END);
                        categoryId = expandlistdata.get(groupPosition).categoryId;
                        dzfl_Adapter.setSeletedFirstCategory(categoryId);
                        dzfl_ExpandAdapter.setSelectedSecondCategoryId(categoryId);
                        dzfl_ExpandAdapter.setSelectedThirdCategoryId("");
                        catename = expandlistdata.get(groupPosition).categoryName;
                        requestCourseData(ALL_COURSE,"",categoryId,f_startall,limit,1);
                        dzfl_ExpandAdapter.notifyDataSetChanged();
                        if(dzfl_Adapter!=null){
                            dzfl_Adapter.notifyDataSetChanged();
                        }
                    }
                    else if(!expand_list.isGroupExpanded(groupPosition)){
                        DialogUtils.loading(CustomizedCoursesActivity.this);
                        if(expandlistdata.get(groupPosition).hasChildren){
                            // Only one group stays open: all others collapse as this one expands.
                            for(int i=0;i<expandlistdata.size();i++){
                                if (groupPosition!=i) {
                                    expand_list.collapseGroup(i);
                                }
                                else {
                                    expand_list.expandGroup(i);
                                }
                            }
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    getdingzhifeilei(expandlistdata.get(groupPosition).categoryId,expandlistdata.get(groupPosition).categoryName,3,groupPosition);
                                }
                            });
                        }else{
                            categoryId = expandlistdata.get(groupPosition).categoryId;
                            // The first-level highlight uses group 0's id, and the second-level
                            // highlight uses this group's id.
                            dzfl_Adapter.setSeletedFirstCategory(expandlistdata.get(0).categoryId);
                            dzfl_ExpandAdapter.setSelectedSecondCategoryId(categoryId);
                            dzfl_ExpandAdapter.setSelectedThirdCategoryId("");
                            catename = expandlistdata.get(groupPosition).categoryName;
                            expand_list.collapseGroup(groupPosition);
                            fenleiflag=true;
                            clearData();
                            drawerlayout.closeDrawer(Gravity.END);
                            requestCourseData(ALL_COURSE,"",categoryId,f_startall,limit,1);
                            dzfl_ExpandAdapter.notifyDataSetChanged();
                            if(dzfl_Adapter!=null){
                                dzfl_Adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        // Tapping an open group only collapses it; no request is made.
                        expand_list.collapseGroup(groupPosition);
                    }
                }else{
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                }

                return true;
            }
        });

        /**listview子项的点击事件**/
        expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                                        int groupPosition, int childPosition, long arg4) {
                // A third-level pick always closes the drawer, even when offline. With a network,
                // it filters by the child's id and marks group 0, the parent group and the child
                // as selected.
                drawerlayout.closeDrawer(Gravity.END);
                if(UIUtils.isNetworkAvailable()){
                    DialogUtils.loading(CustomizedCoursesActivity.this);
                    fenleiflag=true;
                    clearData();
                    categoryId = expandlistdata.get(groupPosition).getDingzhifenleis().get(childPosition).categoryId;
                    catename = expandlistdata.get(groupPosition).getDingzhifenleis().get(childPosition).categoryName;
                    dzfl_Adapter.setSeletedFirstCategory(expandlistdata.get(0).categoryId);
                    dzfl_ExpandAdapter.setSelectedSecondCategoryId(expandlistdata.get(groupPosition).categoryId);
                    dzfl_ExpandAdapter.setSelectedThirdCategoryId(categoryId);
                    dzfl_ExpandAdapter.notifyDataSetChanged();
                    requestCourseData(ALL_COURSE,"",categoryId,f_startall,limit,1);
                }else{
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                }

                return true;
            }
        });





        // Shows the delete icon only when the text is not blank, and caps the search text at 50
        // characters by removing input before the cursor.
        edt_search.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the latest text for the length check in afterTextChanged.
                temp=s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(edt_search.getText().toString().trim())){
                    img_delete.setVisibility(View.GONE);
                }else{
                    img_delete.setVisibility(View.VISIBLE);
                }

                editStart = edt_search.getSelectionStart();
                editEnd = edt_search.getSelectionEnd();

                // Example: typing a 51st character at the end puts the cursor at 51, so delete(50,
                // 51) drops that character and the cursor returns to 50. setText runs this watcher
                // again, but the text is then 50 characters long.
                if(temp.length()>50){
                    ToastUtils.makeText(CustomizedCoursesActivity.this, "长度不能超过50个字", Toast.LENGTH_SHORT);
                    int tempSelection = editStart-1;
                    s.delete(editStart-1, editEnd);
                    edt_search.setText(s);
                    edt_search.setSelection(tempSelection);
                }
            }
        });
        //为编辑框添加回车搜索事件
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text=edt_search.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.makeText(CustomizedCoursesActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT);
                    }else{
                        UIUtils.hideSoftInput(appContext, edt_search);
                        if(!StringUtils.isEmpty(text)){
                            //1.清空已编辑的搜索框内容
                            edt_search.setText("");
                            //2.界面回到搜索栏上方输入框样式
                            rel_title.setVisibility(View.VISIBLE);
                            rel_search_edit.setVisibility(View.GONE);
                            view_mengban.setVisibility(View.GONE);
                            //3.跳转到搜索结果界面
                            Intent intent=new Intent(CustomizedCoursesActivity.this,CustomerSearchResultActivity.class);
                            intent.putExtra("key", text);
                            startActivity(intent);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Sizes the drawer panel to five sixths of the screen width using integer division. For
     * example, 1080 px gives 1080/6*5 = 900, and 1081 px also gives 900.
     */
    private void setDrawerLayoutWidth(){
        DisplayMetrics dm =  new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int bodyWidth = dm.widthPixels/6*5 ;
        DrawerLayout.LayoutParams params=(DrawerLayout.LayoutParams) drawerlinearlayout.getLayoutParams();
        params.width=bodyWidth;
        drawerlinearlayout.setLayoutParams(params);
    }

    //推荐课程列表的点击
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Handles taps in any recommendation grid. position indexes comment's course list, and the
        // tap opens that course's detail screen marked as a recommended item, passing its
        // recommend type and uuid.
        if(UIUtils.isNetworkAvailable()){
            CourseRecommendEntity.CourseRecommend course = comment.getCourseList().get(position);
            if(course != null){
                Intent courseDetailIntent = new Intent(getBaseContext(), CourseDetailActivity.class);
                courseDetailIntent.putExtra("course_id", String.valueOf(course.getId()));

                // source is sent as a fixed value whenever the course has any source.
                if(course.getSource() != null){
                    courseDetailIntent.putExtra("source", "accountmodelwangxiaoapp");
                }

                courseDetailIntent.putExtra("goods_source", "recommend");
                courseDetailIntent.putExtra("themeId", 0l);
                courseDetailIntent.putExtra("IsRecommend", true);
                courseDetailIntent.putExtra("recommendType", course.getRecommendType());
                courseDetailIntent.putExtra("uuid", course.getUuid());
                startActivity(courseDetailIntent);
            }
        }else{
            ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }



    //viewpager的适配器
    private class ViewPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {
        private ViewPager viewPager;
        private List<View> viewLists;
        /**
         * Binds itself to the pager on construction. An offscreen limit of 3 keeps all three pages
         * alive, so their lists, footers and scroll positions survive page switches.
         */
        public ViewPagerAdapter(List<View> viewLists,ViewPager vp) {
            this.viewLists=viewLists;
            this.viewPager =vp;
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(viewLists.get(arg1));
        }

        /**
         * Pages are the prebuilt views from viewLists. The view itself is the key object, which
         * isViewFromObject checks by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(viewLists.get(arg1), 0);
            return viewLists.get(arg1);
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        /**
         * Updates choosed for paging and message 100, records the index in the static
         * currentPageIndex, and recolours the old and new tab. position_current starts at 0,
         * matching the initial page.
         */
        @Override
        public void onPageSelected(int arg0) {
            if(choosed!=arg0)
            {
                choosed = arg0;
            }
            currentPageIndex=arg0;
            position_change=position_current;
            position_current=arg0;
            changeTabView(position_change, position_current);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * Indexes txt_tab by pager position. The old tab gets the plain colour and the new one the
     * theme colour; if both indexes are the same, the tab ends up highlighted.
     */
    private void changeTabView(int change, int current){
        txt_tab.get(change).setTextColor(getResources().getColor(R.color.font_other_color));
        txt_tab.get(current).setTextColor(getResources().getColor(R.color.theme_blue));
    }

    /** Swaps a list's contents on the UI thread, before any message sent after this call. */
    private <T> void replaceOnUi(final List<T> target, final List<T> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                target.clear();
                target.addAll(items);
            }
        });
    }

    /**
     * Loads one category level on the calling thread, so callers run it on a ThreadPoolUtil
     * worker. Type 1 fills dingzhifenleilist and sends 103. Type 2 loads the children of category
     * one, named two, into expandlistdata and sends 105 then 104. Type 3 fills the children of
     * group position and sends 104. An empty list sends 106, and any exception sends 102.
     */
    public void getdingzhifeilei(final String one,final String two,final int type,int position){

        //定制分类取值
        HashMap<String, String> parms = new HashMap<String, String>();
        // Both orgId and itemId come from the stored netschoolId, not from the orgId field that
        // course requests use.
        parms.put("orgId", SpUtils.getInstance(this).get("netschoolId",""));
        parms.put("itemType", "orgOpen");
        parms.put("itemId", SpUtils.getInstance(this).get("netschoolId",""));
        // Top-level requests send no categoryId.
        if(1!=type){
            parms.put("categoryId", one);
        }
        try {
            String result = HttpHelper.doCookiePost(this, UrlHelper.customerCourseScreenUrl, parms);

            JSONObject j = new JSONObject(result);
            JSONArray list1 = j.getJSONObject("result").getJSONArray("list");


            if(result!=null&&!"".equals(result)&&!(list1.length()==0)){
                if(1==type){
                    replaceOnUi(dingzhifenleilist, JsonParse.getFenlei2(result,one,two));
                    Message message = new Message();
                    message.what=103;
                    mHandler.sendMessage(message);
                }else{
                    if(2==type){
                        replaceOnUi(expandlistdata, JsonParse.getFenlei(result,one,two));
                        Message message = new Message();
                        message.what=105;
                        mHandler.sendMessage(message);
                    }else if(3==type){
                        final List<Dingzhifenlei> children = JsonParse.getFenlei2(result,one,two);
                        final int group = position;
                        // The group's children are replaced on the UI thread. This post is queued
                        // before message 104, so the adapter refresh sees the new children.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                expandlistdata.get(group).dingzhifenleis.clear();
                                if(expandlistdata.get(group).dingzhifenleis.size()==0){
                                    expandlistdata.get(group).dingzhifenleis.addAll(children);
                                }
                            }
                        });
                    }
                    Message message = new Message();
                    message.what=104;
                    mHandler.sendMessage(message);
                }
            }else{
                Message message = new Message();
                message.what=106;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what=102;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs for every key event, both down and up. A back key from a study-card launch sets
     * RESULT_OK, and any key closes an open drawer before the event is passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(fromStudyCard){
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_OK);
            }
        }
        if(drawerlayout != null && drawerlayout.isDrawerOpen(Gravity.END)){
            drawerlayout.closeDrawer(Gravity.END);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shortens names longer than 12 characters to the first 5, "..." and the last 6. For example,
     * the 15-character ABCDEFGHIJKLMNO becomes ABCDE...JKLMNO, while names of 12 or fewer
     * characters are returned unchanged.
     */
    private String interceptTitle(String str){
        if(str.length() > 12){
            return str.substring(0, 5) + "..." + str.substring(str.length()-6, str.length());
        }
        return str;
    }

}
