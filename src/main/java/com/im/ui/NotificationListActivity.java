/*
 * Shows the current account's stored notifications from the local database in a pull-to-refresh
 * list that loads 12 rows per page, and lets the user delete them all through a confirmation
 * popup. initView must run before the first initData, because it sets the accountId that names the
 * database table. initData has three modes that share start and notificationList: first load
 * builds the adapter, refresh replaces the rows from offset 0, and load-more adds rows from the
 * current size. A receiver for the group-notice broadcast reloads the list while the screen is
 * open.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.im.IM;
import com.im.adapter.NotificationListAdapter;
import com.im.bean.NotificationItem;
import com.im.db.IMDAO;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

public class NotificationListActivity extends BaseActivity implements OnClickListener {

	private final String TAG = this.getClass().getSimpleName();
	private LinearLayout mainLayout;
	private View darkview;
	private SingleLayoutListView listview;
	private PopupWindow pw;
	/**
	 * Stays -1 when no user info is available; deleteAll then returns without deleting.
	 */
	private int accountId = -1;
	private String gId;
	private String name;
	private String groupMemberName;
	private String description;
	private int accountUpperLimit;
	/**
	 * Row offset for the next query: reset to 0 on refresh and set to the list size before
	 * load-more.
	 */
	private int start = 0;
	private final int limit = 12;
	private NotificationListAdapter adapter;
	private RelativeLayout no_data_layout;

	ArrayList<NotificationItem> notificationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_notification_list);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		name = intent.getStringExtra("name");
		groupMemberName = intent.getStringExtra("groupMemberName");
		description = intent.getStringExtra("description");
		accountUpperLimit = intent.getIntExtra("accountUpperLimit", 100);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.im.updateMsg");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
		initView();
		initData(false, false);
	}
	private void initData(boolean isRefresh, boolean isLoadMore) {
		if (isRefresh) {
			ArrayList<NotificationItem> noticeList = IMDAO.getInstance("notification" + accountId).queryNotificationList(start, limit);
			// A refresh that finds no rows leaves the old list on screen; the refresh indicator is
			// stopped either way.
			if(noticeList != null && noticeList.size() > 0){
				notificationList.clear();
				notificationList.addAll(noticeList);
				noticeList.clear();
				adapter.notifyDataSetChanged();
			}
			listview.onRefreshComplete();
		} else if (isLoadMore) {
			ArrayList<NotificationItem> noticeList = IMDAO.getInstance("notification" + accountId).queryNotificationList(start, limit);
			if (noticeList != null) notificationList.addAll(noticeList);
			// An empty page removes the footer so no further load-more is offered, and tells the
			// user there is nothing more.
			if (noticeList == null || noticeList.size() == 0) {
				listview.removeFooter();
				listview.onLoadMoreComplete();
				ToastUtils.makeText(NotificationListActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
				return;
			} else {
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				// The footer is also removed when the whole list holds fewer than 6 rows after
				// adding the page.
				if (notificationList.size() < 6) {
					listview.removeFooter();
				}
				noticeList.clear();
			}
		} else {
			// First load replaces the list reference. On null, no adapter or listeners are
			// attached, so refresh and load-more stay unwired until a later broadcast retries this
			// branch.
			notificationList = IMDAO.getInstance("notification" + accountId).queryNotificationList(start, limit);
			if(notificationList == null){
				return;
			}
			initListView();
		}
	}

	private void initListView() {
		adapter = new NotificationListAdapter(this, notificationList, no_data_layout);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(mOnRefresh);
		listview.setOnLoadListener(mOnLoad);
		// Fewer than 8 rows on first load means no load-more footer, e.g. 5 rows returned from a
		// 12-row page.
		if(notificationList.size() < 8){
			listview.removeFooter();
		}
	}

	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Refresh is refused without network, and the indicator is stopped so the list does
			// not keep spinning.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NotificationListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				listview.onRefreshComplete();
				return;
			}
			if (notificationList == null) {
				return;
			}
			start = 0;
			initData(true, false);
		}
	};

	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(NotificationListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				// Offline, automatic load-more is turned off instead of running the query.
				listview.setAutoLoadMore(false);
				return;
			}
			start = notificationList.size();
			initData(false, true);
		}
	};

	private void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		darkview = findViewById(R.id.darkview);
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.clear_all)).setOnClickListener(this);

		listview = (SingleLayoutListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		if (IM.getInstance() != null && IM.getInstance().userInfo != null) {
			accountId = IM.getInstance().userInfo.accountId;
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.clear_all:
			//清空通知；
			preToDelete();
			break;
		}
	}

	private void preToDelete() {
		initPw();
		// Shows the popup over the main layout, raised by the dp400 dimension, and fades in the
		// dark overlay; the dismiss listener hides the overlay again.
		pw.showAsDropDown(mainLayout, 0, -(int) getResources().getDimension(R.dimen.dp400));
		darkview.setVisibility(View.VISIBLE);
		darkview.startAnimation(AnimationUtils.loadAnimation(NotificationListActivity.this, R.anim.clear_dark_bg_enter));
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkview.setVisibility(View.GONE);
				darkview.startAnimation(AnimationUtils.loadAnimation(NotificationListActivity.this, R.anim.clear_dark_bg_exit));
			}
		});
	}

	private void initPw() {
		// Created once and reused. The true flag makes it focusable, and setting a background
		// drawable lets outside touches dismiss it.
		if (pw == null) {
			View view = LayoutInflater.from(NotificationListActivity.this).inflate(R.layout.clear_notification, null);
			view.setBackgroundColor(Color.WHITE);
			Button clear = (Button) view.findViewById(R.id.clear);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// deleteAll may finish the activity before the popup is dismissed.
					deleteAll();
					pw.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			pw.setAnimationStyle(R.style.Popwindow);
		}
	}

	private void deleteAll() {
		// Nothing is deleted when the list is empty or the account is unknown.
		if (notificationList == null || notificationList.size() <= 0) {
			ToastUtils.makeText(NotificationListActivity.this, "无数据", Toast.LENGTH_SHORT);
			return;
		}
		if (accountId == -1) {
			return;
		}
		// Passes the account's table name to the DAO's deleteAll, then empties the in-memory list
		// so the adapter shows no rows.
		IMDAO.getInstance("notification" + accountId).deleteAll("notification" + accountId);
		notificationList.clear();
		adapter.notifyDataSetChanged();
		deleteRecentlyNotification();
	}

	private void deleteRecentlyNotification() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.deleteAllNotification");
		sendBroadcast(intent);
		// Announces the deletion to other listeners and closes the screen.
		finish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.veldelin.im.updateMsg".equals(action)) {
				//收到广播后更新通知列表
				if(notificationList != null && adapter != null){
					start = 0;
					initData(true, false);
				}else{
					initData(false, false);
				}
				
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped in try so a receiver that is not registered does not crash teardown.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
