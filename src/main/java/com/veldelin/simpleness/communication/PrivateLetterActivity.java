/*
 * Shows the user's private letters in two swipeable pages, inbox and outbox, each a
 * PrivateLetterFragment given its kind through setType. Tapping a tab only moves the ViewPager;
 * the page-change listener then recolors the tab titles and slides the cursor image, so tabs and
 * pager stay in step however the page changes. The cursor's width and step are measured from the
 * tab row once it has been laid out. The write icon opens WriteAndReplyActivity in write mode, but
 * only while the network is reachable.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的私信界面
 * 
 *
 */
public class PrivateLetterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView drawable_left, title;
	/**
	 * Static, so other classes can read the last selected page; it starts at 0 and is updated only
	 * in onPageSelected.
	 */
	public static int currentPageIndex = 0;
	private ImageView cursor, img_write;// 动画图片
	private LinearLayout layout_tab;
	public TextView inbox;
	private TextView outbox;
	private List<TextView> txt_tab;
	private ViewPager viewPager;
	private List<PrivateLetterFragment> mFragmentsLists;
	private PrivateLetterPagerAdapter pagerAdapter;
	/**
	 * Previous and current tab index. Starting them at 1 and 0 makes the first changeTabView gray
	 * the outbox title and highlight the inbox.
	 */
	private int position_change = 1, position_current = 0;
	private int lineWidth = 0;
	private int currIndex = 0;
	/**
	 * Pixels the cursor moves per page: first the dp180 dimension, then replaced by the tab row's
	 * width divided by the page count once layout is known.
	 */
	private int pageOffset;// 动画图片宽度
	private PrivateLetterFragment outboxFragment;// 发件箱
	private PrivateLetterFragment inboxFragment;// 收件箱
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_privateletter);
		appContext = (AppContext) getApplication();
		initUI();
		initViePager();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViePager() {
		mFragmentsLists = new ArrayList<PrivateLetterFragment>();
		inboxFragment = new PrivateLetterFragment();
		inboxFragment.setType("inbox");
		outboxFragment = new PrivateLetterFragment();
		outboxFragment.setType("outbox");
		mFragmentsLists.add(inboxFragment);
		mFragmentsLists.add(outboxFragment);
		viewPager.setCurrentItem(0);
		pageOffset = getResources().getDimensionPixelOffset(R.dimen.dp180);
		pagerAdapter = new PrivateLetterPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both fragments alive, so switching tabs does not rebuild either page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(onPageChangeListener);
		changeTabView(position_change, position_current);
		initPosition();
	}

	private void initUI() {
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的私信");
		txt_tab = new ArrayList<TextView>();
		inbox = (TextView) findViewById(R.id.inbox);
		outbox = (TextView) findViewById(R.id.outbox);
		txt_tab.add(inbox);
		txt_tab.add(outbox);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		cursor = (ImageView) findViewById(R.id.cursor);
		layout_tab = (LinearLayout) findViewById(R.id.layout_tab);
		img_write = (ImageView) findViewById(R.id.img);
		img_write.setImageResource(R.drawable.nav_write);
		img_write.setVisibility(View.VISIBLE);
		inbox.setOnClickListener(this);
		outbox.setOnClickListener(this);
		drawable_left.setOnClickListener(this);
		img_write.setOnClickListener(this);
	}

	/**
	 * 重置动画位置
	 */
	private void resetCursorPostion(int index, int cursorWidth) {
		// Indexes outside 0 to 2 are ignored.
		if (index < 0 || index > 2)
			return;
		// The animation runs from currIndex*cursorWidth to index*cursorWidth; with a 540 px width,
		// going from page 0 to page 1 slides the cursor from 0 to 540. setFillAfter keeps the
		// image at the end point, because a TranslateAnimation does not move the view itself.
		if (currIndex != index) {
			Animation animation = new TranslateAnimation(currIndex * cursorWidth,
					cursorWidth * index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 适配器
	 * 
	 *
	 */
	class PrivateLetterPagerAdapter extends FragmentStatePagerAdapter {
		public PrivateLetterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragments from the list, so position 0 is the inbox and
			// position 1 is the outbox.
			return mFragmentsLists.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentsLists.size();
		}
	}

	/**
	 * 监听器
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Shifts the current index into position_change before storing the new one, so
			// changeTabView knows which title to gray.
			currentPageIndex = position;
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
			resetCursorPostion(position, pageOffset);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * The old title is grayed before the new one turns blue, so when both indexes are equal the
	 * tab ends up blue.
	 */
	private void changeTabView(int oldPostition, int newPositon) {
		txt_tab.get(oldPostition).setTextColor(
				getResources().getColor(R.color.font_other_color));
		txt_tab.get(newPositon).setTextColor(
				getResources().getColor(R.color.blue_3E9EED));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		// Tab clicks only change the page; the recoloring and cursor move come from
		// onPageSelected.
		case R.id.inbox:
			viewPager.setCurrentItem(0);
			break;
		case R.id.outbox:
			viewPager.setCurrentItem(1);
			break;
		case R.id.img:
			// Without a network a toast is shown and nothing opens.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(appContext, "请检查网络设置",
						Toast.LENGTH_SHORT);
				return;
			}
			startActivity(new Intent(appContext, WriteAndReplyActivity.class).putExtra("type", "write"));
			break;
		}
	}

	/**
	 * 初始化动画宽度
	 */
	private void initPosition() {
		ViewTreeObserver vto = layout_tab.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the measuring runs once;
				// getWidth only has a real value after layout. A 1080 px tab row over 2 pages
				// gives a 540 px cursor and step.
				layout_tab.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				int width = layout_tab.getWidth();
				lineWidth = width / mFragmentsLists.size();
				pageOffset = lineWidth;
				ViewGroup.LayoutParams params = cursor.getLayoutParams();
				params.width = lineWidth;
				cursor.requestLayout();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != inboxFragment) {
			getSupportFragmentManager().beginTransaction().remove(inboxFragment);
			inboxFragment = null;
		}
		if (null != outboxFragment) {
			getSupportFragmentManager().beginTransaction()
					.remove(outboxFragment);
			outboxFragment = null;
		}
	}
}
