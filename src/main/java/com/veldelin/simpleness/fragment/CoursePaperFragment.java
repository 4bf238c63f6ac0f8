/*
 * Shows a paged list of the user's exam, practice and question-bank records in a RecyclerView,
 * with pull-to-refresh, load-more and a recommended-course grid. requestData copies the host
 * activity's filter choices into string fields, stores the page offset and starts a
 * CoursePaperTask. The task builds the request parameters on the UI thread, then posts them and
 * loads recommendations in the background. It then merges the returned page into the shared
 * ExamAndExerInfoList and its adapter. Empty or failed pages go through getNoDataLayout, and a
 * broadcast receiver registered from onStart to onStop marks a matching exam record as submitted.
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
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.adapter.PaperCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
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
 * 我的课程卷纸题界面
 */
public class CoursePaperFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener, PullRefreshLayout.OnLoadMoreListener, PaperCourseAdapter.OnItemClickListener,View.OnClickListener{
	private RecyclerView mRecyclerView;
	private RelativeLayout no_date_relatl;
	private LinearLayout noData,noNet,lin_comment;//表示已经没有数据了
	private TextView txt_no_data;

	private PaperCourseAdapter paperCourseAdapter;
	private CoursePaperTask paperTask;
	private CourseRecommendEntity commendDate;
	private RecommendAdapter adapter;
	private NoScrollGridview gridView;
	/**
	 * Set once the recommendation header has been attached to paperCourseAdapter, so
	 * AddRecommendResult(0) adds it at most once per fragment instance.
	 */
	private boolean ReCommentIsAdd = false;

	private AppContext appContext;
	/**
	 * Shared by the task, the adapter and the receiver: a refresh clears it before adding a page,
	 * a load-more appends to it.
	 */
	private ArrayList<MyCourse_PaperInfo.paperInfo> ExamAndExerInfoList = new ArrayList<>();
	private String searchWord;
	/**
	 * Offset of the last requested page, with limit as the page size: the first request uses 0,
	 * and later load-mores use 12, then 24, and so on.
	 */
	private int start = 0;
	private int limit = 12;
	/**
	 * Filter values sent with every request; they stay "all" until getMenuInfo finds a menu entry
	 * with other positions.
	 */
	private String authorityType = "all";
	private String isFree = "all";
	private String isExpired = "all";
	private String courseType = "all";//all,exam,practice,questionBank

	/**
	 * Broadcast action the receiver is registered for; it is public static so senders can build a
	 * matching Intent.
	 */
	public static String updateExerciseStatus = "action.refresh.exam.status";

	private BroadcastReceiver examReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || (intent.getExtras() == null)) {
				return;
			}
			// A missing recordId extra becomes -1; the loop updates only the first record that
			// matches and is of type "exam", so practice records with the same id are left
			// unchanged.
			int recordId = intent.getExtras().getInt("recordId", -1);
			for (int i = 0; i < ExamAndExerInfoList.size(); i++) {
				if(ExamAndExerInfoList.get(i).getExamRecordId() ==  recordId
						 && "exam".equals(ExamAndExerInfoList.get(i).getRecordType()))
				{
					ExamAndExerInfoList.get(i).setExamStatus("submit");
					// Redraws only the changed row instead of rebinding the whole list.
					paperCourseAdapter.notifyItemChanged(i);
					break;
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.layout_mycourse, container,false);
		appContext = (AppContext) getActivity().getApplication();
		// Screen height in pixels, kept in the inherited field so AddRecommendResult(1) can size
		// the empty-state area.
		height =getActivity().getWindowManager().getDefaultDisplay().getHeight();
		initView(localView);
		return localView;
	}

	private void initView(View localView) {
		mRefreshLayout = (PullRefreshLayout) localView.findViewById(R.id.myCourse_refreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.theme_blue);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRecyclerView = (RecyclerView) localView.findViewById(R.id.myCourse_recyclerView);

		noNet = (LinearLayout) localView.findViewById(R.id.lne_no_network);
		noData = (LinearLayout) localView.findViewById(R.id.rel_no_data);
		txt_no_data = (TextView) localView.findViewById(R.id.txt_no_data);

		// Offline, the list is hidden and the no-network panel becomes a retry button through
		// onClick. Online, the spinner is shown before any request runs.
		if(UIUtils.isNetworkAvailable()){
			mRefreshLayout.setVisibility(View.VISIBLE);
			mRefreshLayout.setRefreshing(true);
			noNet.setVisibility(View.GONE);
		}else{
			mRefreshLayout.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
			noNet.setOnClickListener(this);
		}
		initRecommendUI(localView);
	}

	@Override
	public void requestData(boolean isRefresh,int start, String requestType) {
		// context is the inherited host activity reference; if the cast fails, the error panel is
		// shown without a click listener.
		if (context == null){
			try {
				context = (MyCourseActivity) getActivity();
			} catch (Exception e) {
				mRefreshLayout.setVisibility(View.GONE);
				mRefreshLayout.setRefreshing(false);
				noData.setVisibility(View.VISIBLE);
				noData.setOnClickListener(null);
				txt_no_data.setText("网络异常，请尝试重新打开页面");
			}
		}
		// Filters are reread on every request, so menu changes apply to refreshes and load-mores
		// alike.
		getMenuInfo();
		// Must be stored before the task is built, because onPreExecute reads context.start into
		// the request parameters.
		this.start = start;
		// The field keeps only the latest task, which is the one onStop can cancel.
		paperTask = new CoursePaperTask(this,isRefresh,requestType);
		paperTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.lne_no_network:
		case R.id.rel_no_data:
			// Both panels retry as a fresh refresh from offset 0, but only when the network is
			// available.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(appContext, "网络异常，请检查网络设置",Toast.LENGTH_SHORT);
				mRefreshLayout.setRefreshing(false);
				return;
			}
			requestData(true,0,"general_way");
			break;
		}
	}

	/**
	 * For a refresh, this hides the list and shows the empty view. The text comes from
	 * requestType, and any value other than the two known keys is shown as-is, as with the error
	 * messages from onPostExecute. canOnclick lets error panels retry, while an empty result
	 * ignores taps.
	 */
	private void getNoDataLayout(boolean isRefresh, String requestType, boolean canOnclick) {
		if (isRefresh) {
			mRefreshLayout.setVisibility(View.GONE);
			switch (requestType) {
				case "general_way":
					txt_no_data.setText("没有考试练习，看看其他类型课程吧。");
					break;
				case "menu_way":
					txt_no_data.setText("没有符合条件的试题~");
					break;
				default:
					txt_no_data.setText(requestType);
			}
			// With recommendations loaded, AddRecommendResult(1) sizes the grid and shows noData
			// itself; otherwise the recommendation block is hidden.
			if(commendDate != null && commendDate.isSuccess())
			{
				AddRecommendResult(1);
			}else{
				lin_comment.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
			if (canOnclick) {
				noData.setOnClickListener(this);	
			} else {
				noData.setOnClickListener(null);
			}
		} else {
			// A failed load-more undoes its offset: if the request for 24 fails, start goes back
			// to 12 so the next onLoad asks for 24 again.
			ToastUtils.makeText(appContext, "网络异常，请重新尝试",Toast.LENGTH_SHORT);
			mRefreshLayout.setLoading(false);
			start -= limit;
			paperCourseAdapter.notifyItemRemoved(paperCourseAdapter.getItemCount());
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (UIUtils.isNetworkAvailable()) {
			// The record type picks the screen. An exam passes paper type 2 plus its status, a
			// practice passes type 1 without status, and any other type is ignored.
			switch (ExamAndExerInfoList.get(position).getRecordType()) {
			case "exam"://考试
				Intent intent = new Intent(getActivity(), ExamDetailsActivity.class);
				intent.putExtra("examPaperId", ExamAndExerInfoList.get(position).getExamPaperId());
				intent.putExtra("recordId", ExamAndExerInfoList.get(position).getExamRecordId());
				intent.putExtra(ConstantUtils.examPaperType, 2);
				intent.putExtra("examStatus", ExamAndExerInfoList.get(position).getExamStatus());
				startActivity(intent);
				break;
			case "practice"://练习
				Intent intent1 = new Intent(appContext, ExamDetailsActivity.class);
				intent1.putExtra("examPaperId", ExamAndExerInfoList.get(position).getExamPaperId());
				intent1.putExtra("recordId", ExamAndExerInfoList.get(position).getExamRecordId());
				intent1.putExtra(ConstantUtils.examPaperType, 1);
				startActivity(intent1);
				break;
			case "questionBank"://题库
				// A question bank opens only if it has questions and is neither overdue nor not
				// yet started. It is started for a result with request code 1 and its list
				// position.
				if(ExamAndExerInfoList.get(position).getTotalQuestionCount()==0){
					ToastUtils.makeText(appContext, getString(R.string.zero_count),Toast.LENGTH_LONG);
					return;
				}
				if(ExamAndExerInfoList.get(position).isOverdue()){
					ToastUtils.makeText(appContext, getString(R.string.question_bank_overdue), Toast.LENGTH_LONG);
					return;
				}
				if(ExamAndExerInfoList.get(position).isNotStart()){
					ToastUtils.makeText(appContext, getString(R.string.question_bank_no_begin), Toast.LENGTH_LONG);
					return;
				}
				Intent intent2 = new Intent(getActivity(), BankDetailActivity.class);
				intent2.putExtra("distributeId", ExamAndExerInfoList.get(position).getBankDistributeId());
				intent2.putExtra("bankId", ExamAndExerInfoList.get(position).getBankId());
				intent2.putExtra(ConstantUtils.examItemPosition,position);
				intent2.putExtra(ConstantUtils.examPaperType, 3);
				startActivityForResult(intent2,1);
				break;
			default:
				break;
			}
		} else {
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置",Toast.LENGTH_SHORT);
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
			// Asks for the next page; if it fails or comes back empty, getNoDataLayout subtracts
			// limit again.
			requestData(false, start + limit, "general_way");
		} else {
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
			mRefreshLayout.setLoading(false);
			paperCourseAdapter.notifyItemRemoved(paperCourseAdapter.getItemCount());
		}
	}
	/**获取筛选条件*/
	private void getMenuInfo(){
		CourseMenuInfo info = null;
		if (context.courseMenuInfoMap != null) {
			info = context.courseMenuInfoMap.get(2);
		}
		if (info != null) {
			searchWord = info.searchWord;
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
			}
			switch (info.sourcePosition) {
			case 1:
				authorityType = "all";
				break;
			case 2:
				authorityType = "buy";
				break;
			case 3:
				authorityType = "orgOpen";
				break;
			}
			switch (info.typePosition) {
			case 1:
				courseType = "all";
				break;
			case 2:
				courseType = "exam";
				break;
			case 3:
				courseType = "practice";
				break;
			case 4:
				courseType = "questionBank";
				break;
			}
		}
	}

	/**
	 * Keeps the fragment both through mOuter and directly in context. onStop clears context to
	 * detach the task, so every callback reads fragment state through that field.
	 */
	public static class CoursePaperTask  extends AsyncTask<Void, Void, MyCourse_PaperInfo>{

		private WeakReference<CoursePaperFragment> mOuter;
		private CoursePaperFragment context;
		private HashMap<String, String> params = new HashMap<>();
		private boolean isRefresh;
		private String requestType;

		CoursePaperTask(CoursePaperFragment targert,boolean Refresh, String requestType) {
			mOuter = new WeakReference<CoursePaperFragment>(targert);
			this.context = mOuter.get();
			this.isRefresh = Refresh;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling here means AsyncTask calls onCancelled instead of onPostExecute.
			if(context == null || context.mRecyclerView == null){
				this.cancel(true);
				return;
			}
			if(isRefresh)
			{
				// A refresh detaches the adapter while an empty or no-network panel is visible;
				// onPostExecute reattaches the existing adapter when getAdapter() returns null.
				if (context.mRecyclerView.getAdapter() != null
						&& (context.noData.getVisibility() == View.VISIBLE || context.noNet.getVisibility() == View.VISIBLE) ) {
					context.mRecyclerView.setAdapter(null);
				}
				context.noNet.setVisibility(View.GONE);
				context.noData.setVisibility(View.GONE);
				context.mRefreshLayout.setVisibility(View.VISIBLE);
				context.mRefreshLayout.setRefreshing(true);
				// Paired with setClickCancel(false) in onPostExecute and onStop, so the menu state
				// is reset however the request ends.
				context.context.courseMenuView.setClickCancel(true);
			}
			// Parameters are copied from fragment fields here on the UI thread, so doInBackground
			// only sends the prepared map. An empty search word is left out entirely.
			if (!TextUtils.isEmpty(context.searchWord)) {
				params.put("searchWord", context.searchWord);
			}
 
			params.put("start", context.start+"");
			params.put("limit", context.limit+"");
			params.put("authorityType", context.authorityType);
			params.put("isFree", context.isFree);
			params.put("isExpired", context.isExpired);
			params.put("courseType", context.courseType);
			
		}
		

		@Override
		protected MyCourse_PaperInfo doInBackground(Void... arg0) {
			try {
				String jsonStr = HttpHelper.doCookiePost(context.appContext,
						UrlHelper.getExamAndQuestionBankRecordList, params);
 
				// Recommendations are fetched at most once per fragment. When
				// UrlHelper.netSchoolId is positive, an empty entity is stored instead of calling
				// the server.
				if(context.commendDate == null){
					if(UrlHelper.netSchoolId > 0){
						context.commendDate = new CourseRecommendEntity();
					}else{
						context.commendDate = AppContext.application.getCourseRecommend(0,4,"","accountmodelwangxiaoapp",
								SpUtils.getInstance(context.appContext).get("netschoolId", ""));
					}
				}

				// Checked after both network calls, so a task cancelled by onStop returns without
				// parsing.
				if (isCancelled()) {
					return null;
				}
				if (!TextUtils.isEmpty(jsonStr)) {
					return JsonParse.parseMyCourse_PaperInfo(jsonStr);
				}
			} catch (Exception e) {
				// 请求失败时返回空结果
			}
			// An empty response or any exception falls through to a default-constructed result,
			// which onPostExecute then judges by its isSuccess value.
			return new MyCourse_PaperInfo();
		}

		@Override
		protected void onPostExecute(MyCourse_PaperInfo result) {
			if(context == null)
				return;
			context.mRefreshLayout.setRefreshing(false);
			context.context.courseMenuView.setClickCancel(false);

			if (result != null) {
				if (result.isSuccess()) {
					// The adapter, layout manager and refresh layout are set up only the first
					// time a non-empty page arrives.
					if (result.getPaperInfoList().size() > 0) {
						if(isRefresh)
						{
							context.ExamAndExerInfoList.clear();
						}
						context.ExamAndExerInfoList.addAll(result.getPaperInfoList());
						if (context.paperCourseAdapter == null) {
							context.paperCourseAdapter = new PaperCourseAdapter(context.appContext,context.ExamAndExerInfoList);
							LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
							context.mRecyclerView.setLayoutManager(layoutManager);
							context.mRecyclerView.setAdapter(context.paperCourseAdapter);

							context.paperCourseAdapter.setOnItemClickListener(context);
							context.mRefreshLayout.init(context.mRecyclerView,layoutManager,context.paperCourseAdapter);
						} else if (context.mRecyclerView.getAdapter() == null) {
							context.mRecyclerView.setAdapter(context.paperCourseAdapter);
						}
						// Example: with a total of 30 and pages of 12, the footer stays after 12
						// and 24 items. At 30 the footer is hidden and the recommendation header
						// is added as the list end.
						if(result.getTotalCount() == context.ExamAndExerInfoList.size()){
							context.paperCourseAdapter.showFooter(false);
							if(context.commendDate != null && context.commendDate.isSuccess())
							{
								context.AddRecommendResult(0);
							}
						}else{
							context.paperCourseAdapter.showFooter(true);
						}
						context.paperCourseAdapter.notifyDataSetChanged();
						// Load-more state is cleared only after the new items are merged.
						if(!isRefresh)
						{
							context.mRefreshLayout.setLoading(false);
						}
					} else {
						// An empty page on refresh shows a non-clickable message; on load-more it
						// rolls back the offset.
						context.getNoDataLayout(isRefresh,requestType,false);
					}
				} else {
					// Server failures prefix the message, or use a retry hint when there is none,
					// and make the panel clickable.
					String msg = result.getMessage();
					if (!TextUtils.isEmpty(msg)) {
						msg = "网络异常，" + msg;
					} else {
						msg = "网络异常，请点击重试";
					}
					context.getNoDataLayout(isRefresh,msg,true);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(updateExerciseStatus);
		// Registered in onStart and unregistered in onStop. The catch there
		// absorbs a second unregister.
		getActivity().registerReceiver(examReceiver, mFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a running task is stopped; its context is cleared so it no longer reaches this
		// fragment.
		if (paperTask != null && paperTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRefreshLayout.setRefreshing(false);
			context.courseMenuView.setClickCancel(false);
			paperTask.cancel(true);
			paperTask.context = null;
			paperTask = null;
		}
		try {
			getActivity().unregisterReceiver(examReceiver);

		}
		catch (Exception e){
			// 广播接收者可能已注销
		}
	}

	//初始化推荐页
	private void initRecommendUI(View localView){
		no_date_relatl = (RelativeLayout) localView.findViewById(R.id.rel_no_data_rela);
		lin_comment = (LinearLayout) localView.findViewById(R.id.comment_fragment);
		gridView = (NoScrollGridview) localView.findViewById(R.id.comment_fragment_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The tapped position indexes into commendDate's course list. The extra "source"
				// is added only when the item has a non-null source.
				CourseRecommendEntity.CourseRecommend childInfo = commendDate.getCourseList().get(position);
				if (UIUtils.isNetworkAvailable()) {
					if (childInfo != null) {
						Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
						intent.putExtra("course_id", String.valueOf(childInfo.getId()));
						if(childInfo.getSource() != null)
							intent.putExtra("source","accountmodelwangxiaoapp");
						intent.putExtra("goods_source","recommend");
						intent.putExtra("themeId", 0L);
						intent.putExtra("IsRecommend", true);
						intent.putExtra("recommendType", childInfo.getRecommendType());
						intent.putExtra("uuid", childInfo.getUuid());
						startActivity(intent);
					}
				} else {
					ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Type 0 attaches the recommendation grid as a header of the paper list once. Type 1 fills the
	 * bottom grid on the empty screen. The RecommendAdapter is created once, from the commendDate
	 * present at the first call.
	 */
	private void AddRecommendResult(int type){
		if(adapter == null)
			adapter = new RecommendAdapter(appContext,commendDate);
		if(type == 0 && commendDate.getCourseRecommendDtoCount() >0){
			if(!ReCommentIsAdd){
				View headRecommendView = View.inflate(appContext,R.layout.comment_fragment,null);
				GridView gridView = (GridView) headRecommendView.findViewById(R.id.comment_fragment_gridview);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						CourseRecommendEntity.CourseRecommend childInfo = commendDate.getCourseList().get(position);
						if (UIUtils.isNetworkAvailable()) {
							if (childInfo != null) {
								Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
								intent.putExtra("course_id", String.valueOf(childInfo.getId()));
								if(childInfo.getSource() != null)
									intent.putExtra("source","accountmodelwangxiaoapp");
								intent.putExtra("goods_source","recommend");
								intent.putExtra("themeId", 0L);
								intent.putExtra("IsRecommend", true);
								intent.putExtra("recommendType", childInfo.getRecommendType());
								intent.putExtra("uuid", childInfo.getUuid());
								startActivity(intent);
							}
						} else {
							ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
						}
					}
				});
				gridView.setAdapter(adapter);
				paperCourseAdapter.setRecommendView(headRecommendView);
				ReCommentIsAdd = true;
			}
		}
		else if(type == 1){
			if(commendDate.getCourseRecommendDtoCount() >0){ //下面显示推荐商品
				gridView.setAdapter(adapter);
				lin_comment.measure(0,0);
				int height_lin = lin_comment.getMeasuredHeight();
				// The empty area gets what is left of the screen. Example: 1920 px screen, 600 px
				// measured block and 630 px for dp210 leave 690 px. measure(0,0) measures
				// unconstrained.
				int height_rel = height - height_lin - getResources().getDimensionPixelSize(R.dimen.dp210);
				LinearLayout.LayoutParams param_rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_rel);
				no_date_relatl.setLayoutParams(param_rel);
			}
			else
			{
				// With no recommended courses, the grid is hidden and the empty area fills its
				// parent.
				lin_comment.setVisibility(View.GONE);
				LinearLayout.LayoutParams param_rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				no_date_relatl.setLayoutParams(param_rel);
			}
			// noData becomes visible in both branches of the empty-screen case.
			noData.setVisibility(View.VISIBLE);
		}
	}

}
