/*
 * Shows a paged list of face-to-face course entries in a RecyclerView inside a pull-to-refresh
 * layout, with a recommended-courses grid when the list runs out or is empty. Refresh, load-more
 * and the retry panels all go through requestData, which reads the filter choices from the host
 * activity's menu map, stores the page offset and starts a CourseFaceTask. The task copies the
 * fragment's filter fields into request parameters on the UI thread and posts them in the
 * background. Its result either fills faceInfoList and the adapter or goes to getNoDataLayout.
 * onStop cancels a running task and resets the spinner and menu clicks.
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
import com.veldelin.simpleness.adapter.FaceCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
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
 * One onClick handles both the no-network and the no-data panels, and both of them retry a full
 * refresh from offset 0.
 */
public class CourseFaceFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener, PullRefreshLayout.OnLoadMoreListener, FaceCourseAdapter.OnItemClickListener, View.OnClickListener {
    private LinearLayout noNet, noData,lin_comment;
    private RelativeLayout no_date_relatl;
    private RecyclerView mRecyclerView;
    /**
     * Set once the recommendation grid has been given to faceCourseAdapter through
     * setRecommendView, so AddRecommendResult(0) adds it at most once per fragment instance.
     */
    private boolean ReCommentIsAdd = false;
    private FaceCourseAdapter faceCourseAdapter;
    /**
     * Backs faceCourseAdapter: a refresh clears it before adding, and load-more appends to it;
     * onItemClick positions index into it.
     */
    private ArrayList<MyCourse_DemandInfo.demandInfo> faceInfoList = new ArrayList<>();
    /**
     * start is the offset of the latest requested page and limit is the page size: pages are
     * requested at 0, 12, 24, and a failed load-more rolls start back by limit.
     */
    private int start = 0, limit = 12;
    /**
     * Default to "all" until getMenuInfo overwrites them from the menu; searchWord is sent only
     * when it is non-empty.
     */
    private String isExpired = "all", isFree = "all", searchWord;
    private TextView txt_no_data;
    private AppContext appContext;
    /**
     * Latest task started by requestData; onStop cancels it only while it is RUNNING.
     */
    private CourseFaceTask faceTask;
    /**
     * Recommendation data, loaded once by the first task whose doInBackground finds it null, then
     * reused by later requests.
     */
    private CourseRecommendEntity commendDate;
    /**
     * Created lazily in AddRecommendResult and shared by the in-list grid and the empty-state
     * grid.
     */
    private RecommendAdapter adapter;
    private NoScrollGridview gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycourse, container, false);
        appContext = (AppContext) getActivity().getApplication();
        // The display height is kept for AddRecommendResult(1), which sizes the empty-state area
        // from it.
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.myCourse_refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_blue);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.myCourse_recyclerView);
        noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
        noData = (LinearLayout) view.findViewById(R.id.rel_no_data);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        // This only starts the spinner or shows the offline panel; no request is started in this
        // method.
        if (UIUtils.isNetworkAvailable()) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(true);
            noNet.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            // The offline panel is made tappable only here, so a tap retries through onClick.
            noNet.setOnClickListener(this);
        }
        // Runs after noData and txt_no_data are bound; the recommendation views it binds are used
        // later by getNoDataLayout and AddRecommendResult.
        initRecommendUI(view);
    }

    @Override
    public void requestData(boolean isRefresh, int start, String requestType) {
        // If the activity cast fails, the no-data panel shows a reopen-the-page message with its
        // click listener removed, so it cannot be tapped to retry.
        try {
            if (context == null)
                context = (MyCourseActivity) getActivity();
        } catch (Exception e) {
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            noData.setVisibility(View.VISIBLE);
            noData.setOnClickListener(null);
            txt_no_data.setText("网络异常，请尝试重新打开页面");
        }
        // The filters must be set before the task is built, because onPreExecute copies them into
        // the request parameters.
        getMenuInfo();
        // Stored before the task starts because onPreExecute reads context.start for the "start"
        // parameter.
        this.start = start;
        faceTask = new CourseFaceTask(this, isRefresh, requestType);
        faceTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lne_no_network:
            case R.id.rel_no_data:
                if (UIUtils.isNetworkAvailable()) {
                    requestData(true, 0, "general_way");
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    mRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    private void getNoDataLayout(boolean isRefresh, String requestType, boolean isOnClick) {
        // On a refresh the list is hidden and a message is picked by requestType: the two fixed
        // keys map to fixed texts, and any other value is shown as given, which is how
        // onPostExecute passes a server error message.
        if (isRefresh) {
            mRefreshLayout.setVisibility(View.GONE);
            switch (requestType) {
                case "general_way":
                    txt_no_data.setText("没有面授班，看看其他类型课程吧。");
                    break;
                case "menu_way":
                    txt_no_data.setText("没有符合条件的课程~");
                    break;
                default:
                    txt_no_data.setText(requestType);
                    break;
            }
            // With loaded recommendations, AddRecommendResult(1) shows them with the no-data
            // panel; without them, the recommendation block is hidden and only the panel shows.
            if (commendDate != null && commendDate.isSuccess()) {
                AddRecommendResult(1);
            } else {
                lin_comment.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
            // Only server failures make the panel tappable to retry; a successful but empty result
            // leaves it inert.
            if (isOnClick) {
                noData.setOnClickListener(this);
            } else {
                noData.setOnClickListener(null);
            }
        } else {
            ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
            // Load-more failed, so the offset is rolled back: a failed load at 24 returns start to
            // 12, and the next onLoad asks for 24 again.
            start -= limit;
            mRefreshLayout.setLoading(false);
            faceCourseAdapter.notifyItemRemoved(faceCourseAdapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            // pos indexes faceInfoList, and the ids are passed as strings; the snapshot id is
            // added only when it is positive.
            intent.putExtra("course_id", "" + faceInfoList.get(pos).getCourseId());
            if (faceInfoList.get(pos).getCourseSnapshotInfoId() > 0) {
                intent.putExtra("snapshot_id", "" + faceInfoList.get(pos).getCourseSnapshotInfoId());
            }
            startActivity(intent);
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefresh() {
        if (UIUtils.isNetworkAvailable()) {
            requestData(true, 0, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoad() {
        if (UIUtils.isNetworkAvailable()) {
            // Asks for the next page after the current one, e.g. start 12 with limit 12 requests
            // offset 24.
            requestData(false, start + limit, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setLoading(false);
            faceCourseAdapter.notifyItemRemoved(faceCourseAdapter.getItemCount());
        }
    }

    private void getMenuInfo() {
        CourseMenuInfo menuInfo = null;
        // context is dereferenced without a null check, so requestData must have set the host
        // activity first.
        if (context.courseMenuInfoMap != null) {
            // menu entry of the face-to-face course tab
            menuInfo = context.courseMenuInfoMap.get(3);
        }
        if (menuInfo != null) {
            searchWord = menuInfo.searchWord;
            // Positions 1 to 3 map to filter values, e.g. pricePosition 2 gives isFree "unFree";
            // any other position leaves the previous value in place.
            switch (menuInfo.pricePosition) {
                case 1:
                    isFree = "all";
                    break;
                case 2:
                    isFree = "unFree";
                    break;
                case 3:
                    isFree = "free";
                    break;
            }
            switch (menuInfo.termPosition) {
                case 1:
                    isExpired = "all";
                    break;
                case 2:
                    isExpired = "unExpired";
                    break;
                case 3:
                    isExpired = "expired";
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so the spinner and
        // the menu clicks that onPreExecute disabled are reset here instead.
        if (faceTask != null && faceTask.getStatus() == AsyncTask.Status.RUNNING) {
            faceTask.cancel(true);
            // Clearing the task's fragment field stops its callbacks from touching this fragment.
            faceTask.context = null;
            faceTask = null;
            mRefreshLayout.setRefreshing(false);
            if (context != null) {
                context.courseMenuView.setClickCancel(false);
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference and also in the field context, which every
     * callback uses; context.context is the host activity.
     */
    public static class CourseFaceTask extends AsyncTask<Void, Void, MyCourse_DemandInfo> {
        private boolean isRefresh;
        private String requestType;
        private WeakReference<CourseFaceFragment> mOuter;
        private CourseFaceFragment context;
        /**
         * Filled in onPreExecute on the UI thread and read by doInBackground.
         */
        private HashMap<String, String> params = new HashMap<>();

        CourseFaceTask(CourseFaceFragment context, boolean isRefresh, String requestType) {
            mOuter = new WeakReference<>(context);
            this.context = mOuter.get();
            this.isRefresh = isRefresh;
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            // If the fragment is gone or its view was never created, the task cancels itself and
            // builds no parameters.
            if (context == null || context.mRecyclerView == null) {
                cancel(true);
                return;
            }
            if (isRefresh) {
                // On refresh, if an empty or offline panel is showing, the adapter is detached;
                // onPostExecute reattaches the existing adapter when getAdapter() returns null.
                if (context.mRecyclerView.getAdapter() != null && (context.noData.getVisibility() == View.VISIBLE || context.noNet.getVisibility() == View.VISIBLE)) {
                    context.mRecyclerView.setAdapter(null);
                }
                context.noNet.setVisibility(View.GONE);
                context.noData.setVisibility(View.GONE);
                context.mRefreshLayout.setVisibility(View.VISIBLE);
                context.mRefreshLayout.setRefreshing(true);
                // Menu clicks stay disabled during a refresh until onPostExecute or onStop
                // re-enables them.
                context.context.courseMenuView.setClickCancel(true);
            }
            if (!TextUtils.isEmpty(context.searchWord)) {
                params.put("searchWord", context.searchWord);
            }
            params.put("start", context.start + "");
            params.put("limit", context.limit + "");
            params.put("isExpired", context.isExpired);
            params.put("isFree", context.isFree);
        }

        @Override
        protected MyCourse_DemandInfo doInBackground(Void... voids) {
            try {
                // The recommendation fetch shares this background call with the list request; when
                // netSchoolId is positive an empty entity is stored instead of fetching.
                String response = HttpHelper.doCookiePost(context.appContext, UrlHelper.getFaceTeachList, params);
                if (context.commendDate == null) {
                    if (UrlHelper.netSchoolId > 0) {
                        context.commendDate = new CourseRecommendEntity();
                    } else {
                        context.commendDate = AppContext.application.getCourseRecommend(0, 4, "", "accountmodelwangxiaoapp",
                                SpUtils.getInstance(context.appContext).get("netschoolId", ""));
                    }
                }
                // Once cancelled, the response is discarded.
                if (isCancelled()) {
                    return null;
                }
                // An empty response or any exception falls through to a fresh MyCourse_DemandInfo,
                // which onPostExecute judges by isSuccess.
                if (!TextUtils.isEmpty(response)) {
                    return JsonParse.parseMyCourse_DemandInfo(response);
                }
            } catch (Exception e) {
            }
            return new MyCourse_DemandInfo();
        }

        @Override
        protected void onPostExecute(MyCourse_DemandInfo faceInfo) {
            if (context == null)
                return;
            // The spinner and the menu clicks are reset before the null check, so a null result
            // still clears them.
            context.mRefreshLayout.setRefreshing(false);
            context.context.courseMenuView.setClickCancel(false);
            if (faceInfo == null)
                return;
            if (faceInfo.isSuccess()) {
                if (faceInfo.getDemandInfoList().size() > 0) {
                    if (isRefresh)
                        context.faceInfoList.clear();
                    context.faceInfoList.addAll(faceInfo.getDemandInfoList());
                    // The first non-empty result creates the adapter and layout manager, wires
                    // item clicks and hands both to mRefreshLayout.init for load-more; later
                    // results only reattach an adapter detached in onPreExecute.
                    if (context.faceCourseAdapter == null) {
                        context.faceCourseAdapter = new FaceCourseAdapter(context.appContext, context.faceInfoList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
                        context.mRecyclerView.setLayoutManager(layoutManager);
                        context.mRecyclerView.setAdapter(context.faceCourseAdapter);
                        context.faceCourseAdapter.setOnItemClickListener(context);
                        context.mRefreshLayout.init(context.mRecyclerView, layoutManager, context.faceCourseAdapter);
                    } else if (context.mRecyclerView.getAdapter() == null) {
                        context.mRecyclerView.setAdapter(context.faceCourseAdapter);
                    }
                    // All pages are loaded once the total equals the list size: with a total of
                    // 20, the first page of 12 keeps the footer, and a load-more adding 8 reaches
                    // 20, hides it and appends recommendations.
                    if (faceInfo.getTotalCount() == context.faceInfoList.size()) {
                        context.faceCourseAdapter.showFooter(false);
                        if (context.commendDate != null && context.commendDate.isSuccess()) {
                            context.AddRecommendResult(0);
                        }
                    } else {
                        context.faceCourseAdapter.showFooter(true);
                    }
                    context.faceCourseAdapter.notifyDataSetChanged();
                    // Only load-more needs its indicator stopped here; the refresh spinner was
                    // stopped above.
                    if (!isRefresh)
                        context.mRefreshLayout.setLoading(false);
                } else {
                    // An empty page shows the requestType message without tap-to-retry.
                    context.getNoDataLayout(isRefresh, requestType, false);
                }
            } else {
                String msg = faceInfo.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    msg = "网络异常，" + msg;
                } else {
                    msg = "网络异常，请点击重试";
                }
                // The error message is passed in the requestType slot, so getNoDataLayout shows it
                // as given and makes the panel tappable.
                context.getNoDataLayout(isRefresh, msg, true);
            }
        }
    }

    /**
     * Binds the empty-state recommendation grid; a tap looks up commendDate's course list at that
     * position and opens the course detail with recommendation extras, adding "source" only when
     * the entry has one.
     */
    private void initRecommendUI(View view) {
        //推荐试课或者购买
        no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
        lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
        gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseRecommendEntity.CourseRecommend recommend = commendDate.getCourseList().get(position);
                if (UIUtils.isNetworkAvailable()) {
                    if (recommend != null) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(recommend.getId()));
                        if (recommend.getSource() != null) {
                            intent.putExtra("source", "accountmodelwangxiaoapp"); //accountmodelwangxiaoapp
                        }
                        intent.putExtra("goods_source", "recommend");
                        intent.putExtra("themeId", 0L);
                        intent.putExtra("IsRecommend", true);
                        intent.putExtra("recommendType", recommend.getRecommendType());
                        intent.putExtra("uuid", recommend.getUuid());
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Type 0 appends a separately inflated grid to the list, only if recommendations exist and
     * only once; type 1 fills the empty-state grid and resizes the no-data area. Both grids use
     * the same adapter.
     */
    private void AddRecommendResult(int type) {
        if (adapter == null) {
            adapter = new RecommendAdapter(appContext, commendDate);
        }
        if ((type == 0) && commendDate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd) {
            View view = View.inflate(appContext, R.layout.comment_fragment, null);
            GridView recommendGrid = (GridView) view.findViewById(R.id.comment_fragment_gridview);
            recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CourseRecommendEntity.CourseRecommend recommend = commendDate.getCourseList().get(position);
                    if (UIUtils.isNetworkAvailable()) {
                        if (recommend != null) {
                            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                            intent.putExtra("course_id", String.valueOf(recommend.getId()));
                            if (recommend.getSource() != null) {
                                intent.putExtra("source", "accountmodelwangxiaoapp"); //accountmodelwangxiaoapp
                            }
                            intent.putExtra("goods_source", "recommend");
                            intent.putExtra("themeId", 0L);
                            intent.putExtra("IsRecommend", true);
                            intent.putExtra("recommendType", recommend.getRecommendType());
                            intent.putExtra("uuid", recommend.getUuid());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    }
                }
            });
            recommendGrid.setAdapter(adapter);
            faceCourseAdapter.setRecommendView(view);
            ReCommentIsAdd = true;
        } else if (type == 1) {
            if (commendDate.getCourseRecommendDtoCount() > 0) {
                gridView.setAdapter(adapter);
                // Measuring with a zero (unspecified) spec gives the block's natural height before
                // layout.
                lin_comment.measure(0, 0);
                int height1 = lin_comment.getMeasuredHeight();
                // The no-data area gets the screen height minus the recommendation block and the
                // dp210 dimension, e.g. 1920 − 600 − 630 = 690 pixels.
                int mHeight = height - height1 - getResources().getDimensionPixelSize(R.dimen.dp210);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
                no_date_relatl.setLayoutParams(linearParams);
            } else {
                // With no recommendations the block is hidden and the no-data area fills the
                // parent.
                lin_comment.setVisibility(View.GONE);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                no_date_relatl.setLayoutParams(linearParams);
            }
            // Both type 1 branches end with the no-data panel shown.
            noData.setVisibility(View.VISIBLE);
        }
    }

}
