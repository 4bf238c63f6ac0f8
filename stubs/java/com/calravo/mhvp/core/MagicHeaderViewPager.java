// Stand-in for MagicHeaderViewPager: a header (header views above a tabs area) laid over a ViewPager; the header moves up as the current page's inner scroller scrolls, until only the tabs view is left below what the window draws over the pager's top (the host's title bar) (the real library is not served).
package com.calravo.mhvp.core;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

    public ViewPager mViewPager;
    private LinearLayout mHeader;
    private LinearLayout mTabsArea;
    private View mTabs;
    private int mHeaderViewsHeight;
    private int mTranslation;
    private SparseIntArray mInnerScrollY = new SparseIntArray();
    private OnHeaderScrollListener mOnHeaderScrollListener;

    public MagicHeaderViewPager(Context context) {
        super(context);
        mViewPager = new ViewPager(context);
        // FragmentPagerAdapter needs a container id.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mTabsArea = new LinearLayout(context);
        mTabsArea.setOrientation(LinearLayout.VERTICAL);
        mHeader.addView(mTabsArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initTabsArea(mTabsArea);
        // A newly selected page puts the header where that page has scrolled to.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                translateHeader(mInnerScrollY.get(position));
            }
        });
    }

    /**
     * Fills the tabs area below the header views; called from the constructor.
     */
    protected abstract void initTabsArea(LinearLayout tabsArea);

    /**
     * The view of the tabs area that stays visible when the header has scrolled away.
     */
    protected void setTabsArea(View tabs) {
        mTabs = tabs;
    }

    /**
     * Adds a header view above the tabs area, height pixels tall.
     */
    public void addHeaderView(View view, int height) {
        mHeader.addView(view, mHeader.indexOfChild(mTabsArea), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mHeaderViewsHeight += height;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setOuterScroller(this);
        }
        mViewPager.setAdapter(adapter);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        mOnHeaderScrollListener = listener;
    }

    /**
     * The header keeps its full height, also where it is taller than the pager (a short screen).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public int getHeaderHeight() {
        mTabsArea.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mHeaderViewsHeight + mTabsArea.getMeasuredHeight();
    }

    @Override
    public void onInnerScroll(int index, int scrollY) {
        mInnerScrollY.put(index, scrollY);
        if (index == mViewPager.getCurrentItem()) {
            translateHeader(scrollY);
        }
    }

    private void translateHeader(int scrollY) {
        int translation = Math.max(0, Math.min(scrollY, mHeaderViewsHeight + mTabsArea.getHeight() - mTabs.getHeight() - coveredTop()));
        if (translation != mTranslation) {
            mTranslation = translation;
            mHeader.setTranslationY(-translation);
            mOnHeaderScrollListener.onHeaderScroll(translation);
        }
    }

    /**
     * How far down from this view's top the bars drawn over it reach (views after it, or after one of its parents,
     * that start at or above its top and end above its bottom, as a title bar does), in pixels.
     */
    private int coveredTop() {
        int[] mine = new int[2], theirs = new int[2];
        getLocationInWindow(mine);
        int bottom = mine[1];
        for (View child = this; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View over = parent.getChildAt(i);
                over.getLocationInWindow(theirs);
                if (over.getVisibility() == VISIBLE && theirs[1] <= mine[1] && theirs[1] + over.getHeight() < mine[1] + getHeight())
                    bottom = Math.max(bottom, theirs[1] + over.getHeight());
            }
        }
        return bottom - mine[1];
    }

    public interface OnHeaderScrollListener {
        /**
         * @param headerTransitionY how far the header has moved up, in pixels
         */
        void onHeaderScroll(int headerTransitionY);
    }
}
