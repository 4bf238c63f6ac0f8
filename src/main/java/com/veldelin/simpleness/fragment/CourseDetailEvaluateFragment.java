/*
 * Shows a course's evaluations in a paged list inside a scroll container. requestData fetches one
 * page from AppContext on a pool thread and reports back through handler messages;
 * handleEvaluateLoadSuccessUI then refreshes the adapter, the optional score header and the next
 * offset. The scroll listener asks for the next page when the list comes to rest on its last row,
 * and the isLoading and isLoadOver flags keep it from requesting a page twice or past the end.
 */
package com.veldelin.simpleness.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailEvaluateAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.calravo.mhvp.core.InnerListView;
import com.calravo.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailEvaluateFragment extends BaseMagicFragment {

    public CourseDetailEvaluateAdapter evaluateAdapter;
    public InnerListView listView_courseEvaluate;
    public View headView;
    private CourseDetailActivity context;
    private AppContext appContext;

    public View moreView;
    /**
     * start is the offset of the next page to request and limit is the page size;
     * handleEvaluateLoadSuccessUI moves start forward after each page.
     */
    public int start = 0;
    public int limit = 10;
    public List<CourseEvaluate.evaluateBean> evaluateList = new ArrayList<>();

    private int totalCount = 0;

    private RatingBar general_score;
    /**
     * Starts at -1, so the score header stays hidden until totalScore holds a positive value.
     */
    private float totalScore = -1;
    /**
     * The number of headers the list has before the score header is added; comparing the live
     * header count against it tells whether the score header is attached.
     */
    private int headerCount;
    private boolean isLoading = false;

    /**
     * Once set, the scroll listener makes no more requests; only setLoadOver can clear it.
     */
    private boolean isLoadOver = false;
    /**
     * Set only when the scroll listener opened the loading dialog, so the dialog is dismissed for
     * those requests and not for the first load.
     */
    public boolean evaluateFlag = false;

    @Override
    public InnerScroller getInnerScroller() {
        return listView_courseEvaluate;
    }

    /**
     * Must run on the UI thread after evaluateList holds the loaded rows, because it touches the
     * list's headers, footer and adapter.
     */
    public void handleEvaluateLoadSuccessUI() {
        if (totalScore > 0) {
            if (listView_courseEvaluate != null) {
                // On API 18 and later headerCount is 1, so a header count of 1 means no score
                // header yet and one is added; a count of 2 means it is already there.
                if (listView_courseEvaluate.getHeaderViewsCount() - headerCount == 0) {
                    initHeadView();
                }
            }
            general_score.setRating(totalScore);
        } else {
            if (listView_courseEvaluate != null) {
                if (listView_courseEvaluate.getHeaderViewsCount() - headerCount > 0) {
                    listView_courseEvaluate.removeHeaderView(headView);
                }
            }
        }
        if (evaluateAdapter == null) {
            evaluateAdapter = new CourseDetailEvaluateAdapter(context, evaluateList, totalCount);
            if (listView_courseEvaluate != null) {
                // The footer is added only when the adapter is first created and the first page is
                // full, for example 10 rows with limit 10.
                if (evaluateList != null && evaluateList.size() >= limit) {
                    listView_courseEvaluate.addFooterView(moreView);
                }
                listView_courseEvaluate.setAdapter(evaluateAdapter);
            }
        } else {
            evaluateAdapter.updateData(evaluateList);
        }
        // The next offset is the number of rows already held, so after two full pages of 10, start
        // becomes 20.
        start = (evaluateList == null) ? 0 : evaluateList.size();
        // The flag stays set from the request until start has moved past its page, so the scroll
        // listener starts no second request for the same offset.
        isLoading = false;

        if (evaluateFlag == true) {
            DialogUtils.dismissLoading();
            evaluateFlag = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (CourseDetailActivity) getActivity();
        appContext = (AppContext) context.getApplication();

        // The list is kept across view recreation; it is detached from its old parent because a
        // view can have only one parent, and it is returned without a new request.
        if (listView_courseEvaluate != null) {
            if (listView_courseEvaluate.getParent() != null) {
                ((ViewGroup) listView_courseEvaluate.getParent()).removeView(listView_courseEvaluate);
            }
            return listView_courseEvaluate;
        }

        listView_courseEvaluate = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_evaluate, container, false);
        listView_courseEvaluate.setDivider(null);
        listView_courseEvaluate.setSelector(R.color.transparent);
        moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);

        listView_courseEvaluate.register2Outer(mOuterScroller, mIndex);

        // below API 18 the list carries an extra header view
        if (Build.VERSION.SDK_INT < 18) {
            headerCount = 2;
        } else {
            headerCount = 1;
        }

        requestData(start, limit);

        initListener();

        return listView_courseEvaluate;
    }

    /**
     * Resets paging and empties the shown rows but leaves isLoadOver as it is.
     */
    public void clearAllEvaluate() {
        if (evaluateList == null)
            return;
        start = 0;
        limit = 10;
        evaluateList.clear();
        if (evaluateAdapter != null) {
            evaluateAdapter.updateData(evaluateList);
        }
    }


    public void notifyDataSetChanged() {
        if (evaluateAdapter != null) {
            evaluateAdapter.updateData(evaluateList);
        }
    }

    private void initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.evaluate_head, null);
        general_score = (RatingBar) headView.findViewById(R.id.general_score);

        listView_courseEvaluate.addHeaderView(headView);
    }


    /**
     * The parameters shadow the fields of the same name, so the request uses the values passed at
     * call time; the runnable reads evaluateList and writes totalCount and isLoadOver off the UI
     * thread.
     */
    public void requestData(final int start, final int limit) {
        isLoading = true;

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CourseEvaluate courseEvaluate = appContext.getCourseEvaluate(context.courseInfo.getId(), start, limit);
                // A null or empty page sends 130 when nothing has been loaded yet, and 121 when
                // earlier pages exist.
                if (courseEvaluate == null || courseEvaluate.getEvaluateList() == null || courseEvaluate.getEvaluateList().size() <= 0) {
                    if (evaluateList == null || evaluateList.size() <= 0) {
                        handler.sendEmptyMessage(130);
                        isLoadOver = true;
                    } else {
                        handler.sendEmptyMessage(121);
                    }
                    return;
                }
                // A negative total count is ignored, keeping the previous value.
                if (courseEvaluate.getTotalCount() >= 0) {
                    totalCount = courseEvaluate.getTotalCount();
                }

                // A page shorter than limit sends 121 as well as the page message, e.g. 4 rows
                // with limit 10.
                if (courseEvaluate.getEvaluateList().size() < limit) {
                    handler.sendEmptyMessage(121);
                }
                // Message 120 carries the page's offset in arg1 and its rows in obj.
                Message msg = Message.obtain();
                msg.what = 120;
                msg.arg1 = start;
                msg.obj = courseEvaluate.getEvaluateList();
                handler.sendMessage(msg);
            }
        });
    }

    private void initListener() {
        listView_courseEvaluate.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes header and footer views, so this fires when the last row of
                // any kind is visible and scrolling has stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    AppLog.d("onScrollStateChanged", "到底");
                    if (!isLoadOver && !isLoading) {
                        AppLog.d("onScrollStateChanged", "允许请求数据");
                        DialogUtils.loading(context);
                        evaluateFlag = true;
                        requestData(CourseDetailEvaluateFragment.this.start, CourseDetailEvaluateFragment.this.limit);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Lets other code stop further scroll-triggered requests, or allow them again.
     */
    public void setLoadOver(boolean loadOver) {
        isLoadOver = loadOver;
    }
}
