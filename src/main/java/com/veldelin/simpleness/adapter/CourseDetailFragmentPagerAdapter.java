/*
 * Supplies a fixed list of fragments to a ViewPager and, once an OuterScroller has been set, hands
 * it with the page position to each page as that page is instantiated.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calravo.mhvp.core.InnerScrollerContainer;
import com.calravo.mhvp.core.OuterPagerAdapter;
import com.calravo.mhvp.core.OuterScroller;

import java.util.List;

public class CourseDetailFragmentPagerAdapter extends FragmentPagerAdapter
		implements OuterPagerAdapter {  
	private List<Fragment> fragments;
	private OuterScroller mOuterScroller;

	public CourseDetailFragmentPagerAdapter(FragmentManager fm, final List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public void setOuterScroller(OuterScroller outerScroller) {
		this.mOuterScroller = outerScroller;
	}

	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The fragment is cast to InnerScrollerContainer, so every fragment in the list must
		// implement it; pages instantiated before setOuterScroller is called are not given the
		// scroller afterwards.
		InnerScrollerContainer containerView = (InnerScrollerContainer) super.instantiateItem(container, position);

		if (null != mOuterScroller) {
			containerView.setOuterScroller(mOuterScroller, position);
		}

		return containerView;
	}
}
