/*
 * Lists the notices of one group with pull-to-refresh and paged loading, up to 10 per request.
 * onCreate reads gId, registers for new-notice and delete-notice broadcasts, sets up the views and
 * makes the first load. initData runs the GET in an AsyncTask and, on the main thread, passes the
 * body to one of three parsers. The first load builds the adapter, a pull refresh replaces
 * noticeList's contents, and a load-more appends to it. start holds the offset shared by the
 * listeners, the receiver and the request.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupNoticeAdapter;
import com.im.bean.GroupNoticeBean;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupNoticeActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = this.getClass().getSimpleName();
	private GroupNoticeAdapter adapter;
	private SingleLayoutListView listview;
	private ArrayList<GroupNoticeBean.List.NoticeIterm> noticeList;
	/**
	 * Offset sent with each request. It is 0 for the first page and for refreshes, and
	 * noticeList.size() for load-more, so after 10 notices are loaded the next request asks from
	 * 10.
	 */
	private int start = 0;
	private final int limit  = 10;
	private String gId;
	private RelativeLayout no_data_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_notice);
		gId = getIntent().getStringExtra("gId");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.newNotice");
		intentFilter.addAction("com.veldelin.netSchool.deleteNotice");
		registerReceiver(receiver, intentFilter);
		initView();
		initData(false, false);
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		TextView new_notice = (TextView) findViewById(R.id.text_new);
		new_notice.setOnClickListener(this);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);

		HashMap<String, Integer> roleMap = IM.getInstance().roleMap;

		if (roleMap != null) {
			Integer role = roleMap.get(gId);
			if (role != null) {
				// The new-notice button is hidden for role 3 and shown for other roles. With no
				// known role, the layout default stays.
				if (role == 3){
					new_notice.setVisibility(View.GONE);
				}else{
					new_notice.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Resets the offset so both actions reload the first page.
			start = 0;
			if ("com.veldelin.netSchool.newNotice".equals(action)) {
				// With pullrefresh set, an existing list is replaced in place; if no list was ever
				// loaded, onPostExecute falls back to parseSearchData.
				initData(true, false);
			}else if ("com.veldelin.netSchool.deleteNotice".equals(action)){
				initData(true, false);
			}
		}
	};

	/**
	 * When offline, only a toast is shown and no request is made. In onPostExecute loadMore takes
	 * priority over pullrefresh.
	 */
	private void initData(final boolean pullrefresh,final boolean loadMore){
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(GroupNoticeActivity.this, UrlHelper.getGroupNoticeListUrl(gId,start,limit));
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty body only ends the matching spinner and leaves noticeList
				// unchanged.
				if (!TextUtils.isEmpty(result)) {
					AppLog.d(TAG, result);
					if (loadMore) {
						parseSearchMoreData(result);
					}else if(pullrefresh && noticeList != null){
						parseSearchPullData(result);
					}
					else {
						parseSearchData(result);
					}
				} else if (loadMore) {
					listview.onLoadMoreComplete();
				} else if (pullrefresh) {
					listview.onRefreshComplete();
				}
			}

		}.execute();
	}

	/**
	 * Returns without touching the views if the bean, its list or its inner list is null.
	 * Otherwise it adopts the parsed list as noticeList and builds a new adapter over it.
	 */
	private void parseSearchData(String result) {
		Gson gson = new Gson();
		GroupNoticeBean mnoticeBean = gson.fromJson(result, GroupNoticeBean.class);
		if (mnoticeBean==null || mnoticeBean.list == null) {
			return;
		}
		noticeList = mnoticeBean.list.list;
		if (noticeList==null) {
			return;
		}
		showOrHideNodata();
		initListView();
	}


	private void showOrHideNodata() {
		if (noticeList.size() <= 0) {
			no_data_layout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	private void initListView() {
		// The adapter receives this same list instance, so later refreshes and appends change it
		// in place and call notifyDataSetChanged.
		adapter = new GroupNoticeAdapter(GroupNoticeActivity.this,noticeList);
		listview.setAdapter(adapter);
		listview.setAutoLoadMore(true);
		listview.setOnLoadListener(mOnLoad);
		listview.setOnRefreshListener(mOnRefresh);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				Intent intent = new Intent(GroupNoticeActivity.this,GroupNoticeDetailActivity.class);
				intent.putExtra("id", noticeList.get(position-1).id);
				intent.putExtra("title", noticeList.get(position-1).title);
				intent.putExtra("publisherName", noticeList.get(position-1).publisherName);
				// "time" is added only when createTime is present, so the detail screen may
				// receive no time extra.
				if (noticeList.get(position-1).createTime != null) {
					intent.putExtra("time", noticeList.get(position-1).createTime.time);
				}
				intent.putExtra("content", noticeList.get(position-1).content);
				intent.putExtra("gId", gId);
				startActivity(intent);

			}
		});
		// With fewer than 6 notices the footer is removed, so load-more is not offered.
		if (noticeList.size() < 6) {
			listview.removeFooter();
		}
	}

	private void parseSearchPullData(String result) {
		Gson gson = new Gson();
		GroupNoticeBean mnoticeBean = gson.fromJson(result, GroupNoticeBean.class);
		if (mnoticeBean == null || mnoticeBean.list == null || mnoticeBean.list.list == null) {
			listview.onRefreshComplete();
			return;
		}
		ArrayList<GroupNoticeBean.List.NoticeIterm> sList = mnoticeBean.list.list;
		// The list is cleared and refilled rather than replaced, so the adapter, which holds this
		// instance, sees the new rows.
		noticeList.clear();
		noticeList.addAll(sList);
		showOrHideNodata();
		adapter.notifyDataSetChanged();
		listview.onRefreshComplete();
		if (noticeList.size() < 6) {
			listview.removeFooter();
		}
		// sList belongs to the parsed bean; its items were already copied into noticeList, so
		// clearing it does not affect what is shown.
		sList.clear();
	}

	private void parseSearchMoreData(String result) {
		Gson gson = new Gson();
		GroupNoticeBean mnoticeBean = gson.fromJson(result, GroupNoticeBean.class);
		if (mnoticeBean == null || mnoticeBean.list == null || mnoticeBean.list.list == null) {
			listview.onLoadMoreComplete();
			return;
		}
		ArrayList<GroupNoticeBean.List.NoticeIterm> sList = mnoticeBean.list.list;
		noticeList.addAll(sList);
		// An empty page ends paging: the footer is removed and the toast "没有过多内容" is shown.
		if(sList != null && sList.size() == 0){
			listview.removeFooter();
			listview.onLoadMoreComplete();
			ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
		}else{
			adapter.notifyDataSetChanged();
			listview.onLoadMoreComplete();
			if (noticeList.size() < 6) {
				listview.removeFooter();
			}
			sList.clear();
		}
	}

	private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(GroupNoticeActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				// Auto-load is switched off while offline; onRefresh switches it back on and
				// reattaches this listener.
				listview.setAutoLoadMore(false);
				listview.onLoadMoreComplete();
				return;
			}
			start = noticeList.size();
			initData(false, true);
		}
	};

	private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(GroupNoticeActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				listview.onRefreshComplete();
				return;
			}
			// A refresh is ignored until a first load has produced a list.
			if(noticeList == null){
				return;
			}
			start = 0;
			listview.setAutoLoadMore(true);
			listview.setOnLoadListener(mOnLoad);
			initData(true,false);
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.text_new:
				Intent intent = new Intent(this,NewGroupNoticeActivity.class);
				intent.putExtra("gId",gId);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
