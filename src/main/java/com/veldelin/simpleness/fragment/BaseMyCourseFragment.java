/*
 * Common parent for the fragments of the course list screen. It holds the host activity, a
 * pull-to-refresh layout and a height value as public fields for subclasses. requestData is an
 * empty hook that subclasses override to load a page of data.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.view.PullRefreshLayout;

/**
 * MyCourseActivity中各Fragment的公共基类
 */
public class BaseMyCourseFragment extends Fragment {

	public static final String GENERAL_REQUEST_WAY = "general_way";
	public static final String MENU_REQUEST_WAY = "menu_way";
	/**
	 * No code here sets or reads this height.
	 */
	public int height;
	public MyCourseActivity context;
	public PullRefreshLayout mRefreshLayout;
	
	/**
	 * The activity is only stored here, so it stays null until this is called.
	 */
	public void setContext(MyCourseActivity mContext) {
		this.context = mContext;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This keeps Fragment's default, which gives no view.
		return super.onCreateView(inflater, container, savedInstanceState);
	};
	/**
	 * 由子类重写
	 * @param pageAt 第几页
	 */
	public void requestData(boolean isRefresh, int pageAt, String src) {};
}
