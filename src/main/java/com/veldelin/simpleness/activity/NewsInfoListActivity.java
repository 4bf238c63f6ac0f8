/*
 * Shows a paged list of news posts for the netschool id stored in SpUtils, fetching `limit` posts
 * from offset `start` with a GET request per page. The first successful load makes the parsed list
 * the backing list of a new adapter and wires the pull-to-refresh and load-more listeners. Later
 * pages mutate that same list: a refresh empties and refills it, and a load-more appends to it.
 * Refresh and load-more therefore only exist after a first load has parsed. Tapping a row opens
 * the detail screen with that post's id.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.NewsInforListAdapter;
import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class NewsInfoListActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "NewsInfoListActivity";
	private RelativeLayout no_data_layout;
	private SingleLayoutListView newsListView;//资讯列表
	private ArrayList<NewsINforList.OrgPostDTOs.Detail> resultDetailsList;
	private NewsInforListAdapter newsInforListAdapter;
	/**
	 * Offset of the next request: set to the current list size before a load-more and reset to 0
	 * on refresh.
	 */
	private int start = 0;
	/**
	 * Page size, and also the threshold below which the load-more footer is removed.
	 */
	private int limit = 10;
	private String showName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_news_info_list);
		// May be absent, in which case initView shows the default title.
		showName = getIntent().getStringExtra("showName");
		initView();
		initData(start,limit,false,false);
	}
	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		newsListView = (SingleLayoutListView)findViewById(R.id.news);
		no_data_layout = (RelativeLayout)findViewById(R.id.rel_no_data);
		TextView textView = (TextView)findViewById(R.id.search_key);
		if (TextUtils.isEmpty(showName)) {
			textView.setText("资讯列表");
		}else {
			textView.setText(showName);
		}
	}
	/**
	 * The flags choose the parser: loadMore wins over pullrefresh, and both false means the first
	 * load. With no netschoolId it returns before showing the dialog or sending anything, so the
	 * list is never built.
	 */
	private void initData(final int start,final int limit,final boolean pullrefresh,final boolean loadMore) {
		final String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if (TextUtils.isEmpty(netschoolId)) {
			 return;
		}
		DialogUtils.loading(this, "加载中");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, UrlHelper.getNewSInforListUrl(netschoolId,start,limit), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d(TAG, UrlHelper.getNewSInforListUrl(netschoolId,start,limit));
				if (loadMore) {
					parseSearchMoreData(result);
				}else if (pullrefresh) {
					parseSearchPullData(result);
				}else {
				parseSearchData(result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d(TAG,"onFailure  ...."+UrlHelper.getNewSInforListUrl(netschoolId,start,limit));
				// Ends whichever list view operation is pending; a failed first load has none and
				// leaves the screen without adapter or listeners.
				if (loadMore) {
					newsListView.onLoadMoreComplete();
				}else if (pullrefresh) {
					newsListView.onRefreshComplete();
				}
			}
		});
	
	}
	
	protected void parseSearchData(String result) {
		NewsINforList targeitemdatas;
		try {
			targeitemdatas = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			// On a parse failure or missing list, initListView is never reached, so
			// resultDetailsList stays null and no refresh or load-more listener is set.
			return;
		}
		if (targeitemdatas == null||targeitemdatas.orgPostDTOs == null||targeitemdatas.orgPostDTOs.list == null) {
			return;
		}
		// The response's own list becomes the adapter's backing list; refresh and load-more later
		// mutate this object rather than replacing it.
		resultDetailsList = targeitemdatas.orgPostDTOs.list;
		showOrHideNodata();
		initListView();
	}

	protected void parseSearchPullData(String result) {
		// 解析数据并做相应的处理
		// try catch 避免没有数据时导致的数据异常
		NewsINforList targeitemdatas;
		try {
			targeitemdatas = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			newsListView.onRefreshComplete();
			return;
		}
		if (targeitemdatas == null||targeitemdatas.orgPostDTOs == null||targeitemdatas.orgPostDTOs.list == null) {
			newsListView.onRefreshComplete();
			return;
		}
		// Clears and refills in place because the adapter holds this reference; assigning a new
		// list would leave the adapter showing old rows.
		resultDetailsList.clear();
		ArrayList<NewsINforList.OrgPostDTOs.Detail> newdata = targeitemdatas.orgPostDTOs.list;
		resultDetailsList.addAll(newdata);
		// Emptying the parsed response list after addAll does not touch the posts already copied
		// into resultDetailsList.
		newdata.clear();
		showOrHideNodata();
		newsInforListAdapter.notifyDataSetChanged();
		newsListView.onRefreshComplete();
		// 如果不满一页(limit条) 则不需要设置加载更多
		if (resultDetailsList.size() < limit) {
			newsListView.removeFooter();
		}
	}
	//是否显示空布局
	private void showOrHideNodata() {
		// An empty list hides the list view and shows the no-data layout instead.
		if (resultDetailsList.size()<=0) {
			no_data_layout.setVisibility(View.VISIBLE);
			newsListView.setVisibility(View.GONE);
		}else {
			no_data_layout.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
		}
	}

	
	protected void parseSearchMoreData(String result) {
		// 解析数据并做相应的处理
		// try catch 避免没有数据时导致的数据异常
		NewsINforList targeitemdatas;
		try {
			targeitemdatas = new Gson().fromJson(result, NewsINforList.class);
		} catch (Exception e) {
			newsListView.onLoadMoreComplete();
			return;
		}
		if (targeitemdatas == null||targeitemdatas.orgPostDTOs == null||targeitemdatas.orgPostDTOs.list == null) {
			newsListView.onLoadMoreComplete();
			return;
		}
		ArrayList<NewsINforList.OrgPostDTOs.Detail> newdata = targeitemdatas.orgPostDTOs.list;
		resultDetailsList.addAll(newdata);
		// newdata cannot be null here because of the check above; an empty page marks the end, so
		// the footer is removed and the method returns before notifying the adapter.
		if (newdata != null && newdata.size() == 0) {
			// 如果加载后返回数据为0 则代表最后一页了 应该将加载更多布局去掉
			newsListView.removeFooter();
			newsListView.onLoadMoreComplete();
			// 提示用户
			ToastUtils.makeText(this, "加载完成", Toast.LENGTH_SHORT);
			return;
		}
		// 更新数据
		newsInforListAdapter.notifyDataSetChanged();
		// 加载完成
		newsListView.onLoadMoreComplete();
		// 如果不满一页(limit条) 则不需要设置加载更多
		if (resultDetailsList.size() < limit) {
			newsListView.removeFooter();
		}
		// 清楚数据
		newdata.clear();
	}



	
	



	/**
	 * Runs only after a successful first parse, so resultDetailsList is non-null whenever the
	 * listeners set here fire.
	 */
	protected void initListView() {
		newsInforListAdapter = new NewsInforListAdapter(this, resultDetailsList);
		newsListView.setAdapter(newsInforListAdapter);
		// 设置加载更多
		newsListView.setAutoLoadMore(true);
		// 设置加载监听
		newsListView.setOnLoadListener(mOnLoad);
		// 设置刷新监听
		newsListView.setOnRefreshListener(mOnRefresh);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsInfoListActivity.this,NewsInfoListDetailActivity.class);
				// Subtracting one maps the list view position to the list index, so the code
				// assumes one row precedes the first post.
				intent.putExtra("postId", resultDetailsList.get(position-1).id);
				startActivity(intent);
				
			}
		});
		// A first page shorter than limit means there is nothing more to load.
		if (resultDetailsList.size() < limit) {
			newsListView.removeFooter();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NewsInfoListActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				// Turns auto load-more off so scrolling stops retrying offline; a later refresh
				// turns it back on.
				newsListView.setAutoLoadMore(false);
				return;
			}
			// Example: with 20 posts held, the next request asks for start = 20.
			start = resultDetailsList.size();
			initData(start, limit, false,true);
		}
	};
	private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NewsInfoListActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				return;
			}
			// 首次获取数据失败时resultDetailsList 将为null
			if (resultDetailsList == null) {

				return;
			}
			// 初始化参数
			start = 0;
			// 代表目前没有加载更多 需要恢复
			newsListView.setAutoLoadMore(true);
			newsListView.setOnLoadListener(mOnLoad);
			// 开始获取数据
			initData(start, limit, true, false);
		}
	};
}
