/*
 * Shows a four-page course screen where a row of tab labels, a ViewPager of four fragments and a
 * sliding underline are kept in step. A single filter menu view serves all pages. The search, sort
 * and filter choices for each page are kept in courseMenuInfoMap, keyed by page index, and are
 * loaded back into the menu when that page is selected. Menu callbacks update the current page's
 * entry and make that page's fragment reload from offset 0. Pages after the first load their data
 * on first selection, tracked in mRequestData. When launched with the fromStudyCard extra, page 0
 * starts with sort position 1 and leaving by the back icon or back key sets RESULT_OK.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.fragment.BaseMyCourseFragment;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.fragment.CourseFaceFragment;
import com.veldelin.simpleness.fragment.CourseLiveFragment;
import com.veldelin.simpleness.fragment.CoursePaperFragment;
import com.veldelin.simpleness.view.CourseMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的课程界面
 */
public class MyCourseActivity extends BaseActivity {

    /**
     * 顶部关闭ImageView
     */
    private ImageView course_back;
    /**
     * 课程筛选框
     */
    public CourseMenuView courseMenuView;
    /**
     * 下划线
     */
    private ImageView cursor;
    /**
     * Tab row container; its width divided by the tab count gives the distance the underline moves
     * per page.
     */
    private LinearLayout lne_tab_course;
    /**
     * 设置viewPager
     */
    private ViewPager mViewPager;
    /**
     * viewPager的滑动过程中的页面position
     */
    private int currentPosition;
    
    /**
     * Index order is the page order and matches tabs and mRequestData: demand, live, paper, face.
     */
    private ArrayList<Fragment> fragments;

    /**
     * A tab's index in this list equals its page index, so clicks and colour changes can use the
     * same position.
     */
    private ArrayList<TextView> tabs;

    /* 每页的请求状态，小于0表示该页尚未请求过数据 */
    private ArrayList<Integer> mRequestData;

    /**
     * Width of one tab slot in pixels. It is computed on the first page change rather than in
     * onCreate, because a view's getWidth() is 0 before layout.
     */
    private int layoutWidth_lineScroll = 0;
    
    /**
     * 筛选条件信息map
     */
    public Map<Integer, CourseMenuInfo> courseMenuInfoMap;
    
    /**
     * Read from the launching intent; controls the initial sort on page 0 and whether RESULT_OK is
     * set on leaving.
     */
    private boolean fromStudyCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setBaseContentView(R.layout.activity_my_course);
        this.initUI();
    }

    /**
     * Suppresses the lint hint to use SparseArray for the Integer-keyed HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private void initUI() {
        course_back = (ImageView) findViewById(R.id.course_back);
        lne_tab_course = (LinearLayout) findViewById(R.id.lne_tab_course);
        TextView course_demand = (TextView) findViewById(R.id.course_demand);
        TextView course_live = (TextView) findViewById(R.id.course_live);
        TextView course_exam = (TextView) findViewById(R.id.course_exam);
        TextView course_face = (TextView) findViewById(R.id.course_face);
        cursor = (ImageView) findViewById(R.id.cursor);

        tabs = new ArrayList<TextView>();
        tabs.add(course_demand);
        tabs.add(course_live);
        tabs.add(course_exam);
        tabs.add(course_face);
        
        for (int i = 0; i < tabs.size(); i++) {
            // Final copy of the loop index for the anonymous listener. A click only changes the
            // page, and onPageSelected then does the colour, underline and menu updates.
            final int position = i;
            tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }

        courseMenuView = (CourseMenuView) findViewById(R.id.course_menu_view);
        mViewPager = (ViewPager) findViewById(R.id.course_viewpager);
        
        courseMenuInfoMap = new HashMap<Integer, CourseMenuInfo>();
        
        fragments = new ArrayList<Fragment>();
        
        // Order matters: judgeFromStudyCard needs courseMenuView and the map, initViewPager fills
        // fragments, and initListener uses all of them.
        this.judgeFromStudyCard();
        this.initViewPager();
        this.initListener();
    }
    
    private void judgeFromStudyCard() {
        Intent intent = this.getIntent();
        this.fromStudyCard = intent.getBooleanExtra("fromStudyCard", false);
        // Stores sortPosition 1 for page 0 as well as passing it to the menu, so that returning to
        // page 0 later restores the same sort.
        if (this.fromStudyCard) {
            this.courseMenuView.init(0,1);
            CourseMenuInfo cMenuInfo = new CourseMenuInfo();
            cMenuInfo.sortPosition = 1;
            this.courseMenuInfoMap.put(0, cMenuInfo);
        } else {
            this.courseMenuView.init(0);
        }
        // Starts as true; onPageSelected later sets it from the selected fragment's refresh state.
        this.courseMenuView.setClickCancel(true);
    }

    private void initViewPager() {
        CourseDemandFragment demandFrag = new CourseDemandFragment();
        CourseLiveFragment liveFrag = new CourseLiveFragment();
        CoursePaperFragment paperFrag = new CoursePaperFragment();
        CourseFaceFragment faceFrag = new CourseFaceFragment();
        
        this.fragments.add(demandFrag);
        this.fragments.add(liveFrag);
        this.fragments.add(paperFrag);
        this.fragments.add(faceFrag);

        // Page 0 is marked 0 because it is shown first; -1 on the other pages means their first
        // selection triggers a load.
        this.mRequestData = new ArrayList<Integer>();
        this.mRequestData.add(0);
        this.mRequestData.add(-1);
        this.mRequestData.add(-1);
        this.mRequestData.add(-1);

        // Every page must extend BaseMyCourseFragment, or this cast and the ones in the listeners
        // fail.
        for (int i = 0; i < this.fragments.size(); i ++) {
            ((BaseMyCourseFragment)this.fragments.get(i)).setContext(this);
        }
        
        mViewPager.setAdapter(new CourseViewPagerAdapter(this.getSupportFragmentManager()));
        // With four pages, a limit of 3 keeps all of them attached, so filter state and loaded
        // data survive swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    private void initListener() {
        this.course_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same result handling as the back key in dispatchKeyEvent.
                if (fromStudyCard) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        this.courseMenuView.setOnMenuItemClickListener(new CourseMenuView.OnMenuItemClickListener() {

            @Override
            public void onSearchItem(String searchWord, boolean isCancel) {
                // Each menu callback creates the current page's entry if it is absent, writes only
                // the changed fields, and forces a refresh from offset 0. A cancelled search
                // stores an empty word.
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).searchWord = isCancel ? "" : searchWord;
                } else {
                    CourseMenuInfo cMenuInfo = new CourseMenuInfo();
                    cMenuInfo.searchWord = isCancel ? "" : searchWord;
                    courseMenuInfoMap.put(currentPosition, cMenuInfo);
                }
                
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }

            @Override
            public void onSortItem(int index) {
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).sortPosition = index;
                } else {
                    CourseMenuInfo cMenuInfo = new CourseMenuInfo();
                    cMenuInfo.sortPosition = index;
                    courseMenuInfoMap.put(currentPosition, cMenuInfo);
                }
                
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }

            @Override
            public void onFilterItem(int priceIndex, int termIndex, int progressIndex, int sourceIndex,
                    int resourceTypeIndex) {
                // All five filter indices are replaced together, even ones the user did not
                // change.
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).pricePosition = priceIndex;
                    courseMenuInfoMap.get(currentPosition).termPosition = termIndex;
                    courseMenuInfoMap.get(currentPosition).progressPosition = progressIndex;
                    courseMenuInfoMap.get(currentPosition).sourcePosition = sourceIndex;
                    courseMenuInfoMap.get(currentPosition).typePosition = resourceTypeIndex;
                } else {
                    CourseMenuInfo cMenuInfo = new CourseMenuInfo();
                    cMenuInfo.pricePosition = priceIndex;
                    cMenuInfo.termPosition = termIndex;
                    cMenuInfo.progressPosition = progressIndex;
                    cMenuInfo.sourcePosition = sourceIndex;
                    cMenuInfo.typePosition = resourceTypeIndex;
                    courseMenuInfoMap.put(currentPosition, cMenuInfo);
                }
                
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }
        });

        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selected) {
                // currentPosition still holds the previous page here. It is updated only at the
                // end of this method, so the old tab colour and the animation start point use the
                // page being left.
                tabs.get(currentPosition).setTextColor(getResources().getColor(R.color.gray_262626));
                tabs.get(selected).setTextColor(getResources().getColor(R.color.theme_blue));

                if (layoutWidth_lineScroll == 0) {
                    layoutWidth_lineScroll = lne_tab_course.getWidth() / tabs.size();
                }

                // Example: with a 1080 px tab row, the slot is 270 px, so going from page 1 to
                // page 3 moves the cursor from x=270 to x=810.
                TranslateAnimation anim = new TranslateAnimation(layoutWidth_lineScroll * currentPosition,
                        layoutWidth_lineScroll * selected, 0, 0);
                // fillAfter keeps the cursor at its end offset. The next animation starts from the
                // previous page's offset, so both stay consistent.
                anim.setFillAfter(true);
                anim.setDuration(300);
                cursor.startAnimation(anim);
                // The shared menu is cleared, then either the page's saved choices or its defaults
                // are loaded.
                courseMenuView.resetState();
                if (courseMenuInfoMap.get(selected) != null) {
                    CourseMenuInfo cMenuInfo = courseMenuInfoMap.get(selected);
                    courseMenuView.init(selected, cMenuInfo.searchWord, cMenuInfo.sortPosition, cMenuInfo.pricePosition, cMenuInfo.termPosition,
                            cMenuInfo.progressPosition, cMenuInfo.sourcePosition, cMenuInfo.typePosition);
                } else {
                    courseMenuView.init(selected);
                }

                // On first visit the entry is set to the page index, which is never negative, so
                // the load happens only once.
                if (mRequestData.get(selected) < 0) {
                    mRequestData.set(selected, selected);
                    ((BaseMyCourseFragment) fragments.get(selected)).requestData(true, 0, "general_way");
                }

                // Passes the selected fragment's current refresh state to the menu.
                courseMenuView.setClickCancel(((BaseMyCourseFragment) fragments.get(selected)).mRefreshLayout.isRefreshing());

                // Must stay last; the steps above rely on the old value.
                currentPosition = selected;
            }
        });
    }

    /**
     * Serves pages from the fragments list. getCount follows its size, which stays 4.
     */
    private class CourseViewPagerAdapter extends FragmentPagerAdapter {
        CourseViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the manager returns the restored fragment, so the list must point to it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // This is a reference comparison: a fragment just created through getItem is the same
            // object and is left as is.
            if (fragment != fragments.get(position)) {
                ((BaseMyCourseFragment) fragment).setContext(MyCourseActivity.this);
                fragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matches both the down and up events of the back key. Setting the result is repeated, and
        // normal dispatch still finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.fromStudyCard) {
                this.setResult(RESULT_OK);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
