/*
 * Hosts a search screen with a ViewPager for course search and class search, plus a tab strip
 * whose label colors follow the selected page. onCreate sets up the views and then calls initData.
 * For a logged-in user who is not a guest, initData fetches a tab setting from the server and
 * passes it through ParseData to initTab; otherwise initFragment builds the default two tabs. A
 * registered broadcast receiver can jump to the first page or rebuild the tabs by rerunning
 * initData, and onDestroy unregisters it.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchTab;
import com.veldelin.simpleness.fragment.SearchClassesFragment;
import com.veldelin.simpleness.fragment.SearchCourseFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView drawable_left;
	private TextView title;
	/**
	 * Changed only by resetCursorPostion, which compares against it to skip a move to the page
	 * already marked.
	 */
	private int currIndex;// 当前页卡编号
	/**
	 * This and the two offsets below are filled in by initCursorPostion from the line image and
	 * the screen width.
	 */
	private int bmpW;// 横线图片宽度
	private int pointerOffset;// 指针偏移量
	private int pageOffset;// 页移量
	private ArrayList<Fragment> fragments;
	private SearchClassesFragment searchClassesFragment;
	private SearchCourseFragment searchCourseFragment;
	private TextView search_key;
	private ViewPager search_viewpager;
	private TextView tv_course;
	private TextView tv_class;
	private AppContext appContext;
	private SearchPagerAdapter searchPagerAdapter;
	/**
	 * Read from the launching intent and passed unchanged to SearchHistoryActivity when the search
	 * field is tapped.
	 */
	public String fromWhichAct;
	private LinearLayout layout_tab;
	
	/**
	 * "move" and "moveToCourse" both select page 0, and only "move" also sends the expand
	 * broadcast. "refreshOrg" reruns initData, which rebuilds the fragment list and the adapter.
	 * Page 0 holds the class fragment when the server setting is 2.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.veldelin.netSchool.move".equals(action)) {
				search_viewpager.setCurrentItem(0);
				sendExpandBroadcast();
			} else if ("com.veldelin.netSchool.moveToCourse".equals(action)) {
				search_viewpager.setCurrentItem(0);
			} else if ("com.veldelin.netSchool.refreshOrg".equals(action)) {
				initData();
			}
		}
	};
	private Context mContext;
	private String netschoolId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentView(R.layout.search_fragment);
		mContext = this;
		appContext = (AppContext) getApplication();
		fromWhichAct = this.getIntent().getStringExtra("fromWhichAct");
		initView();
		initData();
		// Registered only after initView has assigned search_viewpager, which onReceive uses.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.move");
		filter.addAction("com.veldelin.netSchool.moveToCourse");
		filter.addAction("com.veldelin.netSchool.refreshOrg");
		registerReceiver(receiver, filter);
	}

	/**
	 * Builds the default two-page setup. It reuses the same fragment instances across rebuilds and
	 * refills the shared list before creating a new adapter over it.
	 */
	private void initFragment() {
		if (searchPagerAdapter != null) {
			searchPagerAdapter = null;
		}
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}
		fragments.clear();
		if (searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
		}
		if (searchClassesFragment == null) {
			searchClassesFragment = new SearchClassesFragment();
		}
			layout_tab.setVisibility(View.VISIBLE);
			search_viewpager.setCurrentItem(0);
			changeIcon(0);
			fragments.add(searchCourseFragment);
			fragments.add(searchClassesFragment);
		searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(),
				fragments);
		search_viewpager.setAdapter(searchPagerAdapter);

		// Recoloring on page selection keeps the tab labels in step with swipes, not only with
		// taps on the labels.
		search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				changeIcon(arg0);
			}
		});
	}

	private void initData() {
			
		// Only a logged-in, non-guest user triggers the tab request, so the tabs are configured
		// from the server only for such users; others get the default two tabs.
		if (appContext.isLogin()&& !"guest".equalsIgnoreCase(appContext.userInfo.username)) {
			// ParseData dismisses this loading dialog on every path, including a failed parse.
			DialogUtils.loading(this);
			netschoolId=SpUtils.getInstance(mContext).get("netschoolId", "");
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Runs off the main thread, and its string result reaches ParseData on the
					// main thread through onPostExecute.
					return HttpHelper.doCookieGet(mContext,
							UrlHelper.getSearchTabUrl(netschoolId));
				}

				@Override
				protected void onPostExecute(String result) {
					ParseData(result);
					super.onPostExecute(result);
				}

			}.execute();

		} else {
			initFragment();
		}
	}

	/**
	 * Only the first list entry's showCourseGrade is used. If the JSON fails to parse, or result,
	 * the list or its first entry is missing, initTab is not called and no tabs are built by this
	 * request.
	 */
	protected void ParseData(String result) {
		SearchTab searchTab = null;
		try {
			Gson gson=new Gson();
			searchTab=gson.fromJson(result, SearchTab.class);
		} catch (Exception e) {
			// The dialog is dismissed only when DialogUtils.isDissMissLoading reports that it is
			// not already dismissed.
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			return;
		}
		if (searchTab != null) {
			if (searchTab.result!= null
					&& searchTab.result.list != null && !searchTab.result.list.isEmpty()) {
				SearchTab.Result.TabDetail tab=searchTab.result.list.get(0);
				if(tab!=null){
					initTab(tab.showCourseGrade);
				}
			}
		}
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}

	/**
	 * @param showcourseGrade
	 *            0:显示课程和班级,1:只显示课程,2:只显示班级
	 */
	private void initTab(String showcourseGrade) {
		if (searchPagerAdapter != null) {
			searchPagerAdapter = null;
		}
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}
		fragments.clear();
		if (searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
		}
		if (searchClassesFragment == null) {
			searchClassesFragment = new SearchClassesFragment();
		}
		// 0 shows both tabs with the tab strip, 1 shows only courses, and 2 shows only classes.
		int type;
		// For example "1" gives type 1. A null or empty value throws NumberFormatException and
		// falls back to 0.
		try {
			type = Integer.parseInt(showcourseGrade);
		} catch (NumberFormatException e) {
			// A missing or non-numeric setting shows both tabs, as the default setup does.
			type = 0;
		}
		// Stores the parsed number, or 0 after a parse failure, under "showCourseGrade" in shared
		// preferences.
		SpUtils.getInstance(mContext).put("showCourseGrade", type);
		// Any value other than 0, 1 or 2, such as 3, adds no fragment, so the adapter has no
		// pages.
		if (type == 0) {
			layout_tab.setVisibility(View.VISIBLE);
			search_viewpager.setCurrentItem(0);
			changeIcon(0);
			fragments.add(searchCourseFragment);
			fragments.add(searchClassesFragment);
		} else if (type == 1) {
			// With a single page the strip is hidden, and that lone fragment sits at position 0.
			layout_tab.setVisibility(View.GONE);
			fragments.add(searchCourseFragment);
		} else if (type == 2) {
			layout_tab.setVisibility(View.GONE);
			fragments.add(searchClassesFragment);
		}
		searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(),
				fragments);
		search_viewpager.setAdapter(searchPagerAdapter);

		search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				changeIcon(arg0);
			}
		});
	}

	/**
	 * 发广播展开滑动条
	 */
	private void sendExpandBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.expand");
		sendBroadcast(intent);
	}

	private void initView() {
		drawable_left = (TextView) this.findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		title = (TextView) this.findViewById(org.xwalk.core.R.id.title);
		title.setText("搜索课程");
		search_key = (TextView) this.findViewById(R.id.search_key);
		tv_course = (TextView) this.findViewById(R.id.tv_course);
		tv_class = (TextView) this.findViewById(R.id.tv_class);
		search_viewpager = (ViewPager) this.findViewById(R.id.search_viewpager);

		search_key.setOnClickListener(this);
		tv_course.setOnClickListener(this);
		tv_class.setOnClickListener(this);
		layout_tab=(LinearLayout) findViewById(R.id.layout_tab);
	}

	/**
	 * Returns early for positions outside 0 to 2 or equal to currIndex. It builds a horizontal
	 * translation from boxWidth*currIndex to boxWidth*position; for example, a boxWidth of 300
	 * moving from 0 to 1 goes from 0 to 300. Then it records the new index.
	 */
	private void resetCursorPostion(int position, int boxWidth) {

		if (position < 0 || position > 2)
			return;

		if (currIndex == position) {
			return;
		}
		Animation animation = new TranslateAnimation(boxWidth * currIndex,
				boxWidth * position, 0, 0);
		currIndex = position;
		// 将此属性设置为true可以使得图片停在动画结束时的位置
		animation.setFillAfter(true);
		// 动画持续时间
		animation.setDuration(200);
	}

	private void initCursorPostion() {

		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tiao)
				.getWidth();// get line width
		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// get width of screen
		// With a 1080-pixel screen and a 100-pixel line, this gives (540 - 100) / 2 = 220, which
		// centers the line in each half of the screen.
		pointerOffset = ((screenW / 2) - bmpW) / 2;// init offset
		Matrix matrix = new Matrix();
		matrix.postTranslate(pointerOffset, 0);// init matrix
		// With the same numbers, 220 * 2 + 100 = 540, which is exactly half the screen: the
		// distance from one tab to the next.
		pageOffset = (pointerOffset * 2) + bmpW;// offset

	}

	/**
	 * 页面改变时的字体颜色
	 * 
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	private void changeIcon(int position) {
		// Position 0 colors courses blue and classes grey, and position 1 does the reverse. Any
		// other position leaves the labels unchanged.
		switch (position) {
		case 0:
			tv_course.setTextColor(getResources().getColor(R.color.theme_blue));
			tv_class.setBackgroundColor(0);// 清除背景
			tv_class.setTextColor(getResources().getColor(
					R.color.font_other_color));
			break;
		case 1:
			tv_course.setBackgroundColor(0);// 清除背景
			tv_course.setTextColor(getResources().getColor(
					R.color.font_other_color));
			tv_class.setTextColor(getResources()
					.getColor(R.color.theme_blue));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.search_key:
			// Marks the history screen with isFromApp set to true and forwards fromWhichAct.
			Intent intent = new Intent(this, SearchHistoryActivity.class);
			intent.putExtra("isFromApp", true);
			intent.putExtra("fromWhichAct", fromWhichAct);
			startActivity(intent);
			break;
		case R.id.tv_course:
			search_viewpager.setCurrentItem(0);
			break;
		case R.id.tv_class:
			search_viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
