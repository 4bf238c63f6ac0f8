/*
 * Shows the user's live courses as a paged list with pull-to-refresh and load-more, plus a
 * recommended-course grid when the list ends or comes back empty. Each request first reads the
 * host activity's filter menu through getMenuInfo and records the page offset in start. It then
 * runs a CourseLiveTask, which builds the request parameters on the UI thread, posts them in the
 * background, and then either merges the results into liveInfoList or falls back to
 * getNoDataLayout. The fragment and task share the filter strings, start, liveInfoList,
 * commendDate (loaded once, lazily) and ReCommentIsAdd; onStop cancels a running task and detaches
 * it.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.adapter.LivePlayCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoScrollGridview;
import com.veldelin.simpleness.view.PullRefreshLayout;
import com.im.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Handles swipe-refresh, pull-up load-more, list item taps, and taps on the no-network and no-data
 * panels, which act as retry buttons.
 */
public class CourseLiveFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener, PullRefreshLayout.OnLoadMoreListener, LivePlayCourseAdapter.OnItemClickListener, View.OnClickListener {
    private CourseLiveTask liveTask;
    private LivePlayCourseAdapter liveCourseAdapter;
    private String searchWord;
    /**
     * These defaults apply until getMenuInfo overwrites them; a menu position it does not
     * recognise keeps the previous value rather than resetting to these.
     */
    private String isExpired = "all";
    private String isFree = "all";
    private String orderBy = "toBegin";
    private String authorityType = "all";
    private ArrayList<MyCourse_LiveInfo.liveInfo> liveInfoList = new ArrayList<>();
    /**
     * Offset of the page most recently requested; onLoad advances it by 12, matching limit, and a
     * failed load-more rolls it back by the same amount.
     */
    private int start = 0;
    private int limit = 12;
    private RecyclerView mRecyclerView;
    private LinearLayout noNet, noData;
    private TextView txt_no_data;
    //    推荐位
    private RecommendAdapter adapter;
    private LinearLayout lin_comment;
    private NoScrollGridview gridView;
    /**
     * Recommendation result, fetched only on the first background run while still null and reused
     * for every later refresh.
     */
    private CourseRecommendEntity commendDate;
    private RelativeLayout no_date_relatl;
    private AppContext appContext;
    /**
     * Guards AddRecommendResult(0) so the recommendation view is attached to the list adapter at
     * most once per fragment instance.
     */
    private boolean ReCommentIsAdd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycourse, container, false);
        appContext = (AppContext) getActivity().getApplication();
        // Screen height in pixels, used by AddRecommendResult(1) to size the empty-state area
        // above the recommendation grid.
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.myCourse_refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_blue);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRecyclerView = view.findViewById(R.id.myCourse_recyclerView);
        noNet = view.findViewById(R.id.lne_no_network);
        noData = view.findViewById(R.id.rel_no_data);
        txt_no_data = view.findViewById(R.id.txt_no_data);
        // The network check here only chooses which panel is visible and turns the spinner on; it
        // does not start a request itself.
        if (UIUtils.isNetworkAvailable()) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(true);
            noNet.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            noNet.setOnClickListener(this);
        }
        initRecommendUI(view);
    }

    @Override
    public void requestData(boolean isRefresh, int startNum, String requestType) {
        // The host activity is resolved lazily; if the cast fails the error panel is shown, but
        // execution still continues into getMenuInfo with context unresolved.
        try {
            if (context == null) {
                context = (MyCourseActivity) getActivity();
            }
        } catch (Exception e) {
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            noData.setVisibility(View.VISIBLE);
            noData.setOnClickListener(null);
            txt_no_data.setText("网络异常，请尝试重新打开页面");
        }
        // Filters are re-read before every request so a newly changed menu selection applies to
        // this fetch.
        getMenuInfo();
        this.start = startNum;
        liveTask = new CourseLiveTask(this, isRefresh, requestType);
        // liveTask is replaced without cancelling any earlier task, and each call runs on a newly
        // created cached thread pool.
        liveTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onClick(View v) {
        // Both retry panels follow the same path: stop if offline, otherwise do a full refresh
        // from offset 0.
        switch (v.getId()) {
//           网络异常重新打开
            case R.id.lne_no_network:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    mRefreshLayout.setRefreshing(false);
                    return;
                }
                requestData(true, 0, "general_way");
                break;
//            获取数据失败重新打开
            case R.id.rel_no_data:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    mRefreshLayout.setRefreshing(false);
                    return;
                }
                requestData(true, 0, "general_way");
                break;
        }
    }

    /**
     * requestType doubles as the message text: "menu_way" and "general_way" select fixed messages,
     * and any other string is shown as is, which is how onPostExecute passes failure messages. On
     * refresh, the list is hidden and either the recommendation grid or the plain no-data panel
     * appears; isRetry decides whether tapping the panel retries. On load-more, only a toast is
     * shown and the loading state ends.
     */
    private void getNoDataLayout(boolean isRefresh, String requestType, boolean isRetry) {
        if (isRefresh) {
            mRefreshLayout.setVisibility(View.GONE);
            switch (requestType) {
                case "menu_way":
                    txt_no_data.setText("没有符合条件的课程~");
                    break;
                case "general_way":
                    txt_no_data.setText("没有直播课程，看看其他类型课程吧。");
                    break;
                default:
                    txt_no_data.setText(requestType);
                    break;
            }
            // The grid is used only when recommendations were fetched and reported success;
            // otherwise the recommendation block is hidden.
            if (commendDate != null && commendDate.isSuccess()) {
                AddRecommendResult(1);
            } else {
                lin_comment.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }

            if (isRetry) {
                noData.setOnClickListener(this);
            } else {
                noData.setOnClickListener(null);
            }
        } else {
            if (isRetry) {
                // Undoes the offset advance from onLoad so the next pull asks for the same page
                // again; e.g. a failed request at start 24 sets start to 12, and the next onLoad
                // requests 24 again.
                start -= 12;
            }
            ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
            mRefreshLayout.setLoading(false);
            liveCourseAdapter.notifyItemRemoved(liveCourseAdapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            // position indexes liveInfoList directly; concatenating with "" turns the course id
            // into the string extra.
            intent.putExtra("course_id", "" + liveInfoList.get(position).getCourseId());
            intent.putExtra("isLive", true);
            startActivity(intent);
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefresh() {
        if (UIUtils.isNetworkAvailable()) {
            // A manual refresh always reloads from offset 0 with the general empty-list message.
            requestData(true, 0, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoad() {
        if (UIUtils.isNetworkAvailable()) {
            // The next page starts one page past the current offset, e.g. start 12 leads to a
            // request at 24; start itself changes only inside requestData.
            requestData(false, start + 12, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setLoading(false);
            liveCourseAdapter.notifyItemRemoved(liveCourseAdapter.getItemCount());
        }
    }

    /**
     * Reads entry 1 of the host activity's courseMenuInfoMap; if the map or entry is missing, all
     * filter fields keep their current values. sortPosition counts from 0, while the price, term
     * and source positions count from 1, so position 0 for those leaves the value unchanged. For
     * example, pricePosition 3 gives isFree "free" and termPosition 2 gives isExpired "unExpired".
     */
    private void getMenuInfo() {
        CourseMenuInfo info = null;
        if (context.courseMenuInfoMap != null) {
            info = context.courseMenuInfoMap.get(1);
        }
        if (info != null) {
            // Copied even when null or empty; in that case onPreExecute leaves searchWord out of
            // the parameters.
            searchWord = info.searchWord;

            switch (info.sortPosition) {
                case 0:
                    orderBy = "toBegin";
                    break;
                case 1:
                    orderBy = "lastStudy";
                    break;
                case 2:
                    orderBy = "lastAuthority";
                    break;
                default:
                    break;
            }
            switch (info.pricePosition) {
                case 1:
                    isFree = "all";
                    break;
                case 2:
                    isFree = "unFree";
                    break;
                case 3:
                    isFree = "free";
                    break;
                default:
                    break;
            }
            switch (info.termPosition) {
                case 1:
                    isExpired = "all";
                    break;
                case 2:
                    isExpired = "unExpired";
                    break;
                case 3:
                    isExpired = "expired";
                    break;
                default:
                    break;
            }
            switch (info.sourcePosition) {
                case 1:
                    authorityType = "all";
                    break;
                case 2:
                    authorityType = "signUp";
                    break;
                case 3:
                    authorityType = "orgExport";
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (liveTask != null && liveTask.getStatus() == AsyncTask.Status.RUNNING) {
            liveTask.cancel(true);
            if (liveTask.isRefresh) {
                mRefreshLayout.setRefreshing(false);
                context.courseMenuView.setClickCancel(false);
            }
            // Clearing the task's fragment field and liveTask drops both links between the
            // fragment and the cancelled task.
            liveTask.context = null;
            liveTask = null;
        }
    }

    /**
     * Holds the fragment in the context field, taken from the weak reference once at construction;
     * every callback reaches the fragment's views and fields through that field.
     */
    public static class CourseLiveTask extends AsyncTask<Void, Void, MyCourse_LiveInfo> {
        private WeakReference<CourseLiveFragment> mOuter;
        private CourseLiveFragment context;
        private HashMap<String, String> params;
        private boolean isRefresh;
        private String requestType;

        CourseLiveTask(CourseLiveFragment courseLiveFragment, boolean isrefresh, String requestType) {
            params = new HashMap<>();
            mOuter = new WeakReference<>(courseLiveFragment);
            context = mOuter.get();
            this.isRefresh = isrefresh;
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; with no fragment or RecyclerView, the task
            // cancels itself instead. A refresh detaches the adapter while an error panel was
            // showing so onPostExecute can reattach it, hides both panels, shows the spinner, and
            // blocks menu clicks with setClickCancel(true) until onPostExecute. The parameter map
            // is filled from the fragment's fields here, so later changes to those fields do not
            // affect this request.
            if (context != null && context.mRecyclerView != null) {
                if (isRefresh) {
                    if (context.mRecyclerView.getAdapter() != null && (context.noData.getVisibility() == View.VISIBLE || context.noNet.getVisibility() == View.VISIBLE)) {
                        context.mRecyclerView.setAdapter(null);
                    }
                    context.noNet.setVisibility(View.GONE);
                    context.noData.setVisibility(View.GONE);
                    context.mRefreshLayout.setVisibility(View.VISIBLE);
                    context.mRefreshLayout.setRefreshing(true);
                    context.context.courseMenuView.setClickCancel(true);
                }
                if (!TextUtils.isEmpty(context.searchWord)) {
                    params.put("searchWord", context.searchWord);
                }
                // start and limit are sent as decimal strings, e.g. "24" and "12".
                params.put("start", "" + context.start);
                params.put("limit", "" + context.limit);
                params.put("orderBy", context.orderBy);
                params.put("authorityType", context.authorityType);
                params.put("isExpired", context.isExpired);
                params.put("isFree", context.isFree);
            } else {
                cancel(true);
            }
        }

        @Override
        protected MyCourse_LiveInfo doInBackground(Void... params) {
            try {
                String result = HttpHelper.doCookiePost(context.appContext, UrlHelper.getLiveCourseList, this.params);
                if (context.commendDate == null) {
                    if (UrlHelper.netSchoolId > 0) {
                        context.commendDate = new CourseRecommendEntity();
                    } else {
                        context.commendDate = AppContext.application.getCourseRecommend(0, 4, "", "accountmodelwangxiaoapp", SpUtils.getInstance(context.appContext).get("netschoolId", ""));
                    }
                }
                // Checked after the network call, so a task cancelled mid-request skips parsing.
                if (isCancelled()) return null;
                if (!TextUtils.isEmpty(result)) {
                    return JsonParse.parseMyCourse_LiveInfo(result);
                }
            } catch (Exception e) {
                return new MyCourse_LiveInfo();
            }
            return new MyCourse_LiveInfo();
        }

        @Override
        protected void onPostExecute(MyCourse_LiveInfo myCourse_liveInfo) {
            if (context != null) {
                context.mRefreshLayout.setRefreshing(false);
                context.context.courseMenuView.setClickCancel(false);
                if (myCourse_liveInfo != null) {
                    if (myCourse_liveInfo.isSuccess()) {
                        if (myCourse_liveInfo.getLiveInfoList().size() > 0) {
//                            data is not null
                            if (isRefresh) {
                                // A refresh replaces the list contents; a load-more appends to
                                // them.
                                context.liveInfoList.clear();
                            }
                            context.liveInfoList.addAll(myCourse_liveInfo.getLiveInfoList());
                            // The adapter is created once, on the first non-empty result, and
                            // wraps liveInfoList itself, so later clear and addAll calls show up
                            // after notifyDataSetChanged. mRefreshLayout.init links the list,
                            // layout manager and adapter for load-more.
                            if (context.liveCourseAdapter == null) {
                                context.liveCourseAdapter = new LivePlayCourseAdapter(context.appContext, context.liveInfoList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
                                context.mRecyclerView.setLayoutManager(layoutManager);
                                context.mRecyclerView.setAdapter(context.liveCourseAdapter);
                                context.liveCourseAdapter.setOnItemClickListener(context);
                                context.mRefreshLayout.init(context.mRecyclerView, layoutManager, context.liveCourseAdapter);
                            } else {
                                // Reattaches the adapter that onPreExecute detached when an error
                                // panel had been visible.
                                if (context.mRecyclerView.getAdapter() == null)
                                    context.mRecyclerView.setAdapter(context.liveCourseAdapter);
                            }
                            // Loading is complete when the server's total equals the accumulated
                            // count; e.g. a total of 30 after pages of 12, 12 and 6 hides the
                            // footer and appends the recommendations, while 24 of 30 keeps the
                            // load-more footer.
                            if (myCourse_liveInfo.getTotalCount() == context.liveInfoList.size()) {
                                //                        加载完成
                                context.liveCourseAdapter.showFooter(false);
//                                加入推荐位
                                if (context.commendDate != null && context.commendDate.isSuccess()) {
                                    context.AddRecommendResult(0);
                                }
                            } else {
//                                显示加载更多
                                context.liveCourseAdapter.showFooter(true);
                            }
                            context.liveCourseAdapter.notifyDataSetChanged();
                            if (!isRefresh) {
                                // Only a load-more needs its loading state ended here; the refresh
                                // spinner was already stopped above.
                                context.mRefreshLayout.setLoading(false);
                            }
                        } else {
//                            data size is 0
                            context.getNoDataLayout(isRefresh, requestType, false);
                        }
                    } else {
//                        Another Exception
                        String msg = myCourse_liveInfo.getMessage();
                        // A server message is shown after the network-error prefix; without one, a
                        // generic tap-to-retry text is used.
                        if (!TextUtils.isEmpty(msg)) {
                            msg = "网络异常，" + msg;
                        } else {
                            msg = "网络异常，请点击重试";
                        }
                        // The message goes in as requestType so getNoDataLayout's default branch
                        // displays it.
                        context.getNoDataLayout(isRefresh, msg, true);
                    }
                }
            }
        }
    }

    /**
     * Wires the grid that belongs to the empty-state layout. A tap looks up commendDate's course
     * at that position and opens the course detail with recommendation extras; the fixed source
     * extra is added only when the course has a non-null source.
     */
    private void initRecommendUI(View view) {
        no_date_relatl = view.findViewById(R.id.rel_no_data_rela);
        lin_comment = view.findViewById(R.id.comment_fragment);
        gridView = view.findViewById(R.id.comment_fragment_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseRecommendEntity.CourseRecommend course = commendDate.getCourseList().get(position);
                if (UIUtils.isNetworkAvailable()) {
                    if (course != null) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(course.getId()));
                        if (course.getSource() != null) {
                            intent.putExtra("source", "accountmodelwangxiaoapp");
                        }
                        intent.putExtra("goods_source", "recommend");
                        intent.putExtra("themeId", 0L);
                        intent.putExtra("IsRecommend", true);
                        intent.putExtra("recommendType", course.getRecommendType());
                        intent.putExtra("uuid", course.getUuid());
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * type 0 is used when the list has fully loaded: it inflates a separate grid and attaches it
     * to the list adapter as its recommendation view, once. type 1 is used when the list is empty:
     * it fills the in-layout grid and resizes the no-data area. Both share one RecommendAdapter,
     * built lazily from commendDate.
     */
    private void AddRecommendResult(int type) {
        if (adapter == null) {
            adapter = new RecommendAdapter(appContext, commendDate);
        }
        // Requires at least one recommended course and no earlier attachment; otherwise type 0
        // does nothing.
        if (type == 0 && commendDate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd) {
//            当加载完成时，添加推荐位
            View view = View.inflate(appContext, R.layout.comment_fragment, null);
            GridView gridView = view.findViewById(R.id.comment_fragment_gridview);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CourseRecommendEntity.CourseRecommend course = commendDate.getCourseList().get(position);
                    if (UIUtils.isNetworkAvailable()) {
                        if (course != null) {
                            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                            intent.putExtra("course_id", String.valueOf(course.getId()));
                            if (course.getSource() != null) {
                                intent.putExtra("source", "accountmodelwangxiaoapp");
                            }
                            intent.putExtra("goods_source", "recommend");
                            intent.putExtra("themeId", 0L);
                            intent.putExtra("IsRecommend", true);
                            intent.putExtra("recommendType", course.getRecommendType());
                            intent.putExtra("uuid", course.getUuid());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    }
                }
            });
            gridView.setAdapter(adapter);
            liveCourseAdapter.setRecommendView(view);
            ReCommentIsAdd = true;
        } else if (type == 1) {
//            获取数据为空时
            if (commendDate.getCourseRecommendDtoCount() > 0) {
                gridView.setAdapter(adapter);
                // Measuring with 0, 0 (unspecified width and height) gives the grid's natural
                // height before layout has run.
                lin_comment.measure(0, 0);
                int scrollHeight = lin_comment.getMeasuredHeight();
                // The empty-state area takes whatever height remains: for example, a 1920 px
                // screen, a 600 px grid and a dimension resolving to 630 px leave 690 px.
                int noDataHeight = height - scrollHeight - getResources().getDimensionPixelSize(R.dimen.dp210);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, noDataHeight);
                no_date_relatl.setLayoutParams(l);
            } else {
                lin_comment.setVisibility(View.GONE);
                // With no recommended courses, the grid is hidden and the no-data area fills its
                // parent.
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                no_date_relatl.setLayoutParams(l);
            }
            // Both type 1 branches end with the no-data panel visible; type 0 never changes its
            // visibility.
            noData.setVisibility(View.VISIBLE);
        }
    }
}
