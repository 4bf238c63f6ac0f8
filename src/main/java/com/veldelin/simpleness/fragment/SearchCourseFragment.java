/*
 * Shows the course part of the search screen. It reads a stored school id, fetches a JSON document
 * of categories and suggested courses in the background, and fills a category grid and up to four
 * course tiles, or shows a no-data panel. Tapping a category sends a second request for its
 * subcategories. An empty answer opens a course result screen for that category, otherwise a
 * category list screen. A receiver registered in onCreate and unregistered in onDestroy reloads
 * everything on a refresh broadcast. The host must be SearchActivity, because onCreate casts to it
 * and the result intent reads its fromWhichAct field.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.CourseCategoryAdapter;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchGuessLike;
import com.veldelin.simpleness.entity.SearchGuessLike.Result.Total.SubCategory;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchCourseFragment extends Fragment implements OnClickListener {
	protected static final String TAG = "SearchCourseFragment";
	private GridViewInScrollView gridView_course_category;
	private View searchCourseView;
	private String netschoolId;
	private Context context;
	private CourseCategoryAdapter courseCategoryAdapter;
	private LinearLayout gridView_guess;
	private TextView expand;
	private boolean isClick = false;
	/**
	 * Holds the first group of the last parsed response; it is replaced on every successful load
	 * that has categories.
	 */
	private ArrayList<SearchGuessLike.Result.Total.SubCategory> categorieslist; //分类标签list
	private LinearLayout layout_category;
	private LinearLayout layout_guess_like;
    SearchActivity activity;
    /**
     * Set by the grid click just before loadSubcategoryData and read again when its answer
     * arrives, so navigation uses whatever category was tapped last.
     */
    private String categoryId;
    private View shadow,view1;
    private RelativeLayout rel_no_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host other than SearchActivity makes this cast throw a ClassCastException.
		activity = (SearchActivity) getActivity();
		
		IntentFilter intentFilter  = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.expand");
		intentFilter.addAction("com.veldelin.netSchool.refreshOrg");
		// Registered on the host activity rather than the fragment, so onDestroy must unregister
		// it through the same activity.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		searchCourseView = inflater.inflate(R.layout.search_course_fragment, container, false);
		context = getActivity();
		initView();
		// First load passes false; only the refresh broadcast passes true.
		initData(false);
		return searchCourseView;
	}
	
	private void initData(final boolean refresh) {
		
		// The id comes from shared preferences with an empty default; with no id the method
		// returns early and the inflated layout stays as it is.
		netschoolId = SpUtils.getInstance(context).get("netschoolId","");
		if(TextUtils.isEmpty(netschoolId)){ return; }
		// When offline, no loading dialog has been shown yet, so the method only toasts and
		// switches to the no-data panel.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			hideAllModel();
			return;
		}
		// Drops the old adapter; initCategoryData builds a new one if the fresh response has
		// categories.
		if(refresh){
			if(courseCategoryAdapter != null){
				courseCategoryAdapter = null;
			}
		}
		// ParseData dismisses this dialog on both its failure and success paths.
		DialogUtils.loading(context);
		AsyncTask<Void,Void,String>asyncTask = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(context, UrlHelper.getSearchCategoryUrl(netschoolId));
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Skips parsing once the fragment is detached, because ParseData touches views and
				// resources.
				if(isAdded()){
					ParseData(result);
					AppLog.d(TAG, UrlHelper.getSearchCategoryUrl(netschoolId));
					super.onPostExecute(result);
				}
			}
		};
		asyncTask.execute();
	}
	//解析json
	protected void ParseData(String result) {
		// Gson maps the raw body; a malformed body throws and takes the catch path, which hides
		// the sections and closes the dialog.
		SearchGuessLike searchGuessLike =null;
		try {
			Gson gson = new Gson();
			searchGuessLike = gson.fromJson(result, SearchGuessLike.class);
		} catch (Exception e) {
			hideAllModel();
			
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			return;
		}
		
		// A null body parses to null, which gives the same no-data result as a missing result
		// object.
		if (searchGuessLike == null || searchGuessLike.result == null) {
		    hideAllModel();
		} else {
			rel_no_data.setVisibility(View.GONE);
			// Stays true only when both groups are empty, e.g. 0 categories and 0 suggestions.
			// With 0 categories and 3 suggestions, only the category section is hidden.
			boolean isNoData = true; //是否无内容布局
			//分类
			if(searchGuessLike.result.list.get(0).list != null && searchGuessLike.result.list.get(0).list.size() > 0){
				layout_category.setVisibility(View.VISIBLE);
				shadow.setVisibility(View.VISIBLE);
				categorieslist = searchGuessLike.result.list.get(0).list;
				initCategoryData(categorieslist);
				isNoData = false;
			}else {
				layout_category.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
			}
			
			//热门
			if (searchGuessLike.result.list.get(1).list != null && searchGuessLike.result.list.get(1).list.size() > 0) {
                layout_guess_like.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                initGuessData(searchGuessLike.result.list.get(1).list);
                isNoData = false;
			}else {
			    view1.setVisibility(View.GONE);
			    layout_guess_like.setVisibility(View.GONE);
			}
			// Overrides the per-section settings above with the full no-data layout.
			if(isNoData){
				hideAllModel();
			}
		}
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
	}

    /**
     * Shows the no-data panel and hides both sections together with their shadow and divider
     * views.
     */
    protected void hideAllModel() {
        rel_no_data.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.GONE);
        layout_category.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        layout_guess_like.setVisibility(View.GONE);
    }

	private void initGuessData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		// Tiles form a 2x2 grid: items 1 and 2 in the first row, items 3 and 4 in layout2. Only
		// the first four entries are ever shown.
		int count = list.size();    //集合元素个数
		
		ImageView icon1 = (ImageView) searchCourseView.findViewById(R.id.img1);
		TextView title1  = (TextView) searchCourseView.findViewById(R.id.title1);
		LinearLayout item1Layout = (LinearLayout) searchCourseView.findViewById(R.id.iterm1);
		
		ImageView icon2 = (ImageView) searchCourseView.findViewById(R.id.img2);
		TextView title2  = (TextView) searchCourseView.findViewById(R.id.title2);
		LinearLayout item2Layout = (LinearLayout) searchCourseView.findViewById(R.id.iterm2);
		
		ImageView icon3 = (ImageView) searchCourseView.findViewById(R.id.img3);
		TextView title3  = (TextView) searchCourseView.findViewById(R.id.title3);
		LinearLayout item3Layout = (LinearLayout) searchCourseView.findViewById(R.id.iterm3);
		
		ImageView icon4 = (ImageView) searchCourseView.findViewById(R.id.img4);
		TextView title4  = (TextView) searchCourseView.findViewById(R.id.title4);
		LinearLayout item4Layout = (LinearLayout) searchCourseView.findViewById(R.id.iterm4);
		View layout2_margin = searchCourseView.findViewById(R.id.layout2_margin);
		LinearLayout layout2 = (LinearLayout)searchCourseView.findViewById(R.id.layout2);
		
		// Everything is made visible first because the same views are reused on refresh, and a
		// previous shorter list may have hidden some of them.
		gridView_guess.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
		layout2_margin.setVisibility(View.VISIBLE);
		item2Layout.setVisibility(View.VISIBLE);
		item4Layout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the empty tile's space, so with 3 entries tile 3 stays in its own
		// column. With 1 entry the second row is removed and tile 2 is blanked. With 2 entries
		// only the second row goes.
		if(count==3){
			item4Layout.setVisibility(View.INVISIBLE);
		}else if(count==2){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
		}else if(count==1){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
			item2Layout.setVisibility(View.INVISIBLE);
		}else if(count ==0){
			gridView_guess.setVisibility(View.GONE);
		}
		// Each filled tile gets a click handler, a title and a Glide image load. The same default
		// drawable is used while loading and on error.
		if(count>=1){
			item1Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToCourseDetail(list.get(0).serviceId);
				}
			});
			title1.setText(list.get(0).title);
			Glide
			.with(icon1.getContext())
			.load(list.get(0).photoUrl)
			.placeholder(R.drawable.img_default_load_course)
			.error(R.drawable.img_default_load_course)
			.into(icon1);
		}
		
		if(count>=2){
			item2Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToCourseDetail(list.get(1).serviceId);
				}
			});
			title2.setText(list.get(1).title);
			Glide
			.with(icon2.getContext())
			.load(list.get(1).photoUrl)
			.placeholder(R.drawable.img_default_load_course)
			.error(R.drawable.img_default_load_course)
			.into(icon2);
		}
		if(count>=3){
			item3Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToCourseDetail(list.get(2).serviceId);
				}
			});
			title3.setText(list.get(2).title);
			Glide
			.with(icon3.getContext())
			.load(list.get(2).photoUrl)
			.placeholder(R.drawable.img_default_load_course)
			.error(R.drawable.img_default_load_course)
			.into(icon3);
		}
		if(count>=4){
			item4Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToCourseDetail(list.get(3).serviceId);
				}
			});
			title4.setText(list.get(3).title);
			Glide
			.with(icon4.getContext())
			.load(list.get(3).photoUrl)
			.placeholder(R.drawable.img_default_load_course)
			.error(R.drawable.img_default_load_course)
			.into(icon4);
		}
	}

	protected void jumpToCourseDetail(String serviceId) {
		Intent intent = new Intent(context, CourseDetailActivity.class);
		// The suggestion's serviceId is what the detail screen receives as its course id.
		intent.putExtra("course_id", serviceId);
		startActivity(intent);
	}

	private void initCategoryData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		// For example, 7 categories show the expand link and exactly 6 hide it.
		if(list.size() > 6){  //个数大于6, 多显示expand
			expand.setVisibility(View.VISIBLE);
		}else{
			expand.setVisibility(View.GONE);
		}
		courseCategoryAdapter = new CourseCategoryAdapter(context, list);
		gridView_course_category.setAdapter(courseCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same list that was handed to the adapter, so the tapped
				// cell and the entry always match.
				SubCategory subCategory = list.get(position);
				categoryId = subCategory.categoryId;
				categoryName = subCategory.categoryName;
				loadSubcategoryData(); //扩展课程列表和无扩展课程列表
			}
		});
	}

    private String categoryName;
	//获取所选分类的下一级分类
	protected void loadSubcategoryData() {
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		// The dialog is closed in onPostExecute before the isAdded check, so it closes even if the
		// fragment has been detached.
		DialogUtils.loading(context, "加载中");
		AsyncTask<Void,Void,String>asyncTask = new AsyncTask<Void, Void, String>(){
			
			@Override
			protected String doInBackground(Void... arg0) {
				return HttpHelper.doCookieGet(context, UrlHelper.getOtherFCategoryUrl(categoryId));
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Captures the id only for the log line below.
				String categoryId_tmp = categoryId;
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d(TAG, UrlHelper.getOtherFCategoryUrl(categoryId));
				if(isAdded()){
					isHaschild(result);
				}
				AppLog.d("test", categoryId_tmp+"    "+result);
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}
	
	//判断是否有下一级分类，没有就点击跳课程列表，有就跳分类列表
	protected void isHaschild(String result) {
		OtherFSubCategory otherFSubCategory = null;
		try {
			Gson gson = new Gson();
			otherFSubCategory = gson.fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) { return; }
		// A null response or an empty subcategory list counts as having no children, so the result
		// screen opens with hasChild false. Otherwise the category list screen opens for the same
		// id and name.
		if(otherFSubCategory ==null || otherFSubCategory.dtos ==null || otherFSubCategory.dtos.list==null || otherFSubCategory.dtos.list.size() <=0){
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("titleName", categoryName);
			intent.putExtra("courseType", "course");
			intent.putExtra("hasChild", false);
			intent.putExtra("fromWhichAct", activity.fromWhichAct);
			startActivity(intent);
		}else {
			jumpToListCategory(categoryId, categoryName);
		}
		
	}

	/**
	 * Must run before initData, because the parse and hide methods use these fields without null
	 * checks.
	 */
	private void initView() {
		gridView_course_category = (GridViewInScrollView) searchCourseView.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout) searchCourseView.findViewById(R.id.gridView_guess);
		expand = (TextView) searchCourseView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		// 选中时不获取焦点
		gridView_course_category.setFocusable(false);
		
		layout_category =  (LinearLayout) searchCourseView.findViewById(R.id.layout_category);
		layout_guess_like =  (LinearLayout) searchCourseView.findViewById(R.id.layout_guess_like);
		shadow= searchCourseView.findViewById(R.id.shadow);
		view1= searchCourseView.findViewById(R.id.view1);
		rel_no_data = (RelativeLayout) searchCourseView.findViewById(R.id.rel_no_data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expand:
			//全部分类
			jumpToListCategory("","");
			break;
		default:
			break;
		}
	}

	private void goToEexpand() {
		// Flips isClick only when an adapter exists and more than six categories were loaded.
		if(!(courseCategoryAdapter != null && categorieslist.size() > 6)) {return;}
			isClick = !isClick;
	}
	
	/**
	 * The expand action goes to receiveEexpand, and the refresh action reloads with refresh set to
	 * true. Any other action is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.veldelin.netSchool.expand".equals(action)){
				receiveEexpand();
				
			}else if("com.veldelin.netSchool.refreshOrg".equals(action)){
				initData(true);
			}
		}
	};
	private void receiveEexpand() {
		if(!(courseCategoryAdapter != null && courseCategoryAdapter.getCount() > 6))return;
	}	
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	 private void jumpToListCategory(String categoryId,String categoryName) {
	        // startActivity needs an attached fragment, so a call made after detachment opens
	        // nothing.
	        if(isAdded()){
	            Intent intent = new Intent(context, CourseCategoryListActivity.class);
	            intent.putExtra("courseType", "course");
	            intent.putExtra("categoryId", categoryId);
	            intent.putExtra("categoryName", categoryName);
	            startActivity(intent);
	        }
	    }
}
