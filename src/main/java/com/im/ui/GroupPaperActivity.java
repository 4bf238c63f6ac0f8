/*
 * Lists one group's messages of type 106 from the local chat table named after the account and
 * group, showing them twelve at a time. onCreate reads the gId extra, initView builds the table
 * name, and initData's first-load branch queries up to limit rows into allPaperList, copies the
 * first twelve into paperList and calls initListView to attach the adapter and listeners. Pull-up
 * runs initData in load mode, which appends the next slice of allPaperList without querying again.
 * Pull-down runs it in refresh mode, which queries again and resets to twelve rows. Tapping a row
 * opens ExamDetailsActivity with that message's test id.
 */
package com.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.im.IM;
import com.im.adapter.GroupPaperAdapter;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.utils.ConstantUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

public class GroupPaperActivity extends BaseActivity implements OnClickListener {
	private SingleLayoutListView listview;
	private GroupPaperAdapter adapter;
	private RelativeLayout no_data_layout;
	private IMDAO mDAO;
	private String tableName;
	private String gId;
	/**
	 * start is the row offset used for queries and slices; limit caps the rows read per query,
	 * while the page size of 12 is written inline.
	 */
	private int start = 0;
	private final int limit = 12000;
	private ArrayList<MsgBean> paperList = new ArrayList<MsgBean>();
	/**
	 * Holds every queried row, while paperList holds the prefix currently shown; the adapter
	 * receives both.
	 */
	private ArrayList<MsgBean> allPaperList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_paper);

		gId = getIntent().getStringExtra("gId");

		initView();
		initData(start, limit, false, false);
	}

	private void initView() {
		// Concatenation with no separator: account id "a1" and group "g9" give table "chata1g9".
		tableName = "chat" + IM.getInstance().userInfo.accountId + gId;
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
	}

	/**
	 * The flags choose the branch: mLoad appends a page, mRefresh queries again, neither means
	 * first load. The load and refresh branches use allPaperList and adapter, which the first-load
	 * branch creates.
	 */
	private void initData(int start, int limit, boolean mRefresh, boolean mLoad) {
		mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
		if (mLoad) {// 上拉刷新
			// Equal sizes mean every queried row is already shown, so the footer is removed and a
			// "no more" tip replaces loading.
			if (allPaperList.size() == paperList.size()) {
				listview.removeFooter();
				listview.onLoadMoreComplete();
				ToastUtils.makeTip(GroupPaperActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
				return;
			}
			// onLoadMore passes start = shown count and limit = start + 12. With 12 shown and 30
			// rows the slice is 12..24; with 24 shown, 36 exceeds 30, so the slice is 24..30.
			if (limit > allPaperList.size()) {
				paperList.addAll(allPaperList.subList(start, allPaperList.size()));
			} else {
				paperList.addAll(allPaperList.subList(start, limit));
			}
			adapter.notifyDataSetChanged();
			listview.onLoadMoreComplete();
			// Fewer than 6 shown rows means no footer is kept; the same test runs after refresh
			// and first load.
			if (paperList.size() < 6) {
				listview.removeFooter();
			}
		} else if (mRefresh) {// 下拉刷新
			allPaperList.clear();
			paperList.clear();
			// Selects msgType 106 ordered by msgTime ascending, with the SQL limit string
			// "start,limit", for example "0,12000".
			allPaperList = mDAO.queryMsg(tableName, null, "msgType=?", new String[] { "106" }, null, null, "msgTime ASC", start + "," + limit);
			if (allPaperList.size() < 12) {
				paperList.addAll(allPaperList);
			} else {
				paperList.addAll(allPaperList.subList(0, 12));
			}
			// paperList was refilled in place; the adapter is handed the new allPaperList list
			// object.
			adapter.notifyData(allPaperList);
			listview.onRefreshComplete();
			if (paperList.size() < 6) {
				listview.removeFooter();
			}
		} else {
			allPaperList = mDAO.queryMsg(tableName, null, "msgType=?", new String[] { "106" }, null, null, "msgTime ASC", start + "," + limit);
			// A null result returns before initListView, so no adapter or listeners are attached.
			if (allPaperList == null) {
				return;
			}
			if (allPaperList.size() < 12) {
				paperList.addAll(allPaperList);
			} else {
				paperList.addAll(allPaperList.subList(0, 12));
			}
			initListView();
		}
	}

	private void initListView() {
		adapter = new GroupPaperAdapter(this, paperList, allPaperList, no_data_layout);
		listview.setAdapter(adapter);
		listview.setAutoLoadMore(true);
		listview.setOnLoadListener(mOnLoad);
		listview.setOnRefreshListener(mOnRefresh);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of paperList indexes, hence position - 1.
				MsgBean bean = paperList.get(position - 1);

				Intent intent = new Intent(GroupPaperActivity.this, ExamDetailsActivity.class);
				intent.putExtra("paperId", bean.getTestId());
				intent.putExtra(ConstantUtils.examPaperType, bean.tT);
				// The details screen opens only when the message has a non-empty test id.
				if (!TextUtils.isEmpty(bean.getTestId())) {
					startActivity(intent);
				}
			}
		});
		if (paperList.size() < 6) {
			listview.removeFooter();
		}
	}

	// 上拉刷新监听
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Offline, auto load is switched off so the list stops asking for pages; onRefresh
			// switches it back on.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(GroupPaperActivity.this, GroupPaperActivity.this.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				listview.setAutoLoadMore(false);
				listview.onLoadMoreComplete();
				return;
			}
			start = paperList.size();
			initData(start, start + 12, false, true);
		}
	};

	// 下拉刷新监听
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(GroupPaperActivity.this, GroupPaperActivity.this.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				return;
			}
			if (paperList == null) {
				return;
			}
			start = 0;
			// Re-enables auto load and the listener, undoing the offline branch of onLoadMore
			// before querying again.
			listview.setAutoLoadMore(true);
			listview.setOnLoadListener(mOnLoad);
			initData(start, limit, true, false);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
