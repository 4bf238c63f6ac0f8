package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * ExercisesActivity中各页Fragment的公共基类：页面可见时才加载数据（懒加载）
 */
public abstract class BaseExercisesFragment extends Fragment {

	/** 当前页是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * The pager marks the first page visible before its view exists, so the load is repeated
	 * here once the subclass's onCreateView has run.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		}
	}

	/**
	 * 由子类重写，加载本页数据
	 */
	protected abstract void lazyLoad();
}
