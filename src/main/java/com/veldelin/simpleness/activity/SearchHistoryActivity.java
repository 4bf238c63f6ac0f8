/*
 * Screen that takes a search term, shows saved search history and a grid of hot keywords, and
 * opens a results screen. Intent extras pick the mode: VIP mode loads its hot words through a
 * cookie GET and keeps one VIP history list, while the other mode keeps separate course and class
 * histories and fetches hot keys for the stored netschoolId. The label text of `change`, "课程" or
 * "报班", is state shared by most methods: it decides which history a term is saved to and which
 * courseType is sent on. The `search_key` field carries the latest term between the edit box,
 * history taps, hot-word taps and onResume. Views must be bound by initView before initData fills
 * them.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.HotSearchAdapter;
import com.veldelin.simpleness.adapter.HotSearchForVipAdapter;
import com.veldelin.simpleness.adapter.SearchHistoryAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchHotKey;
import com.veldelin.simpleness.entity.SearchHotNengLiKey;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Flow runs from onCreate through the loaders to jumpToSearchResult; one onClick serves the back,
 * search, clear-text and chooser views.
 */
public class SearchHistoryActivity extends BaseActivity implements OnClickListener{
	protected static final String TAG = "SearchHistoryActivity";
	/**
	 * Character limit for the search box, enforced by PwdTextWatcher through a toast and by
	 * cutting the surplus.
	 */
	private static final int MAX_COUNT = 100;
	private LinearLayout hot_search_layout;
	private TextView search_btn;
	private ListViewInScrollView search_history_listView;
	private ListViewInScrollView search_class_history_listView;
	private GridViewInScrollView gridView_hot;
	private DrawerLayout drawerLayout;
	private RelativeLayout rightLayout;
	private SearchHistoryAdapter searchHistoryAdapter;
	private SearchHistoryAdapter vipSearchHistoryAdapter;
	private SearchHistoryAdapter classSearchHistoryAdapter;
	private HotSearchAdapter classHotSearchAdapter;
	/**
	 * Latest term to search; null until the edit box, a history row or a VIP hot word sets it, so
	 * onResume leaves the box alone on first start.
	 */
	private String search_key;
	private EditText mSearch_edit;
	private ArrayList<String> mHistoryList;
	private ArrayList<String> mVipHistoryList;
	private ArrayList<String> mClassHistoryList;
	private String username;
	private TextView footview;
	private TextView class_footview;
	private ImageView edit_delete;
	private boolean isFromApp=false;
	private String searchKey="";
	private boolean isVip;
	private View position;
	private TextView title;
	private ImageView img_search;
	private TextView change;
	private TextView drawable_left;
	private PopupWindow popupWindow;
	private LinearLayout search_change;
	/**
	 * Read from the extras; only "course" changes the layout, and only when the screen was not
	 * opened with isFromApp.
	 */
	private String courseType="";
	private LinearLayout layout_course,layout_class;
	private TextView course_type;
	private String netschoolId;
	private String fromWhichAct;
	private ImageView pop_choice;
	/**
	 * Reads the mode flags, builds the views, sets the chooser from stored or passed settings,
	 * then loads data; isVip is read before initView because initView picks hint and title from
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_history);
		isVip=getIntent().getBooleanExtra("is_vip", false);
		initView();
		 searchKey=getIntent().getStringExtra("search_key");
		 isFromApp=getIntent().getBooleanExtra("isFromApp", false);
		 fromWhichAct=getIntent().getStringExtra("fromWhichAct");
			if(!TextUtils.isEmpty(searchKey)){
				mSearch_edit.setText(searchKey);
			}
			// Bundle.getString returns null for a missing key, and "course".equals(null) is false,
			// so a missing courseType only skips the layout change below.
			if(getIntent().getExtras()!=null){
				courseType=getIntent().getExtras().getString("courseType");
			}
		// With isFromApp, the stored showCourseGrade picks the chooser: 0 keeps it switchable
		// through the popup, 1 locks it to "课程" with only the course layout shown, 2 locks it to
		// "报班" with only the class layout shown; other values, -1 included, leave the layout as
		// initView left it.
		int showCourseGrade=-1;
		if(isFromApp){
			showCourseGrade=SpUtils.getInstance(this).get("showCourseGrade", -1);
			img_search.setVisibility(View.GONE);
			if(showCourseGrade==0){
    			pop_choice.setVisibility(View.VISIBLE);
    			search_change.setOnClickListener(this);
    		}else if(showCourseGrade==1){
    			pop_choice.setVisibility(View.INVISIBLE);
    			changeLayout("课程",true,false);
    			search_change.setOnClickListener(null);
    		}else if(showCourseGrade==2){
    			pop_choice.setVisibility(View.INVISIBLE);
    			changeLayout("报班",false,true);
    			search_change.setOnClickListener(null);
    		}
		}else{
			// Outside the app flow a "course" type hides the chooser and its anchor view, shows
			// the search icon and pads the edit box on both sides to make room for the icons.
			if("course".equals(courseType)){
				position.setVisibility(View.GONE);
				search_change.setVisibility(View.GONE);
				img_search.setVisibility(View.VISIBLE);
				mSearch_edit.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp70), 0, getResources().getDimensionPixelSize(R.dimen.dp60), 0);
			}
		}
		initData();
	}
	
	/**
	 * Returning from a VIP WebActivity keeps this screen, so the last term is written back with
	 * the caret placed at its end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!TextUtils.isEmpty(search_key)){
			mSearch_edit.setText(search_key);
			mSearch_edit.setSelection(search_key.length());
		}
	}
	private void initData() {
		// History is stored per username, with an empty name as the default key.
		username=SpUtils.getInstance(this).get("username", "");
		// VIP mode fills only the shared history list; the other mode fills both course and class
		// lists plus the hot grid.
		if(isVip){
			initCourseHotSearchDataFromVip();
			initSearchVipHistoryData();
		}else{
			initSearchCourseHistoryData();
			initCourseHotSearchData();
			initSearchClassHistoryData();
		}
		
	}
	private void initCourseHotSearchData() {

		// Without a stored netschoolId no request is sent and the hot grid stays empty.
		netschoolId=SpUtils.getInstance(this).get("netschoolId", "");
		if(TextUtils.isEmpty(netschoolId)){
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, this.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		HttpUtils utils=new HttpUtils();
		// The raw response body goes to ParseData; a failed request is ignored, so the grid simply
		// stays empty.
		utils.send(HttpRequest.HttpMethod.GET, UrlHelper.getSearchHotKeyUrl(netschoolId), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				AppLog.d(TAG, UrlHelper.getSearchHotKeyUrl(netschoolId));
				ParseData(result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	private void initCourseHotSearchDataFromVip() {

		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, this.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		// The cookie GET runs in doInBackground off the main thread; onPostExecute runs on the
		// main thread, so the grid can be filled there.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(appContext, UrlHelper.getKeyWordsForNengLi);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				AppLog.d(TAG, UrlHelper.getKeyWordsForNengLi);
				ParseDataForNengLi(result);
			}
		
		} .execute();
	}
	
	/**
	 * A body that fails to parse returns quietly; the grid is filled only for a non-null result
	 * whose success flag is true.
	 */
	protected void ParseDataForNengLi(String result) {
		SearchHotNengLiKey hotKey = null;
		try {
			hotKey = new Gson().fromJson(result,
					SearchHotNengLiKey.class);
		} catch (Exception e) {
			return;
		}
		if ((hotKey != null) && (hotKey.success)) {
			initGridViewNengLiHotKey(hotKey);
		}
	
	}
	/**
	 * Same rules as ParseDataForNengLi, but for the course hot-key model and grid.
	 */
	protected void ParseData(String result) {
		SearchHotKey hotKey = null;
		try {
			hotKey = new Gson().fromJson(result,
					SearchHotKey.class);
		} catch (Exception e) {
			return;
		}
		if ((hotKey != null) && (hotKey.success)) {
			initGridView(hotKey);
		}
	}

	/**
	 * A tap takes the keyword at the tapped position and saves it to the class history when the
	 * label reads "报班", otherwise to the course history; it refreshes that list before opening the
	 * results.
	 */
	private void initGridView(final SearchHotKey hotKey) {
		HotSearchAdapter adapter=new HotSearchAdapter(this, hotKey.keywordList.list);
		gridView_hot.setAdapter(adapter);
		gridView_hot.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String hotWord=hotKey.keywordList.list.get(position).keywords;
				if("报班".equals(change.getText().toString())){
					SearchHistoryUtils.saveClassSearchHistoryToSP(SearchHistoryActivity.this, hotWord, username);
					refreshClassHistoryData();
				}else{
					SearchHistoryUtils.saveSearchHistoryToSP(SearchHistoryActivity.this, hotWord, username);
					refreshHistoryData();
				}
				jumpToSearchResult(hotWord);
			}
		});
		
	}
	/**
	 * An empty or null keyword list hides the whole hot section, though an adapter is still set on
	 * the grid.
	 */
	private void initGridViewNengLiHotKey(final SearchHotNengLiKey hotKey) {
		if(hotKey.keywordList.list==null||hotKey.keywordList.list.size()==0){
			hot_search_layout.setVisibility(View.GONE);
		}
		HotSearchForVipAdapter adapter=new HotSearchForVipAdapter(this, hotKey.keywordList.list);
		gridView_hot.setAdapter(adapter);
		gridView_hot.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String hotWord=hotKey.keywordList.list.get(position).hotWord;
				// Stored so that onResume shows this word again after the VIP results screen
				// closes.
				search_key=hotWord;
				SearchHistoryUtils.saveVipSearchHistoryToSP(SearchHistoryActivity.this, hotWord, username);
				refreshVipHistoryData();
				jumpToSearchResult(hotWord);
			}
		});
		
	}
	
	/**
	 * Copies the stored array into a new list and rebuilds the list view; a null or empty array
	 * gives an empty list and a hidden clear footer. Save, clear and refresh call this again, so
	 * each call replaces the adapter.
	 */
	private void initSearchCourseHistoryData() {
		String[] historyArr = SearchHistoryUtils.getSearchHistoryFromSP(this, username);
		mHistoryList = new ArrayList<String>();
		if (historyArr != null && historyArr.length > 0) {
			for (int i = 0; i < historyArr.length; i++) {
				mHistoryList.add(historyArr[i]);
			}
		} 
		initHistoryListView();
	}
	
	protected void initSearchClassHistoryData() {
		String[] historyArr = SearchHistoryUtils.getSearchClassHistoryFromSP(this, username);
		mClassHistoryList = new ArrayList<String>();
		if (historyArr != null && historyArr.length > 0) {
			for (int i = 0; i < historyArr.length; i++) {
				mClassHistoryList.add(historyArr[i]);
			}
		} 
		initClassHistoryListView();
	}
	protected void initSearchVipHistoryData() {
		String[] historyArr = SearchHistoryUtils.getSearchVipHistoryFromSP(this, username);
		mVipHistoryList = new ArrayList<String>();
		if (historyArr != null && historyArr.length > 0) {
			for (int i = 0; i < historyArr.length; i++) {
				mVipHistoryList.add(historyArr[i]);
			}
		} 
		initVipHistoryListView();
	}
	/**
	 * The class footer acts as a clear-all button and is shown only while the list has entries.
	 */
	private void initClassHistoryListView() {
		
		classSearchHistoryAdapter = new SearchHistoryAdapter(this, mClassHistoryList);
		if (mClassHistoryList.size() > 0) {
			class_footview.setVisibility(View.VISIBLE);
		} else {
			class_footview.setVisibility(View.GONE);
		}
		search_class_history_listView.setAdapter(classSearchHistoryAdapter);
		search_class_history_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the list size matches no entry; then search_key keeps its
				// earlier value and that value is searched if it is not empty.
				if (mClassHistoryList != null && mClassHistoryList.size() > 0 && mClassHistoryList.size() != position) {
					search_key = mClassHistoryList.get(position).toString();
				}
				if(!StringUtils.isEmpty(search_key)){
					jumpToSearchResult(search_key);
				}
			}
		});
		
		class_footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing wipes the stored history, empties the list, redraws, then reloads from
				// storage, which now yields an empty list and hides the footer.
				if(mClassHistoryList != null && mClassHistoryList.size() > 0) {
					SearchHistoryUtils.clearSearchClassHistoryFromSP(SearchHistoryActivity.this, username);
					mClassHistoryList.clear();
					if (classSearchHistoryAdapter != null) {
						classSearchHistoryAdapter.refresh();
					}
					afterClassClickRemove();
				}
			}
		});
				
	}
	/**
	 * Same pattern as the class list, but over the course history and the shared footview.
	 */
	private void initHistoryListView() {
		searchHistoryAdapter = new SearchHistoryAdapter(this, mHistoryList);
		if (mHistoryList.size() > 0) {
			footview.setVisibility(View.VISIBLE);
		} else {
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(searchHistoryAdapter);
		search_history_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mHistoryList != null && mHistoryList.size() > 0 && mHistoryList.size() != position) {
					search_key = mHistoryList.get(position).toString();
				}
				if(!StringUtils.isEmpty(search_key)){
					jumpToSearchResult(search_key);
				}
			}
		});
		
		footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mHistoryList != null && mHistoryList.size() > 0) {
					SearchHistoryUtils.clearSearchHistoryFromSP(SearchHistoryActivity.this, username);
					mHistoryList.clear();
					if (searchHistoryAdapter != null) {
						searchHistoryAdapter.refresh();
					}
					afterClickRemove();
				}
			}
		});
				
	}
	/**
	 * VIP history reuses the course list view and footview; initData sets up only one of the two
	 * per screen, chosen by isVip.
	 */
	private void initVipHistoryListView() {
		
		vipSearchHistoryAdapter = new SearchHistoryAdapter(this, mVipHistoryList);
		if (mVipHistoryList.size() > 0) {
			footview.setVisibility(View.VISIBLE);
		} else {
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(vipSearchHistoryAdapter);
		search_history_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mVipHistoryList != null && mVipHistoryList.size() > 0 && mVipHistoryList.size() != position) {
					search_key = mVipHistoryList.get(position).toString();
				}
				if(!StringUtils.isEmpty(search_key)){
					jumpToSearchResult(search_key);
				}
			}
		});
		
		// Clears the stored VIP history and the in-memory list, then reloads through
		// afterVipClickRemove, which rebuilds the adapter from the now empty store.
		footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mVipHistoryList != null && mVipHistoryList.size() > 0) {
					SearchHistoryUtils.clearSearchVipHistoryFromSP(SearchHistoryActivity.this, username);
					mVipHistoryList.clear();
					if (searchHistoryAdapter != null) {
						searchHistoryAdapter.refresh();
					}
					afterVipClickRemove();
				}
			}
		});
				
	}
	
	/**
	 * Reloads from storage, which also rebuilds the adapter, and hides the footer when nothing is
	 * left.
	 */
	protected void afterClassClickRemove() {
		initSearchClassHistoryData();
		if(mClassHistoryList.size() == 0) {
			class_footview.setVisibility(View.GONE);
		}
	}
	protected void afterClickRemove() {
		initSearchCourseHistoryData();
		if(mHistoryList.size() == 0) {
			footview.setVisibility(View.GONE);
		}
	}
	protected void afterVipClickRemove() {
		initSearchVipHistoryData();
		if(mVipHistoryList.size() == 0) {
			footview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The reload already sets a new adapter holding the new entry; the notify then runs on that
	 * new adapter.
	 */
	protected void refreshHistoryData() {
		initSearchCourseHistoryData();
		if (searchHistoryAdapter != null) {
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reloads the class history from storage; the rebuilt adapter shows the saved entry.
	 */
	protected void refreshClassHistoryData() {
		initSearchClassHistoryData();
		if (classHotSearchAdapter != null) {
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reloads the VIP history from storage so a just-saved word appears in the list.
	 */
	protected void refreshVipHistoryData() {
		initSearchVipHistoryData();
		if (classHotSearchAdapter != null) {
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * VIP mode opens WebActivity with the raw term as an extra and a URL built from the UTF-8
	 * form-encoded term and fromWhichAct, and keeps this screen; "c++ basics" becomes
	 * "c%2B%2B+basics". If encoding throws, the raw term goes into the URL. The other mode opens
	 * SearchResultActivity with courseType "course" or "allpackage" from the label, adds no type
	 * or title for any other label, and finishes this screen.
	 */
	protected void jumpToSearchResult(String search_key) {
			if(isVip){
				Intent intent=new Intent(this,WebActivity.class);
				intent.putExtra("search_key", search_key);
				intent.putExtra("isvip", true);
				try {
					System.out.println("---------------"+search_key);
					search_key = URLEncoder.encode(search_key, "UTF-8");
					System.out.println("---------------"+search_key);
					System.out
							.println("---------------"+search_key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("webUrl", UrlHelper.vipSearch(search_key, fromWhichAct));
				this.startActivity(intent);
			}else{
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("search_key", search_key);
				String chooseText=change.getText().toString();
				if("课程".equals(chooseText)){
					intent.putExtra("courseType", "course");
					intent.putExtra("titleName", "搜索课程");
				}else if("报班".equals(chooseText)){
					intent.putExtra("courseType", "allpackage");
					intent.putExtra("titleName", "搜索报班");
				}
				intent.putExtra("isSearch", true);
				startActivity(intent);
				finish();
			}
		
	}
	/**
	 * Binds every view used elsewhere and wires the listeners; the IME search action trims the
	 * text, toasts on an empty term, hides the keyboard, then searches. It returns true only for
	 * that action, so other actions keep their default handling.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("搜索课程");
		img_search = (ImageView) findViewById(R.id.img_search);
		drawable_left=(TextView)findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		search_btn=(TextView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		search_history_listView=(ListViewInScrollView)findViewById(R.id.search_history_listView);
		search_class_history_listView=(ListViewInScrollView)findViewById(R.id.search_class_history_listView);
		footview=(TextView)findViewById(R.id.footview);
		class_footview=(TextView)findViewById(R.id.class_footview);
		edit_delete=(ImageView)findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);
		search_change=(LinearLayout)findViewById(R.id.search_change);
		search_change.setOnClickListener(this);
		mSearch_edit = (EditText) findViewById(R.id.search_edit);
		gridView_hot=(GridViewInScrollView)findViewById(R.id.gridView_hot);
		change=(TextView)findViewById(R.id.change);
		position=findViewById(R.id.position);
		hot_search_layout=(LinearLayout)findViewById(R.id.hot_search_layout);
		layout_course = (LinearLayout) findViewById(R.id.layout_course);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		pop_choice=(ImageView)findViewById(R.id.pop_choice);
		mSearch_edit.addTextChangedListener(new PwdTextWatcher(mSearch_edit));
		if(isVip){
			mSearch_edit.setHint("搜索会员课程");
		}
		mSearch_edit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					search_key = mSearch_edit.getText().toString().trim();
					if(TextUtils.isEmpty(search_key)) {
						ToastUtils.makeText(SearchHistoryActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
					} else {
						UIUtils.hideSoftInput((AppContext) getApplication(), mSearch_edit);
						toSearchResult();
					}
					
					return true;
				}
				return false;
			}
		});
		if(isVip){
			title.setText("搜索会员课程");
			search_change.setVisibility(View.GONE);
			img_search.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Saves before jumping so the refresh reads the new entry, then empties the box. VIP mode
	 * keeps the screen open; the other mode always finishes afterwards, and a label that is
	 * neither "课程" nor "报班" saves and searches nothing.
	 */
	private void toSearchResult() {
		String chooseText=change.getText().toString();
		if(isVip){
			if(!StringUtils.isEmpty(search_key)){
				SearchHistoryUtils.saveVipSearchHistoryToSP(this, search_key, username);
				jumpToSearchResult(search_key);
				refreshVipHistoryData();
				mSearch_edit.setText("");
			}
		}else{
			if("课程".equals(chooseText)){
				if(!StringUtils.isEmpty(search_key)){
					SearchHistoryUtils.saveSearchHistoryToSP(this, search_key, username);
					jumpToSearchResult(search_key);
					refreshHistoryData();
					mSearch_edit.setText("");
				}
			}else if("报班".equals(chooseText)){
				if(!StringUtils.isEmpty(search_key)){
					SearchHistoryUtils.saveClassSearchHistoryToSP(this, search_key, username);
					jumpToSearchResult(search_key);
					refreshClassHistoryData();
					mSearch_edit.setText("");
				}
			}
			finish();
		}
	}
	
	/**
	 * The search button repeats the IME path without hiding the keyboard; edit_delete clears the
	 * box only when it holds text; the chooser swaps the arrow icon and opens the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.search_btn:
			 search_key = mSearch_edit.getText().toString()
					.trim();
			if(TextUtils.isEmpty(search_key)) {
				ToastUtils.makeText(SearchHistoryActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
			} else {
				toSearchResult();
			}
			break;
		case R.id.edit_delete:
			search_key = mSearch_edit.getText().toString()
					.trim();
			if (!TextUtils.isEmpty(search_key)) {
				search_key = "";
				mSearch_edit.setText(search_key);
			} 
			break;
		case R.id.search_change:
			pop_choice.setImageResource(R.drawable.sortsmallicon);
			showPopMenu();
			break;
		}
		
	}
	
	/**
	 * Builds a focusable popup holding the one option that is not the current label, so tapping it
	 * switches modes through changeLayout. The background drawable lets outside touches dismiss
	 * it, and the interceptor returns false so touches are handled normally.
	 */
	private void showPopMenu() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupmenu_subcategory, null);
		popupWindow = new PopupWindow(contentView,
				(int) getResources().getDimension(R.dimen.dp86),
				(int) getResources().getDimension(R.dimen.dp63), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		course_type = (TextView) contentView
				.findViewById(R.id.course_type);
		String chooseText=change.getText().toString();
		if("课程".equals(chooseText)){
			course_type.setText("报班");
		}else if("报班".equals(chooseText)){
			course_type.setText("课程");
		}
		course_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("课程".equals(course_type.getText().toString())) {
					changeLayout("课程", true, false);
				} else if ("报班".equals(course_type.getText().toString())) {
					changeLayout("报班", false,true);
				} 
			}
		});
		// The popup drops below the `position` view; dismissal, by choice or outside touch,
		// restores the collapsed arrow icon.
		popupWindow.showAsDropDown(position, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				pop_choice.setImageResource(R.drawable.unsortsmallicon);
			}
		});
	}

	/**
	 * Sets the label that later searches read, closes any open popup, and shows the course and
	 * class layouts by b and c; ("报班", false, true) hides the course layout and shows the class
	 * one.
	 */
	protected void changeLayout(String state, boolean b, boolean c) {
		change.setText(state);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (b) {
			layout_course.setVisibility(View.VISIBLE);
		} else {
			layout_course.setVisibility(View.GONE);
		}
		if (c) {
			layout_class.setVisibility(View.VISIBLE);
		} else {
			layout_class.setVisibility(View.GONE);
		}
	}


	/**
	 * Watches the search box: it moves the caret to the end when the text has a space, shows the
	 * clear icon only for non-empty text, and enforces MAX_COUNT.
	 */
	class PwdTextWatcher implements TextWatcher {
		 private EditText editText;
	        public PwdTextWatcher(EditText editText) {
	            this.editText = editText;
	        }
	        private CharSequence temp;//辅助字符串
	        private int editStart;//当前光标开始位置
	        private int editEnd;//当前光标结束位置

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // Holds the full new text so afterTextChanged can measure it against MAX_COUNT.
	            temp = s;
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	            // Any edit while the text contains a space moves the caret to the end, even an
	            // edit made mid-word.
	            if(s.toString().contains(" ")) {
	               editText.setSelection(editText.getText().length());
	            }
	            if(mSearch_edit.getText().toString().equals("")){
					edit_delete.setVisibility(View.GONE);
				}else{
					edit_delete.setVisibility(View.VISIBLE);
				}
	            editStart = editText.getSelectionStart();
	            editEnd = editText.getSelectionEnd();
	            // Over 100 characters a toast is shown, and the excess characters before the caret
	            // are removed, together with any selected range. setText() then runs this watcher
	            // again on the shortened text.
	            if (temp.length() > MAX_COUNT) {
					ToastUtils.makeText(SearchHistoryActivity.this, "长度不能超过" + MAX_COUNT + "个字",
							Toast.LENGTH_SHORT);
	                // Pasting 5 characters at the end of 97 gives length 102 with the caret at
	                // 102; excess is 2, from is 100, delete(100, 102) drops the last two pasted
	                // characters, and the caret is put back at 100.
	                int excess = temp.length() - MAX_COUNT;
	                int from = Math.max(0, editStart - excess);
	                s.delete(from, Math.max(editEnd, from + excess));
	                int tempSelection = from;
	                editText.setText(s);
	                editText.setSelection(tempSelection);
	            }
	        }
	}
	
	
	

	
	/**
	 * On each ACTION_DOWN, a touch outside the focused EditText hides the keyboard; the event is
	 * still passed on, so the touched view gets it as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
 
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
	
	 /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText in focus can trigger hiding; its bounds come from its window location
        // plus its size, with strict comparisons, so a touch on the very edge counts as outside.
        if (v != null && (v instanceof EditText)) {
        	System.out.println("2----"+v.getClass());
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }
 
    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to act on, so nothing is hidden; HIDE_NOT_ALWAYS
        // leaves a keyboard that was shown with SHOW_FORCED in place.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
