/*
 * Shows live courses on three pages (all, ongoing, ended) under a row of three tabs. The "liveTag"
 * extra, default 1, picks the URL, the title and whether a recommendation is loaded. When
 * netSchoolId is 0 a pool thread may fetch a recommended-course entity first, and either path then
 * sends message 110, whose handler builds the three LiveCourseFragment pages. Selecting a page
 * recolors the tabs and makes that page's fragment load its data, and tab taps only move the
 * pager.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.fragment.LiveCourseFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 直播课程
 */
public class LiveCoursesActivity extends BaseActivity implements
		View.OnClickListener {

	public int liveTag; // 0:我的直播， 1：直播课程
	private TextView txt_title;
	private TextView txt_all, txt_living, txt_over;
	private TextView txt_back;
	private LinkedList<TextView> txt_tab;

	public View view_load;

	public ViewPager viewpager;

	/**
	 * Static, so the value outlives this activity and is shared by every instance.
	 */
	private static CourseRecommendEntity comment;
	/**
	 * Static and public, so it is shared across instances. It is updated on each page selection.
	 */
	public static int currentPageIndex;

	/**
	 * Static. It is set in onCreate from liveTag and read by the pool thread in TogetCommentData.
	 */
	public static boolean isRecommentAdd;
	private LivePagerAdapter mAdapter;
	private ArrayList<LiveCourseFragment> mFragmentsList;
	private AppContext appContext;
	public String url = "";
	private int choosed = 0;
	private int position_change;
	private int position_current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew by initViewPager: the copies the system keeps over a turn know neither their type
		// nor this screen, so they are not restored.
		super.onCreate(null);
		setBaseContentView(R.layout.activity_live_course);
		appContext = (AppContext) getApplication();
		liveTag = getIntent().getIntExtra("liveTag", 1);
		initView();

		// 显示加载提示
		DialogUtils.loading(LiveCoursesActivity.this, "正在加载中");
		if (liveTag == 0) {
			url = UrlHelper.getMyCourseListForApp;
			txt_title.setText("我的直播");
			isRecommentAdd = true;
		} else {
			url = UrlHelper.getLiveCourseForApp;
			txt_title.setText("直播课程");
			isRecommentAdd = false;
		}
		// With netSchoolId non-zero, no fetch runs and the pages get whatever comment already
		// holds.
		if (0 == UrlHelper.netSchoolId) {
			requestCommentData();
		} else {
			// Queued on the main looper, so the pages are built only after onCreate returns.
			handler.sendEmptyMessage(110);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a queued 110 so pages are not built for a dead activity. The isDestroyed check
		// below covers a 110 posted from the pool thread after this point.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (liveTag == 0) {
			StatisticsPVAndUVUtil
					.getInstance(LiveCoursesActivity.this)
					.statisticPVAndUV("ac_liveCourse");
		}
	}

	public final int GOTO_UNFINISHED_COURSE = 1000;
	public final int GOTO_ALL_COURSE = 1001;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 110:
				if (!isDestroyed()) {
					initViewPager();
				}
				break;
			// If the pager was not already on page 1, onPageSelected also runs during
			// setCurrentItem, so the tabs are recolored and LoadData is called there too.
			case GOTO_UNFINISHED_COURSE:
				viewpager.setCurrentItem(1);
				changeTabView(position_change, 1);
				mFragmentsList.get(1).LoadData();
				break;
			case GOTO_ALL_COURSE:
				viewpager.setCurrentItem(0);
				break;
			default:
				break;
			}
		}
	};

	/** 初始化组件 */
	private void initView() {
		txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
		txt_back = (TextView) findViewById(R.id.drawable_left);
		txt_back.setOnClickListener(this);
		view_load = findViewById(R.id.view_load);
		txt_all = (TextView) findViewById(R.id.txt_all);
		txt_all.setOnClickListener(this);
		txt_living = (TextView) findViewById(R.id.txt_living);
		txt_living.setOnClickListener(this);
		txt_over = (TextView) findViewById(R.id.txt_over);
		txt_over.setOnClickListener(this);

		txt_tab = new LinkedList<TextView>();
		txt_tab.add(txt_all);
		txt_tab.add(txt_living);
		txt_tab.add(txt_over);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	/** 请求推荐课程数据 */
	private void requestCommentData() {
		// 请求数据
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. The result goes back through message 110 so that views
				// are touched only on the main thread.
				TogetCommentData();
			}
		});
	}

	/** 获取推荐课程数据 */
	private void TogetCommentData() {

		// When false, comment is not reassigned and keeps any value left in the static field, or
		// null if none was ever set.
		if (isRecommentAdd) {
			// Reads netschoolId from SpUtils, using "" when it is absent.
			comment = AppContext.application.getCourseRecommend(0, 4, "",
					"accountmodelwangxiaoapp",
					SpUtils.getInstance(getBaseContext()).get("netschoolId", ""));
		}
		handler.sendEmptyMessage(110);
	}

	private LiveCourseFragment fragment_all, fragment_living, fragment_over;

	/**
	 * 初始化 addview
	 */
	private void initViewPager() {
		// The list order 0, 1, 2 must match both the tab order in txt_tab and the pager positions
		// used by onClick and the handler.
		mFragmentsList = new ArrayList<LiveCourseFragment>(3);

		fragment_all = new LiveCourseFragment();
		fragment_all.setContext(this);
		// The three pages differ only by this type: 1, 2 or 3.
		fragment_all.setType(1);
		fragment_all.setRecomment(comment);
		fragment_all.setActivity(this);
		
		fragment_living = new LiveCourseFragment();
		fragment_living.setContext(this);
		fragment_living.setType(2);
		fragment_living.setRecomment(comment);
		fragment_living.setActivity(this);

		fragment_over = new LiveCourseFragment();
		fragment_over.setContext(this);
		fragment_over.setType(3);
		fragment_over.setRecomment(comment);
		fragment_over.setActivity(this);
		
		mFragmentsList.add(fragment_all); // 全部
		mFragmentsList.add(fragment_living); // 进行中
		mFragmentsList.add(fragment_over); // 已结束

		mAdapter = new LivePagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(mAdapter);
		// With three pages, a limit of 3 keeps every fragment alive while swiping.
		viewpager.setOffscreenPageLimit(3);
		viewpager.addOnPageChangeListener(mOnPagerChanger);

	}

	// 进行切换的时候需要调用自定义的fragment的方法
	private ViewPager.OnPageChangeListener mOnPagerChanger = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The activity is set again on each selection, not only when the page is built.
			mFragmentsList.get(position).setActivity(LiveCoursesActivity.this);
			if (choosed != position) {
				choosed = position;
			}
			currentPageIndex = position;
			// Shifts current to previous before storing the new position. For example, moving from
			// 0 to 2 sets position_change 0 and position_current 2, so tab 0 turns grey and tab 2
			// turns blue; both start at 0.
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
			// Data is loaded every time a page is selected, not once when it is created.
			mFragmentsList.get(position).LoadData();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.txt_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.txt_living:
			viewpager.setCurrentItem(1);
			break;
		case R.id.txt_over:
			viewpager.setCurrentItem(2);
			break;
		}
	}

	/** 修改头部tab的状态 */
	private void changeTabView(int oldIndex, int index) {
		// Both indices must be 0 to 2, and they follow the txt_tab order set in initView.
		txt_tab.get(oldIndex).setTextColor(
				getResources().getColor(R.color.font_other_color));
		txt_tab.get(index).setTextColor(
				getResources().getColor(R.color.theme_blue));
	}

	/**
	 * getItem returns the prebuilt fragments from mFragmentsList instead of creating new ones, so
	 * it relies on initViewPager having filled the list.
	 */
	class LivePagerAdapter extends FragmentPagerAdapter {
		public LivePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mFragmentsList.get(i);
		}

		@Override
		public int getCount() {
			return mFragmentsList.size();
		}
	}
}
