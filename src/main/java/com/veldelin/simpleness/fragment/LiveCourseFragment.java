/*
 * Shows one tab of a paged live-course list whose filter ("all", "unfinish" or "finished") comes
 * from type, loading pages through a cookie POST in an AsyncTask. Every load, whether the first, a
 * swipe refresh or a load-more, goes through loadData, and onPostExecute chooses what to do from
 * the two boolean flags. datas is the single list that backs the adapter, and start is the offset
 * sent with the next request. When a page comes back short or empty, AddRecommend puts recommended
 * courses either in a list footer or in the empty-state panel. The host must call setActivity,
 * setContext, setType and setRecomment before the fragment attaches, because onAttach and loadData
 * read the fields they set.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;
import com.veldelin.simpleness.adapter.LiveCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.entity.LiveCourseEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程界面
 */

public class LiveCourseFragment extends Fragment implements OnItemClickListener{
	
	/**
	 * Page size sent as "limit". The end-of-list checks in onPostExecute compare against the
	 * literal 12, not against this field.
	 */
	private int limit=12;
	private int totalcount;
	/**
	 * Reset to 0 on refresh and set to datas.size() before each load-more, so after two full pages
	 * of 12 items the next request sends start=24.
	 */
	private int start=0;//起始条数
	private SingleLayoutListView live_list;//列表
	private LinearLayout rel_no_data; 
	private RelativeLayout no_date_rela; 
	private SwipeRefreshLayout swipeRefreshLayout;
	private LiveCourseAdapter liveCourseAdapter;
	private LinearLayout lne_no_network;
	private LiveCoursesActivity liveCourseDetailActivity;
	/**
	 * The adapter is built over this same instance, so every load clears or appends in place and
	 * then calls notifyDataSetChanged instead of replacing the list.
	 */
	private List<LiveCourse> datas=new ArrayList<>();
	private View footview;
	public Handler handler;
	private AppContext appContext;
	/**
	 * Makes sure the recommendation footer is added to live_list at most once, even though several
	 * short-page paths call AddRecommend(1).
	 */
	private boolean isFirstAddRecommnet = true;//已选课程推荐
	private CourseRecommendEntity mcomment;//已选课程推荐
	private LinearLayout lin_comment;
	private GridView comment_gridview;
	private RecommendAdapter adapter;
	/**
	 * Set once an adapter is bound or a load has started. The refresh path uses it to choose
	 * between creating the adapter and notifying it, and LoadData uses it to run only once.
	 */
	private boolean alreadyLoaded;
	public LiveCoursesActivity context;
	private int type;//type =1 是"全部"页面；type =2 "未完成"页面；type =3 "完成"页面
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.list_activity, container, false);
		// The host activity must be a LiveCoursesActivity, or this cast throws.
		liveCourseDetailActivity=(LiveCoursesActivity) getActivity();
		appContext = (AppContext) liveCourseDetailActivity.getApplication();
		live_list=(SingleLayoutListView) view.findViewById(R.id.custom_course_class_list);
		rel_no_data=(LinearLayout) view.findViewById(R.id.rel_no_data);
		no_date_rela=(RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
		lne_no_network=(LinearLayout) view.findViewById(R.id.lne_no_network);
		swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		lin_comment=(LinearLayout)view.findViewById(R.id.comment_fragment);
		comment_gridview=(GridView)view.findViewById(R.id.comment_fragment_gridview);
		initListener();
		// When offline at creation, the list and the empty view stay hidden and only the
		// no-network panel shows. No load starts from here.
		if(!UIUtils.isNetworkAvailable()){
			swipeRefreshLayout.setVisibility(View.GONE);
			rel_no_data.setVisibility(View.GONE);
			liveCourseDetailActivity.view_load.setVisibility(View.GONE);
			lne_no_network.setVisibility(View.VISIBLE);
		}
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the "all" tab (type 1) loads on attach. Other tabs wait for LoadData. onAttach runs
		// before onCreateView, so liveCourseDetailActivity is non-null here only if setActivity
		// was called first.
		if(UIUtils.isNetworkAvailable()){
			if(type == 1){//加载“全部”页面
				DialogUtils.loading(liveCourseDetailActivity);
				loadData(false,false);
			}
		}
	}

	/**
	 * Besides the handler, context supplies liveTag to loadData and the window and resources that
	 * AddRecommend uses, so it must be set before any load.
	 */
	public void setContext(LiveCoursesActivity context) {
		this.context = context;
		handler=context.handler;
	}

	/**
	 *
	 * @param isLoadMoreData 是否是加载更多
	 */
	private void loadData(final boolean isLoadMoreData,final boolean isRefresh) {
		// The stored organization id, or an empty string when the preference is missing.
		String netSchoolId = SpUtils.getInstance(liveCourseDetailActivity).get("netschoolId",  "");
		new AsyncTask<Void, Void, LiveCourseEntity>() {
			// The map is filled in onPreExecute on the UI thread, so start has to be updated
			// before loadData is called.
			final HashMap<String, String> map=new HashMap<>();
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("start", String.valueOf(start));
				map.put("limit", String.valueOf(limit));
				// A type outside 1–3 sends no "type" parameter at all.
				if(type == 1){
					map.put("type", "all");
				}else if(type == 2){
					map.put("type", "unfinish");
				}else if (type == 3){
					map.put("type", "finished");
				}
				if(context.liveTag == 1||UrlHelper.netSchoolId!=0){
					map.put("organizationId", netSchoolId);
				}
			}

			@Override
			protected LiveCourseEntity doInBackground(Void... params) {
				// Returns null after cancellation, on a null response or on any exception, and
				// onPostExecute treats null the same as an empty page.
				if(!isCancelled()){
					try {
						String json=HttpHelper.doCookiePost(liveCourseDetailActivity,liveCourseDetailActivity.url, map);
						AppLog.d("Live","json="+json);
						if(json!=null){
							return JsonParse.getLiveCourseList(json);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			/**
			 * @param liveCourses
			 */
			@Override  protected void onPostExecute(LiveCourseEntity liveCourses) {
				super.onPostExecute(liveCourses);
				// Load-more appends to datas. Fewer than 12 items means the last page, so the
				// loading footer is swapped for recommendations. An empty or failed page also
				// shows a "loading complete" toast.
				if(isLoadMoreData){
					if(liveCourses!=null&&liveCourses.getLiveCourses()!=null&&liveCourses.getLiveCourses().size()>0) {
						datas.addAll(liveCourses.getLiveCourses());
						if(liveCourses.getLiveCourses().size()<12){
							live_list.removeFooter();
							AddRecommend(1);
						}
						liveCourseAdapter.notifyDataSetChanged();
						live_list.onLoadMoreComplete();
					}else{
						live_list.removeFooter();
						live_list.onLoadMoreComplete();
						ToastUtils.makeText(liveCourseDetailActivity,
								"加载完成", Toast.LENGTH_SHORT);
						AddRecommend(1);
					}
					// Dismisses the loading dialog only if it is still showing.
					if(!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
				}else if(isRefresh){
					// Refresh clears datas in place and refills it, so the adapter keeps pointing
					// at the same list.
					if(datas != null && datas.size() > 0){
						datas.clear();
					}
					if(liveCourses!=null&&liveCourses.getLiveCourses()!=null&&liveCourses.getLiveCourses().size()>0)
						datas.addAll(liveCourses.getLiveCourses());
					if(alreadyLoaded){
						liveCourseAdapter.notifyDataSetChanged();
					}else{
						liveCourseAdapter = new LiveCourseAdapter(liveCourseDetailActivity,datas,totalcount);
						live_list.setAdapter(liveCourseAdapter);
						alreadyLoaded = true;
					}
					live_list.onRefreshComplete();
					// A null result or a page of fewer than 12 items turns off auto load-more, so
					// scrolling to the end does not fire further requests until the next refresh
					// turns it back on.
					if(liveCourses == null || (liveCourses!=null&&liveCourses.getLiveCourses()!=null&&liveCourses.getLiveCourses().size() < 12)){
						live_list.setAutoLoadMore(false);
						live_list.removeFooter();
						live_list.onLoadMoreComplete();
						AddRecommend(1);
					}
					swipeRefreshLayout.setRefreshing(false);
					showOrHideView();
					liveCourseDetailActivity.view_load.setVisibility(View.GONE);
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
				}else {//数据初始化
					// The initial load appends without clearing, because datas is expected to be
					// empty at this point.
					if(liveCourses!=null&&liveCourses.getLiveCourses()!=null&&liveCourses.getLiveCourses().size()>0)
						datas.addAll(liveCourses.getLiveCourses());
					// The footer is added only for 1 to 11 items. An empty list gets the
					// recommendation panel through showOrHideView instead.
					if(datas.size()<12 && datas.size() > 0){
						AddRecommend(1);
					}
					if (liveCourseAdapter == null) {
						liveCourseAdapter = new LiveCourseAdapter(appContext,datas,totalcount);
						live_list.setAdapter(liveCourseAdapter);
					}
					else {
						liveCourseAdapter.notifyDataSetChanged();
					}
					alreadyLoaded = true;
					if(liveCourses == null || (liveCourses!=null&&liveCourses.getLiveCourses()!=null&&liveCourses.getLiveCourses().size() < 12)){
						live_list.setAutoLoadMore(false);
						live_list.removeFooter();
						live_list.onLoadMoreComplete();
					}
					showOrHideView();
					// After the first "all" load, the activity's handler receives 1000 when the
					// result reports unfinished courses, otherwise 1001 once the loading views are
					// hidden. Type 3 dismisses the dialog but leaves view_load as it is.
					switch (type){
						case 1://全部课程
							if(liveCourses!=null && liveCourses.isUnfinish()){
								liveCourseDetailActivity.handler.sendEmptyMessage(1000);
							}else{
								DialogUtils.dismissLoading();
								liveCourseDetailActivity.view_load.setVisibility(View.GONE);
								liveCourseDetailActivity.handler.sendEmptyMessage(1001);
							}
							break;
						case 2://未完成
							DialogUtils.dismissLoading();
							liveCourseDetailActivity.view_load.setVisibility(View.GONE);
							break;
						case 3://已完成
							DialogUtils.dismissLoading();
							break;
					}
				}
			}
		}.execute();
	}

	/**
	 * 没有课时显示无课时View
	 */
	private void showOrHideView() {
		// An empty list shows the no-data container and asks AddRecommend to fill the in-page
		// recommendation panel (mode 2). Otherwise the list is shown and the empty and offline
		// views are hidden.
		if(datas == null || datas.size() <= 0){
			swipeRefreshLayout.setVisibility(View.GONE);
			lne_no_network.setVisibility(View.GONE);
			rel_no_data.setVisibility(View.VISIBLE);
			no_date_rela.setVisibility(View.INVISIBLE);
			lin_comment.setVisibility(View.INVISIBLE);
			AddRecommend(2);
		}else{
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			live_list.setVisibility(View.VISIBLE);
			lne_no_network.setVisibility(View.GONE);
			rel_no_data.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加课程推荐
	 * @param i
	 */
	private void AddRecommend(int i){
		// Recommendations appear only when the activity's isRecommentAdd is set and
		// UrlHelper.netSchoolId is 0. Otherwise the panel is hidden and the no-data view fills its
		// parent. Mode 1 targets the list footer and mode 2 the empty-state panel.
		if(liveCourseDetailActivity.isRecommentAdd && UrlHelper.netSchoolId==0){
			if(adapter==null){
				// Built once over the mcomment held at that moment. A later setRecomment does not
				// rebuild this adapter.
				adapter=new RecommendAdapter(context,mcomment);
			}
			if (mcomment!=null) {
				if (isFirstAddRecommnet && i==1 && mcomment.getCourseRecommendDtoCount()>0) {
					footview=View.inflate(context,R.layout.comment_fragment, null);
					GridView mGridView=(GridView)footview.findViewById(R.id.comment_fragment_gridview);
					mGridView.setAdapter(adapter);
					mGridView.setOnItemClickListener(this);
					live_list.addFooterView(footview);
					isFirstAddRecommnet=false;
				}else if(i==2){
					if(mcomment.getCourseRecommendDtoCount()==0 || mcomment==null){
						lin_comment.setVisibility(View.GONE);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
						no_date_rela.setLayoutParams(layoutParams);
						no_date_rela.setVisibility(View.VISIBLE);
					}else if(mcomment!=null&&mcomment.getCourseRecommends().size() > 0 && context!=null){
						comment_gridview.setAdapter(adapter);
						comment_gridview.setOnItemClickListener(this);
						// measure(0, 0) uses UNSPECIFIED for both dimensions, which gives the
						// panel's natural content height before layout has run.
						lin_comment.measure(0, 0);
						//无数据视图的高度为屏幕高度减去推荐区域高度和dp210
						int recommendHeight = lin_comment.getMeasuredHeight();
						int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
						int height = 0;
						if(context != null){
							// With a 1920 px screen, a 600 px panel and dp210 resolving to 630 px,
							// the no-data area gets 1920 − 600 − 630 = 690 px.
							height = screenHeight - recommendHeight - context.getResources().getDimensionPixelSize(R.dimen.dp210);
						}
						Log.e("dev", "AddRecommend: "+height);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,height);
						no_date_rela.setLayoutParams(layoutParams);
						lin_comment.setVisibility(View.VISIBLE);
						no_date_rela.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			lin_comment.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			no_date_rela.setLayoutParams(layoutParams);
			no_date_rela.setVisibility(View.VISIBLE);
		}
	}
	private void initListener() {
		// Auto load-more starts enabled. A short page turns it off and onRefresh turns it back on.
		live_list.setAutoLoadMore(true);
		swipeRefreshLayout.setOnRefreshListener(onRefresh);
		live_list.setOnLoadListener(mOnLoad);
		live_list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (UIUtils.isNetworkAvailable()) {
					Intent intent=new Intent(liveCourseDetailActivity,CourseDetailActivity.class);
					// The row position is shifted by one, so position 1 opens datas[0].
					intent.putExtra("course_id", datas.get(position - 1).getId());
					intent.putExtra("isLive",true);
					startActivity(intent);
				}
				else {
					ToastUtils.makeText(liveCourseDetailActivity,
							getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public void setActivity(LiveCoursesActivity context) {
		liveCourseDetailActivity=context;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setRecomment(CourseRecommendEntity courseRecommentBean){
		this.mcomment=courseRecommentBean;
	}
	private  final SingleLayoutListView.OnLoadMoreListener mOnLoad=new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// When offline, the load-more state is ended at once so the list does not stay stuck
			// in loading.
			if (!UIUtils.isNetworkAvailable()) {
				live_list.onLoadMoreComplete();
				ToastUtils.makeText(liveCourseDetailActivity,
						getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			}else {
				live_list.setOnLoadListener(mOnLoad);
				// The next page starts right after the items already loaded.
				start=datas.size();
				loadData(true,false);
			}
		}
	};

	private SwipeRefreshLayout.OnRefreshListener onRefresh= new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(liveCourseDetailActivity,
						getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				swipeRefreshLayout.setRefreshing(false);
			}else{
				DialogUtils.loading(liveCourseDetailActivity);
				// Refresh restarts from offset 0 and re-enables auto load-more, which an earlier
				// short page may have turned off.
				start=0;
				live_list.setAutoLoadMore(true);
				loadData(false, true);
			}
		}
	};

	/**
	 * Entry point for the non-"all" tabs, run once per fragment. alreadyLoaded is set right after
	 * the request starts, so repeated calls while it is in flight do not start a second request.
	 */
	public void LoadData() {
		if(type != 1 && !alreadyLoaded){
			if(UIUtils.isNetworkAvailable()){
				if(DialogUtils.isDissMissLoading()) {
					DialogUtils.loading(liveCourseDetailActivity);
				}
				loadData(false,false);
				alreadyLoaded = true;
			}else{
				live_list.setVisibility(View.GONE);
				liveCourseDetailActivity.view_load.setVisibility(View.GONE);
				lne_no_network.setVisibility(View.VISIBLE);
				rel_no_data.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shared by the footer grid and the empty-state grid. The position indexes mcomment's course
	 * list directly, with no header offset.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (UIUtils.isNetworkAvailable()) {
			CourseRecommendEntity.CourseRecommend bean =mcomment.getCourseList().get(position);
			if(bean!=null){
				Intent intent=new Intent(context,CourseDetailActivity.class);
				intent.putExtra("course_id",String.valueOf(bean.getId()));
				// The "source" extra is sent only when the recommendation carries a source, and
				// its value is a fixed string.
				if(bean.getSource()!=null){
					intent.putExtra("source", "accountmodelwangxiaoapp");
				}
				intent.putExtra("goods_source", "recommend");
				// themeId is passed as a long, so the receiver has to read it with getLongExtra.
				intent.putExtra("themeId",0l);
				intent.putExtra("IsRecommend",true);
				intent.putExtra("recommendType", bean.getRecommendType());
				intent.putExtra("uuid",bean.getUuid() );
				startActivity(intent);
			}
		}else {
			ToastUtils.makeText(context.getApplicationContext(),
					"网络异常，请检查网络设置", Toast.LENGTH_SHORT);
		}

	}
}
