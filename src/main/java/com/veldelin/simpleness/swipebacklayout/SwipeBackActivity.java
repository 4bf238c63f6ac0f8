/*
 * Base activity that builds a SwipeBackLayout in onCreate and attaches it in onPostCreate, which
 * runs after the subclass's onCreate has finished; onSwipeFinish is an empty hook.
 */
package com.veldelin.simpleness.swipebacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 可从屏幕左边缘右滑关闭的Activity基类
 */
public class SwipeBackActivity extends AppCompatActivity {

	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.attachToActivity(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	/**
	 * 滑动关闭页面时、finish()之前调用，子类在这里设置返回结果等
	 */
	public void onSwipeFinish() {
	}
}
