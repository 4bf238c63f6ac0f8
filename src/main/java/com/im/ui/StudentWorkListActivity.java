/*
 * Shows a student's group homework on two ViewPager pages: unsubmitted work and all work, each a
 * paged pull-to-refresh list. requestData posts start, limit, groupId and isAll on a thread-pool
 * thread, parses the reply and sends Messages to mHandler, which updates the lists, adapters,
 * empty views and loading dialog on the thread that built the activity. Loads are chained: each
 * toSubmitHandler result reloads the all-work list, and that result hides view_bg and the loading
 * dialog. The worker thread advances the paging offsets start_toSubmit and start_all by the rows
 * received. Refreshes and the updateHomeworkList broadcast reset them to 0.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.adapter.StudentHomeworkAdapter;
import com.im.bean.GroupHomework;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentWorkListActivity extends BaseActivity {

	private LinearLayout lne_no_network;
	private RelativeLayout toSubmit_no_data, all_no_data;
	/**
	 * Group id from the launching intent's "gId" extra. It is sent as groupId in every request and
	 * passed on to the details screen.
	 */
	private String gId;
	/**
	 * Read from the "recvType" extra (default 0) and only passed on to HomeworkDetailsActivity,
	 * like groupMemberName.
	 */
	private int recvType;
	private String groupMemberName;

	private ImageView cursor,img_back;
	private TextView all_paper,toSubmit_paper;
	
	/**
	 * 标识导航栏的位置
	 */
	private int position_current;

	private ViewPager viewpager;

	private SingleLayoutListView toSubmitList,allList;
	private StudentHomeworkAdapter toSubmitAdapter,allAdapter;
	private List<GroupHomework> toSubmitListData = new ArrayList<GroupHomework>();
	private List<GroupHomework> allListData = new ArrayList<GroupHomework>();
	
	private List<View> viewList = new ArrayList<View>();
	public View toSubmit_layout, all_layout;
	private View view_bg;
	/**
	 * Pixel distance the cursor moves per tab, set once by initCursorPostion and used by
	 * resetCursorPostion.
	 */
	private int pageOffset;
	/**
	 * Tab index the cursor was last animated to. It starts at 0, matching the cursor's initial
	 * matrix position.
	 */
	private int currIndex;
	private LinkedList<TextView> txt_tab;
	/**
	 * Load-more markers for each list. They start at 0, are set to 1 in onLoadMore and are never
	 * cleared here. requestData reads them on the worker thread to choose between the request's
	 * own tag and noMore.
	 */
	private int toSubmitFlag = 0, allFlag = 0;
	/**
	 * Page size for load-more and first loads. The handler's thresholds of 12 compare against this
	 * same value.
	 */
	private int limit = 12;
	/**
	 * Rows received so far for each list, used as the next load-more start. requestData adds each
	 * non-empty reply's array length to them.
	 */
	private int start_toSubmit = 0, start_all = 0;
	// 当前页：0==待提交 1==全部
	private int choosed = 0;
	// 点击的条目
	private int toSubmitSelectIndex = -1, allSelectIndex = -1;
	/**
	 * Message codes handled by mHandler. toSubmitHandler and allHandler are full loads, the
	 * loadMore codes append, the refresh codes replace, the noMore codes remove the footer, and -1
	 * reports a failed non-load-more request.
	 */
	private final int toSubmitHandler = 1, noMoreToSubmit = 18,
			noMoreAll = 19, loadMoreToSubmit = 20, loadMoreAll = 21,
			refreshToSubmit = 22, refreshAll = 23,noMore = 100;
	public final int allHandler = 2;
	/**
	 * Request types. requestData maps toSubmitType to isAll=false and every other value to
	 * isAll=true.
	 */
	private final int toSubmitType = 1, allType = 2;
	/**
	 * Broadcast action that makes the receiver reload both lists. It is public and static so other
	 * screens can send it.
	 */
	public static String updateHomeworkList = "action.refresh.dohomework";
	/**
	 * Last selected page index, written in onPageSelected and readable without an instance.
	 */
	public static int currentPageIndex;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the activity, here the main thread. That lets the worker thread hand results to the
	 * UI.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case toSubmitHandler:{
				// obj is null when requestData got an empty array, which leads to the no-data view
				// below.
				List<GroupHomework> listHomeworks= (List<GroupHomework>) msg.obj;
				if(listHomeworks != null && listHomeworks.size() > 0){
					// The first element's success flag decides the whole batch.
					if (listHomeworks.get(0).isSuccess()) {
						toSubmitListData.addAll(listHomeworks);
						toSubmitList.setVisibility(View.VISIBLE);
						toSubmit_no_data.setVisibility(View.GONE);
					} else {
						ToastUtils.makeText(StudentWorkListActivity.this,"获取群列表失败，请稍后再试！", Toast.LENGTH_SHORT);
						toSubmit_no_data.setVisibility(View.VISIBLE);
						toSubmitList.setVisibility(View.GONE);
					}
				}else{
					toSubmit_no_data.setVisibility(View.VISIBLE);
					toSubmitList.setVisibility(View.GONE);
				}
				
				// The adapter is created from the first result that arrives, or by a refresh. The
				// load-more cases below call their adapters directly, so they rely on a first load
				// having run.
				if (toSubmitAdapter != null) {
					toSubmitAdapter.notifyDataSetChanged();
					toSubmitList.onLoadMoreComplete();
				} else {
					toSubmitAdapter = new StudentHomeworkAdapter(StudentWorkListActivity.this, toSubmitListData, 1);
					toSubmitList.setAdapter(toSubmitAdapter);
				}
				// After the to-submit list settles, the all-work list is reloaded from 0 with
				// enough rows to cover what it already showed. If start_all was 30, it requests
				// start 0 with limit 30. If it was 8, it requests limit 12.
				int startRefreshTag = start_all;
				start_all = 0;
				if (allListData.size() > 0) {
					allListData.clear();
					allAdapter.notifyDataSetInvalidated();
				}
				if(startRefreshTag > 12){
					requestData(start_all, startRefreshTag, allType, allHandler);
				}else {
					requestData(start_all, limit, allType, allHandler);
				}
				break;
			}
			case allHandler: {
				List<GroupHomework> listHomeworks = (List<GroupHomework>)msg.obj;
				if(listHomeworks != null && listHomeworks.size() > 0){
					allListData.addAll(listHomeworks);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
				} else {
					all_no_data.setVisibility(View.VISIBLE);
					allList.setVisibility(View.GONE);					
				}
				if (allAdapter != null) {
					allAdapter.notifyDataSetChanged();
					allList.onLoadMoreComplete();
				} else {
					allAdapter = new StudentHomeworkAdapter(StudentWorkListActivity.this, allListData, 2);
					allList.setAdapter(allAdapter);
				}
				
				// In the chained full load, this is where the loading dialog and background cover
				// end.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				
				// 点击条目后返回刷新
				if(toSubmitSelectIndex != -1 ){
					// 设置展开后定位
					toSubmitList.setSelection(toSubmitSelectIndex);
					// 重新复位
					toSubmitSelectIndex = -1;
					
					// 刷新
					toSubmitAdapter.notifyDataSetChanged();
				}else if(allSelectIndex != -1){
					// 设置展开后定位
					allList.setSelection(allSelectIndex);
					// 重新复位
					allSelectIndex = -1;
					
					// 刷新
					allAdapter.notifyDataSetChanged();
				}
				
				break;
			}

			// 获取数据失败
			case -1: {
				// In the shown requestData, -1 is sent without obj, so the toast is chosen by the
				// network check.
				DialogUtils.dismissLoading();
				allList.onRefreshComplete();
				toSubmitList.onRefreshComplete();
					if (msg.obj != null) {
						ToastUtils.makeText(StudentWorkListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
					} else {
						if (!UIUtils.isNetworkAvailable()) {
							ToastUtils.makeText(StudentWorkListActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
						} else {
							ToastUtils.makeText(StudentWorkListActivity.this, "服务器异常，请稍后再试", Toast.LENGTH_SHORT);
						}
					}
				break;
			}
			// Stops auto load-more and drops the footer. The refresh listeners turn auto load-more
			// back on, and refreshToSubmit re-enables load-more when at least 12 rows arrived.
			case noMoreToSubmit:{
				DialogUtils.dismissLoading();
				toSubmitList.setAutoLoadMore(false);
				toSubmitList.removeFooter();
				toSubmitList.onLoadMoreComplete();
				break;
			}
			case noMoreAll:{
				DialogUtils.dismissLoading();
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			}
			// Appends a page. It depends on the adapter created by an earlier full load or
			// refresh.
			case loadMoreToSubmit: {
				if(msg.obj != null){
					toSubmitListData.addAll((List<GroupHomework>)msg.obj);
				}
				toSubmitAdapter.notifyDataSetChanged();
				toSubmitList.onLoadMoreComplete();
				break;
			}
			case loadMoreAll:{
				if(msg.obj != null){
					allListData.addAll((List<GroupHomework>)msg.obj);
				}
				allAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			}
			// Replaces the list contents. When this runs, start_toSubmit already counts the rows
			// of this reply, because the worker updated it before sending.
			case refreshToSubmit:{
				DialogUtils.dismissLoading();
				if (toSubmitAdapter == null) {
					toSubmitAdapter = new StudentHomeworkAdapter(StudentWorkListActivity.this, toSubmitListData, 1);
					toSubmitList.setAdapter(toSubmitAdapter);
				}
				if(toSubmitListData.size() > 0){
					toSubmitListData.clear();
					toSubmitAdapter.notifyDataSetInvalidated();
				}
				if(msg.obj != null){
					toSubmitListData.addAll((List<GroupHomework>)msg.obj);
				}
				toSubmitAdapter.notifyDataSetChanged();
				// If the refresh returned 12 rows, start_toSubmit is 12 and load-more is enabled
				// again. If it returned 5, the footer stays off.
				if(start_toSubmit >= 12){
					toSubmitList.setAutoLoadMore(true);// 底部自动加载更多布局
					toSubmitList.setCanLoadMore(true);// 底部手动加载更多布局
				}
				toSubmitList.onRefreshComplete();
				break;
			}
			case refreshAll:{
				DialogUtils.dismissLoading();
				if (allAdapter == null) {
					allAdapter = new StudentHomeworkAdapter(StudentWorkListActivity.this, allListData, 2);
					allList.setAdapter(allAdapter);
				}
				if(allListData.size() > 0){
					allListData.clear();
					allAdapter.notifyDataSetInvalidated();
				}
				if(msg.obj != null){
					allListData.addAll((List<GroupHomework>)msg.obj);
				}
				
				allAdapter.notifyDataSetChanged();
				if(start_all >= 12){
					allList.setAutoLoadMore(true);// 底部自动加载更多布局
					allList.setCanLoadMore(true);// 底部手动加载更多布局
				}
				allList.onRefreshComplete();
				break;
			}
			// Sent when an empty or failed page follows a load-more. The tip shows only once a
			// load-more has happened, and only the visible page's load-more state is completed.
			case noMore: {
				DialogUtils.dismissLoading();
				if(toSubmitFlag != 0 || allFlag != 0){
					ToastUtils.makeTip(StudentWorkListActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
				}
				if (choosed == 0) {
					toSubmitList.onLoadMoreComplete();
				}
				if (choosed == 1) {
					allList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
			}
			default:
				break;
			}
		};

	};

	/**
	 * initView must run before initListener, because the listeners attach to views it finds.
	 * Offline, only the no-network layout is shown and no request is made. The receiver is
	 * registered in both cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_homework_list);
		
		initView();
		initListener();
		if (!UIUtils.isNetworkAvailable()) {
			lne_no_network.setVisibility(View.VISIBLE);
		} else {
			DialogUtils.loading(this);
			// 待提交作业列表
			pullData(start_toSubmit, limit, toSubmitType, toSubmitHandler);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(updateHomeworkList);
		registerReceiver(receiver, filter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
  	/**
  	 * Reloads the to-submit list from offset 0. Its toSubmitHandler result then reloads the
  	 * all-work list through the handler chain.
  	 */
  	private BroadcastReceiver receiver = new BroadcastReceiver() {

  		@Override
  		public void onReceive(Context context, Intent intent) {
  			AppLog.e("----提交接受广播----", ""+ context.getPackageName());
  			if(intent != null){
  				if (UIUtils.isNetworkAvailable()) {
  					DialogUtils.loading(StudentWorkListActivity.this);
  					int startRefreshTag = start_toSubmit;
  					start_toSubmit = 0;
  					if (toSubmitListData.size() > 0) {
  						toSubmitListData.clear();
  						toSubmitAdapter.notifyDataSetInvalidated();
  					}
  					// Requests at least as many rows as were loaded before. With 24 loaded, it
  					// sends one request of 24. With 12 or fewer, it uses limit.
  					if(startRefreshTag > 12){
  						pullData(start_toSubmit, startRefreshTag, 
  								toSubmitType, toSubmitHandler);
  					}else {
  						pullData(start_toSubmit, limit, 
  								toSubmitType, toSubmitHandler);
  					}
  				} else {
  					ToastUtils.makeText(StudentWorkListActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
  				}
  			}
  		}

  	};
	
	/**
	 * Both pages inflate the same layout, so their list and no-data views are looked up inside
	 * each inflated view rather than the activity.
	 */
	private void initView() {
		TextView ttv_title = (TextView) findViewById(R.id.text_title);
		ttv_title.setText(getString(R.string.group_work));
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		TextView tv_homework_release = (TextView) findViewById(R.id.homework_release);
		tv_homework_release.setVisibility(View.GONE);
		view_bg = findViewById(R.id.view_bg);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		toSubmit_layout = getLayoutInflater().inflate(R.layout.list_customized_homework, null);
		all_layout = getLayoutInflater().inflate(R.layout.list_customized_homework, null);
		toSubmit_no_data = (RelativeLayout) toSubmit_layout.findViewById(R.id.rel_no_data);
		all_no_data = (RelativeLayout) all_layout.findViewById(R.id.rel_no_data);
		
		toSubmitList = (SingleLayoutListView) toSubmit_layout.findViewById(R.id.custom_homework_class_list);
		allList = (SingleLayoutListView) all_layout.findViewById(R.id.custom_homework_class_list);
		
		toSubmitList.setAutoLoadMore(true);// 底部自动加载更多布局
		allList.setAutoLoadMore(true);// 底部自动加载更多布局

		txt_tab = new LinkedList<TextView>();

		toSubmit_paper = (TextView)findViewById(R.id.my_release);
		toSubmit_paper.setText(R.string.to_submit);
		all_paper = (TextView)findViewById(R.id.all_homework);
		all_paper.setText(R.string.of_all);

		txt_tab.add(toSubmit_paper);
		txt_tab.add(all_paper);

		viewpager = (ViewPager) findViewById(R.id.homework_viewpager);
		viewList.add(toSubmit_layout);
		viewList.add(all_layout);
		
		gId = getIntent().getStringExtra("gId");
		recvType = getIntent().getIntExtra("recvType", 0);
		groupMemberName = getIntent().getStringExtra("groupMemberName");

		// The adapter constructor attaches itself to the pager as both adapter and page listener,
		// so the instance need not be kept.
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);

		cursor = (ImageView) findViewById(R.id.cursor);
		initCursorPostion();
	}
	
	/**
	 * Navigation, paging, refresh and item-click handlers. Load-more and refresh act only when
	 * their page is the selected one (choosed).
	 */
	private void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		toSubmit_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching pages here goes through onPageSelected, which updates choosed, tab
				// colours and the cursor.
				viewpager.setCurrentItem(0);
			}
		});
		
		all_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		}); 

		toSubmitList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Once set, this flag makes an empty refresh reply, or an empty or failed load-more
				// reply, show the no-more tip instead of the empty-list view.
				toSubmitFlag = 1;
				// 加载更多数据
				if (UIUtils.isNetworkAvailable() && choosed == 0) {
					// Continues from the rows already received. The reply is appended through
					// loadMoreToSubmit.
					requestData(start_toSubmit, limit, toSubmitType,loadMoreToSubmit);
				} else {
					ToastUtils.makeText(StudentWorkListActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					toSubmitList.onLoadMoreComplete();
				}
			}
		});
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				allFlag = 1;
				// 加载更多数据
				if (UIUtils.isNetworkAvailable() && choosed == 1) {
					requestData(start_all, limit, allType,
							loadMoreAll);
				} else {
					ToastUtils.makeText(StudentWorkListActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					allList.onLoadMoreComplete();
				}
			}
		});
		
		toSubmitList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed == 0) {
					// 进行全部数据的初始化
					DialogUtils.loading(StudentWorkListActivity.this);
					start_toSubmit = 0;
					// Uses the refreshToSubmit tag, so the reply replaces the list instead of
					// chaining to the all-work reload.
					pullData(start_toSubmit, limit, toSubmitType,refreshToSubmit);
					
				} else {
					ToastUtils.makeText(StudentWorkListActivity.this,"网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
				// Re-enables auto load-more that an earlier noMoreToSubmit may have turned off,
				// whether or not the refresh was sent.
				toSubmitList.setAutoLoadMore(true);// 底部自动加载更多布局
			}
		});
		allList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed == 1) {
					// 进行全部数据的初始化
					DialogUtils.loading(StudentWorkListActivity.this);
					start_all = 0;
					pullData(start_all, 
					limit, allType,refreshAll);
					
				} else {
					ToastUtils.makeText(StudentWorkListActivity.this,"网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
				allList.setAutoLoadMore(true);// 底部自动加载更多布局
			}
		});
		
		toSubmitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list position is shifted by one, so position 1 maps to data index 0. Only
				// items of type 1 open the details screen.
				if (toSubmitListData.get(position - 1).getType() == 1) {
					// Remembered so the allHandler case can scroll back to this row after the next
					// reload chain. The other index is cleared so only one list scrolls.
					toSubmitSelectIndex = position - 1;
					allSelectIndex = -1;
					Intent intent = new Intent(StudentWorkListActivity.this,
							HomeworkDetailsActivity.class);
					intent.putExtra("workId", toSubmitListData.get(position - 1).getWorkId());
					intent.putExtra("accountId", toSubmitListData.get(position - 1).getAccountId());
					intent.putExtra("notViewed", toSubmitListData.get(position - 1).getStatus());
					intent.putExtra("gId", gId);
					intent.putExtra("recvType", recvType);
					intent.putExtra("groupMemberName", groupMemberName);
					startActivity(intent);
				}
			}
		});
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (allListData.get(position - 1).getType() == 1) {
					toSubmitSelectIndex = -1;
					allSelectIndex = position - 1;
					Intent intent = new Intent(StudentWorkListActivity.this,
							HomeworkDetailsActivity.class);
					intent.putExtra("workId", allListData.get(position - 1).getWorkId());
					intent.putExtra("accountId", allListData.get(position - 1).getAccountId());
					intent.putExtra("notViewed", allListData.get(position - 1).getStatus());
					intent.putExtra("gId", gId);
					intent.putExtra("recvType", recvType);
					intent.putExtra("groupMemberName", groupMemberName);
					startActivity(intent);
				}
			}
		});


	}
	
	/**
	 * Forwards unchanged to requestData, so full loads and refreshes share its reply handling.
	 */
	private void pullData(final int start, final int limit, final int type, final int handType) {
		requestData(start, limit, type, handType);
	}

	/**
	 * 请求数据
	 */
	private void requestData(final int start, final int limit, final int type, final int handTag) {
		// Captured by the worker Runnable, so it must be filled before execute is called.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("groupId", gId);
		// toSubmitType asks for unsubmitted work only (isAll=false). Any other value asks for
		// everything.
		if (type == toSubmitType) {// 未提交
			params.put("isAll", "false");
		} else {
			params.put("isAll", "true");
		}
		// Runs off the main thread but reads and writes the paging offsets, flags and lists shared
		// with the handler.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// A failed post or parse lands in the catch block below.
					String json = HttpHelper.doCookiePost(
							StudentWorkListActivity.this, UrlHelper.getListWorkAnswer(), params);
					AppLog.d("----学员群作业请求----", "json =" + json);
					
					JSONObject jsonObject = new JSONObject(json);
					// The rows are the "list" array nested inside the top-level "list" object.
					JSONObject jsonObjectList = jsonObject.getJSONObject("list");
					JSONArray jsonArray = jsonObjectList.getJSONArray("list");
					// An empty array is treated like the end of data. If load-more was never used,
					// or for a full reload, the original tag is still sent with a null obj, so the
					// handler shows the no-data view. Otherwise only the no-more tip appears.
					if (TextUtils.isEmpty(json) || jsonArray.length() == 0) {
						switch (type) {
						case toSubmitType:{
							// This is sent before the tagged message, and the handler processes
							// them in send order.
							mHandler.sendEmptyMessage(noMoreToSubmit);
							if (toSubmitFlag == 0 || handTag == toSubmitHandler) {
								Message msg = new Message();
								msg.what = handTag;
								mHandler.sendMessage(msg);						
							}else {
								Message msg = new Message();
								msg.what = noMore;
								mHandler.sendMessage(msg);
							}
							break;
						}
						case allType:
						{	
							mHandler.sendEmptyMessage(noMoreAll);
							if (allFlag == 0 || handTag == allHandler) {
								Message msg = new Message();
								msg.what = handTag;
								mHandler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = noMore;
								mHandler.sendMessage(msg);
							}
							break;
						} 
						default:{
							break;
						}
						}						

					} else {

						// For load-more, the last loaded item's group basis is passed to the
						// parser together with the new page. Otherwise -1 is passed.
						long groupBasis = -1;
						if(type == toSubmitType){
							if(handTag == loadMoreToSubmit){
								 if(toSubmitListData != null && toSubmitListData.size() > 0){
									 groupBasis = toSubmitListData.get(toSubmitListData.size() - 1).getGroupBasis();
								 }
							}
							// The offset is advanced before the message is sent, so the handler's
							// refresh cases see the new count.
							start_toSubmit = start_toSubmit + jsonArray.length();
						}else if(type == allType){
							if(handTag == loadMoreAll){
								 if(allListData != null && allListData.size() > 0){
									 groupBasis = allListData.get(allListData.size() - 1).getGroupBasis();
								 }
							}
							start_all = start_all + jsonArray.length();
						}
						
						final List<GroupHomework> listA = JsonParse.getHomeworkList(json, groupBasis);
						Message msg = new Message();
						msg.obj = listA;
						// A total count under 12 fits in one page, so the footer is removed right
						// away. The data message is still sent afterwards.
						if (listA.get(0).getTotalCount() < 12) {
							switch (type) {
							case toSubmitType:{
								mHandler.sendEmptyMessage(noMoreToSubmit);
								break;
							}
							case allType:{
								mHandler.sendEmptyMessage(noMoreAll);
								break;
							}
							default:
								break;
							}
						}
						msg.what = handTag;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// A failed full load or refresh reports an error. A failed load-more is
					// handled like an empty page.
					if (handTag != loadMoreToSubmit && handTag != loadMoreAll) {
						mHandler.sendEmptyMessage(-1);
						return;
					}
					switch (type) {
					case toSubmitType:{
						mHandler.sendEmptyMessage(noMoreToSubmit);
						if (toSubmitFlag == 0) {
							Message msg = new Message();
							msg.what = handTag;
							mHandler.sendMessage(msg);						
						}else {
							Message msg = new Message();
							msg.what = noMore;
							mHandler.sendMessage(msg);
						}
						break;
					}
					case allType:{	
						mHandler.sendEmptyMessage(noMoreAll);
						if (allFlag == 0) {
							Message msg = new Message();
							msg.what = handTag;
							mHandler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.what = noMore;
							mHandler.sendMessage(msg);
						}
						break;
					} 
					default:{
						break;
					}
					}						
				}
			}
		});
	}
	
	/**
	 * Serves the two fixed page views and listens for page changes. An offscreen limit of 2 keeps
	 * both pages attached.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		private List<View> viewLists;
		private ViewPager viewPager;
				
		public ViewPagerAdapter(List<View> viewList,ViewPager viewPager) {
			this.viewLists = viewList;
			this.viewPager = viewPager;
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(this);
			viewPager.addOnPageChangeListener(this);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
           ((ViewPager)container).addView(viewLists.get(position), 0);
           return viewLists.get(position);
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Matches because instantiateItem returns the view itself as the key.
			return arg0==arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * choosed gates the load-more and refresh listeners, so it must follow the visible page.
		 * The previous index is taken before position_current is overwritten.
		 */
		@Override
		public void onPageSelected(int position) {
			if (choosed != position) {
				choosed = position;
			}
			currentPageIndex = position;
			int preItem = position_current;
			position_current = position;
			changeTabView(preItem, position_current);
			resetCursorPostion(position,pageOffset);
		}
	}

	private void changeTabView(int preItem, int currItem) {
		// Resets the old tab's colour and highlights the new one. With equal indexes, the tab ends
		// up highlighted.
		txt_tab.get(preItem).setTextColor(getResources().getColor(R.color.text_black));
		txt_tab.get(currItem).setTextColor(getResources().getColor(R.color.theme_blue));
	}
	

	
	private void resetCursorPostion(int index,int offset){
		// Animates from the previous tab's slot to the new one. With offset 540, moving from 0 to
		// 1 slides the cursor from x 0 to x 540. setFillAfter keeps it there, and currIndex
		// records it.
		if ((index >= 0) && (index <=3) && (currIndex != index)){
			Animation animation = new TranslateAnimation(currIndex * offset, index * offset, 0, 0);
			currIndex=index;
			// 表示动画完成后，图片会停留在动画结束的位置
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}
	}
	
	private void initCursorPostion(){
		// Cursor width in pixels from the dp160 dimension.
		int width=getResources().getDimensionPixelSize(R.dimen.dp160);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres the cursor under the first tab. On a 1080 px screen with a 480 px cursor, the
		// offset is (540 - 480) / 2 = 30.
		int offset=(dm.widthPixels / 2 - width) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		// offset * 2 + width equals roughly half the screen, the step between tabs. On a 1080 px
		// screen that is 540 px.
		pageOffset = offset * 2 + width;
	}

}
