/*
 * Shows a group's homework in two swipeable tabs, one for items the user released and one for all
 * items, each a paged list fetched from the server 12 rows at a time. requestData posts the paging
 * parameters on a pool thread, parses the JSON, advances the tab's start offset and hands results
 * to mHandler, which updates lists, adapters and empty views on the UI thread. The first load is
 * chained: the my-release result triggers the all-tab load, and only the all-tab result dismisses
 * the loading dialog and restores the saved scroll position. The selected page index (choosed)
 * gates load-more and refresh so only the visible tab fetches.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.adapter.ManagerHomeworkAdapter;
import com.im.bean.GroupHomework;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.simpleness.view.SingleLayoutListView.OnLoadMoreListener;
import com.veldelin.simpleness.view.SingleLayoutListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员作业列表的作业
 */

public class ManageWorkListActivity extends BaseActivity {

	/**
	 * Mirrors the pager's selected page and is written in onPageSelected; being static, it is
	 * shared by every instance of this activity.
	 */
	public static int currentPageIndex;

	private ImageView img_back;
	private TextView myRelease_paper, all_paper, releaseHomework;
	private SingleLayoutListView myReleaseList, allList;
	/**
	 * Backing lists handed to the adapters; the handler mutates them on the UI thread, while the
	 * worker thread only reads their last element for preBasis.
	 */
	private List<GroupHomework> myReleaseListData = new ArrayList<GroupHomework>();
	private List<GroupHomework> allListData = new ArrayList<GroupHomework>();

	private List<View> viewList = new ArrayList<View>();

	private ManagerHomeworkAdapter myReleaseAdapter, allAdapter;

	private ViewPager viewpager;

	/**
	 * Each becomes 1 the first time load-more fires on that tab and is never reset here; from then
	 * on an empty or failed result posts noMore, which shows the toast, instead of handType.
	 */
	private int myReleaseFlag = 0, allFlag = 0;

	private int limit = 12;// 每次从服务器拿多少条数据

	/**
	 * Offsets of the next page to fetch; the worker advances them by the rows actually returned,
	 * and refresh or the broadcast resets them to 0.
	 */
	private int startMyRelease = 0;
	private int startAll = 0;
	/**
	 * Selected tab, 0 for my release and 1 for all; compared in the load-more and refresh
	 * listeners and in the noMore case.
	 */
	private int choosed = 0;
	private LinkedList<TextView> txt_tab;
	private LinearLayout lne_no_network;

	public View myRelease_layout, all_layout;

	/**
	 * Row to scroll back to after returning from an edit; item clicks set one and clear the other,
	 * and the allHandler branch consumes it.
	 */
	private int myReleaseSelectIndex = -1, allSelectIndex = -1;
	// 当前滑动页面
	private int position_current;
	// 滑动条
	private ImageView cursor;
	/**
	 * currIndex is the tab the cursor sits under; pageOffset is the pixel step between tabs,
	 * computed in initCursorPostion.
	 */
	private int currIndex;
	private int pageOffset;
	private View view_bg;
	private String gId;// 作业所属群组
	private RelativeLayout myRelease_no_data, all_no_data;
	/**
	 * Message codes for mHandler, passed to requestData as handType; -1, used separately, marks a
	 * network failure.
	 */
	private final int myReleaseHandler = 1;
	public final int allHandler = 2;
	private final int noMoreMyRelease = 18;
	private final int noMoreAll = 19;
	private final int loadMoreMyRelease = 20;
	private final int loadMoreAll = 21;
	private final int refreshMyRelease = 22;
	private final int refreshAll = 23;
	private final int noMore = 100;

	/**
	 * Tab type for requestData, which sends isAll false for 1 and true otherwise.
	 */
	private final int myReleaseType = 1;// 我的发布
	private final int allType = 2;// 全部作业

	private int recvType;// 群角色

	private String groupMemberName;// 群中成员的角色

	private String groupName;// 群组名称

	/**
	 * Broadcast action that makes the receiver registered in onCreate reload both lists.
	 */
	public static String updateHomeworkList = "action.refresh.homework";
	private Handler mHandler = new Handler() {

		// Runs on the thread that created the activity, so list and view changes posted from the
		// worker thread are applied here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First load of the my-release tab: rows are appended only if the first item reports
			// success; a null or empty list (sent by the failure paths) shows the empty view.
			// Either way it then reloads the all tab.
			case myReleaseHandler:
				List<GroupHomework> datamyReleaseList = (List<GroupHomework>) msg.obj;
				if (datamyReleaseList != null && datamyReleaseList.size() > 0) {
					if (datamyReleaseList.get(0).isSuccess()) {

						myReleaseListData.addAll(datamyReleaseList);
						myReleaseList.setVisibility(View.VISIBLE);
						myRelease_no_data.setVisibility(View.GONE);
					} else {
						ToastUtils.makeText(ManageWorkListActivity.this,
								"获取群列表失败，请稍后再试！", Toast.LENGTH_SHORT);

						myRelease_no_data.setVisibility(View.VISIBLE);
						myReleaseList.setVisibility(View.GONE);
					}
				} else {
					myRelease_no_data.setVisibility(View.VISIBLE);
					myReleaseList.setVisibility(View.GONE);
				}
				// The adapter is created on the first result and reused afterwards, so later calls
				// only need notifyDataSetChanged.
				if (myReleaseAdapter != null) {
					myReleaseAdapter.notifyDataSetChanged();
					myReleaseList.onLoadMoreComplete();
				} else {
					myReleaseAdapter = new ManagerHomeworkAdapter(
							ManageWorkListActivity.this, myReleaseListData);
					myReleaseList.setAdapter(myReleaseAdapter);
				}
				// Reloads the all tab to its previous length: with 30 rows loaded before, it asks
				// start 0, limit 30; with 12 or fewer it asks for one page of 12.
				int tempStartAll = startAll;
				// 初始化上一次加载的数据
				startAll = 0;
				// Non-empty data means an earlier allHandler pass already created allAdapter, so
				// the call on it is reached only after that.
				if (allListData.size() > 0) {
					allListData.clear();
					allAdapter.notifyDataSetInvalidated();
				}
				if (tempStartAll > 12) {
					requestData(startAll, tempStartAll, allType, allHandler);
				} else {
					requestData(startAll, limit, allType, allHandler);
				}

				break;
			// Ends the chained first load: appends whatever list arrives, hides the background
			// cover, dismisses the dialog and restores the row saved by an item click.
			case allHandler:
				List<GroupHomework> dataAllList = (List<GroupHomework>) msg.obj;
				if (dataAllList != null && dataAllList.size() > 0) {
					allListData.addAll(dataAllList);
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
					allAdapter = new ManagerHomeworkAdapter(
							ManageWorkListActivity.this, allListData);
					allList.setAdapter(allAdapter);
				}
				// 隐藏背景布局
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				// Item clicks set at most one of the two indices, so only one list is scrolled,
				// and the index is cleared so it is applied once.
				if (myReleaseSelectIndex != -1) {
					myReleaseList.setSelection(myReleaseSelectIndex);
					myReleaseSelectIndex = -1;
					myReleaseAdapter.notifyDataSetChanged();
				} else if (allSelectIndex != -1) {
					allList.setSelection(allSelectIndex);
					allSelectIndex = -1;
					allAdapter.notifyDataSetChanged();
				}
				break;

			// Sent when the server reports fewer than 12 rows in total or returns none: stops auto
			// load-more and drops the footer.
			case noMoreMyRelease:
				DialogUtils.dismissLoading();
				myReleaseList.setAutoLoadMore(false);
				myReleaseList.removeFooter();
				myReleaseList.onLoadMoreComplete();
				break;
			case noMoreAll:
				DialogUtils.dismissLoading();
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			// Appends the next page; obj is null when the empty or failure path posts handType
			// without a list, and then only the footer is completed.
			case loadMoreMyRelease:
				if (msg.obj != null) {
					myReleaseListData.addAll((List<GroupHomework>) msg.obj);
				}
				myReleaseAdapter.notifyDataSetChanged();
				myReleaseList.onLoadMoreComplete();

				break;
			case loadMoreAll:
				if (msg.obj != null) {
					allListData.addAll((List<GroupHomework>) msg.obj);
				}
				allAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			// Replaces the list after a pull-to-refresh. The worker has already reset and advanced
			// startMyRelease before posting, so a value of 12 or more means a full page arrived
			// and loading more is re-enabled.
			case refreshMyRelease:
				DialogUtils.dismissLoading();
				if (myReleaseListData.size() > 0) {
					myReleaseListData.clear();
					myReleaseAdapter.notifyDataSetInvalidated();
				}
				if (msg.obj != null) {
					myReleaseListData.addAll((List<GroupHomework>) msg.obj);
				}
				myReleaseAdapter.notifyDataSetChanged();
				if (startMyRelease >= 12) {
					myReleaseList.setAutoLoadMore(true);
					myReleaseList.setCanLoadMore(true);
				}

				myReleaseList.onRefreshComplete();
				break;
			case refreshAll:
				DialogUtils.dismissLoading();
				if (allListData.size() > 0) {
					allListData.clear();
					allAdapter.notifyDataSetInvalidated();
				}
				if (msg.obj != null) {
					allListData.addAll((List<GroupHomework>) msg.obj);
				}
				allAdapter.notifyDataSetChanged();
				if (startAll >= 12) {
					allList.setAutoLoadMore(true);
					allList.setCanLoadMore(true);
				}
				allList.onRefreshComplete();
				break;
			// Posted when the HTTP call yields no response: ends both refresh spinners and shows
			// the network toast.
			case -1:
				DialogUtils.dismissLoading();
				myReleaseList.onRefreshComplete();
				allList.onRefreshComplete();
				ToastUtils.makeText(ManageWorkListActivity.this, "网络连接异常，请检查网络",
						Toast.LENGTH_LONG);
				break;
			// The toast appears only once the user has triggered load-more on either tab; the
			// footer of the visible tab is completed.
			case noMore:
				DialogUtils.dismissLoading();
				if (myReleaseFlag != 0 || allFlag != 0) {
					ToastUtils.makeTip(ManageWorkListActivity.this, "没有更多的数据可加载",
							Toast.LENGTH_SHORT);
				}
				if (choosed == 0) {
					myReleaseList.onLoadMoreComplete();
				}
				if (choosed == 1) {
					allList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without a network only the no-network layout is shown and nothing is requested; the receiver
	 * is registered either way and unregistered in onDestroy.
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

			DialogUtils.loading(ManageWorkListActivity.this);
			requestData(startMyRelease, limit, myReleaseType, myReleaseHandler);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(updateHomeworkList);
		registerReceiver(receiver, intentFilter);

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Reloads the my-release tab from offset 0, and through the myReleaseHandler chain the all
		// tab too, asking for as many rows as were loaded before: 24 loaded gives limit 24, while
		// 12 or fewer gives limit 12.
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.e("----提交接受广播----", context.getPackageName() + "");
			if (intent != null) {
				if (UIUtils.isNetworkAvailable()) {// 判断网络是否连接

					DialogUtils.loading(ManageWorkListActivity.this);
					int tempStartMyRelease = startMyRelease;
					// 初始化上一次加载的数据
					startMyRelease = 0;
					if (myReleaseListData.size() > 0) {
						myReleaseListData.clear();
						myReleaseAdapter.notifyDataSetInvalidated();
					}
					if (tempStartMyRelease > 12) {

						requestData(startMyRelease, tempStartMyRelease,
								myReleaseType, myReleaseHandler);
					} else {

						requestData(startMyRelease, limit, myReleaseType,
								myReleaseHandler);
					}
				} else {

					ToastUtils.makeText(ManageWorkListActivity.this, "网络异常，请检查网络",
							Toast.LENGTH_SHORT);
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Both pages inflate the same layout, so their list and empty view are looked up inside each
	 * inflated view rather than in the activity.
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.group_work);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		releaseHomework = (TextView) findViewById(R.id.homework_release);
		releaseHomework.setText(R.string.release_homework);
		view_bg = findViewById(R.id.view_bg);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);

		myRelease_layout = getLayoutInflater().inflate(
				R.layout.list_customized_homework, null);
		all_layout = getLayoutInflater().inflate(
				R.layout.list_customized_homework, null);
		myRelease_no_data = (RelativeLayout) myRelease_layout
				.findViewById(R.id.rel_no_data);
		all_no_data = (RelativeLayout) all_layout.findViewById(R.id.rel_no_data);
		myReleaseList = (SingleLayoutListView) myRelease_layout
				.findViewById(R.id.custom_homework_class_list);
		allList = (SingleLayoutListView) all_layout
				.findViewById(R.id.custom_homework_class_list);
		myReleaseList.setAutoLoadMore(true);
		allList.setAutoLoadMore(true);
		txt_tab = new LinkedList<TextView>();
		myRelease_paper = (TextView) findViewById(R.id.my_release);
		myRelease_paper.setText(R.string.my_released);
		all_paper = (TextView) findViewById(R.id.all_homework);
		all_paper.setText(R.string.of_all);
		txt_tab.add(myRelease_paper);
		txt_tab.add(all_paper);
		viewpager = (ViewPager) findViewById(R.id.homework_viewpager);
		viewList.add(myRelease_layout);
		viewList.add(all_layout);
		// gId, recvType, groupMemberName and groupName come from the launching intent and are
		// forwarded to ReleaseHomeworkActivity on item clicks.
		gId = getIntent().getStringExtra("gId");

		recvType = getIntent().getIntExtra("recvType", 0);

		groupMemberName = getIntent().getStringExtra("groupMemberName");

		groupName = getIntent().getStringExtra("groupName");

		// 适配器在构造时自行绑定到 ViewPager
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);
		cursor = (ImageView) findViewById(R.id.cursor);
		// Needs cursor to be assigned first; it also sets pageOffset, which onPageSelected uses.
		initCursorPostion();
	}

	private void initListener() {
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only gId goes with this intent, while item clicks also send workId and the role extras.
		releaseHomework.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable()) {
					Intent intent = new Intent(ManageWorkListActivity.this,
							ReleaseHomeworkActivity.class);
					// gId传到新建作业页（作业所属群组）
					intent.putExtra("gId", gId);

					startActivity(intent);

				} else {
					ToastUtils.makeText(ManageWorkListActivity.this,
							"网络连接异常，请检查网络", Toast.LENGTH_LONG);
				}
			}
		});

		myRelease_paper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});

		all_paper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});

		myReleaseList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				myReleaseFlag = 1;
				// The request goes out only while this list's tab is selected. In every other case
				// the network toast is shown and the footer is reset.
				if (UIUtils.isNetworkAvailable() && choosed == 0) {// 判断网络是否连接
					requestData(startMyRelease, limit, myReleaseType,
							loadMoreMyRelease);
				} else {

					ToastUtils.makeText(ManageWorkListActivity.this,
							"网络连接异常，请检查网络", Toast.LENGTH_LONG);
					myReleaseList.onLoadMoreComplete();
				}

			}
		});

		// Same gate as the my-release listener, but requires the all tab (choosed == 1).
		allList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				allFlag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 1) {// 判断网络是否连接
					requestData(startAll, limit, allType, loadMoreAll);
				} else {

					ToastUtils.makeText(ManageWorkListActivity.this,
							"网络连接异常，请检查网络", Toast.LENGTH_LONG);
					allList.onLoadMoreComplete();
				}

			}
		});

		// Resets the offset to 0 and fetches the first page, which refreshMyRelease then uses to
		// replace the list; auto load-more is re-enabled even when no request is sent.
		myReleaseList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed == 0) {// 判断网络是否连接

					DialogUtils.loading(ManageWorkListActivity.this);
					startMyRelease = 0;

					requestData(startMyRelease, limit, myReleaseType,
							refreshMyRelease);

				} else {

					ToastUtils.makeText(ManageWorkListActivity.this,
							"网络异常，请检查网络", Toast.LENGTH_SHORT);

				}
				myReleaseList.setAutoLoadMore(true);

			}
		});

		allList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed == 1) {// 判断网络是否连接

					DialogUtils.loading(ManageWorkListActivity.this);
					startAll = 0;

					requestData(startAll, limit, allType, refreshAll);

				} else {

					ToastUtils.makeText(ManageWorkListActivity.this,
							"网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
				allList.setAutoLoadMore(true);

			}
		});

		// Data index is position - 1, so list position 1 maps to the first data item; only items
		// whose type is 1 open the edit page, and the index is saved for scroll restoring.
		myReleaseList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (myReleaseListData.get(position - 1).getType() == 1) {
					myReleaseSelectIndex = position - 1;
					allSelectIndex = -1;

					Intent intent = new Intent(ManageWorkListActivity.this,
							ReleaseHomeworkActivity.class);
					intent.putExtra("workId",
							myReleaseListData.get(position - 1).getId());

					// gId传到新建作业页（作业所属群组）
					intent.putExtra("gId", gId);
					// 群角色
					intent.putExtra("recvType", recvType);
					// 群中成员的角色
					intent.putExtra("groupMemberName", groupMemberName);
					// 群名称
					intent.putExtra("groupName", groupName);
					startActivity(intent);

				}

			}
		});

		// Mirrors the my-release click handler for the all list, saving allSelectIndex instead.
		allList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (allListData.get(position - 1).getType() == 1) {
					myReleaseSelectIndex = -1;
					allSelectIndex = position - 1;

					Intent intent = new Intent(ManageWorkListActivity.this,
							ReleaseHomeworkActivity.class);
					// 传递作业id
					intent.putExtra("workId", allListData.get(position - 1).getId());
					intent.putExtra("gId", gId);
					// 群角色
					intent.putExtra("recvType", recvType);
					// 群中成员的角色
					intent.putExtra("groupMemberName", groupMemberName);
					// 群名称
					intent.putExtra("groupName", groupName);

					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Sends start, limit, groupId and isAll, for example start 12 and limit 12 for the second
	 * page, then does the request and parsing on a pool thread and reports every outcome to
	 * mHandler as messages.
	 */
	private void requestData(final int start, final int limit, final int type,
			final int handType) {

		final Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("groupId", gId);
		if (type == myReleaseType) {
			params.put("isAll", "false");
		} else {
			params.put("isAll", "true");
		}

		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json = null;
				try {
					json = HttpHelper.doCookiePost(
							ManageWorkListActivity.this,
							UrlHelper.getListGroupWork(), params);

					AppLog.d("----管理员群作业请求----", "json =" + json);
					// Expects an object whose "list" object holds a "list" array; a missing key or
					// unparsable text throws into the catch below.
					JSONObject jsonOb = new JSONObject(json);
					JSONObject jsonList = jsonOb.getJSONObject("list");
					JSONArray jsonArr = jsonList.getJSONArray("list");
					// For load-more, preBasis is the last loaded item's group basis and is passed
					// to JsonParse with the response; otherwise it stays -1.
					if (!TextUtils.isEmpty(json) && (jsonArr.length() != 0)) {
						long preBasis = -1;
						if (type == myReleaseType) {
							if (handType == loadMoreMyRelease
									&& myReleaseListData != null
									&& myReleaseListData.size() > 0) {
								preBasis = myReleaseListData.get(
										myReleaseListData.size() - 1)
										.getGroupBasis();
							}

							// Advances by rows actually returned: start 12 plus 12 rows gives 24
							// for the next load-more.
							startMyRelease = startMyRelease + jsonArr.length();
						} else if (type == allType) {

							if (handType == loadMoreAll && allListData != null
									&& allListData.size() > 0) {
								preBasis = allListData.get(
										allListData.size() - 1).getGroupBasis();
							}

							startAll = startAll + jsonArr.length();
						}

						List<GroupHomework> data = JsonParse.getHomeworkList(
								json, preBasis);
						Message message = new Message();
						message.obj = data;

						// totalCount of the first parsed item decides the no-more signal; it is
						// posted before the data message, and the handler processes both in that
						// order.
						int length = data.get(0).getTotalCount();

						if (length < 12) {
							switch (type) {
							case myReleaseType:

								mHandler.sendEmptyMessage(noMoreMyRelease);
								break;
							case allType:

								mHandler.sendEmptyMessage(noMoreAll);
								break;
							default:
								break;
							}
						}
						message.what = handType;
						mHandler.sendMessage(message);
					} else {
						switch (type) {
						case myReleaseType:
							mHandler.sendEmptyMessage(noMoreMyRelease);
							if (myReleaseFlag != 0) {
								Message message = new Message();
								message.what = noMore;
								mHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = handType;
								mHandler.sendMessage(message);
							}

							break;
						case allType:

							mHandler.sendEmptyMessage(noMoreAll);
							if (allFlag != 0) {
								Message message = new Message();
								message.what = noMore;
								mHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = handType;
								mHandler.sendMessage(message);
							}

							break;
						default:
							break;
						}
					}

				} catch (Exception e) {
					// A null json means the HTTP call gave no response: -1 is posted, first-load
					// codes are also posted without a list so the chain and the dialog still
					// finish, and only load-more falls through to the no-more handling. A parse
					// failure with a response always falls through.
					if (json == null) {
						mHandler.sendEmptyMessage(-1);
						if (handType == myReleaseHandler || handType == allHandler) {
							mHandler.sendEmptyMessage(handType);
						}
						if (handType != loadMoreMyRelease && handType != loadMoreAll) {
							return;
						}
					}
					switch (type) {
					case myReleaseType:
						mHandler.sendEmptyMessage(noMoreMyRelease);
						if (myReleaseFlag != 0) {
							Message message = new Message();
							message.what = noMore;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = handType;
							mHandler.sendMessage(message);
						}

						break;
					case allType:

						mHandler.sendEmptyMessage(noMoreAll);
						if (allFlag != 0) {
							Message message = new Message();
							message.what = noMore;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = handType;
							mHandler.sendMessage(message);
						}

						break;
					default:
						break;
					}

				}
			}
		});

	}

	/**
	 * Colours the previous tab black and the current one theme blue; when both are the same index
	 * the tab ends up blue.
	 */
	private void changeTabView(int preItem, int currItem) {
		txt_tab.get(preItem).setTextColor(
				getResources().getColor(R.color.text_black));
		txt_tab.get(currItem).setTextColor(
				getResources().getColor(R.color.theme_blue));
	}

	/**
	 * Pager adapter over the two fixed page views that also listens for page changes to keep
	 * choosed, the tab colours and the cursor in step.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		private List<View> viewLists;
		private ViewPager viewPager;

		/**
		 * Registers itself as adapter and listener on construction; an offscreen limit of 2 keeps
		 * both list pages attached while swiping.
		 */
		public ViewPagerAdapter(List<View> data, ViewPager viewPager) {
			this.viewLists = data;
			this.viewPager = viewPager;
			this.viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(this);
			viewPager.addOnPageChangeListener(this);
		}

		/**
		 * Removes the same View instance instantiateItem added; the view itself is the page key,
		 * matched by identity in isViewFromObject.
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

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * The previous position comes from position_current, which starts at 0, so the first
		 * selection colours tab 0 black before the chosen tab.
		 */
		@Override
		public void onPageSelected(int position) {
			if (choosed != position)
				choosed = position;
			currentPageIndex = position;
			int preItem = position_current;
			position_current = position;
			changeTabView(preItem, position_current);
			resetCursorPostion(position, pageOffset);
		}

	}

	/**
	 * 重置游标
	 */

	private void resetCursorPostion(int currPos, int cursorPos) {
		// Slides the cursor from currIndex * step to currPos * step, for example from 0 to 540
		// when moving to tab 1 with a 540-pixel step; fill-after keeps it at the end, and
		// selecting the current tab does nothing.
		if (currPos >= 0 && currPos <= 3 && currIndex != currPos) {
			Animation animation = new TranslateAnimation(currIndex
					* cursorPos, cursorPos * currPos, 0, 0);
			currIndex = currPos;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 初始化游标
	 */
	private void initCursorPostion() {
		// Shifts the cursor image right by offset so a fristWith-wide bar sits centred in the left
		// half of the screen; with a 1080-pixel screen and fristWith 400, offset is (540 - 400) /
		// 2 = 70 and pageOffset 540.
		int fristWith = getResources().getDimensionPixelSize(R.dimen.dp160);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 获取页签之间的距离
		int offset = (screenW / 2 - fristWith) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		// offset * 2 + fristWith equals half the screen width when the difference is even: the
		// tab step.
		pageOffset = offset * 2 + fristWith;
	}

}
