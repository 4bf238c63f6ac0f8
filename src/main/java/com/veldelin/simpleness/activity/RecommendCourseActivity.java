/*
 * Lists courses or classes for one recommendation kind, reusing the search-result screen with its
 * search bar and sort menu hidden. onCreate reads courseType, recommendType and showTitle from the
 * intent, maps recommendType to a sort field, direction and default title, then requests the first
 * page. loadSearchData fetches on an AsyncTask and hands the reply to one of three parsers: first
 * load, pull-to-refresh or load-more. resultDetailList holds every shown row; the first parser
 * sets it and builds the adapter and listeners, and the other two refill or extend it in place. No
 * request is made when no school id is stored.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 搜索结果页
 */
public class RecommendCourseActivity extends BaseActivity{
    
    protected static final String TAG = "SearchResultActivity";
	private TextView txt_title;
	private RelativeLayout rel_search;
	private LinearLayout lne_sort_menu;
	private TextView back;        
	private SingleLayoutListView search_result_list;
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> resultDetailList;
	private SearchResultAdapter resultAdapter;
	private String search_key = "";// 搜索关键字
	private String searchResultUrl;
	private String orgId;
	private RelativeLayout no_data_layout;
	private int start = 0;// 请求数据的开始位置
	private final int limit = 10;// 搜索结果默认显示10条
	private String categoryId = "";// 分类Id
	private String sortType = "";// 排序类别
	private String dir = "asc";// 排序方向--
	private String courseType = "course";
	/**
	 * Chooses the sort: 1 and 6 use play count descending, 2 and 7 an empty sort field ascending,
	 * 3 and 8 time ascending; 1 to 3 and 6 to 8 differ only in default title, and any other value
	 * keeps the empty field and ascending order.
	 */
	private int recommendType = 1;
	private String showTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setBaseContentView(R.layout.activity_search_reasult);
    	Intent intent = this.getIntent();
    	// null when no school id is stored; loadSearchData then returns before any request.
    	orgId = getSchoolId();
    	// Runs before the extras are read because a showTitle from the intent is written into the
    	// title view it finds.
    	initView();
    	if(intent.getExtras() != null){    		
    		courseType = intent.getExtras().getString("courseType","course");
    		recommendType = intent.getExtras().getInt("recommendType",1);
    		showTitle = intent.getExtras().getString("showTitle","");
    	}
    	if(!TextUtils.isEmpty(showTitle)){
    		txt_title.setText(showTitle);
    	}
    	// A non-empty showTitle always wins; each branch only sets its default title when
    	// showTitle is empty.
    	if(1 == recommendType){
    		        			if(TextUtils.isEmpty(showTitle)){
    							txt_title.setText("热门课程");
    			}
//    							热门课程
    							sortType = "play";
    							dir = "desc";
    			}else if(2 == recommendType){
//    	//推荐课程
    							sortType = "";
    							dir = "asc";
    							if(TextUtils.isEmpty(showTitle)){
    								txt_title.setText("推荐课程");
    							}
    			}else if(3 == recommendType){
    //				最新课程
    							sortType = "time";
    							dir = "asc";
    							if(TextUtils.isEmpty(showTitle)){
    								txt_title.setText("最新课程");
    							}
    	}else if(6 == recommendType){
        			//热门报班
    							sortType = "play";
    							dir = "desc";
    			if(TextUtils.isEmpty(showTitle)){
    							txt_title.setText("热门报班");
    			}
    							}else if(7 == recommendType){
    //推荐报班
    							sortType = "";
    							dir = "asc";
    							if(TextUtils.isEmpty(showTitle)){
    								txt_title.setText("推荐报班");
    							}
    			}else if(8 == recommendType){
    //				最新报班
    							sortType = "time";
    							dir = "asc";
    							if(TextUtils.isEmpty(showTitle)){
    								txt_title.setText("最新报班");
    							}
    	
    	}
    	// First page only: start 0, limit 10, with both the refresh and load-more flags false so
    	// the reply goes to parseSearchData.
    	loadSearchData(false, search_key, categoryId, orgId, start, limit,
                sortType, courseType, dir, false, false);
    }
    
  //从SharedPreferences读取网校Id，为空时返回null
    private String getSchoolId(){
      String schoolId = SpUtils.getInstance(this).get("netschoolId", "");
      if(TextUtils.isEmpty(schoolId)){
	  return null;
      }else{
	  return schoolId;
      }
    }
    /**
     * 加载查询结果
     * @param isHistory 未使用
     * @param searchkey 搜索关键字
     * @param categoryId 分类Id
     * @param orgId 学校Id
     * @param start 结果列表初始位置
     * @param limit 结果列表数量
     * @param sort 排序类别
     * @param courseType
     * @param dir 排序方向--asc 或 desc
     * @param pullrefresh 是否为下拉刷新
     * @param loadMore 是否为加载更多
     */
    private void loadSearchData(final boolean isHistory, final String searchkey,
            final String categoryId, final String orgId, final int start, final int limit,
            final String sort, final String courseType, final String dir,final boolean pullrefresh,final boolean loadMore) {
    	// Checks the stored preference rather than the orgId argument, so an empty school id stops
    	// every load, refresh and load-more.
    	if(TextUtils.isEmpty(SpUtils.getInstance(this).get("netschoolId", ""))){
    		return;
		}
        if (!UIUtils.isNetworkAvailable()) {
        	ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
		}else {        	        	
        	DialogUtils.loading(RecommendCourseActivity.this, "加载中");
        	searchResultUrl = UrlHelper.getSearchResultUrl(searchkey, categoryId,courseType,sort, dir, orgId, start, limit);        	
        	new AsyncTask<Void,Void,String>(){
    			protected String doInBackground(Void... params) {
    				return HttpHelper.doCookieGet(RecommendCourseActivity.this, searchResultUrl);
    			}
    			// Runs on the main thread; the dialog is closed first, and loadMore is tested
    			// before pullrefresh, so a call with both flags set is parsed as load-more.
    			protected void onPostExecute(String result) {
    				if(!DialogUtils.isDissMissLoading()){
    					DialogUtils.dismissLoading();
    				}
    				AppLog.d(TAG,"pullrefresh="+pullrefresh+"loadMore="+loadMore);
    				if(loadMore){
    					parseSearchMoreData(result);
    				}else if(pullrefresh){
    					parseSearchPullData(result);
    				} else {
    					parseSearchData(result);
    				}
    				super.onPostExecute(result);
    			};
    		}.execute();
		}
    }
    
    /**
     *  解析搜索结果
      * @param searchResult
     */
    protected void parseSearchData(String searchResult) {
    	// A Gson failure or a reply without asServiceCategoryDTOs returns before the adapter and
    	// listeners are set, leaving the list without refresh or load-more handling.
    	SearchResultDetail detail = null;
    	try {
    		Gson gson = new Gson();
    		detail = gson.fromJson(searchResult, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	if (detail == null || detail.asServiceCategoryDTOs == null) {
			return;
		}
		// The parsed list itself becomes the row store passed to the adapter, so later refreshes
		// and load-mores change it in place.
		resultDetailList = detail.asServiceCategoryDTOs.list;
		
    	showOrHideNodata();
        initListView();   	
    }
    
    /**控制nodata布局显示与否
     * 
     */
    private void showOrHideNodata() {
        // Expects resultDetailList to be set; the no-data view replaces the list when it has no
        // rows.
        if (resultDetailList.size() <= 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            search_result_list.setVisibility(View.GONE);
        } else {
            no_data_layout.setVisibility(View.GONE);
            search_result_list.setVisibility(View.VISIBLE);
        }
    }
    
    /** 解析刷新数据
     * @param searchResult
     */
    protected void parseSearchPullData(String searchResult) {
        // On a parse failure only the refresh spinner stops and the old rows stay.
        SearchResultDetail detail = null;
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> asServiceCategoryDTOs = null;
		try {
    		Gson gson = new Gson();
    		detail = gson.fromJson(searchResult, SearchResultDetail.class);
		} catch (Exception e) {
			search_result_list.onRefreshComplete();
			return;
		}
        // Cleared after parsing so the refreshed first page replaces the old rows instead of
        // adding to them.
        resultDetailList.clear();
    	if (detail != null && detail.asServiceCategoryDTOs != null) {
    		asServiceCategoryDTOs = detail.asServiceCategoryDTOs.list;
    		resultDetailList.addAll(asServiceCategoryDTOs);
    	}
    	// Emptying the parsed list after addAll leaves the rows already copied into
    	// resultDetailList untouched.
    	if(asServiceCategoryDTOs != null){
    		asServiceCategoryDTOs.clear();
    	}
        showOrHideNodata();
        resultAdapter.notifyDataSetChanged();
        search_result_list.onRefreshComplete();
        // Fewer than 6 rows, e.g. a refresh returning 4, hides the load-more footer.
        if (resultDetailList.size() < 6) {
            search_result_list.removeFooter();
        }
    }

    /**加载更多数据解析方法
     * @param searchResult
     */
    protected void parseSearchMoreData(String searchResult) {
    	// Appends the next page to the rows already shown; a parse failure only ends the load-more
    	// state.
    	SearchResultDetail detail = null;
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> asServiceCategoryDTOs = null;
		try {
    		Gson gson = new Gson();
    		detail = gson.fromJson(searchResult, SearchResultDetail.class);
		} catch (Exception e) {
			search_result_list.onLoadMoreComplete();
			return;
		}
    	if (detail != null && detail.asServiceCategoryDTOs != null) {
    		asServiceCategoryDTOs = detail.asServiceCategoryDTOs.list;
    		resultDetailList.addAll(asServiceCategoryDTOs);
    	}
    	// An empty page means no more rows: the footer goes, a finished toast shows and the
    	// adapter is not notified since nothing changed; a null list skips this and falls through
    	// to a plain notify.
    	if(asServiceCategoryDTOs != null && asServiceCategoryDTOs.size() == 0){
    		search_result_list.removeFooter();
    		search_result_list.onLoadMoreComplete();
    		ToastUtils.makeText(RecommendCourseActivity.this, "加载完成", Toast.LENGTH_SHORT);
    		return;
    	}
    	resultAdapter.notifyDataSetChanged();
    	search_result_list.onLoadMoreComplete();
        // Tests the total row count, not the new page's size, so once 6 or more rows are shown a
        // load-more never removes the footer here.
        if ((resultDetailList.size()) < 6) {
            search_result_list.removeFooter();
        }
        if(asServiceCategoryDTOs != null){
        	asServiceCategoryDTOs.clear();
        }
    }
    
    /**初始化ListView
     */
    private void initListView() {
        // Runs once per successful first load; it binds the adapter to resultDetailList and
        // registers the load-more, refresh and click listeners.
        resultAdapter = new SearchResultAdapter(this, resultDetailList);
        search_result_list
                .setAdapter(resultAdapter);
        search_result_list.setAutoLoadMore(true);

        // 设置监听器
        search_result_list.setOnLoadListener(mOnLoad);
        search_result_list.setOnRefreshListener(mOnRefresh);

        search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {              
                // The click position is one past the row index, so position 1 opens the first
                // course.
                jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);
            }
        });
        if (resultDetailList.size() < 6) {
            search_result_list.removeFooter();
        }
    }
    
    /**
     * 上拉加载
     */
    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        public void onLoadMore() {
        	if (!UIUtils.isNetworkAvailable()) {
        		ToastUtils.makeText(RecommendCourseActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
            	// Without network auto-loading is switched off; a later refresh with network turns
            	// it back on.
            	search_result_list.setAutoLoadMore(false);
			}else {            	
            	// The next offset is the number of rows already shown: with 10 rows the request
            	// asks for start 10, limit 10.
            	start = resultDetailList.size();
            	loadSearchData(false, search_key, categoryId, orgId, start, limit,
            			sortType, courseType, dir, false, true);
			}
        }
    };

    /**
     * 下拉刷新
     */
    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        public void onRefresh() {
        	if (!UIUtils.isNetworkAvailable()) {
        		ToastUtils.makeText(RecommendCourseActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
        		search_result_list.onRefreshComplete();
			}else {            	
				// Guards the case where no first page has been parsed into the row store.
				if(resultDetailList==null){
					search_result_list.onRefreshComplete();
					return;
				}
            	// Resets to the first page and restores auto-loading and the load listener, which
            	// a load-more without network may have switched off.
            	start = 0;
            	search_result_list.setAutoLoadMore(true);
            	search_result_list.setOnLoadListener(mOnLoad);
            	loadSearchData(false, search_key, categoryId, orgId, start, limit,
            			sortType, courseType, dir, true, false);
			}

        }
    };    
    
    /**
     * 跳转到课程详情
     * @param serviceId
    */
    protected void jumpToCourseDetail(String serviceId) {
    	Intent intent = new Intent(this, CourseDetailActivity.class);
    	// The course id is passed under the key "course_id" for the detail screen.
    	intent.putExtra("course_id", serviceId);
    	startActivity(intent);
	}


	/**
     * 控件加载
     */
    private void initView() {
        search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);        
        back = (TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
        no_data_layout = (RelativeLayout)findViewById(R.id.rel_no_data);
        rel_search = (RelativeLayout)findViewById(R.id.rel_search);
        // This screen shows a fixed list, so the layout's search bar and sort menu are hidden.
        rel_search.setVisibility(View.GONE);
        lne_sort_menu = (LinearLayout)findViewById(R.id.lne_sort_menu);
        lne_sort_menu.setVisibility(View.GONE);
    }

}
