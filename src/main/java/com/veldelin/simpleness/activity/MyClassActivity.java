/*
 * Shows the user's purchased courses in four swipeable tabs (all, package, presale and
 * face-to-face), each a list paged twelve items at a time from the class-list endpoint, and fills
 * short or empty tabs with recommended courses. Network calls run on the shared thread pool and
 * report back to mHandler with a message code, so view changes happen on the UI thread. Startup is
 * a chain: initData loads the all tab's first page, and each handled first page (codes 1 to 3)
 * requests the next tab, until code 4 removes the overlay and the loading dialog. Load-more
 * listeners request later pages under codes 22 to 25, while codes 18 to 21 and 100 stop a tab's
 * paging. Recommendation data is fetched once, held in commentdate and shared by one
 * RecommendAdapter across every grid and footer.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.veldelin.simpleness.view.SingleLayoutListView.OnLoadMoreListener;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private TextView title;
	private View view_bg;
	private TextView drawable_left;
	private SingleLayoutListView allList;
	private SingleLayoutListView networkList;
	private SingleLayoutListView presaleList;
	private SingleLayoutListView faceList;
	private PurchaseCourseAdapter allListAdapter;
	private PurchaseCourseAdapter networkListAdapter;
	private PurchaseCourseAdapter presaleListAdapter;
	private PurchaseCourseAdapter faceListAdapter;
	private GridView all_gridView;
	private GridView network_gridView;
	private GridView presale_gridView;
	private GridView face_gridView;
	private LinearLayout all_recomment;
	private LinearLayout network_recomment;
	private LinearLayout presale_recomment;
	private LinearLayout face_recomment;
	private RecommendAdapter adapter;
	private LinearLayout all_no_data;
	private LinearLayout network_no_data;
	private LinearLayout presale_no_data;
	private LinearLayout face_no_data;
	private TextView all_txt_no_data;
	private TextView network_txt_no_data;
	private TextView presale_txt_no_data;
	private TextView face_txt_no_data;
	/**
	 * Page size sent as the limit parameter; the load-more listeners and the short-page checks use
	 * the literal 12, so this value and those literals must move together.
	 */
	private int limit = 12;
	/**
	 * Start offsets per tab, advanced by 12 before each load-more request and stepped back by 12
	 * when that request posts a null result; e.g. after two loads startall is 24, and a failed
	 * third load takes it from 36 back to 24.
	 */
	private int startall = 0;
	private int startnetwork = 0;
	private int startpresale = 0;
	private int startface = 0;
	/**
	 * Set to 1 by every load-more listener; while nonzero, an empty reply is posted as code 100
	 * (no more data) instead of the tab's own code.
	 */
	private int flag = 0;

	private View all_layout;
	private View network_layout;
	private View presale_layout;
	private View face_layout;

	private List<com.veldelin.simpleness.entity.Myclass> all_class_List_Data = new ArrayList<com.veldelin.simpleness.entity.Myclass>();
	private List<com.veldelin.simpleness.entity.Myclass> network_class_List_Data = new ArrayList<com.veldelin.simpleness.entity.Myclass>();
	private List<com.veldelin.simpleness.entity.Myclass> presale_class_List_Data = new ArrayList<com.veldelin.simpleness.entity.Myclass>();
	private List<com.veldelin.simpleness.entity.Myclass> face_class_List_Data = new ArrayList<com.veldelin.simpleness.entity.Myclass>();

	// 获取Application
	private AppContext appcontext = AppContext.application;
	// 课程推荐实体
	private CourseRecommendEntity commentdate;
	// 用来标记是否添加和请求过推荐课程
	private boolean isAllAdd = true;
	private boolean isNetAdd = true;
	private boolean isPreAdd = true;
	private boolean isFaceAdd = true;
	/**
	 * Checked and set under the activity lock in requestRecommentDate so only the first call
	 * fetches; it stays true even when that fetch yields null, so later calls then post nothing.
	 */
	private boolean IsRecommentDateRequest = false;
	private static final int PAGE_ALL = 0;
	private static final int PAGE_NETWORK = 1;
	private static final int PAGE_PRESALE = 2;
	private static final int PAGE_FACE = 3;
	private int pageOffset;
	private int pointerOffset;
	private int bmpW;
	/** 顶部导航标签 */
	private TextView class_all, class_network, class_presale, class_face;
	/** linkedlist用存放TextView控件的引用 */
	private LinkedList<TextView> txt_tab;
	/** viewpager控件 */
	private ViewPager viewpager;
	/* 上一个选中的位置 */
	private int position_change;
	/* 当前选中的位置 */
	private int position_current;

	private int currIndex;
	/* 表示选择的位置 */
	private int choosed = 0;

	private RelativeLayout all_nodate_rela;
	private RelativeLayout net_nodate_rela;
	private RelativeLayout pre_nodate_rela;
	private RelativeLayout face_nodate_rela;
	/**
	 * Total record counts from each tab's first reply (totalCount), passed to
	 * PurchaseCourseAdapter when that tab's adapter is created; load-more replies do not update
	 * them.
	 */
	private int netCourseCount;
	private int preCourseCount;
	private int allCourseCount;
	private int faceCourseCount;
	/**
	 * Static copy of the selected page index, written in onPageSelected and readable without an
	 * instance.
	 */
	public static int currentPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_my_class);
		initView();
		initListener();
		initData();
	}

	/**
	 * Inflates the same list layout four times, one per tab, and pulls the list, recommendation
	 * block, grid and no-data views out of each copy, so a tab's views are reachable only through
	 * these fields.
	 */
	private void initView() {

		this.title = (TextView) findViewById(R.id.title);
		this.title.setText("报班课程");
		this.drawable_left = (TextView) findViewById(R.id.drawable_left);
		this.drawable_left.setOnClickListener(this);
		this.view_bg = findViewById(R.id.view_bg);

		// 报班课程
		this.all_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		this.network_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		this.presale_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		this.face_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		all_recomment = (LinearLayout) this.all_layout
				.findViewById(R.id.comment_fragment);
		network_recomment = (LinearLayout) this.network_layout
				.findViewById(R.id.comment_fragment);
		presale_recomment = (LinearLayout) this.presale_layout
				.findViewById(R.id.comment_fragment);
		face_recomment = (LinearLayout) this.face_layout
				.findViewById(R.id.comment_fragment);

		this.all_gridView = (GridView) this.all_layout
				.findViewById(R.id.comment_fragment_gridview);
		this.network_gridView = (GridView) this.network_layout
				.findViewById(R.id.comment_fragment_gridview);
		this.presale_gridView = (GridView) this.presale_layout
				.findViewById(R.id.comment_fragment_gridview);
		this.face_gridView = (GridView) this.face_layout
				.findViewById(R.id.comment_fragment_gridview);
		// 推荐课程的监听
		this.all_gridView.setOnItemClickListener(this);
		this.network_gridView.setOnItemClickListener(this);
		this.presale_gridView.setOnItemClickListener(this);
		this.face_gridView.setOnItemClickListener(this);

		all_no_data = (LinearLayout) this.all_layout
				.findViewById(R.id.rel_no_data);
		network_no_data = (LinearLayout) this.network_layout
				.findViewById(R.id.rel_no_data);
		presale_no_data = (LinearLayout) this.presale_layout
				.findViewById(R.id.rel_no_data);
		face_no_data = (LinearLayout) this.face_layout
				.findViewById(R.id.rel_no_data);
		all_txt_no_data = (TextView) this.all_layout
				.findViewById(R.id.txt_no_data);
		network_txt_no_data = (TextView) this.network_layout
				.findViewById(R.id.txt_no_data);
		presale_txt_no_data = (TextView) this.presale_layout
				.findViewById(R.id.txt_no_data);
		face_txt_no_data = (TextView) this.face_layout
				.findViewById(R.id.txt_no_data);

		allList = (SingleLayoutListView) this.all_layout
				.findViewById(R.id.custom_course_class_list);
		networkList = (SingleLayoutListView) this.network_layout
				.findViewById(R.id.custom_course_class_list);
		presaleList = (SingleLayoutListView) this.presale_layout
				.findViewById(R.id.custom_course_class_list);
		faceList = (SingleLayoutListView) this.face_layout
				.findViewById(R.id.custom_course_class_list);

		all_nodate_rela = (RelativeLayout) this.all_layout
				.findViewById(R.id.rel_no_data_rela);
		net_nodate_rela = (RelativeLayout) this.network_layout
				.findViewById(R.id.rel_no_data_rela);
		pre_nodate_rela = (RelativeLayout) this.presale_layout
				.findViewById(R.id.rel_no_data_rela);
		face_nodate_rela = (RelativeLayout) this.face_layout
				.findViewById(R.id.rel_no_data_rela);

		// 导航点击事件
		this.class_all = (TextView) findViewById(R.id.class_all);
		this.class_all.setOnClickListener(this);
		this.class_network = (TextView) findViewById(R.id.class_network);
		this.class_network.setOnClickListener(this);
		this.class_presale = (TextView) findViewById(R.id.class_presale);
		this.class_presale.setOnClickListener(this);
		this.class_face = (TextView) findViewById(R.id.class_face);
		this.class_face.setOnClickListener(this);
		// Tab labels are stored in page order so changeTabView can index them with page positions
		// 0 to 3.
		this.txt_tab = new LinkedList<TextView>();
		this.txt_tab.add(this.class_all);
		this.txt_tab.add(this.class_network);
		this.txt_tab.add(this.class_presale);
		this.txt_tab.add(this.class_face);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Pages are added in PAGE_ALL to PAGE_FACE order, because onPageSelected uses the page
		// index both as the tab-label index and as choosed.
		viewList.add(all_layout);
		viewList.add(network_layout);
		viewList.add(presale_layout);
		viewList.add(face_layout);
		allList.setAutoLoadMore(true);
		networkList.setAutoLoadMore(true);
		presaleList.setAutoLoadMore(true);
		faceList.setAutoLoadMore(true);
		// 适配器在构造时绑定到viewpager
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(PAGE_ALL);
	}

	/**
	 * Starts the startup chain with the all tab's first page (handlingType 1, code 1); without
	 * network it only shows a toast, so no tab loads and no loading dialog appears.
	 */
	private void initData() {
		all_class_List_Data.clear();

		if (UIUtils.isNetworkAvailable() == false) {
			ToastUtils.makeText(MyClassActivity.this, "网络异常", Toast.LENGTH_SHORT);
		} else { // 有网络，加载数据
			DialogUtils.loading(MyClassActivity.this, "正在加载");
			requestData(startall, limit, 1, 1, "all");
		}

	}

	/**
	 * 用来拉取推荐模块数据
	 * 
	 * @param type
	 *            0是有数据，1是表示无数据
	 * @param page
	 *            1表示全部，2表示网络课程，3表示预售课程，4表示面授
	 */
	private void requestRecommentDate(final int type, final int page) {
		// The fetch runs off the UI thread, and the block synchronizes on the activity so callers
		// from several tabs wait for one fetch instead of each starting their own.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				/* 只请求一次推荐数据，网校id为0时从服务器拉取 */
				synchronized (MyClassActivity.this) {
				if (!MyClassActivity.this.IsRecommentDateRequest) {
					MyClassActivity.this.IsRecommentDateRequest = true;
					// With a zero school id, 4 recommended courses across all categories are
					// fetched using the school id saved in preferences; otherwise no server call
					// is made and an entity marked successful, holding no fetched courses, is
					// stored instead.
					if (UrlHelper.netSchoolId == 0) {
						MyClassActivity.this.commentdate = AppContext.application
								.getCourseRecommend(
										0, // 全部
										4, // 多少个课程
										"", // UserId : UserId 用户 可以为空
										"accountmodelwangxiaoapp", // 来源
										SpUtils.getInstance(
												MyClassActivity.this
														.getBaseContext()).get(
												"netschoolId", ""));
					} else {
						MyClassActivity.this.commentdate = new CourseRecommendEntity();
						MyClassActivity.this.commentdate.setSuccess(true);
					}
				}
				}
				// 110 is posted only once commentdate is set, after any fetch in progress has
				// finished. AddRecomment then runs again on the UI thread with the same type and
				// page.
				if (MyClassActivity.this.commentdate == null) {
					return;
				}
				Message message = new Message();
				message.arg1 = type;
				message.arg2 = page;
				message.what = 110;
				MyClassActivity.this.mHandler.sendMessage(message);
			}
		});
	}

	private void initListener() {
		// The clicked row's position is reduced by one before indexing the tab's data, so position
		// 1 opens element 0; course and snapshot ids go to CourseDetailActivity as strings.
		allList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				Myclass myclass = all_class_List_Data.get(position - 1);
				intent.putExtra("course_id", "" + myclass.courseId);
				intent.putExtra("snapshot_id", ""
						+ all_class_List_Data.get(position - 1)
								.courseSnapshotInfoId);
				startActivity(intent);
			}
		});
		networkList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", ""
						+ network_class_List_Data.get(position - 1).courseId);
				intent.putExtra("snapshot_id", ""
						+ network_class_List_Data.get(position - 1)
								.courseSnapshotInfoId);
				startActivity(intent);
			}
		});
		presaleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", ""
						+ presale_class_List_Data.get(position - 1).courseId);
				intent.putExtra("snapshot_id", ""
						+ presale_class_List_Data.get(position - 1)
								.courseSnapshotInfoId);
				startActivity(intent);
			}
		});
		faceList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", ""
						+ face_class_List_Data.get(position - 1).courseId);
				intent.putExtra("snapshot_id", ""
						+ face_class_List_Data.get(position - 1)
								.courseSnapshotInfoId);
				startActivity(intent);
			}
		});

		// Each load-more listener advances its tab's offset and requests with a load-more code (22
		// to 25) only when the network is up and its tab is the selected one; otherwise it posts
		// -1, which only shows a toast.
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == PAGE_ALL) {
					// Example: startall goes from 0 to 12, so the request asks for items 12 to 23
					// with limit 12.
					startall = startall + 12;
					requestData(startall, limit, 1, 22, "all");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}

			}
		});
		networkList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == PAGE_NETWORK) {
					startnetwork = startnetwork + 12;
					requestData(startnetwork, limit, 2, 23, "package");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}

			}
		});
		presaleList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == PAGE_PRESALE) {
					startpresale = startpresale + 12;
					requestData(startpresale, limit, 3, 24,
							"presellPackage");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
		faceList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == PAGE_FACE) {
					startface = startface + 12;
					requestData(startface, limit, 4, 25, "faceteach");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 
	 * @param type
	 *            0表示有数据，1表示无数据
	 * @param page
	 *            1表示全部，2表示网络课程，3表示预售课程，4表示面授
	 */
	private void AddRecomment(int type, int page) {
		// With no data yet, the fetch is started and this method is re-entered later with the same
		// arguments through code 110.
		if (this.commentdate == null) {// 推荐数据为空时先请求
			requestRecommentDate(type, page);
		} else {
			// An unsuccessful fetch leaves commentdate set, so later calls also stop here and no
			// new fetch is made.
			if (!this.commentdate.isSuccess()) { // 访问失败时
				return;
			}
			// One adapter over commentdate backs every grid and footer, which is why onItemClick
			// can resolve any grid position against commentdate's course list.
			if (this.adapter == null) {
				this.adapter = new RecommendAdapter(this.getBaseContext(),
						this.commentdate);
			}
			// Each tab's isXAdd flag is shared by both branches, so whichever of footer or no-data
			// grid succeeds first for a tab wins; e.g. once ToReleaseGridView clears isAllAdd, a
			// later AddRecomment(0, 1) adds no footer.
			if (type == 0) {
				switch (page) {
				case 1:
					this.isAllAdd = AddFootToListView(this.allList, this.isAllAdd);
					break;
				case 2:
					this.isNetAdd = AddFootToListView(this.networkList,
							this.isNetAdd);
					break;
				case 3:
					this.isPreAdd = AddFootToListView(this.presaleList,
							this.isPreAdd);
					break;
				case 4:
					this.isFaceAdd = AddFootToListView(this.faceList,
							this.isFaceAdd);
					break;
				default:
					break;
				}
			} else if (type == 1) {
				switch (page) {
				case 1:
					this.isAllAdd = ToReleaseGridView(this.all_gridView,
							this.isAllAdd, this.all_recomment, this.all_nodate_rela);
					break;
				case 2:
					this.isNetAdd = ToReleaseGridView(this.network_gridView,
							this.isNetAdd, this.network_recomment,
							this.net_nodate_rela);
					break;
				case 3:
					this.isPreAdd = ToReleaseGridView(this.presale_gridView,
							this.isPreAdd, this.presale_recomment,
							this.pre_nodate_rela);
					break;
				case 4:
					this.isFaceAdd = ToReleaseGridView(this.face_gridView,
							this.isFaceAdd, this.face_recomment,
							this.face_nodate_rela);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 对GridView进行展示数据
	 * 
	 * @param gridView
	 *            GridView
	 * @param isAdd
	 *            标记是否添加数据
	 * @param recommend
	 *            推荐模块整个操作
	 * @param layout
	 *            无数据提示布局
	 */
	private boolean ToReleaseGridView(GridView gridView, boolean isAdd,
			LinearLayout recommend, RelativeLayout layout) {
		/* 只在尚未处理过推荐模块时执行 */
		if (isAdd) {
			if (this.commentdate != null
					&& this.commentdate.getCourseRecommendDtoCount() > 0) {
				/* 增加适配器 */
				gridView.setAdapter(this.adapter);
				// 测量界面的长度
				recommend.measure(0, 0);
				// The preceding measure(0, 0) passes an UNSPECIFIED spec of size 0, so the block
				// reports its natural height before it has been laid out.
				int height = recommend.getMeasuredHeight();
				// The no-data layout gets the screen height left over; e.g. a 1920 px screen, a
				// 600 px recommendation block and dp210 resolving to 630 px leave 690 px.
				int realHeight = this.getWindowManager().getDefaultDisplay()
						.getHeight()
						- height
						- this.getResources().getDimensionPixelSize(
								R.dimen.dp210);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
				layout.setLayoutParams(params);
				layout.setVisibility(View.VISIBLE);
				recommend.setVisibility(View.VISIBLE);
			} else {
				// Without recommendations the block is removed from layout and the no-data layout
				// fills its parent.
				recommend.setVisibility(View.GONE);
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				layout.setVisibility(View.VISIBLE);
			}
			// The flag is cleared even when nothing was shown, unlike AddFootToListView, so a
			// tab's no-data layout is set up only once.
			isAdd = false;
		}
		return isAdd;
	}

	/**
	 * Returns false only after a footer was actually added; with no recommended courses the flag
	 * stays true, so a later short page can try again.
	 */
	private boolean AddFootToListView(SingleLayoutListView listView,
			boolean isAdd) {
		/* 当没有加入过底部view时添加 */
		if (isAdd && this.commentdate != null
				&& this.commentdate.getCourseRecommendDtoCount() > 0) {
			/* 实例化底部推荐view */
			View footView = View.inflate(this.getBaseContext(),
					R.layout.comment_fragment, null);
			// Each footer is a fresh comment_fragment inflation with its own grid, wired to the
			// shared adapter and to this activity's onItemClick.
			GridView gridView = (GridView) footView
					.findViewById(R.id.comment_fragment_gridview);
			gridView.setOnItemClickListener(this);
			gridView.setAdapter(this.adapter);
			listView.addFooterView(footView);
			isAdd = false;
		}
		return isAdd;
	}

	private void requestData(final int start, final int limit,
			final int handlingType, final int handlerType,
			final String courseType) {

		// Parameters are built on the calling thread and only read by the worker afterwards.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("courseType", courseType);
		params.put("pageType", "pic"); // 图片方式
		// orgId is sent only for a nonzero school id, taken from the saved preference.
		if (UrlHelper.netSchoolId != 0) {
			params.put("orgId",
					SpUtils.getInstance(MyClassActivity.this).get("netschoolId", "")
							+ "");
		}

		params.put("pt", System.currentTimeMillis() + "");

		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String respond;
					respond = HttpHelper.doCookiePost(MyClassActivity.this,
							UrlHelper.myClassListUrl, params);
					// 返回结果的总记录数
					int totalCount = new JSONObject(respond)
							.optInt("totalCount");
					// The body is parsed twice: once for totalCount (0 when missing) and once for
					// result.list, which throws JSONException when either key is absent.
					JSONArray jsonArray = (new JSONObject(respond))
							.getJSONObject("result")
							.getJSONArray("list");
					// An empty list first posts 18 to 21 (tab 1 maps to 18, tab 4 to 21) to drop
					// the tab's loading footer; messages sent from one thread reach mHandler in
					// send order, so that runs before the result message that follows.
					if (respond == null || "".equals(respond)
							|| jsonArray.length() == 0) {

						// 返回结果为空处理
						switch (handlingType) {
						case 1:
							mHandler.sendEmptyMessage(18);
							break;
						case 2:
							mHandler.sendEmptyMessage(19);
							break;
						case 3:
							mHandler.sendEmptyMessage(20);
							break;
						case 4:
							mHandler.sendEmptyMessage(21);
							break;

						default:
							break;
						}

						// 结果为空
						if (flag != 0) {
							// After a load-more the reply closes the tab with code 100; arg1 =
							// handlingType - 1 turns tabs 1 to 4 into PAGE_ALL to PAGE_FACE, e.g.
							// presale 3 becomes 2.
							Message message = new Message();
							message.what = 100;
							message.arg1 = handlingType - 1;
							mHandler.sendMessage(message);
						} else {

							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					} else {
						List<com.veldelin.simpleness.entity.Myclass> trylist = JsonParse
								.MyclassInfo(respond);
						Message message = new Message();
						message.obj = trylist;
						// A page shorter than 12 is treated as the last one: the footer is dropped
						// the same way, and the items are still delivered below.
						if (trylist.size() < 12) {
							// 不足一页，隐藏底部加载
							switch (handlingType) {
							case 1:
								mHandler.sendEmptyMessage(18);
								break;
							case 2:
								mHandler.sendEmptyMessage(19);
								break;
							case 3:
								mHandler.sendEmptyMessage(20);
								break;
							case 4:
								mHandler.sendEmptyMessage(21);
								break;
							default:
								break;
							}
						}
						// Only first-page codes 1 to 4 record totalCount; load-more codes 22 to 25
						// leave the counts unchanged.
						if (handlerType == 1) {
							allCourseCount = totalCount;
						} else if (handlerType == 2) {
							netCourseCount = totalCount;
						} else if (handlerType == 3) {
							preCourseCount = totalCount;
						} else if (handlerType == 4) {
							faceCourseCount = totalCount;
						}

						message.what = handlerType;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					// A response without result.list throws JSONException. A first page is then
					// rendered as the no-data view, a further page as no more data. Any other
					// failure posts handlerType with a null obj. Cases 1-4
					// render that as the no-data view, and cases 22-25 add nothing.
					if (e instanceof JSONException) {
						// 解析失败按没有更多数据处理
						Message message = new Message();
						message.what = handlerType <= 4 ? handlerType : 100;
						message.arg1 = handlingType - 1;
						mHandler.sendMessage(message);
					} else {
						e.printStackTrace();
						Message message = new Message();
						message.what = handlerType;
						mHandler.sendMessage(message);
					}
				}
			}
		});
	}

	private List<View> viewList = new ArrayList<View>();// viewpager的页面列表

	/**
	 * The back control finishes the activity; tab labels only move the pager, and onPageSelected
	 * then updates colours and choosed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.drawable_left:
			finish();
			break;

		case R.id.class_all:

			this.viewpager.setCurrentItem(PAGE_ALL);
			break;
		case R.id.class_network:

			this.viewpager.setCurrentItem(PAGE_NETWORK);

			break;
		case R.id.class_presale:

			this.viewpager.setCurrentItem(PAGE_PRESALE);

			break;
		case R.id.class_face:

			this.viewpager.setCurrentItem(PAGE_FACE);

			break;
		}
	}

	/**
	 * Handles taps in every recommendation grid, in no-data layouts and in footers alike, since
	 * all share the adapter over commentdate; the grid position indexes getCourseList directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (UIUtils.isNetworkAvailable()) {
			com.veldelin.simpleness.entity.CourseRecommendEntity.CourseRecommend recommend = this.commentdate
					.getCourseList().get(position);
			if (recommend != null) {
				Intent intent = new Intent(this.getBaseContext(),
						CourseDetailActivity.class);
				intent.putExtra("course_id", recommend.getId() + ""); // 课程id
				// The source extra is a fixed string, added only when the recommendation carries
				// any source.
				if (recommend.getSource() != null) {
					intent.putExtra("source",
							"accountmodelwangxiaoapp");
				}
				intent.putExtra("goods_source", "recommend");
				intent.putExtra("themeId", (long) 0);
				intent.putExtra("IsRecommend",true);
				intent.putExtra("recommendType", recommend.getRecommendType());
				intent.putExtra("uuid", recommend.getUuid()); // uuid
				startActivity(intent);
			}

		} else {
			ToastUtils.makeText(this.getApplicationContext(), "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 切换导航时改变颜色
	 * 
	 * @param oldIndex
	 * @param newIndex
	 */
	private void changeTabView(int oldIndex, int newIndex) {

		/* 将原来选中的导航恢复默认颜色 */
		this.txt_tab.get(oldIndex).setTextColor(
				this.getResources().getColor(R.color.font_other_color));
		/* 将当前选中的导航设置为主题蓝色 */
		this.txt_tab.get(newIndex).setTextColor(
				this.getResources().getColor(R.color.theme_blue));
	}

	/**
	 * viewpager适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter implements
			OnPageChangeListener {
		/* viewpager的视图列表 */
		private List<View> viewLists;
		/* viewpager */
		private ViewPager viewPager;

		/**
		 * 构造方法
		 * 
		 * @param viewlists
		 *            视图列表
		 * @param viewPager
		 *            视图容器
		 */
		public ViewPagerAdapter(List<View> viewlists, ViewPager viewPager) {
			// Binding happens here, so constructing the adapter is enough; an offscreen limit of 4
			// keeps all four pages attached, so each list keeps its loaded rows while the user
			// swipes.
			this.viewLists = viewlists;
			this.viewPager = viewPager;
			this.viewPager.setOffscreenPageLimit(4);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(this.viewLists.get(position));
		}

		/**
		 * The page view itself is returned as the key, which isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container)
					.addView(this.viewLists.get(position), 0);
			return this.viewLists.get(position);
		}

		@Override
		public int getCount() {
			return this.viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// choosed gates the load-more listeners, so only the visible tab's list can request
			// further pages.
			if (choosed != index) {
				choosed = index;
			}
			currentPageIndex = index;
			// position_current starts at 0, so the first switch restores the all tab's colour
			// before highlighting the new tab.
			position_change = position_current;

			position_current = index;

			changeTabView(position_change, position_current);
		}
	}

	/**
	 * Created as a field during activity construction on the UI thread, so all handling runs
	 * there; message.what picks the action and obj carries a parsed page when present.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case -1: // 网络异常
				ToastUtils.makeText(MyClassActivity.this, "网络连接异常，请检查网络",
						Toast.LENGTH_LONG);
				break;
			case 1:
				// A null obj, from an empty reply or a failure, or an empty list renders the
				// no-data view.
				List list = (List) message.obj;
				if (list != null && list.size() > 0) {
					all_class_List_Data.addAll(list);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
					if (list.size() < 12) {
						// 数据不足一页时添加推荐课程
						AddRecomment(0, 1);
					}
				} else {
					// 全部
					all_no_data.setVisibility(View.VISIBLE);
					// The spacer and recommendation block start invisible; ToReleaseGridView makes
					// them visible once it has sized them.
					all_nodate_rela.setVisibility(View.INVISIBLE);
					all_recomment.setVisibility(View.INVISIBLE);
					all_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					allList.setVisibility(View.GONE);
					// 添加无数据时的商品推荐
					AddRecomment(1, 1);

				}
				// The adapter is created on the first delivery and wraps the live list, so later
				// pages only append and notify.
				if (allListAdapter != null) {
					allListAdapter.notifyDataSetChanged();
					allList.onLoadMoreComplete();
				} else {
					allListAdapter = new PurchaseCourseAdapter(
							MyClassActivity.this, all_class_List_Data, 1,
							allCourseCount);
					allList.setAdapter(allListAdapter);
				}

				// 一但拉取数据，即刻请求下一界面数据
				network_class_List_Data.clear();

				// Each first-page result, even an empty one, requests the next tab: 1 to 2, 2 to
				// 3, 3 to 4.
				requestData(startnetwork, limit, 2, 2, "package");
				break;
			case 2:
				List list1 = (List) message.obj;
				if (list1 != null && list1.size() > 0) {
					network_class_List_Data.addAll(list1);
					networkList.setVisibility(View.VISIBLE);
					network_no_data.setVisibility(View.GONE);
					if (list1.size() < 12) {
						// 数据不足一页时添加推荐课程
						AddRecomment(0, 2);
					}
				} else {// 暂无数据
					network_no_data.setVisibility(View.VISIBLE);
					net_nodate_rela.setVisibility(View.INVISIBLE);
					network_recomment.setVisibility(View.INVISIBLE);
					network_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					networkList.setVisibility(View.GONE);
					AddRecomment(1, 2);
				}
				if (networkListAdapter != null) {
					networkListAdapter.notifyDataSetChanged();
					networkList.onLoadMoreComplete();
				} else {
					networkListAdapter = new PurchaseCourseAdapter(
							MyClassActivity.this, network_class_List_Data, 1,
							netCourseCount);
					networkList.setAdapter(networkListAdapter);
				}

				// 一但拉取数据，即刻请求下一界面数据
				presale_class_List_Data.clear();
				requestData(startpresale, limit, 3, 3, "presellPackage");
				break;
			case 3:
				List list2 = (List) message.obj;
				if (list2 != null && list2.size() > 0) {
					presale_class_List_Data.addAll(list2);
					presaleList.setVisibility(View.VISIBLE);
					presale_no_data.setVisibility(View.GONE);
					if (list2.size() < 12) {
						// 数据不足一页时添加推荐课程
						AddRecomment(0, 3);
					}
				} else {// 暂无数据
					presale_no_data.setVisibility(View.VISIBLE);
					pre_nodate_rela.setVisibility(View.INVISIBLE);
					presale_recomment.setVisibility(View.INVISIBLE);
					presale_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					presaleList.setVisibility(View.GONE);
					AddRecomment(1, 3);
				}

				if (presaleListAdapter != null) {
					presaleListAdapter.notifyDataSetChanged();
					presaleList.onLoadMoreComplete();
				} else {
					presaleListAdapter = new PurchaseCourseAdapter(
							MyClassActivity.this, presale_class_List_Data, 1,
							preCourseCount);
					presaleList.setAdapter(presaleListAdapter);
				}

				// 一但拉取数据，即刻请求下一界面数据
				face_class_List_Data.clear();
				requestData(startpresale, limit, 4, 4, "faceteach");
				break;
			case 4:
				List list3 = (List) message.obj;
				if (list3 != null && list3.size() > 0) {
					face_class_List_Data.addAll(list3);
					faceList.setVisibility(View.VISIBLE);
					face_no_data.setVisibility(View.GONE);
					if (list3.size() < 12) {
						// 数据不足一页时添加推荐课程
						AddRecomment(0, 4);
					}
				} else {// 暂无数据
					face_no_data.setVisibility(View.VISIBLE);
					face_nodate_rela.setVisibility(View.INVISIBLE);
					face_recomment.setVisibility(View.INVISIBLE);
					face_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					faceList.setVisibility(View.GONE);
					AddRecomment(1, 4);
				}
				if (faceListAdapter != null) {
					faceListAdapter.notifyDataSetChanged();
					faceList.onLoadMoreComplete();
				} else {
					faceListAdapter = new PurchaseCourseAdapter(
							MyClassActivity.this, face_class_List_Data, 1,
							faceCourseCount);
					faceList.setAdapter(faceListAdapter);
				}
				// Code 4 ends the startup chain: the background cover and the loading dialog from
				// initData are removed here.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				break;
			case 18:
				// Codes 18 to 21 drop the loading footer and end the load state after a short or
				// empty page; unlike code 100 they leave auto-load on.
				allList.setAutoLoadMore(true);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 19:
				networkList.setAutoLoadMore(true);
				networkList.removeFooter();
				networkList.onLoadMoreComplete();
				break;
			case 20:
				presaleList.setAutoLoadMore(true);
				presaleList.removeFooter();
				presaleList.onLoadMoreComplete();
				break;
			case 21:
				faceList.setAutoLoadMore(true);
				faceList.removeFooter();
				faceList.onLoadMoreComplete();
				break;
			case 22: // 全部
				// A null obj means the load-more request failed, so the offset is stepped back and
				// the next load asks for the same page again.
				if (message.obj != null) {
					all_class_List_Data.addAll((Collection<Myclass>) message.obj);
				} else {
					startall = startall - 12;
				}
				if (message.obj != null
						&& ((Collection<Myclass>) message.obj).size() < 12) {
					// 数据不足一页时添加推荐课程
					AddRecomment(0, 1);
				}
				// Relies on allListAdapter having been created by this tab's first-page delivery
				// under code 1.
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23: // 网络
				if (message.obj != null) {
					network_class_List_Data.addAll((Collection<Myclass>) message.obj);
				} else {
					startnetwork = startnetwork - 12;
				}
				if (message.obj != null
						&& ((Collection<Myclass>) message.obj).size() < 12) {
					// 数据不足一页时添加推荐课程
					AddRecomment(0, 2);
				}
				networkListAdapter.notifyDataSetChanged();
				networkList.onLoadMoreComplete();
				break;
			case 24: // 预售
				if (message.obj != null) {
					presale_class_List_Data.addAll((Collection<Myclass>) message.obj);
				} else {
					startpresale = startpresale - 12;
				}
				if (message.obj != null
						&& ((Collection<Myclass>) message.obj).size() < 12) {
					// 数据不足一页时添加推荐课程
					AddRecomment(0, 3);
				}
				presaleListAdapter.notifyDataSetChanged();
				presaleList.onLoadMoreComplete();
				break;
			case 25: // 面授
				if (message.obj != null) {
					face_class_List_Data.addAll((Collection<Myclass>) message.obj);
				} else {
					startface = startface - 12;
				}
				if (message.obj != null
						&& ((Collection<Myclass>) message.obj).size() < 12) {
					// 数据不足一页时添加推荐课程
					AddRecomment(0, 4);
				}
				faceListAdapter.notifyDataSetChanged();
				faceList.onLoadMoreComplete();
				break;
			case 100:
				if (flag != 0) {
					ToastUtils.makeTip(MyClassActivity.this,
							"没有更多的数据可加载", Toast.LENGTH_SHORT);
				}
				// Only the tab named in arg1 is closed. Closing turns off
				// further loading and appends recommendations under the list.
				if (message.arg1 == PAGE_ALL) {
					allList.setAutoLoadMore(false);
					allList.setCanLoadMore(false);
					allList.onLoadMoreComplete();
					allList.removeFooter();
					AddRecomment(0, 1);
				}
				if (message.arg1 == PAGE_NETWORK) {
					networkList.setAutoLoadMore(false);
					networkList.setCanLoadMore(false);
					networkList.onLoadMoreComplete();
					networkList.removeFooter();
					AddRecomment(0, 2);
				}
				if (message.arg1 == PAGE_PRESALE) {
					presaleList.setCanLoadMore(false);
					presaleList.setAutoLoadMore(false);
					presaleList.onLoadMoreComplete();
					presaleList.removeFooter();
					AddRecomment(0, 3);
				}
				if (message.arg1 == PAGE_FACE) {
					faceList.setCanLoadMore(false);
					faceList.setAutoLoadMore(false);
					faceList.onLoadMoreComplete();
					faceList.removeFooter();
					AddRecomment(0, 4);
				}
				// Also closes any loading dialog still open from startup.
				DialogUtils.dismissLoading();
				break;
			case 110:
				AddRecomment(message.arg1, message.arg2);
				break;
			default:
				break;
			}
		}

	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A 110 still queued after destroy reaches AddRecomment with no data; since
        // IsRecommentDateRequest stays set, the request it starts posts nothing.
        commentdate=null;
    }
}
