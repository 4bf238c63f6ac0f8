/*
 * Shows the user's on-demand course list, fetched from the server one page at a time and filtered
 * by choices taken from the host activity's course menu. Pull-to-refresh, scrolling to the end and
 * retry taps all call requestData. requestData copies the menu choices into the filter fields,
 * records the page offset and starts a CourseDemandTask. The task builds its parameters on the UI
 * thread, posts them in the background, loads recommended courses once, and then replaces or
 * extends demandInfoList and its adapter. When every course has been loaded, or none match, a
 * recommendation grid is shown either inside the list or in the empty-state layout. A broadcast
 * receiver, registered in onStart and removed in onStop, updates the evaluation status of matching
 * rows.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.veldelin.simpleness.adapter.DemandCourseAdapter;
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

public class CourseDemandFragment extends BaseMyCourseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		PullRefreshLayout.OnLoadMoreListener, DemandCourseAdapter.OnItemClickListener, View.OnClickListener {

	/**
	 * Broadcast action that evaluateReceiver is registered for; the receiver reads
	 * "evaluationStatus" and "courseId" int extras from the intent.
	 */
	public static String updateEvaluateStatus = "action.refresh.evaluate.status";

	private AppContext appContext;
	private RelativeLayout no_date_relatl;
	private RecyclerView mRecyclerView;
	private DemandCourseAdapter demandCourseAdapter;

	private TextView txt_no_data;
	private LinearLayout noNet, noData;
	private CourseDemandTask demandTask;

	/**
	 * Backing list shared with demandCourseAdapter: a refresh result clears it and a load-more
	 * result appends to it, and onItemClick and evaluateReceiver index into it by position.
	 */
	private ArrayList<MyCourse_DemandInfo.demandInfo> demandInfoList;
	private String searchWord;
	/**
	 * Filter values sent as request parameters; each starts at its constructor default and
	 * getMenuInfo overwrites it only for a menu position it recognizes.
	 */
	private String orderBy;
	private String authorityType;
	private String courseType;
	private String isCompleted;
	private String isExpired;
	private String isFree;

	/**
	 * start is the offset of the last requested page: onLoad asks for start + limit, and a failed
	 * load-more rolls it back by limit. For example, after two pages start is 12, a third request
	 * sets 24, and a failure returns it to 12.
	 */
	private int start = 0, limit = 12;

	private LinearLayout lin_comment;
	private NoScrollGridview gridView;
	/**
	 * Recommended courses, fetched in the background task only while this is null, so later pages
	 * reuse the first result; when UrlHelper.netSchoolId is positive an empty entity is used
	 * instead.
	 */
	private CourseRecommendEntity commendDate;

	private RecommendAdapter adapter;
	//是否已添加推荐列表
	private boolean ReCommentIsAdd = false;

	/**
	 * Defaults are order by last study and "all" for every filter, so a request made before any
	 * menu choice is unfiltered.
	 */
	public CourseDemandFragment() {
		super();
		demandInfoList = new ArrayList<>();
		orderBy = "lastStudy";
		authorityType = "all";
		courseType = "all";
		isCompleted = "all";
		isExpired = "all";
		isFree = "all";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_mycourse, container, false);
		appContext = (AppContext) getActivity().getApplication();
		// The screen height is kept so AddRecommendResult(1) can size the empty-state area.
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

		// Recommendation views are bound before the first request because the task's result may
		// need to show them.
		initRecommendUI(view);
		// When offline, the list is hidden and the no-network layout becomes tappable, so onClick
		// can retry.
		if (UIUtils.isNetworkAvailable()) {
			mRefreshLayout.setVisibility(View.VISIBLE);
			mRefreshLayout.setRefreshing(true);
			noNet.setVisibility(View.GONE);
			requestData(true, 0, "general_way");
		} else {
			mRefreshLayout.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
			noNet.setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(updateEvaluateStatus);
		// Registered on every start and unregistered in onStop, so the receiver is active only
		// while the fragment is started.
		getActivity().registerReceiver(evaluateReceiver, filter);
	}
	
	/**
	 * Loads one page of courses. isRefresh chooses between replacing and appending the list, and
	 * requestType chooses the empty-state text.
	 */
	public static class CourseDemandTask extends AsyncTask<Void, Void, MyCourse_DemandInfo>{


		private WeakReference<CourseDemandFragment> mOuter;
		private CourseDemandFragment context;
		private boolean isRefresh;
		private String requestType;
		private HashMap<String, String> params = new HashMap<String, String>();
		
		CourseDemandTask(CourseDemandFragment context, boolean isRefresh, String requestType){
			mOuter = new WeakReference<>(context);
			this.context = mOuter.get();
			this.isRefresh = isRefresh;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here means AsyncTask will not call onPostExecute for this task.
			if (context == null || context.mRecyclerView == null){
				this.cancel(true);
				return;
			}
			// On refresh, the adapter is detached if an empty or no-network layout was showing, so
			// onPostExecute reattaches it once data arrives; menu clicks stay disabled until the
			// result comes back.
			if (isRefresh) {
				if (context.mRecyclerView.getAdapter() != null
						&& (context.noData.getVisibility() == View.VISIBLE
								|| context.noNet.getVisibility() == View.VISIBLE)) {
					context.mRecyclerView.setAdapter(null);
				}

				context.noNet.setVisibility(View.GONE);
				context.noData.setVisibility(View.GONE);
				context.mRefreshLayout.setVisibility(View.VISIBLE);
				context.mRefreshLayout.setRefreshing(true);
				context.context.courseMenuView.setClickCancel(true);
			}
			
			// Parameters are read from the fragment's fields on the UI thread, so the request
			// carries the filter values as they are at this moment.
			if (!TextUtils.isEmpty(context.searchWord)) {
				// 是否是搜索
				params.put("searchWord", context.searchWord);
			}
			
			params.put("start", context.start + "");
			params.put("limit", context.limit + "");
			params.put("orderBy", context.orderBy);
			params.put("authorityType", context.authorityType);
			params.put("courseType", context.courseType);
			params.put("isCompleted", context.isCompleted);
			params.put("isExpired", context.isExpired);
			params.put("isFree", context.isFree);
		}

		@Override
		protected MyCourse_DemandInfo doInBackground(Void... params) {
			try {
				// The page request runs first, and the recommendation fetch follows it only while
				// commendDate is still null.
				String response = HttpHelper.doCookiePost(context.appContext,
						UrlHelper.getClickCourseList, this.params);
				if (context.commendDate == null){
					if(UrlHelper.netSchoolId>0){
						context.commendDate = new CourseRecommendEntity();
					}else{
						context.commendDate = AppContext.application.getCourseRecommend(0,4,"","accountmodelwangxiaoapp",SpUtils.getInstance(context.appContext).get("netschoolId", ""));
					}
				}
				// A cancelled task returns null, which onPostExecute skips; an empty response or
				// any exception ends up returning a newly built MyCourse_DemandInfo rather than
				// null.
				if (this.isCancelled()) {
					return null;
				} else if (!TextUtils.isEmpty(response)) {
					return JsonParse.parseMyCourse_DemandInfo(response);
				}
			} catch (Exception e) {
				
			}
			return new MyCourse_DemandInfo();
		}

		@Override
		protected void onPostExecute(MyCourse_DemandInfo demandInfo) {
			// The spinner is stopped and menu clicks re-enabled first, whatever the outcome.
			if (context != null) {
				context.mRefreshLayout.setRefreshing(false);
				context.context.courseMenuView.setClickCancel(false);
				if (demandInfo != null) {
					if (demandInfo.isSuccess()) {
						// 有数据
						if (demandInfo.getDemandInfoList().size() > 0) {
							if (isRefresh) {
								context.demandInfoList.clear();
							}
							context.demandInfoList.addAll(demandInfo.getDemandInfoList());
							// The first non-empty page creates the adapter and layout manager,
							// sets the item listener and hooks the refresh layout for load-more.
							// Later pages only reattach the adapter if onPreExecute detached it.
							if (context.demandCourseAdapter == null) {
								context.demandCourseAdapter = new DemandCourseAdapter(context.appContext, context.demandInfoList);
								LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
								context.mRecyclerView.setLayoutManager(layoutManager);
								context.mRecyclerView.setAdapter(context.demandCourseAdapter);
								context.demandCourseAdapter.setOnItemClickListener(context);
								context.mRefreshLayout.init(context.mRecyclerView, layoutManager, context.demandCourseAdapter);
							} else {
								if (context.mRecyclerView.getAdapter() == null){
									context.mRecyclerView.setAdapter(context.demandCourseAdapter);
								}
							}
							// Equal counts mean every page is loaded, so the footer is hidden and
							// the in-list recommendations are added. Example: a total of 20 with a
							// limit of 12 shows the footer after 12 rows, then hides it after 8
							// more make 20.
							if (demandInfo.getTotalCount() == context.demandInfoList.size()) {
								context.demandCourseAdapter.showFooter(false);
								if(context.commendDate!=null && context.commendDate.isSuccess()){
									context.AddRecommendResult(0);
								}
							} else {
								context.demandCourseAdapter.showFooter(true);
							}
							context.demandCourseAdapter.notifyDataSetChanged();
							// Only load-more clears the loading flag, because the refresh spinner
							// was already stopped above.
							if (!isRefresh)
								context.mRefreshLayout.setLoading(false);
						} else {
							// An empty page shows the empty state, with its text chosen by
							// requestType and no retry tap.
							context.getNoDataLayout(isRefresh, requestType, false);
						}

					} else {
						// 服务器返回错误
						CharSequence msg = demandInfo.getMessage();
						// On a server error the server's message, if any, follows the
						// network-error prefix, and the empty state becomes tappable for retry.
						String string = "网络异常，请点击重试";
						if (!TextUtils.isEmpty(msg)) {
							string = "网络异常，" + msg;
						}
						context.getNoDataLayout(isRefresh, string, true);
					}

				}
			}
		}
	}

	/**
	 * Resolves the host activity once; if the cast fails, the no-data layout shows a message
	 * asking the user to reopen the page.
	 */
	@Override
	public void requestData(boolean isRefresh, int start, String requestType) {
		try{
			if(context == null){
				context = (MyCourseActivity) getActivity();
			}
		}catch(Exception e){
			mRefreshLayout.setVisibility(View.GONE);
			mRefreshLayout.setRefreshing(false);
			noData.setVisibility(View.VISIBLE);
			noData.setOnClickListener(null);
			txt_no_data.setText("网络异常，请尝试重新打开页面");
		}
		getMenuInfo();

		this.start = start;
		demandTask = new CourseDemandTask(this, isRefresh, requestType);
		// Runs on its own executor, so the request does not wait behind other AsyncTasks on the
		// default serial executor.
		demandTask.executeOnExecutor(Executors.newCachedThreadPool());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lne_no_network:
		case R.id.rel_no_data:
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
				mRefreshLayout.setRefreshing(false);
				return;
			}

			requestData(true, 0, "general_way");

			break;
		default:
			break;
		}
	}

	/**
	 * On refresh, requestType selects the text: the two known keys pick fixed messages, and any
	 * other value is shown as given, which is how server error text gets through. On load-more
	 * failure, the start rollback lets the next onLoad ask for the same page again.
	 */
	private void getNoDataLayout(boolean isRefresh, String requestType, boolean needClick) {
		if (isRefresh) {
			mRefreshLayout.setVisibility(View.GONE);
			switch (requestType) {
			case "general_way":
				txt_no_data.setText("没有点播课程，看看其他类型课程吧。");
				break;
			case "menu_way":
				txt_no_data.setText("没有符合条件的课程~");
				break;
			default:
				txt_no_data.setText(requestType);
				break;
			}
			// Recommendations go into the empty layout only when they were fetched successfully;
			// otherwise the plain no-data layout is shown.
			if(commendDate!=null && commendDate.isSuccess()){
				AddRecommendResult(1);
			}else{
				lin_comment.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
			if (needClick) {
				noData.setOnClickListener(this);
			} else {
				noData.setOnClickListener(null);
			}
		} else {
			ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
			start -= limit;
			mRefreshLayout.setLoading(false);
			demandCourseAdapter.notifyItemRemoved(demandCourseAdapter.getItemCount());
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (UIUtils.isNetworkAvailable()){
			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			intent.putExtra("course_id", demandInfoList.get(position).getCourseId() + "");
			if(demandInfoList.get(position).getCourseSnapshotInfoId() > 0){
				intent.putExtra("snapshot_id", demandInfoList.get(position).getCourseSnapshotInfoId() + "");
			}
			startActivity(intent);
		}else{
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
			return;
		}
	}

	@Override
	public void onLoad() {
		if (UIUtils.isNetworkAvailable()) {
			requestData(false, start + limit, "general_way");
		} else {
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
			mRefreshLayout.setLoading(false);
			demandCourseAdapter.notifyItemRemoved(demandCourseAdapter.getItemCount());
		}
	}


	// 获取菜单选项
	private void getMenuInfo() {
		CourseMenuInfo courseMenuInfo = null;
		if(context.courseMenuInfoMap != null){
			courseMenuInfo = context.courseMenuInfoMap.get(0);
		}
		if (courseMenuInfo != null) {
			searchWord = courseMenuInfo.searchWord;
			switch (courseMenuInfo.sortPosition) {
			case 1:
				orderBy = "lastAuthority";
				break;
			case 0:
				orderBy = "lastStudy";
				break;
			default:
				break;
			}
			switch (courseMenuInfo.pricePosition) {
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
			switch (courseMenuInfo.termPosition) {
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
			switch (courseMenuInfo.progressPosition) {
			case 1:
				isCompleted = "all";
				break;
			case 2:
				isCompleted = "unCompleted";
				break;
			case 3:
				isCompleted = "completed";
				break;
			default:
				break;
			}
			switch (courseMenuInfo.sourcePosition) {
			case 1:
				authorityType = "all";
				break;
			case 2:
				authorityType = "buy";
				break;
			case 3:
				authorityType = "orgOpen";
				break;
			case 4:
				authorityType = "free";
				break;
			case 5:
				authorityType = "courseCard";
				break;
			case 6:
				authorityType = "auditionCard";
				break;
			case 7:
				authorityType = "missedCourseCard";
				break;
			default:
				break;
			}
			switch (courseMenuInfo.typePosition) {
			case 1:
				courseType = "all";
				break;
			case 2:
				courseType = "course";
				break;
			case 3:
				courseType = "presell_package";
				break;
			case 4:
				courseType = "package";
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A running task is cancelled and its fragment reference cleared, so it stops pointing at
		// this fragment after it stops.
		if (demandTask != null
				&& demandTask.getStatus() == AsyncTask.Status.RUNNING) {
			demandTask.cancel(true);
			demandTask.context = null;
			demandTask = null;
		}
		// The receiver is registered in onStart. Unregistering can throw if it is not registered,
		// so the exception is ignored.
		try {
			getActivity().unregisterReceiver(evaluateReceiver);
		}catch (Exception e){
		}
	}

	/**
	 * Every row whose courseId matches gets the new status and is redrawn, so duplicate course ids
	 * are all updated. Missing extras default to -1.
	 */
	private BroadcastReceiver evaluateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				int evaluationStatus = intent.getExtras().getInt("evaluationStatus", -1);
				int courseId = intent.getExtras().getInt("courseId", -1);
				for (int i = 0; i < demandInfoList.size(); i++) {
					if (demandInfoList.get(i).getCourseId() == courseId) {
						demandInfoList.get(i).setEvaluationStatus(evaluationStatus);
						demandCourseAdapter.notifyItemChanged(i);
					}
				}
			}
		}
	};

	/**
	 * Binds the empty-state recommendation grid. A tap opens the course detail marked as a
	 * recommendation, with its recommend type and uuid; the source extra is added only when the
	 * course has a source.
	 */
	private void initRecommendUI(View view){
		no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
		lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
		gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseRecommendEntity.CourseRecommend courseInfo = commendDate.getCourseList().get(position);
				if (UIUtils.isNetworkAvailable()) {
					if (courseInfo != null) {
						Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
						intent.putExtra("course_id",String.valueOf(courseInfo.getId()));
						if (courseInfo.getSource() != null) {
							intent.putExtra("source", "accountmodelwangxiaoapp");
						}
						intent.putExtra("goods_source", "recommend");
						intent.putExtra("themeId", 0L);
						intent.putExtra("IsRecommend",true);
						intent.putExtra("recommendType",courseInfo.getRecommendType());
						intent.putExtra("uuid",courseInfo.getUuid());
						startActivity(intent);
					}
				} else {
					ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	//显示推荐界面
	private void AddRecommendResult(int type)
	{
		// One RecommendAdapter built from commendDate serves both grids. Type 0 inflates a grid
		// and hands it to the list adapter as its recommendation view, at most once per fragment
		// and only when there are recommendations. Type 1 fills the empty-state grid.
		if (adapter == null) {
			adapter = new RecommendAdapter(appContext,commendDate);
		}
		if(type == 0 && (commendDate.getCourseRecommendDtoCount() > 0) && !ReCommentIsAdd){
			final View view = View.inflate(appContext, R.layout.comment_fragment,null);
			final GridView gridView = (GridView)view.findViewById(R.id.comment_fragment_gridview);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CourseRecommendEntity.CourseRecommend courseInfo = commendDate.getCourseList().get(position);
					if (UIUtils.isNetworkAvailable()) {
						if (courseInfo != null) {
							Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
							intent.putExtra("course_id",String.valueOf(courseInfo.getId()));
							if (courseInfo.getSource() != null) {
								intent.putExtra("source", "accountmodelwangxiaoapp");
							}
							intent.putExtra("goods_source", "recommend");
							intent.putExtra("themeId", 0L);
							intent.putExtra("IsRecommend",true);
							intent.putExtra("recommendType",courseInfo.getRecommendType());
							intent.putExtra("uuid",courseInfo.getUuid());
							startActivity(intent);
						}
					} else {
						ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
					}
				}
			});
			gridView.setAdapter(adapter);
			demandCourseAdapter.setRecommendView(view);
			ReCommentIsAdd = true;
		}else if(type == 1){
			if(commendDate.getCourseRecommendDtoCount() > 0 ) {
				gridView.setAdapter(adapter);
				// measure(0, 0) uses an UNSPECIFIED measure spec, so the measured height is the
				// grid's natural height.
				lin_comment.measure(0, 0);
				int listviewHeight = lin_comment.getMeasuredHeight();
				// The empty area takes the height left after the grid and a fixed margin. Example:
				// a screen height of 1920, a grid of 600 and a dimension of 630 give 690 px.
				int inApp = height - listviewHeight - getResources().getDimensionPixelSize(R.dimen.dp210);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inApp);
				no_date_relatl.setLayoutParams(params);
			}else{
				// With no recommendations the grid is hidden and the empty area fills its parent.
				lin_comment.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				no_date_relatl.setLayoutParams(params);
			}
			// The no-data layout is shown whether or not recommendations were placed.
			noData.setVisibility(View.VISIBLE);
		}
	}
}
