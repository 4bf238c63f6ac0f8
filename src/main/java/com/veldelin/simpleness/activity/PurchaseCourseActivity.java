/*
 * Shows a user's purchased courses on three swipeable pages (unfinished, finished, all), each a
 * paged list that falls back to a grid of recommended courses when it is empty or short. Loading
 * runs as a chain: initData asks for the all-courses page, and the handler's result for each page
 * fires the request for the next, so all, finished and unfinished arrive in that order and the
 * loading dialog closes after the last. Requests run on a thread pool and hand results back
 * through mHandler by message code, so list data and adapters are touched only on the main thread.
 * Recommendation data is fetched once into a shared field and reused by every footer and
 * empty-page grid, and returning from a recommended course reloads everything.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCourseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView title;
    private TextView drawable_left;
    /**
     * Static copy of the selected page index, written on each page change so it is visible outside
     * this instance.
     */
    public static int currentPageIndex = 0;
    private TextView course_all;//已购课程全部
    private TextView course_finished;//已购课程已完成
    private TextView course_not_finished;//已购课程未完成
    private LinkedList<TextView> txt_tab;
    private LinearLayout all_lin;
    private LinearLayout finish_lin;
    private LinearLayout unfinish_lin;
    private ViewPager viewpager;
	private SingleLayoutListView allList;//课程列表
	private SingleLayoutListView unfinishedList;//课程列表
	private SingleLayoutListView finishList;//课程列表
	private GridView finish_gridView;
	private GridView all_gridView;
	private GridView unfinish_gridView;
	private LinearLayout all_no_data,all_no_net;
	private LinearLayout finish_no_data,finish_no_net;
	private LinearLayout unfinish_no_data,unfinish_no_net;
	private TextView all_txt_no_data;
	private TextView finish_txt_no_data;
	private TextView unfinish_txt_no_data;
    private int pageOffset;
    private  int position_change;
	/**
	 * Page size sent to the server; the handlers compare batch sizes against the literal 12, so
	 * the two must stay equal.
	 */
	private int limit = 12;
    /**
     * Server offsets for each list, advanced by 12 on each load-more and reset to 0 when the
     * screen reloads.
     */
    private int startall = 0;
	private int startfinish = 0;
	private int startunfinished = 0;
	/**
	 * Zero during an initial load and 1 once any load-more has fired; requestData uses it to
	 * report an empty batch as "no more data" (code 100) instead of an empty page.
	 */
	private int flag = 0;
    private PurchaseCourseAdapter allListAdapter,finishListAdapter,unfinishedListAdapter;
    private List<Myclass> allListData = new ArrayList<Myclass>();
    private List<Myclass> finishListData = new ArrayList<Myclass>();
    private List<Myclass> unfinishedListData = new ArrayList<Myclass>();
    private List<View> viewList = new ArrayList<View>();
    /**
     * Index of the selected page: 0 unfinished, 1 finished, 2 all, matching the viewList and
     * txt_tab order; only the list on this page may load more.
     */
    private int choosed = 0;
    /**
     * Codes for first-page results; load-more results use the same code plus 21, giving 22, 23 and
     * 24.
     */
    private final int ADD_ALL = 0x01;
    private final int ADD_FINISH = 0x02;
    private final int ADD_UNFINISH = 0x03;
    /**
     * Whether a recommendation footer has been attached to each list; it stops a second footer and
     * tells onActivityResult which footer to remove.
     */
    private boolean IsAllAdd = false;
    private boolean IsFinishAdd = false;
    private boolean IsUnFinishAdd = false;
    private View all_layout,finished_layout,unfinish_layout;
    private RelativeLayout all_no_dateRel;
    private RelativeLayout finish_no_dateRel;
    private RelativeLayout unfinish_no_dateRel;
    private View footView1,footView2,footView3;
    /**
     * Recommendation data shared by all grids; null until requestCommentData fills it.
     */
    private CourseRecommendEntity comment = null;
    private RecommendAdapter adapter = null;
    /**
     * Set on the first recommendation fetch and never cleared, so at most one fetch happens per
     * activity instance.
     */
    private boolean IsRecommentDateRequest = false;
    private int position_current;
    private int bmpW;
    private int currIndex;
    private int pointerOffset;
    private View view_bg;
    private AppContext appcontext;
    /**
     * Total course counts reported by the server with each first page, passed to that list's
     * adapter when it is created.
     */
    private int unFinishClassCount = 0;
    private int finishClassCount = 0;
    private int allClassCount = 0;
    /**
     * Screen height in pixels, used to size the empty-page area below the recommendation grid.
     */
    private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_purchase_course);
		height = getWindowManager().getDefaultDisplay().getHeight();
		// Order matters: listeners attach to the lists built in initView, and initData starts
		// requests whose results are written into those views.
		initView();
		initListener();
		initData();
	}
	private void initView(){
		DialogUtils.loading(this, "正在加载");
		title = (TextView) findViewById(R.id.title);		
		title.setText("已购课程");
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        drawable_left.setOnClickListener(this);
        view_bg = findViewById(R.id.view_bg);
		// The three pages inflate the same layout, so each lookup below must go through its own
		// page root rather than findViewById on the activity.
		all_layout = getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);
		finished_layout = getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);
		unfinish_layout = getLayoutInflater().inflate(R.layout.list_customized_course_buy, null);
		allList = (SingleLayoutListView) all_layout.findViewById(R.id.custom_course_class_list);
		finishList = (SingleLayoutListView) finished_layout.findViewById(R.id.custom_course_class_list);
		unfinishedList = (SingleLayoutListView) unfinish_layout.findViewById(R.id.custom_course_class_list);
		all_no_net = (LinearLayout) all_layout.findViewById(R.id.lne_no_network);
		finish_no_net = (LinearLayout) finished_layout.findViewById(R.id.lne_no_network);
		unfinish_no_net= (LinearLayout) unfinish_layout.findViewById(R.id.lne_no_network);
		all_no_data = (LinearLayout) all_layout.findViewById(R.id.rel_no_data);
		finish_no_data = (LinearLayout) finished_layout.findViewById(R.id.rel_no_data);
		unfinish_no_data = (LinearLayout) unfinish_layout.findViewById(R.id.rel_no_data);
		all_txt_no_data = (TextView) all_layout.findViewById(R.id.txt_no_data);
		finish_txt_no_data = (TextView) finished_layout.findViewById(R.id.txt_no_data);
		unfinish_txt_no_data = (TextView) unfinish_layout.findViewById(R.id.txt_no_data);
        course_all = (TextView) findViewById(R.id.course_all);
        course_all.setOnClickListener(this);
        course_finished = (TextView) findViewById(R.id.course_finished);
        course_finished.setOnClickListener(this);
        course_not_finished = (TextView) findViewById(R.id.course_not_finished);
        course_not_finished.setOnClickListener(this);
        // Tabs are stored in page order so an index into txt_tab equals a ViewPager position.
        txt_tab = new LinkedList<TextView>();
        txt_tab.add(course_not_finished);
        txt_tab.add(course_finished);
        txt_tab.add(course_all);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setVisibility(View.VISIBLE);
		// With three pages, a limit of 3 keeps every page attached, so no list is rebuilt when
		// swiping.
		viewpager.setOffscreenPageLimit(3);
		all_gridView = (GridView) all_layout.findViewById(R.id.comment_fragment_gridview);
		finish_gridView = (GridView) finished_layout.findViewById(R.id.comment_fragment_gridview);
		unfinish_gridView = (GridView) unfinish_layout.findViewById(R.id.comment_fragment_gridview);
		all_lin = (LinearLayout) all_layout.findViewById(R.id.comment_fragment);
		finish_lin = (LinearLayout) finished_layout.findViewById(R.id.comment_fragment);
		unfinish_lin = (LinearLayout) unfinish_layout.findViewById(R.id.comment_fragment);
		all_no_dateRel = (RelativeLayout) all_layout.findViewById(R.id.rel_no_data_rela);
		finish_no_dateRel = (RelativeLayout) finished_layout.findViewById(R.id.rel_no_data_rela);
		unfinish_no_dateRel = (RelativeLayout) unfinish_layout.findViewById(R.id.rel_no_data_rela);
		all_gridView.setOnItemClickListener(this);
		finish_gridView.setOnItemClickListener(this);
		unfinish_gridView.setOnItemClickListener(this);
		// Page order: 0 unfinished, 1 finished, 2 all; onClick, choosed and the load-more checks
		// rely on it.
		viewList.add(unfinish_layout);
		viewList.add(finished_layout);
		viewList.add(all_layout);
		allList.setAutoLoadMore(true);
		finishList.setAutoLoadMore(true);
		unfinishedList.setAutoLoadMore(true);
		// The adapter's constructor installs itself on the ViewPager as both adapter and page
		// listener, so no reference needs keeping.
		new ViewPagerAdapter(viewList,viewpager);
		viewpager.setCurrentItem(0);
		DialogUtils.dismissLoading();
	}
	private void initData() {
		// Only the all-courses data is cleared here; the finished and unfinished lists are cleared
		// by the handler just before their own requests in the chain.
		allListData.clear();//加载数据之前清空
		//判断网络
        if (!UIUtils.isNetworkAvailable()) {
        	ToastUtils.makeText(this, "网络异常", Toast.LENGTH_SHORT);
        	// With no network nothing is requested; all three pages show their no-network view
        	// instead of the list.
        	all_no_net.setVisibility(View.VISIBLE);
        	allList.setVisibility(View.GONE);
        	finish_no_net.setVisibility(View.VISIBLE);
        	finishList.setVisibility(View.GONE);
        	unfinish_no_net.setVisibility(View.VISIBLE);
        	unfinishedList.setVisibility(View.GONE);
		}else{
			DialogUtils.loading(this, "正在加载");
			// Starts the chain at the all-courses page (type 1, no completion filter); its result
			// in mHandler requests the finished page next.
			requestData(startall,limit,1,ADD_ALL,"");
		}
	}
	 /**
	  * Loads recommendation data off the main thread, then posts code 110 carrying type and page
	  * so AddRecomment runs again on the main thread with the same arguments.
	  */
	 private void requestCommentData(final int type,final int page){
	        ThreadPoolUtil.getInstance().execute(new Runnable() {
	            @Override
	            public void run() {
					if (!IsRecommentDateRequest) {
						IsRecommentDateRequest = true;
						// When netSchoolId is 0 the recommendations are fetched (offset 0, count
						// 4); otherwise a bare entity marked successful is stored and no fetch is
						// made.
						if (UrlHelper.netSchoolId == 0) {
							comment = AppContext.application.getCourseRecommend(0, 4, "","accountmodelwangxiaoapp",SpUtils.getInstance(getBaseContext()).get("netschoolId", ""));
						}else{
							comment = new CourseRecommendEntity();
							comment.setSuccess(true);
						}
					}
					// Posted even when the fetch is skipped because one already started, so the
					// caller's request is retried with whatever comment holds by then.
					Message msg = new Message();
					msg.arg1 = type;
					msg.arg2 = page;
					msg.what = 110;
	            	mHandler.sendMessage(msg);
	            }
	        });
	    }
	/**
	 * Created during construction on the main thread, so messages posted from pool threads are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every case runs on the main thread; msg.obj carries a parsed course list for result
			// codes and is null when the request found nothing or failed.
			switch (msg.what) {
			//获取课程成功
			case ADD_ALL:
				List<Myclass> allTempList = (List<Myclass>) msg.obj;
				// A non-empty batch is appended and shown; null or empty shows the empty page with
				// recommendations filling it.
				if (allTempList != null && allTempList.size() > 0) {				
					allListData.addAll(allTempList);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
					// Exactly a full page keeps auto-load on; a short page was already switched
					// off by code 18, which requestData posts before this message.
					if (allTempList.size() == 12) {
						allList.setAutoLoadMore(true);
					}
					// The adapter is created on the first batch and reused; after a reload
					// onActivityResult nulls it so a fresh one is built here.
					if (allListAdapter != null) {
						allListAdapter.notifyDataSetChanged();
						allList.onLoadMoreComplete();
					}else{
						allListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,allListData, 1,allClassCount);
						allList.setAdapter(allListAdapter);
					}
					// A short batch means the list is complete, so recommendations are appended as
					// a footer.
					if (allTempList.size() < 12) {				
						AddRecomment(0, 1);
					}
				}else{
					all_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					all_no_data.setVisibility(View.VISIBLE);
					all_no_dateRel.setVisibility(View.INVISIBLE);
					all_lin.setVisibility(View.VISIBLE);
					allList.setVisibility(View.GONE);
					AddRecomment(1, 1);
				}
				// Second link of the load chain: clear and request the finished page whatever the
				// all-courses result was.
				finishListData.clear();
				requestData(startfinish,limit,2,ADD_FINISH,"completed");									
				break;
			//获取已完成课程成功
			case ADD_FINISH:
				List<Myclass> finishTempList = (List<Myclass>) msg.obj;
				if (finishTempList != null && finishTempList.size() > 0) {				
					finishListData.addAll(finishTempList);
					finishList.setVisibility(View.VISIBLE);
					finish_no_data.setVisibility(View.GONE);
					if (finishTempList.size() < 12) {
						AddRecomment(0, 2);					
					}
					if (finishListAdapter != null) {
						finishListAdapter.notifyDataSetChanged();
						finishList.onLoadMoreComplete();
					}else{
						finishListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,finishListData, 2,finishClassCount);
						finishList.setAdapter(finishListAdapter);
					}
				}else{
					finish_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					finish_no_data.setVisibility(View.VISIBLE);
					finish_no_dateRel.setVisibility(View.INVISIBLE);
					finish_lin.setVisibility(View.INVISIBLE);
					finishList.setVisibility(View.GONE);
					AddRecomment(1, 2);	
				}	
				unfinishedListData.clear();
				// Last link of the chain: request unfinished courses, whose result closes the
				// loading dialog.
				requestData(startunfinished,limit,3,ADD_UNFINISH,"unCompleted");
				break;
			//获取未完成课程成功
			case ADD_UNFINISH:
				List<Myclass> unfinishedTempList = (List<Myclass>) msg.obj;
				// Unlike the other two cases only null is tested here; requestData sends no list
				// when the server array is empty, so that case also reaches the empty page.
				if (unfinishedTempList != null) {				
					unfinishedListData.addAll(unfinishedTempList);
					unfinishedList.setVisibility(View.VISIBLE);
					unfinish_no_data.setVisibility(View.GONE);
					if (unfinishedTempList.size() < 12) {
						AddRecomment(0, 3);					
					}
					if (unfinishedListAdapter != null) {
						unfinishedListAdapter.notifyDataSetChanged();
						unfinishedList.onLoadMoreComplete();
					}else{
						unfinishedListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,unfinishedListData, 3,unFinishClassCount);
						unfinishedList.setAdapter(unfinishedListAdapter);
					}
				}else{
					unfinish_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					unfinish_no_data.setVisibility(View.VISIBLE);
					unfinish_no_dateRel.setVisibility(View.INVISIBLE);
					unfinish_lin.setVisibility(View.INVISIBLE);
					unfinishedList.setVisibility(View.GONE);
					AddRecomment(1, 3);	
				}
				// The chain ends here, so the cover view and loading dialog are dropped only after
				// all three pages have had a result.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				break;
			// Codes 18, 19 and 20 stop paging on the all, finished and unfinished lists;
			// requestData sends them whenever a batch is shorter than 12 or empty.
			case 18:
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 19:
				finishList.setAutoLoadMore(false);
				finishList.removeFooter();
				finishList.onLoadMoreComplete();
				break;
			case 20:
				unfinishedList.setAutoLoadMore(false);
				unfinishedList.removeFooter();
				unfinishedList.onLoadMoreComplete();
				break;
				//网络连接异常
			case -1:
				ToastUtils.makeText(PurchaseCourseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;
			//加载无更多数据
			case 100:
				// Only a load-more sets flag, so the tip is skipped during the initial chain.
				if (flag != 0) {
					ToastUtils.makeTip(PurchaseCourseActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
				}
				if (choosed == 2) {
					allList.setCanLoadMore(false);
					allList.onLoadMoreComplete();
					allList.removeFooter();
					AddRecomment(0, 1);	
				}
				if (choosed == 1) {
					finishList.setCanLoadMore(false);
					finishList.onLoadMoreComplete();
					finishList.removeFooter();	
					AddRecomment(0, 2);
				}
				if (choosed == 0) {
					unfinishedList.setCanLoadMore(false);
					unfinishedList.onLoadMoreComplete();	
					unfinishedList.removeFooter();
					AddRecomment(0, 3);
				}
				DialogUtils.dismissLoading();
				break;
			// Codes 22, 23 and 24 are load-more results for all, finished and unfinished; they
			// expect the list's adapter to exist from the first batch.
			case 22:
				// A null batch still ends the load-more spinner below without adding rows.
				if (msg.obj != null) {
					allListData.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<? extends Myclass>) msg.obj).size() < 12) {
					AddRecomment(0, 1);
				}
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23:
				if (msg.obj != null) {
					finishListData.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<? extends Myclass>) msg.obj).size() < 12) {
					AddRecomment(0, 2);	
				}
				finishListAdapter.notifyDataSetChanged();
				finishList.onLoadMoreComplete();
				break;
			case 24:
				if (msg.obj != null) {
					unfinishedListData.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<? extends Myclass>) msg.obj).size() < 12) {
					AddRecomment(0, 3);
				}
				unfinishedListAdapter.notifyDataSetChanged();
				unfinishedList.onLoadMoreComplete();
				break;
			// Re-entry from requestCommentData once recommendation data has been requested.
			case 110:
				AddRecomment(msg.arg1,msg.arg2);
				break;
			}
		}
	};

	 /**
	  * 添加推荐课程：type 为 0 时加到列表底部，为 1 时填充缺省页
	  * @param type
	  * @param page
	*/
	private void AddRecomment(int type, int page) {
		// Without data the work is deferred: requestCommentData fetches and posts code 110, which
		// calls back here with the same arguments.
		if (comment == null) {
			requestCommentData(type, page);
		}else{
			// One adapter over comment serves every footer and empty-page grid.
			if (adapter == null) {
				adapter = new RecommendAdapter(getBaseContext(), comment);
			}
		    // page 1, 2 and 3 select the all, finished and unfinished lists in both branches.
		    if(type == 0){
				switch (page) {
				case 1:
					// The returned flag is stored so a later call for the same list does not add a
					// second footer.
					IsAllAdd = AddFootToListView(allList, IsAllAdd,1);
					break;
					 case 2:
			           	 IsFinishAdd = AddFootToListView(finishList, IsFinishAdd,2);
						break;
			         case 3:
						IsUnFinishAdd = AddFootToListView(unfinishedList, IsUnFinishAdd,3);
						break;
				 }
			}else if(type == 1){
				 switch (page) {
				case 1:
					// ToReleaseGridView returns the flag unchanged, so filling the empty page does
					// not mark a footer as added.
					IsAllAdd = ToReleaseGridView(all_gridView, IsAllAdd,all_lin,all_no_dateRel);
					break;
				case 2:
					IsFinishAdd = ToReleaseGridView(finish_gridView, IsFinishAdd,finish_lin,finish_no_dateRel);
					break;
				case 3:
					IsUnFinishAdd = ToReleaseGridView(unfinish_gridView, IsUnFinishAdd,unfinish_lin,unfinish_no_dateRel);
					break;
				}
			}
		}
	}
	 /**
	  * 填充缺省页
	  * @param gridView
	  * @param isAdd
	*/
	private boolean ToReleaseGridView(GridView gridView,boolean isAdd,LinearLayout lin,RelativeLayout rela){
		 // With recommendations, the grid gets the shared adapter and the empty-message area is
		 // shrunk to leave room for it; without them, the grid is hidden and the message area
		 // fills the page.
		 if (comment != null && comment.isSuccess() && comment.getCourseRecommendDtoCount() > 0) {
			 gridView.setAdapter(adapter);
			 // measure(0, 0) passes unspecified specs, so the grid container reports its natural
			 // height before layout.
			 lin.measure(0, 0);
			 int heigh = lin.getMeasuredHeight();
			 // Remaining height for the empty-message area. Example: a 1920 px screen, a 600 px
			 // grid and 504 px for dp168 give 1920 - 600 - 504 - 50 = 766 px.
			 int height1 = height - heigh - getResources().getDimensionPixelSize(R.dimen.dp168) - 50;
			 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height1);
			 rela.setLayoutParams(params);
			 lin.setVisibility(View.VISIBLE);
			 rela.setVisibility(View.VISIBLE);		 
		      }else{
		    	 lin.setVisibility(View.GONE);
		    	 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		 		 rela.setLayoutParams(params);
				 rela.setVisibility(View.VISIBLE);
		      }
		 return isAdd;
	}
	 /**
	  * 添加缺省页的方法
	  * @param listView
	  * @param isAdd
	  * @param type
	*/
	private boolean AddFootToListView(SingleLayoutListView listView,boolean isAdd,int type){
	  // Acts once per list and only when recommendations loaded successfully with at least one
	  // course; otherwise isAdd comes back as passed. Callers reach here only with comment
	  // non-null.
	  if (!isAdd && comment.isSuccess() && comment.getCourseRecommendDtoCount() > 0) {
		   if (type == 1) {
			    // Each list gets its own footer view, kept in a field so onActivityResult can
			    // remove it; its grid routes clicks to this activity's onItemClick.
			    footView1 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
				GridView gridView1 = (GridView)footView1.findViewById(R.id.comment_fragment_gridview);
				gridView1.setOnItemClickListener(this);
				gridView1.setAdapter(adapter);
			    // The footer is attached only while the list has no footer views, yet isAdd
			    // becomes true either way, so the flag marks that this list was handled.
			    if (listView.getFooterViewsCount() == 0) {
			    	listView.addFooterView(footView1);
			    }
			    isAdd = true;
		   }else if (type == 2) {
			    footView2 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
				GridView gridView2 = (GridView)footView2.findViewById(R.id.comment_fragment_gridview);
				gridView2.setOnItemClickListener(this);
				gridView2.setAdapter(adapter);
				if (listView.getFooterViewsCount() == 0) {
			    	listView.addFooterView(footView2);
			    }
			    isAdd = true;
		   }else if (type == 3) {
			    footView3 = View.inflate(getBaseContext(), R.layout.comment_fragment, null);
				GridView gridView3 = (GridView)footView3.findViewById(R.id.comment_fragment_gridview);
				gridView3.setOnItemClickListener(this);
				gridView3.setAdapter(adapter);
				if (listView.getFooterViewsCount() == 0) {
			    	listView.addFooterView(footView3);
			    }
			    isAdd = true;
		   }
		}
	  return isAdd;
	}
	/**
	 * Row clicks open course detail; the load-more listeners fetch the next 12 courses for their
	 * list.
	 */
	private void initListener(){
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				Intent intent = new Intent(PurchaseCourseActivity.this,CourseDetailActivity.class);
				// Positions are one ahead of the data list, so row 1 opens element 0.
				intent.putExtra("course_id", ""+allListData.get(position-1).courseId);
				intent.putExtra("snapshot_id", ""+allListData.get(position-1).courseSnapshotInfoId);
				startActivity(intent);				
			}
		});
		finishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this,CourseDetailActivity.class);
				intent.putExtra("course_id", ""+finishListData.get(position-1).courseId);
				intent.putExtra("snapshot_id", ""+finishListData.get(position-1).courseSnapshotInfoId);
				startActivity(intent);
			}
		});
		unfinishedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this,CourseDetailActivity.class);
				intent.putExtra("course_id", ""+unfinishedListData.get(position-1).courseId);
				intent.putExtra("snapshot_id", ""+unfinishedListData.get(position-1).courseSnapshotInfoId);
				startActivity(intent);
			}
		});
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Marks later empty batches as "no more data" rather than an empty page.
				flag = 1;
				// A list pages only while its page is selected (choosed 2 for all); otherwise, as
				// when offline, the network toast is shown.
				if (UIUtils.isNetworkAvailable() && choosed == 2) {
					// Offset moves before the request, e.g. from 0 to 12 for the second batch;
					// handleType 1 + 21 = 22 routes the result to the append case.
					startall = startall + 12;
					requestData(startall,limit,1,ADD_ALL+21,"");	
				}else{
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
		finishList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 1) {
					startfinish = startfinish + 12;
					requestData(startfinish,limit,2,ADD_FINISH +21,"completed");
				}else{
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
		unfinishedList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 0) {
					startunfinished = startunfinished + 12;
					requestData(startunfinished,limit,3,ADD_UNFINISH +21,"unCompleted");
				}else{
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	 /**
	  * 请求数据
	  * @param start
	  * @param limit
	  * @param type
	*/
	private void requestData(final int start,final int limit,final int type,final int handleType,final String isCompleted) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("isCompleted", isCompleted);
		params.put("pageType", "pic");	
		// The org id is sent only when netSchoolId is non-zero, read from preferences saved under
		// "netschoolId".
		if (UrlHelper.netSchoolId != 0) {
			params.put("orgId", SpUtils.getInstance(PurchaseCourseActivity.this).get("netschoolId", ""));
		}		
		// Current time in milliseconds makes every request body unique.
		params.put("pt", ""+System.currentTimeMillis());
		ThreadPoolUtil.getInstance().execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String httpResult  = HttpHelper.doCookiePost(PurchaseCourseActivity.this,UrlHelper.purchaseCourseUrl,params);
					// A response that is not a JSON object, or lacks result.list, throws a
					// JSONException here or two lines below, which the catch turns into code 100.
					int totalCount = new JSONObject(httpResult).optInt("totalCount");					
					JSONObject jobj = new JSONObject(httpResult);
					JSONArray resultArray = jobj.getJSONObject("result").getJSONArray("list");
					if(httpResult != null && !"".equals(httpResult) && resultArray.length() != 0){
						List<Myclass> list = JsonParse.MyclassInfo(httpResult);
						Message msg = new Message();
						msg.obj = list;
						// Posted before the list message, so the handler stops paging before it
						// appends the batch.
						if (list.size() < 12) {
							switch (type) {
							case 1:
								mHandler.sendEmptyMessage(18);
								break;
							case 2:
								mHandler.sendEmptyMessage(19);
								break;
							case 3:
								mHandler.sendEmptyMessage(20);
								break;
							}
						}
						// Totals are recorded only for first-page results; load-more codes (22 to
						// 24) match none of these.
						if (handleType==ADD_ALL) {
							allClassCount = totalCount;
						}else if (handleType==ADD_FINISH) {
							finishClassCount = totalCount;
						}else if (handleType==ADD_UNFINISH) {
							unFinishClassCount = totalCount;
						}
						msg.what = handleType;
						mHandler.sendMessage(msg);											
					}else{	
						switch (type) {
						case 1:
							mHandler.sendEmptyMessage(18);
							break;
						case 2:
							mHandler.sendEmptyMessage(19);
							break;
						case 3:
							mHandler.sendEmptyMessage(20);
							break;
						}	
						// During load-more an empty batch means the end (code 100); during the
						// initial chain handleType with no list shows the empty page and keeps the
						// chain going.
						if (flag != 0) {
							Message msg = new Message();
							msg.what = 100;
							mHandler.sendMessage(msg);	
						}else{
							Message msg = new Message();
							msg.what = handleType;
							mHandler.sendMessage(msg);							
						}
						}
					} catch (Exception e) {
						// JSON errors are reported as code 100 whatever flag is; other errors send
						// handleType without a list, which for first-page codes shows the empty
						// page and continues the chain.
						if (e instanceof JSONException) {
							Message msg = new Message();
							msg.what = 100;
							mHandler.sendMessage(msg);	
						}else{
							e.printStackTrace();
							Message msg = new Message();
							msg.what = handleType ;
							mHandler.sendMessage(msg);	
						}
					}				
				}
			});
	}
	/**
	 * tab切换viewpager事件监听
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		
		private List<View>viewLists;
		private ViewPager viewPager;
		public ViewPagerAdapter(List<View> viewLists,ViewPager viewPager) {
			this.viewLists = viewLists;
			this.viewPager  = viewPager;
			this.viewPager.setOffscreenPageLimit(3);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}
		/**
		 * Pages are the prebuilt views from viewList, so destroying only detaches a view and
		 * instantiating re-attaches the same one, keeping list state.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));		
		}	
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
		@Override
		public int getCount() {
			return viewLists.size();
		}	
		/**
		 * The returned key is the view itself, so identity matches a page to its view.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		/**
		 * choosed now gates which list may load more; the previous position is kept so
		 * changeTabView can restore its color.
		 */
		@Override
		public void onPageSelected(int position) {
			
			if(choosed != position){
				choosed = position;
			}				
			PurchaseCourseActivity.currentPageIndex = position;
			position_change = position_current;
			position_current = position;
			changeTabView(position_change,position_current);
		}
	}
	/**
	 * Resets the old tab's color and highlights the new one; indexes match page positions through
	 * the txt_tab order.
	 */
	private void changeTabView(int old,int nw){
		for(int i=0;i<txt_tab.size();i++){
			if(i==old){
				txt_tab.get(i).setTextColor(getResources().getColor(R.color.font_other_color));
			}
			if(i==nw){
				txt_tab.get(i).setTextColor(getResources().getColor(R.color.theme_blue));
			}
		}
	}
	/**
	 * Back arrow closes the screen; each tab selects its page, and onPageSelected does the rest.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.course_not_finished:
			viewpager.setCurrentItem(0);
			break;
		case R.id.course_finished:
			viewpager.setCurrentItem(1);
			break;
		case R.id.course_all:
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	/**
	 * Handles clicks from every recommendation grid; position indexes the shared course list in
	 * comment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (UIUtils.isNetworkAvailable()) {	
			CourseRecommendEntity.CourseRecommend courseRecommend = comment.getCourseList().get(position);
			if (courseRecommend != null) {
				Intent intent = new Intent(getBaseContext(),CourseDetailActivity.class);
				intent.putExtra("course_id", String.valueOf(courseRecommend.getId()));
				if (null != courseRecommend.getSource()) {
	            	intent.putExtra("source", "accountmodelwangxiaoapp");
	            }
				intent.putExtra("goods_source", "recommend");
				intent.putExtra("themeId", (long)0);
				intent.putExtra("IsRecommend", true);
				intent.putExtra("recommendType", courseRecommend.getRecommendType());
				intent.putExtra("uuid", courseRecommend.getUuid());
				// Request code 1 marks a recommended course visit; onActivityResult reloads the
				// whole screen when it returns.
				startActivityForResult(intent, 1);
			}
		}else{
			ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for code 1 reloads, whatever resultCode is; nothing happens offline.
		if (requestCode == 1) {
			if (UIUtils.isNetworkAvailable()) {
				DialogUtils.loading(this, "正在加载");
				allListData.clear();
				finishListData.clear();
				unfinishedListData.clear();	
				// For each list: drop its recommendation footer, re-enable paging and null the
				// adapter so the next first batch builds a new one.
				if (allListAdapter != null) {
					if (IsAllAdd) {
						allList.removeFooter();
						allList.removeFooterView(footView1);
						IsAllAdd = false;
					}
					allListAdapter.notifyDataSetChanged();
					allList.setCanLoadMore(true);
					allList.setAutoLoadMore(true);
					allListAdapter = null;
				}
				if (finishListAdapter != null) {
					if (IsFinishAdd) {
						finishList.removeFooter();
						finishList.removeFooterView(footView2);
						IsFinishAdd = false;
					}
					finishListAdapter.notifyDataSetChanged();
					finishList.setCanLoadMore(true);
					finishList.setAutoLoadMore(true);
					finishListAdapter = null;
				}
				if (unfinishedListAdapter != null) {
					if (IsUnFinishAdd) {
						unfinishedList.removeFooter();
						unfinishedList.removeFooterView(footView3);
						IsUnFinishAdd = false;
					}
					unfinishedListAdapter.notifyDataSetChanged();		
					unfinishedList.setCanLoadMore(true);
					unfinishedList.setAutoLoadMore(true);
					unfinishedListAdapter = null;
				}
				// Offsets return to 0 and flag to 0 so the restarted chain treats empty results as
				// empty pages.
				startall = 0;
				startfinish = 0;
				startunfinished = 0;
				allList.setVisibility(View.INVISIBLE);
				finishList.setVisibility(View.INVISIBLE);
				unfinishedList.setVisibility(View.INVISIBLE);
				flag = 0;
				initData();				
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared recommendation data; IsRecommentDateRequest stays set.
		comment = null;
	}	
}
