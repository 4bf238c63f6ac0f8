/*
 * Pages a fixed list of prepared views, adding each view to the pager when the pager asks for it
 * and using the view itself as the page key.
 */
package com.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	//界面列表
    private List<View> pageViews;

    public ViewPagerAdapter(List<View> pageViews){
        this.pageViews= pageViews;          
    }
   
    @Override
    public int getCount() {
    	return pageViews.size();
    }

    @Override
	public int getItemPosition(Object object) {
		// Defers to the base class, so the pager does not rebuild pages already shown when the
		// list changes.
		return super.getItemPosition(object);
	}
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position){
        ((ViewPager) container).addView(pageViews.get(position));
        // The returned key is the view itself, which isViewFromObject matches by identity.
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
