/*
 * Hosts five tab pages in one container. Each page is created on its first selection and is
 * afterwards only hidden and shown, with its tab position as the fragment tag so that pages
 * restored after recreation are reused. A RadioGroup drives selection: check() reaches
 * onCheckedChanged, which maps the checked id back to a position and calls showTab. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, updates the home page's
 * switch-organisation button, the red point on the "my" tab and the message tab's unread count.
 * Activity results, permission results and key events are passed on to the page currently shown.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.communication.CommunicateFragment;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.im.IM;
import com.im.fragment.GroupFragment;
import com.im.utils.SpUtils;

/**
 * 主页面: 首页、学习群、消息、下载、我的 五个tab
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * A tab position indexes both TAB_IDS and fragments, so these constants and the TAB_IDS order
	 * must match.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_GROUP = 1;
	public static final int TAB_COMMUNICATE = 2;
	public static final int TAB_DOWNLOAD = 3;
	public static final int TAB_MYSELF = 4;

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_group,
			R.id.main_tab_communicate, R.id.main_tab_download, R.id.main_tab_myself };

	/** 当前显示的tab */
	public int position_change = -1;

	/**
	 * One slot per tab, null until that page is created or found again by its tag.
	 */
	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	private RadioGroup main_tabs;
	/** 消息tab的未读数 */
	private TextView txt_communicate_unread;
	/** "我的"tab的小红点 */
	private TextView red_point_myself;

	/**
	 * changenetschool: 有了新的机构(CourseDetailActivity, RedPointUtils), 首页显示切换机构按钮和它的小红点;
	 * myslfebuttonredpoint: 当前机构"我的"里有新内容(RedPointUtils), "我的"tab显示小红点;
	 * updateNotificationUnreadCount: 未读通知有变化(LoginActivity), 刷新消息tab的未读数
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.veldelin.netSchool.changenetschool".equals(action)) {
				// The home slot holds the WebFragment that newFragment builds, and it is null
				// until the home tab has been shown.
				WebFragment home = (WebFragment) fragments[TAB_HOME];
				if (home != null && home.layout_changeorg != null) {
					// The button shows only when the stored "isMultipeNetchool" flag is true. This
					// receiver only ever turns the red point on.
					home.layout_changeorg.setVisibility(SpUtils.getInstance(context).get("isMultipeNetchool", false) ? View.VISIBLE : View.GONE);
					if (RedPointUtils.getInstance(appContext).isShowRedPoint("changeorg"))
						home.red_point_changeorg.setVisibility(View.VISIBLE);
				}
			} else if ("com.veldelin.netSchool.myslfebuttonredpoint".equals(action)) {
				// Shown without asking RedPointUtils; showTab hides it again when the "my" tab is
				// opened.
				red_point_myself.setVisibility(View.VISIBLE);
			} else if ("com.veldelin.netSchool.updateNotificationUnreadCount".equals(action)) {
				showUnreadCount();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_main, false);
		main_tabs = (RadioGroup) findViewById(R.id.main_tabs);
		main_tabs.setOnCheckedChangeListener(this);
		txt_communicate_unread = (TextView) findViewById(R.id.txt_communicate_unread);
		red_point_myself = (TextView) findViewById(R.id.red_point_myself);
		// 在其他机构购买的内容, 切换到该机构后进入"我的"时提示
		if (RedPointUtils.getInstance(appContext).isShowRedPoint("mytab"))
			red_point_myself.setVisibility(View.VISIBLE);
		// Draws the badge once at start; later changes arrive through the
		// updateNotificationUnreadCount broadcast.
		showUnreadCount();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.changenetschool");
		filter.addAction("com.veldelin.netSchool.myslfebuttonredpoint");
		filter.addAction("com.veldelin.netSchool.updateNotificationUnreadCount");
		registerReceiver(receiver, filter);
		// 转屏后系统已恢复加入过的页面(以位置为tag): 接着用, 不再加
		for (int i = 0; i < fragments.length; i++)
			fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
		// 消息页从登录起就收消息、算未读数(它的监听和计数都在它的view里): 先建好, 不显示
		if (fragments[TAB_COMMUNICATE] == null) {
			fragments[TAB_COMMUNICATE] = newFragment(TAB_COMMUNICATE);
			// Added and hidden in one transaction, so showTab later finds the slot non-null and
			// only shows the page.
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragments[TAB_COMMUNICATE], String.valueOf(TAB_COMMUNICATE)).hide(fragments[TAB_COMMUNICATE]).commitAllowingStateLoss();
		}
		// Opening straight on the message tab skips the home tab, so the home page is not created
		// until the user picks it.
		if (getIntent().getBooleanExtra("jumpcommunicate", false))
			clickCommunicateTab();
		else
			main_tabs.check(TAB_IDS[TAB_HOME]);
		// Both run on each onCreate, but initIM returns early once the flag on appContext is set.
		getAllIdcParams();
		initIM();
	}

	/** 获取全部IDC线路, 在线播放测速时使用 (IJKPlayerActivity) */
	private void getAllIdcParams() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. The raw response is stored only when it parses and
				// reports success, so a failed request keeps the value stored earlier.
				String result = HttpHelper.doCookieGet(MainActivity.this, UrlHelper.getAllIdcParams());
				IDCParams idcParams = JsonParse.parseAllIDCParams(result);
				if (idcParams != null && idcParams.isSuccess())
					SpUtils.getInstance(MainActivity.this).put("idcParams", result);
			}
		});
	}

	/** 登录后连接IM: 加入各群的聊天室, 收发群消息 */
	private void initIM() {
		// The flag lives on appContext rather than on this activity, so a recreated MainActivity
		// does not start the IM service again.
		if (appContext.isInitIM)
			return;
		appContext.isInitIM = true;
		IM.getInstance().setOnUserInfoListener(new IM.onUserInfoListener() {
			@Override
			public void onUserInfo(UserInfo userInfo) {
				// 登录时没有头像, 和im信息中保持同步
				if (appContext.userInfo != null)
					appContext.userInfo.photoUrl = userInfo.photoUrl;
			}
		});
		IM.getInstance().initService(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only triggers the message-tab jump; its other extras are ignored.
		if (intent.getBooleanExtra("jumpcommunicate", false))
			clickCommunicateTab();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checked id that is not in TAB_IDS matches no position and shows nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId)
				showTab(i);
		}
	}

	private void showTab(int position) {
		// RadioGroup.check() reports the same tab twice
		if (position == position_change)
			return;
		// 已建的页面都已加入(或在待执行的事务里加入)
		boolean added = fragments[position] != null;
		if (!added)
			fragments[position] = newFragment(position);
		// newFragment returns null only for a position outside 0 to 4, and in that case nothing
		// changes.
		if (fragments[position] == null)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment != fragments[position])
				transaction.hide(fragment);
		}
		// A page created just now is added with its position as tag, and onCreate relies on that
		// tag to find it after recreation.
		if (added)
			transaction.show(fragments[position]);
		else
			transaction.add(R.id.main_content, fragments[position], String.valueOf(position));
		transaction.commitAllowingStateLoss();
		// Set right after the commit is queued, so getCurrentFragment names the new page even
		// before the transaction has run.
		position_change = position;
		if (position == TAB_MYSELF && red_point_myself.getVisibility() == View.VISIBLE) {
			// Clearing the "mytab" mark in RedPointUtils as well keeps the point hidden on the
			// next onCreate.
			red_point_myself.setVisibility(View.GONE);
			RedPointUtils.getInstance(appContext).clearRedPoint("mytab");
		}
	}

	private void showUnreadCount() {
		int count = appContext.getCommunicateUnreadCount();
		// For example, 150 unread shows "99+", 99 shows "99", and 0 hides the badge.
		txt_communicate_unread.setText(count > 99 ? "99+" : String.valueOf(count));
		txt_communicate_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 各tab的页面; 尚未加入的页面返回null */
	private Fragment newFragment(int position) {
		switch (position) {
		case TAB_HOME:
			// The home URL is built from the stored organisation id, or from "" when none is
			// stored.
			String orgId = SpUtils.getInstance(this).get("netschoolId", "");
			return WebFragmentUtils.getWebFragment(WebFragmentUtils.HOME, UrlHelper.getHomeWAPUrl(orgId), "", "", false, "");
		case TAB_GROUP:
			return new GroupFragment();
		case TAB_COMMUNICATE:
			return new CommunicateFragment();
		case TAB_DOWNLOAD:
			return new DownloadFragment();
		case TAB_MYSELF:
			return new MyselfFragment();
		default:
			return null;
		}
	}

	public Fragment getCurrentFragment() {
		// Stays at -1 until a tab has been shown, so callers get null before that.
		return position_change < 0 ? null : fragments[position_change];
	}

	public void clickMyselfTab() {
		// Goes through check(), so onCheckedChanged and showTab run just as they do for a tap.
		main_tabs.check(TAB_IDS[TAB_MYSELF]);
	}

	public void clickCommunicateTab() {
		main_tabs.check(TAB_IDS[TAB_COMMUNICATE]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 页面里通过getActivity().startActivityForResult打开的页面, 结果交回当前页面
		if (getCurrentFragment() != null)
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results reach only the page that is currently shown.
		if (getCurrentFragment() != null)
			getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The web page sees every key first; if it returns true, the activity does not handle that
		// key.
		if (getCurrentFragment() instanceof WebFragment && ((WebFragment) getCurrentFragment()).dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}
}
