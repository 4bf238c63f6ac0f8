/*
 * Shows paged course search results for the school id kept in shared preferences, with a category
 * drop-down and a drop-down for sort order or class type. onCreate reads Intent extras into shared
 * query fields (search_key, categoryId, courseType, sortType, start) and starts the first query.
 * Refresh, load-more, sort, filter and category picks all rebuild the URL from those fields. Each
 * response goes to one of three parse methods, chosen by the pullrefresh and loadMore flags.
 * isFirstEntry links the first result to the first category reply: until mHander handles that
 * reply, the loading dialog stays up and category rows are only cached. Searching from the edit
 * box opens a new instance of this activity carrying the typed key.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.CourseCategoryListAdapter;
import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.entity.SearchResultDetail.AsServiceCategoryDTOs.detail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.simpleness.view.SingleLayoutListView.OnLoadMoreListener;
import com.veldelin.simpleness.view.SingleLayoutListView.OnRefreshListener;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * One onClick switch, keyed on view id, handles the back button, category menu, sort menu, clear
 * icon, search button and the read-only search text.
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "SearchResultActivity";
	
	private TextView back;
	/**
	 * Pull-to-refresh list that calls mOnRefresh and mOnLoad; its load-more footer is removed
	 * whenever fewer than six rows are shown.
	 */
	private SingleLayoutListView search_result_list;
	
	private RelativeLayout no_data_layout;
	private TextView txt_title;
	private LinearLayout menu;
	private ImageView img_menu;
	private TextView txt_menu;
	private LinearLayout sort;
	private TextView txt_sort;
	private ImageView img_sort;
	/**
	 * Anchor view that the sort, filter and category pop-ups drop down from.
	 */
	private View location;
	/**
	 * Rebuilt each time the sort or filter drop-down opens; option listeners dismiss through this
	 * field, so it must hold the window just shown.
	 */
	private PopupWindow popupWindow;
	/**
	 * Created lazily on the first showCourseCategory call and reused after that.
	 */
	private PopupWindow categoryPopup;
	
	private RelativeLayout rel_search;
	private ImageView edit_delete;
	private TextView search_btn;
	private EditText search_edit;
	/** 从首页搜索框进来的 */
	private TextView search_txt;
	
	private SearchResultAdapter resultAdapter;
	/**
	 * Rows bound to resultAdapter. parseSearchData replaces it, parseSearchPullData clears and
	 * refills it in place, and parseSearchMoreData appends to it. Its size is the next load-more
	 * offset.
	 */
	private ArrayList<detail> resultDetailList;
	private String searchResultUrl;
	
	/**
	 * Stays true until mHander handles the first category reply. While true, result callbacks
	 * leave the loading dialog open and category replies are cached without being shown.
	 */
	private boolean isFirstEntry = true;
	/**
	 * Largest text length PwdTextWatcher allows in search_edit.
	 */
	private final int MAX_COUNT = 100;
	/**
	 * True when opened from the home search box. The search field is then shown as read-only text
	 * leading to SearchHistoryActivity, and category requests start from the root ("" id).
	 */
	private boolean isSearch = false;
	/**
	 * True for instances started by jumpCategorySearch; the search bar is hidden and the title
	 * shows the key.
	 */
	private boolean isCategorySearch = false;
	private String search_key = "";
	/**
	 * Page offset sent with each request: 0 for a fresh query, the current row count for
	 * load-more.
	 */
	private int start = 0;
	/**
	 * Page size; after two full pages (20 rows) the next load-more asks for rows 20–29.
	 */
	private final int limit = 10;
	private String categoryId = "";
	private String sortType = "";
	private String dir = "asc";
	/**
	 * "course" selects the sort pop-up and tiered category browsing. Any other value selects the
	 * class-type filter pop-up, which overwrites this field, and a single-level category list.
	 */
	private String courseType = "course";
	/**
	 * Stored school id, or null when the preference is empty.
	 */
	private String orgId;
	/**
	 * Name of the chosen category. It labels the menu and is passed as titleName to searches
	 * started from here.
	 */
	private String mCategoryName = "";
	/**
	 * When false at creation, the category menu is disabled. After a category pick it becomes true
	 * only if row 0 was chosen.
	 */
	private boolean hasChild;
	private String titleName = "";
	/**
	 * Category id from the launching Intent; it is the parent id for category requests when not
	 * isSearch.
	 */
	private String titleCategoryId = "";
	/**
	 * Passed to UrlHelper.getCategory. Set in onCreate to whether courseType is "course".
	 */
	private boolean isCourse;
	
	/**
	 * Load-more: with no network it only stops the footer spinner. Otherwise it asks for the page
	 * after the rows already shown, with loadMore=true so parseSearchMoreData appends.
	 */
	private final OnLoadMoreListener mOnLoad = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				search_result_list.onLoadMoreComplete();
				return;
			}
			search_result_list.setOnLoadListener(mOnLoad);
			// With 10 rows shown, start becomes 10 and the request covers rows 10–19.
			start = resultDetailList.size();
			
			loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
					false, true);
		}
	};
	
	/**
	 * Pull-to-refresh: resets the offset and requests with pullrefresh=true, so
	 * parseSearchPullData refills the existing list in place.
	 */
	private final OnRefreshListener mOnRefresh = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				search_result_list.onRefreshComplete();
				return;
			}
			search_result_list.setOnRefreshListener(mOnRefresh);

			// Before the first result is parsed there is no list to refill, so nothing is
			// requested.
			if (resultDetailList == null) {
				return;
			}
			start = 0;
			// Turns auto load-more back on and re-attaches mOnLoad, so paging resumes after an
			// earlier empty page removed the footer.
			search_result_list.setAutoLoadMore(true);
			search_result_list.setOnLoadListener(mOnLoad);
			// 重新 加载
			loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
					true, false);
		}
	};

	/**
	 * Rows shown by categoryAdapter. The adapter holds this list object, so it is refilled with
	 * clear and addAll, never reassigned.
	 */
	private ArrayList<Category> listData = new ArrayList<Category>();
	private ListView category_list;
	private CourseCategoryListAdapter categoryAdapter;
	/**
	 * Latest parsed category reply; written on a pool thread in requestCategory and read on the
	 * main thread in mHander.
	 */
	private ArrayList<Category> data;
	/**
	 * Last non-empty reply for each level. firstCategoryData lets initCategoryData reopen the menu
	 * without a request.
	 */
	private ArrayList<Category> firstCategoryData = new ArrayList<Category>();
	private ArrayList<Category> secondCategoryData = new ArrayList<Category>();
	private ArrayList<Category> thirdCategoryData = new ArrayList<Category>();
	
	/**
	 * 通过 Intent 传入的分类列表
	 */
	private ArrayList<Category> categoryListData;
	
	/**
	 * what code of the message requestCategory sends to mHander when a category fetch finishes.
	 */
	private final int REQUEST_CATEGORY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before the extras are read because every branch below touches views.
		setBaseContentView(R.layout.activity_search_reasult);
		
		Intent intent = getIntent();
		orgId = getSchoolId();
		initView();
		
		// With no extras, hasChild stays false, so the next check disables the category menu.
		if(intent.getExtras() != null){
			courseType = intent.getExtras().getString("courseType", "course");
			isSearch = intent.getExtras().getBoolean("isSearch", false);
			search_key = intent.getExtras().getString("search_key", "");
			titleName = intent.getExtras().getString("titleName", "");
			categoryId = intent.getExtras().getString("categoryId", "");
			isCategorySearch = intent.getBooleanExtra("isCategorySearch", false);
			hasChild = intent.getExtras().getBoolean("hasChild", true);
		}
		if(!hasChild){
			setCategoryunUsed();
		}
		if("course".equals(courseType)){
			txt_sort.setText("排序");
		}else{
			txt_sort.setText("筛选");
		}
		// With no titleName, the title is a generic all-courses or all-classes label. Otherwise a
		// category-only search shows its key and other cases show titleName.
		if(TextUtils.isEmpty(titleName)){
			if("course".equals(courseType)){
				isCourse = true;
				txt_title.setText("全部课程");
			}else{
				isCourse = false;
				txt_title.setText("全部报班");
			}
			
		}else{
			if(!isSearch && isCategorySearch){
				txt_title.setText(search_key);
			}else{
				txt_title.setText(titleName);
			}
			
			if("course".equals(courseType)){
				isCourse = true;
			}else{
				isCourse = false;
			}
		}
		
		if(!TextUtils.isEmpty(search_key)){
			search_edit.setText(search_key);
		}
		// Home-search mode: the editable box is hidden, and a read-only text shows the key or a
		// grey placeholder; tapping it goes to the history screen.
		if(isSearch){
			if(!TextUtils.isEmpty(search_key)){
				search_txt.setText(search_key);
			}else{
				search_txt.setText("请输入搜索内容");
				search_txt.setTextColor(Color.parseColor("#d5d5d5"));
			}
			search_txt.setVisibility(View.VISIBLE);
			search_txt.setOnClickListener(this);
			search_edit.setVisibility(View.GONE);
			edit_delete.setVisibility(View.GONE);
			search_btn.setVisibility(View.GONE);
			
		}else{
			// Carries the launching category forward, so a new search from here keeps it, and
			// category requests start from it.
			mCategoryName = titleName;
			titleCategoryId = categoryId;
			if(isCategorySearch){
				// Category-search instances hide the whole search bar, so no editor listeners are
				// attached.
				rel_search.setVisibility(View.GONE);
				
			}else{
				// Category list passed by the caller; initCategoryData uses it for non-course
				// types.
				categoryListData = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
				initEditLister();
				search_btn.setOnClickListener(this);
				search_txt.setVisibility(View.GONE);
				search_edit.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(search_key)){
					search_edit.setSelection(search_key.length());
				}
			}
		}
		
		// The first query uses offset 0 and both flags false, so its result takes the first-entry
		// path that also fetches categories.
		loadSearchDataForStatistics(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
				false, false);
	}
	
	/** * 编辑框的监听 */
	private void initEditLister() {
		
		// Adds the length limit and clear-icon watcher, and makes the keyboard search action
		// behave like the search button.
		search_edit.addTextChangedListener(new PwdTextWatcher(search_edit));
		
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes only the search action, so other editor actions keep default handling;
				// blank input shows a toast and stays on this screen.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(search_edit.getText().toString().trim())) {
						UIUtils.hideSoftInput((AppContext) getApplication(), search_edit);
						jumpCategorySearch();
					} else {
						ToastUtils.makeText(SearchResultActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Turns an empty stored id into null, so orgId is null rather than "".
	 */
	private String getSchoolId() {
		  String schoolId = SpUtils.getInstance(this).get("netschoolId", "");
		  if(TextUtils.isEmpty(schoolId)){
			  return null;
		  }else {
			  return schoolId;
		  }
	}
	
	/**
	 * Builds the result URL from the given values and fetches it on an AsyncTask. On the UI
	 * thread, loadMore sends the reply to the append path, pullrefresh to the in-place refill, and
	 * neither to parseSearchData, which replaces the list and adapter. With no school id or no
	 * network it returns before any request, so refresh or load-more spinners are not completed
	 * here.
	 */
	private void loadSearchData(final boolean flag,final String key,final String categoryId,final String orgId,final int start,
			final int limit, final String sortType, final String courseType, final String dir,
			final boolean pullrefresh, final boolean loadMore) {
		
		// Checks the stored preference directly, not the orgId argument.
		if (TextUtils.isEmpty(SpUtils.getInstance(this).get("netschoolId", ""))) {
			return;
		}
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		
		// Outside the first entry, this dialog is closed in onPostExecute. During the first entry,
		// mHander closes it after the category reply.
		DialogUtils.loading(SearchResultActivity.this, "加载中");
		
		// Kept in a field because doInBackground reads it from there.
		searchResultUrl = UrlHelper.getSearchResultUrl(key,categoryId,courseType,sortType,dir,orgId,start,limit);
		
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				
				return HttpHelper.doCookieGet(SearchResultActivity.this, searchResultUrl);
			}
		
			protected void onPostExecute(String result) {
				
				// While isFirstEntry is true, the dialog stays open so it also covers the category
				// request started below.
				if (!DialogUtils.isDissMissLoading() && !isFirstEntry) {
					DialogUtils.dismissLoading();
				}
				
				AppLog.d(TAG, "pullrefresh=" + pullrefresh + "loadMore=" + loadMore);

				if(loadMore){
					parseSearchMoreData(result);
				}else if(pullrefresh){
					parseSearchPullData(result);
				}else{
					
					// Only the first plain load creates categoryAdapter and starts the category
					// fetch; its reply clears isFirstEntry. The results themselves are parsed the
					// same way in both branches.
					if(isFirstEntry){
						categoryAdapter = new CourseCategoryListAdapter(SearchResultActivity.this, listData);
						categoryAdapter.setCategoryLevel(1);
						if(isSearch){
							requestCategory("","");
						}else{
							requestCategory(titleCategoryId,titleName);
						}
						parseSearchData(result);
					}else{
						parseSearchData(result);
					}
				}
				
				super.onPostExecute(result);
			};
		}.execute();
	}
	
	/**
	 * Replaces resultDetailList with the parsed list and builds a fresh adapter through
	 * initListView. On a parse error, or a reply without asServiceCategoryDTOs, the screen is left
	 * as it was. A 3-item reply hides the no-data view and removes the footer, since 3 < 6.
	 */
	protected void parseSearchData(String result) {
		
		SearchResultDetail asServiceCategoryDTOs = null;
    	try {
			asServiceCategoryDTOs = new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	
    	if (asServiceCategoryDTOs == null || asServiceCategoryDTOs.asServiceCategoryDTOs == null) {
    		return;
    	}
    	
    	// The parsed list object itself becomes the adapter's data.
    	resultDetailList = asServiceCategoryDTOs.asServiceCategoryDTOs.list;
    	
    	showOrHideNodata();
    	
    	initListView();
	}
	
	/**
	 * Needs resultDetailList to be non-null. An empty list shows the no-data layout instead of the
	 * list.
	 */
	private void showOrHideNodata() {
		
		if(resultDetailList.size() <= 0){
    		
    		no_data_layout.setVisibility(View.VISIBLE);
    		search_result_list.setVisibility(View.GONE);
    	}else{
    		no_data_layout.setVisibility(View.GONE);
    		search_result_list.setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Refreshes in place: the existing list is cleared and refilled, so an adapter already bound
	 * to it sees the new rows after notify. If no adapter exists yet, it creates and binds one.
	 */
	protected void parseSearchPullData(String result) {
		
		if (resultDetailList != null) {
			resultDetailList.clear();
		}else{
			resultDetailList = new ArrayList<detail>();
		}
		
		SearchResultDetail asServiceCategoryDTOs = null;
    	try {
			asServiceCategoryDTOs = new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			// The list was already cleared before parsing, so a bad reply leaves the view empty
			// with the spinner stopped.
			if (resultAdapter != null) {
				resultAdapter.notifyDataSetChanged();
			}
			search_result_list.onRefreshComplete();
			return;
		}
    	
    	ArrayList<detail> list = null;
    	if (asServiceCategoryDTOs != null && asServiceCategoryDTOs.asServiceCategoryDTOs != null) {
    		list = asServiceCategoryDTOs.asServiceCategoryDTOs.list;
    		resultDetailList.addAll(list);
    	}
    	
    	// Emptying the parsed list leaves resultDetailList intact, because addAll copied its
    	// elements.
    	if(list != null){
    		list.clear();
    	}
    	
    	showOrHideNodata();
    	
    	if (resultAdapter != null) {
    		resultAdapter.notifyDataSetChanged();
    	}else{
    		resultAdapter = new SearchResultAdapter(this, resultDetailList);
        	
        	search_result_list.setAdapter(resultAdapter);
        	search_result_list.setAutoLoadMore(true);
    	}
    	
    	search_result_list.onRefreshComplete();
    	// Re-enables load-more after a refresh; with fewer than six rows (e.g. 4), the footer is
    	// dropped again.
    	search_result_list.setCanLoadMore(true);
    	if(resultDetailList.size() < 6){
    		search_result_list.removeFooter();
    	}
	}
	
	/**
	 * Appends one page to resultDetailList. It relies on resultAdapter, which exists because
	 * mOnLoad is attached only after a result list has been built. A parse error just stops the
	 * footer spinner.
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail asServiceCategoryDTOs = null;
    	try {
			asServiceCategoryDTOs = new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			search_result_list.onLoadMoreComplete();
			return;
		}
    	
    	ArrayList<detail> list = null;
    	if (asServiceCategoryDTOs != null && asServiceCategoryDTOs.asServiceCategoryDTOs != null) {
    		list = asServiceCategoryDTOs.asServiceCategoryDTOs.list;
    		resultDetailList.addAll(list);
    	}
    	if (list != null) {
    		
    		// An empty page marks the end of the results: the footer is removed, a load-complete
    		// toast is shown, and no notify happens.
    		if (list.size() == 0) {
    			
    			search_result_list.removeFooter();
    			search_result_list.onLoadMoreComplete();
    			ToastUtils.makeText(SearchResultActivity.this, "加载完成", Toast.LENGTH_SHORT);
    			return;
    		}
    	}

    	resultAdapter.notifyDataSetChanged();
    	
    	search_result_list.onLoadMoreComplete();
    	if(resultDetailList.size() < 6){
    		search_result_list.removeFooter();
    	}
    	
    	if (list != null) {
    		list.clear();
    	}
	}
	
	/**
	 * Called by each parseSearchData, so every new query gets a fresh adapter with the paging and
	 * row-click listeners attached again.
	 */
	private void initListView() {
		
		resultAdapter = new SearchResultAdapter(this, resultDetailList);
    	
    	search_result_list.setAdapter(resultAdapter);
    	search_result_list.setAutoLoadMore(true);
    	search_result_list.setOnLoadListener(mOnLoad);
    	search_result_list.setOnRefreshListener(mOnRefresh);
    	
    	search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions are shifted by one: tapping position 1 opens resultDetailList item 0.
				jumpToCourseDetail(resultDetailList.get(position-1).serviceId);
			}
		});
    	
    	if(resultDetailList.size() < 6){
    		search_result_list.removeFooter();
    	}
	}
	/**
	 * 跳转到课程详情
	 * @param serviceId
	 */
	protected void jumpToCourseDetail(String serviceId) {
		
		// Opens the detail screen with the row's serviceId as "course_id"; this screen stays on
		// the back stack.
		Intent mainIntent = new Intent(this,CourseDetailActivity.class);
		mainIntent.putExtra("course_id", serviceId);
		startActivity(mainIntent);
	}
	
	/**
	 * Looks up views and attaches click listeners to back, menu, sort and the clear icon. onCreate
	 * adds the search button or search text listener, depending on mode.
	 */
	private void initView() {
		
		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.title);
		menu = (LinearLayout) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		txt_menu = (TextView) findViewById(R.id.txt_menu);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		sort = (LinearLayout) findViewById(R.id.sort);
		sort.setOnClickListener(this);
		txt_sort = (TextView) findViewById(R.id.txt_sort);
		img_sort = (ImageView) findViewById(R.id.img_sort);
		location = findViewById(R.id.location);
		
		edit_delete = (ImageView) findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);
		search_btn = (TextView) findViewById(R.id.search_btn);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_txt = (TextView) findViewById(R.id.search_txt);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.drawable_left:
			
			finish();
			break;
		case R.id.menu:
			// Highlights the menu while its pop-up is open; the pop-up's dismiss listener restores
			// the colours.
			txt_menu.setTextColor(getResources().getColor(R.color.theme_blue));
			img_menu.setImageResource(R.drawable.sortsmallicon);
			showCourseCategory();
			break;
		case R.id.sort:
			txt_sort.setTextColor(getResources().getColor(R.color.theme_blue));
			img_sort.setImageResource(R.drawable.sortsmallicon);
			
			// Course lists get the sort pop-up; class lists get the class-type filter.
			if("course".equals(courseType)){
				initSortPopupWindow();
			}else{
				initPopupWindow();
			}
			break;
		case R.id.edit_delete:
			// Clears both the stored key and the box; the text watcher then hides the clear icon.
			search_key = search_edit.getText().toString().trim();
			if(!TextUtils.isEmpty(search_key)){
				search_key = "";
				search_edit.setText("");
			}
			break;
		case R.id.search_btn:
			jumpCategorySearch();
			break;
		case R.id.search_txt:
			// Passes the current text to the history screen and finishes this one, so Back from
			// history skips it.
			Intent intent = new Intent(this, SearchHistoryActivity.class);
			intent.putExtra("isFromApp", true);
			intent.putExtra("search_key", search_edit.getText().toString().trim());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 搜索
	 */
	private void jumpCategorySearch() {
		// Starts a new instance in category-search mode with the current category, name, type and
		// hasChild. This instance stays open with its box cleared; an empty key only shows a
		// toast.
		String key = search_edit.getText().toString().trim();
		if (!TextUtils.isEmpty(key)) {
			
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("isSearch", false);
			intent.putExtra("search_key", key);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("titleName", mCategoryName);
			intent.putExtra("isCategorySearch", true);
			intent.putExtra("courseType", courseType);
			intent.putExtra("hasChild", hasChild);
			startActivity(intent);
			
			search_edit.setText("");
		}else{
			ToastUtils.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Class-type filter pop-up, built anew each time it opens. Each option sets courseType, resets
	 * the offset and requests with pullrefresh=true, so rows are replaced in the current adapter.
	 */
	private void initPopupWindow() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.popupwind_recommend_class, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Returning false lets every touch reach the pop-up normally.
                return false;  
            }  
        });
        
        TextView all = (TextView) view.findViewById(R.id.all);
        all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("所有报班");
            	courseType = "allpackage";
            	start = 0;
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        TextView face = (TextView) view.findViewById(R.id.face);
        face.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		SearchResultActivity.this.popupWindow.dismiss();
        		txt_sort.setText("面授班");
        		courseType = "faceteach";
        		start = 0;
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
        	}
        });
        
        TextView net = (TextView) view.findViewById(R.id.net);
        net.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		SearchResultActivity.this.popupWindow.dismiss();
        		txt_sort.setText("网络班");
        		courseType = "package";
        		start = 0;
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
        	}
        });
        
        TextView pre = (TextView) view.findViewById(R.id.pre);
        pre.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		SearchResultActivity.this.popupWindow.dismiss();
        		txt_sort.setText("预售班");
        		courseType = "presell_package";
        		start = 0;
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
        	}
        });
        
        // Shown under the anchor; dismissing it restores the sort label's colour and icon.
        popupWindow.showAsDropDown(location, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	txt_sort.setTextColor(getResources().getColor(R.color.black));
    			img_sort.setImageResource(R.drawable.unsortsmallicon);
            }  
        });  
	}
	
	/**
	 * Sort pop-up for course lists, built anew each time it opens. Options set sortType to "",
	 * "time", "play", "free" or "price", reset the offset and refill the list in place with
	 * pullrefresh=true.
	 */
	private void initSortPopupWindow() {
		
        View view = LayoutInflater.from(this).inflate(R.layout.popupwind_sort, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return false;
            }  
        });  
        
        TextView all = (TextView) view.findViewById(R.id.all);
        all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("综合");
            	start = 0;
            	sortType = "";
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        TextView thenew = (TextView) view.findViewById(R.id.thenew);
        thenew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("最新");
            	start = 0;
            	sortType = "time";
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        TextView peopleair = (TextView) view.findViewById(R.id.peopleair);
        peopleair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("人气");
            	start = 0;
            	sortType = "play";
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        TextView free = (TextView) view.findViewById(R.id.free);
        free.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("免费");
            	start = 0;
            	sortType = "free";
				loadSearchData(true,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        TextView price = (TextView) view.findViewById(R.id.price);
        price.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	SearchResultActivity.this.popupWindow.dismiss();
            	txt_sort.setText("价格");
            	start = 0;
            	sortType = "price";
				loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
						true, false);
            }
        });
        
        // Dismissing restores the sort label exactly as the filter pop-up does.
        popupWindow.showAsDropDown(location, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	txt_sort.setTextColor(getResources().getColor(R.color.black));
    			img_sort.setImageResource(R.drawable.unsortsmallicon);
            }  
        });
	}

	/**
	 * Builds the category pop-up once and binds categoryAdapter, creating the adapter if the first
	 * result has not arrived yet. Every open reloads rows through initCategoryData, then positions
	 * the window.
	 */
	private void showCourseCategory() {
		
		if (categoryPopup == null) {
			
			View view = LayoutInflater.from(this).inflate(R.layout.popup_course_category, null);
			categoryPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			categoryPopup.setOutsideTouchable(true);
			categoryPopup.setTouchable(true);
			categoryPopup.setBackgroundDrawable(new BitmapDrawable());  
			categoryPopup.setTouchInterceptor(new View.OnTouchListener() {  
				@Override  
				public boolean onTouch(View v, MotionEvent event) {  
					return false;  
				}  
			}); 
			
			category_list = (ListView) view.findViewById(R.id.category_list);
			
			categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	            @Override  
	            public void onDismiss() {  
	            	
	            	txt_menu.setTextColor(getResources().getColor(R.color.black));
	            	img_menu.setImageResource(R.drawable.unsortsmallicon);
	            }  
	        });  
			
			if(categoryAdapter == null) {
	    		categoryAdapter = new CourseCategoryListAdapter(this, listData);
	    	}
			category_list.setAdapter(categoryAdapter);
			
		}
		
		initCategoryData();
		
		// On API 24 the pop-up is placed with explicit screen coordinates: an anchor at y=300 and
		// 40 px tall puts it at y=340. Other versions use showAsDropDown.
		if(Build.VERSION.SDK_INT == 24) {

			int[] location = new int[2];
			this.location.getLocationOnScreen(location);
			categoryPopup.showAtLocation(this.location,Gravity.NO_GRAVITY, 0, location[1] + this.location.getHeight());
		}else {
			categoryPopup.showAsDropDown(this.location);
		}
	}

	/**
	 * Course type: starts at level 1, using cached firstCategoryData or requesting it. Other
	 * types: a single level 3, using firstCategoryData in search mode and otherwise the Intent's
	 * categoryList, each falling back to a request. The row listener is re-set on every open.
	 */
	private void initCategoryData() {
		
		if("course".equals(courseType)){
			
			if(firstCategoryData != null && firstCategoryData.size() > 0){
				listData.clear();
				listData.addAll(firstCategoryData);
				categoryAdapter.setCategoryLevel(1);
				categoryAdapter.notifyDataSetChanged();
			}else{
				categoryAdapter.setCategoryLevel(1);
				if(isSearch){
					requestCategory("","");
				}else{
					requestCategory(titleCategoryId,titleName);
				}
			}
			
		}else{
			categoryAdapter.setCategoryLevel(3);
			if(isSearch){
				
				if(firstCategoryData != null && firstCategoryData.size() > 0){
					listData.clear();
					listData.addAll(firstCategoryData);
					categoryAdapter.notifyDataSetChanged();
				}else{
					requestCategory("","");
				}
				
			}else{
				
				if(categoryListData != null && categoryListData.size() > 0){
					listData.clear();
					listData.addAll(categoryListData);
					categoryAdapter.notifyDataSetChanged();
				}else{
					
					if(firstCategoryData != null && firstCategoryData.size() > 0){
						listData.clear();
						listData.addAll(firstCategoryData);
						categoryAdapter.notifyDataSetChanged();
					}else{
						requestCategory(titleCategoryId,titleName);
					}
				}
			}
			
		}
		
		category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// At level 1 or 2, a row with children moves one level deeper by requesting its
				// children, which mHander puts into listData. A leaf row is chosen as the filter.
				if(1 == categoryAdapter.getCategoryLevel()){
					
					if(listData.get(position).hasChild){
						categoryAdapter.setCategoryLevel(2);
						requestCategory(listData.get(position).getId(),listData.get(position).getCategoryName());
					}else{
						
						start = 0;
						mCategoryName = listData.get(position).getCategoryName();
						categoryId = listData.get(position).getId();
						// Choosing row 0 sets hasChild true and any other row sets it false; new
						// searches started from here carry this value.
						if(position == 0){
							hasChild = true;
						}else{
							hasChild = false;
						}
						categoryPopup.dismiss();
						setCategoryName();

						// A pick starts a plain query, so parseSearchData replaces the list and
						// adapter.
						loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
								false, false);
					}
					
				}else if(2 == categoryAdapter.getCategoryLevel()){
					
					if(listData.get(position).hasChild){
						categoryAdapter.setCategoryLevel(3);
						requestCategory(listData.get(position).getId(),listData.get(position).getCategoryName());
					}else{
						
						start = 0;
						mCategoryName = listData.get(position).getCategoryName();
						categoryId = listData.get(position).getId();
						
						if(position == 0){
							hasChild = true;
						}else{
							hasChild = false;
						}
						categoryPopup.dismiss();
						setCategoryName();

						loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
								false, false);
					}
					
				}else if(3 == categoryAdapter.getCategoryLevel()){
					
					start = 0;
					mCategoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(position == 0){
						hasChild = true;
					}else{
						hasChild = false;
					}
					categoryPopup.dismiss();
					setCategoryName();

					loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,
							false, false);
				}
			}
		});
	}
	
	/**
	 * Fetches the child categories of categoryId on the thread pool, using the current search_key,
	 * orgId and isCourse, then posts REQUEST_CATEGORY to mHander. categoryName goes to JsonParse
	 * along with the reply.
	 */
	private void requestCategory(final String categoryId,final String categoryName) {

		// On first entry the result query's dialog is still showing, so no second one opens.
		if (!isFirstEntry) {
			DialogUtils.loading(SearchResultActivity.this, "正在加载");
		}

		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				String url = UrlHelper.getCategory(search_key,orgId,categoryId,isCourse);
				String result = HttpHelper.doCookieGet(SearchResultActivity.this, url);

				// Old rows are cleared first, so a null HTTP result reaches the handler as empty
				// or null, which it treats as no categories.
				if(data != null && data.size() > 0){
					data.clear();
				}
				
				if (result != null) {
					data = JsonParse.getCategory(result, categoryId, categoryName);
				}
				mHander.sendEmptyMessage(REQUEST_CATEGORY);
			}
		});
	}
	
	/**
	 * Handler created on the main thread during activity construction, so category replies are
	 * applied on the UI thread.
	 */
	private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_CATEGORY:

                	// A non-empty reply is cached under the adapter's current level. It reaches
                	// listData only after the first entry; the first reply is just cached for the
                	// first menu open.
                	if (data != null && data.size() > 0) {
                		
                		if(1 == categoryAdapter.getCategoryLevel()){
                    		firstCategoryData.clear();
                    		firstCategoryData.addAll(data);
                    		categoryAdapter.setCategoryLevel(1);
                    	}else if(2 == categoryAdapter.getCategoryLevel()){
                    		secondCategoryData.clear();
                    		secondCategoryData.addAll(data);
                    		categoryAdapter.setCategoryLevel(2);
                    	}else if(3 == categoryAdapter.getCategoryLevel()){
                    		thirdCategoryData.clear();
                    		thirdCategoryData.addAll(data);
                    		categoryAdapter.setCategoryLevel(3);
                    	}
                		
                		if(!isFirstEntry){
                			listData.clear();
                			listData.addAll(data);
                    		categoryAdapter.notifyDataSetChanged();
                    	}
					}else {
						// An empty reply disables the menu if it is the first one. Later, it
						// closes the pop-up and shows a no-categories toast.
						if(isFirstEntry){
							setCategoryunUsed();
							isFirstEntry = false;
						}else{
							categoryPopup.dismiss();
							ToastUtils.makeText(SearchResultActivity.this, "没有可选分类", Toast.LENGTH_SHORT);
						}
                	}
					// Cleared on every reply. This is also where the first entry's loading dialog
					// closes.
					isFirstEntry = false;
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
                    break;
            }
        }
    };
	
	/**
	 * The menu shows the chosen category's name, or the default label when it is empty.
	 */
	private void setCategoryName(){
		if(TextUtils.isEmpty(mCategoryName)){
    		txt_menu.setText("分类");
    	}else{
    		txt_menu.setText(mCategoryName);
    	}
	}
	
	/**
	 * Greys the menu, hides its arrow and removes its click listener; nothing in this class
	 * re-attaches it.
	 */
	private void setCategoryunUsed() {
		txt_menu.setTextColor(getResources().getColor(R.color.dark_gray));
		img_menu.setVisibility(View.GONE);
		menu.setOnClickListener(null);
	}
	
	/**
	 * Watches search_edit: it moves the cursor to the end when a space appears, shows the clear
	 * icon only when there is text, and cuts input beyond MAX_COUNT.
	 */
	class PwdTextWatcher implements TextWatcher {

		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private EditText editText;
		
		public PwdTextWatcher(EditText view) {
			this.editText = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the full current text for the length check in afterTextChanged.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if (s.toString().contains(" ")) {
				editText.setSelection(editText.getText().length());
			}
			if (search_edit.getText().toString().equals("")) {
				edit_delete.setVisibility(View.GONE);
			}else{
				edit_delete.setVisibility(View.VISIBLE);
			}
			
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// At 101 characters with the cursor at the end, editStart is 101, so the range 100–101
			// is deleted and the cursor lands at 100.
			if (temp.length() > MAX_COUNT) {
				ToastUtils.makeText(SearchResultActivity.this, "长度不能超过100个字", Toast.LENGTH_SHORT);
				// the delete and setText re-enter this watcher, so keep the cursor position locally first
				int selection = editStart - 1;
				s.delete(editStart - 1, editEnd);
				editText.setText(s);
				editText.setSelection(selection);
			}
		}
	}
	
	/**
	 * Follows the same steps as loadSearchData; only onCreate calls it, for the first query.
	 */
	private void loadSearchDataForStatistics(final boolean flag,final String key,final String categoryId,final String orgId,final int start,
			final int limit, final String sortType, final String courseType, final String dir,
			final boolean pullrefresh, final boolean loadMore) {
		
		if (TextUtils.isEmpty(SpUtils.getInstance(this).get("netschoolId", ""))) {
			return;
		}
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		
		DialogUtils.loading(SearchResultActivity.this, "加载中");
		
		searchResultUrl = UrlHelper.getSearchResultUrl(key,categoryId,courseType,sortType,dir,orgId,start,limit);
		
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				
				return HttpHelper.doCookieGet(SearchResultActivity.this, searchResultUrl);
			}
		
			protected void onPostExecute(String result) {
				
				if (!DialogUtils.isDissMissLoading() && !isFirstEntry) {
					DialogUtils.dismissLoading();
				}
				
				AppLog.d(TAG, "pullrefresh=" + pullrefresh + "loadMore=" + loadMore);

				if(loadMore){
					parseSearchMoreData(result);
				}else if(pullrefresh){
					parseSearchPullData(result);
				}else{
					
					// As in loadSearchData, this first-entry branch creates categoryAdapter and
					// starts the category fetch whose reply clears isFirstEntry.
					if(isFirstEntry){
						categoryAdapter = new CourseCategoryListAdapter(SearchResultActivity.this, listData);
						categoryAdapter.setCategoryLevel(1);
						if(isSearch){
							requestCategory("","");
						}else{
							requestCategory(titleCategoryId,titleName);
						}
						parseSearchData(result);
					}else{
						parseSearchData(result);
					}
				}
				
				super.onPostExecute(result);
			};
		}.execute();
	}
}
