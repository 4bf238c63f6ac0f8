/*
 * Shows one WebFragment built from the launching intent's extras, using the OTHER page type and
 * isvip false when those are absent, and passes activity results and key events to it.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.utils.WebFragmentUtils;

/**
 * 网页页面: 按extras(pageType, webUrl, fromWhich, award_title, isvip, search_key)显示一个WebFragment
 */
public class WebActivity extends BaseActivity {

	/** 学习卡开通课程后打开我的课程的requestCode */
	public static final int OPEN_COURSE = 6001;

	private WebFragment webFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_web);
		Intent intent = getIntent();
		webFragment = WebFragmentUtils.getWebFragment(intent.getIntExtra("pageType", WebFragmentUtils.OTHER),
				intent.getStringExtra("webUrl"), intent.getStringExtra("fromWhich"),
				intent.getStringExtra("award_title"), intent.getBooleanExtra("isvip", false),
				intent.getStringExtra("search_key"));
		// Added without a tag, so webFragment always refers to the instance created in this
		// onCreate.
		getSupportFragmentManager().beginTransaction().add(R.id.web_content, webFragment).commit();
	}

	public Fragment getcCurrentFragment() {
		return webFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the page, whatever its requestCode.
		webFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The page sees each key first, and the activity handles the key only when the page
		// returns false.
		return webFragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}
}
