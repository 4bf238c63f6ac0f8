package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.im.IM;
import com.im.fragment.GroupFragment;
import com.im.utils.SpUtils;

/**
 * 主页面: 首页、学习群、消息、下载、我的 五个tab
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	public static final int TAB_HOME = 0;
	public static final int TAB_GROUP = 1;
	public static final int TAB_COMMUNICATE = 2;
	public static final int TAB_DOWNLOAD = 3;
	public static final int TAB_MYSELF = 4;

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_group,
			R.id.main_tab_communicate, R.id.main_tab_download, R.id.main_tab_myself };

	/** 当前显示的tab */
	public int position_change = -1;

	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	private RadioGroup main_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_main, false);
		main_tabs = (RadioGroup) findViewById(R.id.main_tabs);
		main_tabs.setOnCheckedChangeListener(this);
		if (getIntent().getBooleanExtra("jumpcommunicate", false))
			clickCommunicateTab();
		else
			main_tabs.check(TAB_IDS[TAB_HOME]);
		initIM();
	}

	/** 登录后连接IM: 加入各群的聊天室, 收发群消息 */
	private void initIM() {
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
		if (intent.getBooleanExtra("jumpcommunicate", false))
			clickCommunicateTab();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId)
				showTab(i);
		}
	}

	private void showTab(int position) {
		// RadioGroup.check() reports the same tab twice
		if (position == position_change)
			return;
		if (fragments[position] == null)
			fragments[position] = newFragment(position);
		if (fragments[position] == null)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment != fragments[position] && fragment.isAdded())
				transaction.hide(fragment);
		}
		if (fragments[position].isAdded())
			transaction.show(fragments[position]);
		else
			transaction.add(R.id.main_content, fragments[position]);
		transaction.commitAllowingStateLoss();
		position_change = position;
	}

	/** 各tab的页面; 尚未加入的页面返回null */
	private Fragment newFragment(int position) {
		switch (position) {
		case TAB_HOME:
			String orgId = SpUtils.getInstance(this).get("netschoolId", "");
			return WebFragmentUtils.getWebFragment(WebFragmentUtils.HOME, UrlHelper.getHomeWAPUrl(orgId), "", "", false, "");
		case TAB_GROUP:
			return new GroupFragment();
		case TAB_DOWNLOAD:
			return new DownloadFragment();
		case TAB_MYSELF:
			return new MyselfFragment();
		default:
			return null;
		}
	}

	public Fragment getCurrentFragment() {
		return position_change < 0 ? null : fragments[position_change];
	}

	public void clickMyselfTab() {
		main_tabs.check(TAB_IDS[TAB_MYSELF]);
	}

	public void clickCommunicateTab() {
		main_tabs.check(TAB_IDS[TAB_COMMUNICATE]);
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
		if (getCurrentFragment() != null)
			getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (getCurrentFragment() instanceof WebFragment && ((WebFragment) getCurrentFragment()).dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}
}
