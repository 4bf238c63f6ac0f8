/*
 * Hosts a two-tab ViewPager, recent groups on tab 0 and the group list on tab 1, with a cursor bar
 * under the tab titles that follows the selected page. onCreate registers a broadcast receiver
 * that jumps back to tab 0 when the recent-message update action arrives, and onDestroy
 * unregisters it, so the two calls must stay paired. initView finds the views and calls initTab,
 * which builds the adapter, highlights the first title and schedules the cursor sizing. Page views
 * are counted for statistics both on resume and when the fragment is shown again.
 */
package com.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class GroupFragment extends Fragment implements View.OnClickListener {

    private View mSearchView;
    private Context mContext;
    private int bmpW;
    private int pageOffset;
    private ImageView cursor;// 动画图片
    private int currIndex;
    private SearchPagerAdapter groupPagerAdapter;
    private GroupListFragment searchClassesFragment;
    private GroupRecentlyFragment searchCourseFragment;
    private ArrayList<Fragment> fragments;
    private LinearLayout layout_tab;
    /**
     * Width of one tab slot, set after layout; the cursor is made this wide and moves by this
     * amount per page.
     */
    private int lineWidth;
    private int pointerOffset;

    private ViewPager group_viewpager;
    private TextView group_recently, group_list;
    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldelin.netSchool.updateRecentlyMsg");
        mContext.registerReceiver(receiver, intentFilter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearchView = inflater.inflate(R.layout.group_fragment, container, false);
        initView();
        return mSearchView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts a view only when this fragment is the main activity's current one, so a resume
        // while another tab is shown is not counted.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getCurrentFragment() instanceof GroupFragment) {
            StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("group");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again after it was hidden counts as a new view.
        if (!hidden) {
            StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("group");
        }

    }

    private void initTab() {
        // On re-entry the old adapter is dropped, but existing child fragments are kept and reused
        // in the cleared list.
        if (groupPagerAdapter != null) {
            groupPagerAdapter = null;
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        if (searchCourseFragment == null) {
            searchCourseFragment = new GroupRecentlyFragment();
        }
        if (searchClassesFragment == null) {
            searchClassesFragment = new GroupListFragment();
        }
        // init current
        group_viewpager.setCurrentItem(0);
        changeIcon(0);
        // Sizing is deferred to the next layout pass; by then the two fragments below have been
        // added, so fragments.size() is 2 there.
        initPosition();
        fragments.add(searchCourseFragment);
        fragments.add(searchClassesFragment);
        // Uses the child fragment manager, so the page fragments are nested inside this fragment.
        groupPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(),
                fragments);
        group_viewpager.setAdapter(groupPagerAdapter);
        group_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                changeIcon(arg0);
                // Moves the cursor at once to page × lineWidth. Example: a 720 px tab row gives
                // lineWidth 360, so page 1 sits at 360.
                ViewPropertyAnimator.animate(cursor).translationX(lineWidth * arg0).setDuration(0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    private void initPosition() {
        layout_tab.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the width is computed only once.
                        layout_tab.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // Integer division; with an odd width, the remainder pixel is not covered
                        // by any slot.
                        lineWidth = layout_tab.getWidth() / fragments.size();
                        cursor.getLayoutParams().width = lineWidth;
                        cursor.requestLayout();
                    }
                });
    }

    private void initView() {
        //tab
        group_recently = (TextView) mSearchView.findViewById(R.id.tv_course);
        group_list = (TextView) mSearchView.findViewById(R.id.tv_class);
        group_viewpager = (ViewPager) mSearchView.findViewById(R.id.search_viewpager);
        back = (ImageView) mSearchView.findViewById(R.id.back);
        back.setOnClickListener(this);
        group_recently.setOnClickListener(this);
        group_list.setOnClickListener(this);

        //tab 下面的动画
        cursor = (ImageView) mSearchView.findViewById(R.id.cursor);
        cursor.setOnClickListener(this);
        layout_tab = (LinearLayout) mSearchView.findViewById(R.id.layout_tab);
        initTab();
    }

    private void changeIcon(int index) {
        switch (index) {
            case 0:
                group_recently.setTextColor(getResources().getColor(R.color.theme_blue));
                // Color.alpha(0) evaluates to 0, which gives the unselected title a transparent
                // background.
                group_list.setBackgroundColor(Color.alpha(0));
                group_list.setTextColor(getResources().getColor(R.color.font_other_color));
                break;
            case 1:
                group_recently.setBackgroundColor(Color.alpha(0));
                group_recently.setTextColor(getResources().getColor(R.color.font_other_color));
                group_list.setTextColor(getResources().getColor(R.color.theme_blue));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_course:
                // Title taps only change the page; the page-change listener then updates the
                // colors and the cursor.
                group_viewpager.setCurrentItem(0);
                break;
            case R.id.tv_class:
                group_viewpager.setCurrentItem(1);
                break;
            case R.id.back:
                getActivity().finish();
                break;
        }
    }
    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switches to the recent tab; the page-change listener then handles highlighting and
            // the cursor.
            if ("com.veldelin.netSchool.updateRecentlyMsg".equals(action)) {
                group_viewpager.setCurrentItem(0);
            }
        }

    };
}
