/*
 * Lets the user drill down through up to three levels of course categories and then opens
 * SearchResultActivity for the chosen one. The adapter's category level is the shared state. A
 * click records the tapped id and name, sets the next level and calls requestCategory. Its
 * callback uses that same level to pick which per-level list receives the result, then shows it.
 * The back button rebuilds a shallower level from those saved lists. Non-"course" types start at
 * level 3, using a list passed in the intent or a fetched one.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.CourseCategoryListAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryListActivity extends BaseActivity {
	private CourseCategoryListAdapter categoryAdapter;
	/**
	 * Saved first- and second-level results let the back button restore a level without a new
	 * request; the third list is filled the same way.
	 */
	private List<Category> firstCategoryData;
	private List<Category> secondCategoryData;
	private List<Category> thirdCategoryData;
	private ListView listView;
	/**
	 * Backs the adapter and keeps one instance, changed only by clear/addAll followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Category> listData;
	private RelativeLayout rel_no_data;
	private TextView img_back;
	private TextView txt_title;
	private String courseType = "course";
	private String categoryId = "";
	private String categoryName = "";
	private boolean isCourse;

	public CourseCategoryListActivity() {
		listData = new ArrayList<Category>();
		firstCategoryData = new ArrayList<Category>();
		secondCategoryData = new ArrayList<Category>();
		thirdCategoryData = new ArrayList<Category>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		
		// With no extras the field defaults stay: type "course", with empty id and name.
		if(getIntent().getExtras() != null){
			courseType = getIntent().getExtras().getString("courseType", "course");
			categoryId = getIntent().getExtras().getString("categoryId", "");
			categoryName = getIntent().getExtras().getString("categoryName", "");
		}
		if("course".equals(courseType))
			this.isCourse = true;
		else
			this.isCourse = false;
		
		// initView must run first, because initData uses the title view, adapter and list it looks
		// up.
		initView();
		initData();
	}
	
	/**
	 * 标题显示当前分类名称，为空时显示默认标题
	 */
	private void setTitle(){
		if("course".equals(courseType)){
			if(TextUtils.isEmpty(categoryName))
				txt_title.setText("课程分类");
			else
				txt_title.setText(categoryName);
		}else{
			if(TextUtils.isEmpty(categoryName))
				txt_title.setText("报班分类");
			else
				txt_title.setText(categoryName);
		}
	}
	
	private void initView(){
		txt_title = (TextView)findViewById(org.xwalk.core.R.id.title);
		img_back = (TextView) findViewById(R.id.drawable_left);
		// initData later replaces this listener with the level-aware back handler.
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.list);
		categoryAdapter = new CourseCategoryListAdapter(CourseCategoryListActivity.this, listData);
		listView.setAdapter(categoryAdapter);
		rel_no_data = (RelativeLayout)findViewById(R.id.rel_no_data);
	}
	
	private void initData() {
		setTitle();
		
		//课程类型从一级分类开始请求，否则显示传入的分类列表(为空时请求三级分类)
		if("course".equals(courseType)){
			// The level is set before the request so that onPostExecute stores the result in
			// firstCategoryData.
			categoryAdapter.setCategoryLevel(1);
			requestCategory();
		}else{
			ArrayList<Category> liCategories = (ArrayList<Category>) CourseCategoryListActivity.this.getIntent().getSerializableExtra("categoryList");
			// An empty passed list counts as none, so level 3 is fetched for the current
			// categoryId instead.
			if(liCategories != null && liCategories.size()>0){
				listData.addAll(liCategories);
				categoryAdapter.setCategoryLevel(3);
				categoryAdapter.notifyDataSetChanged();
			}else{
				categoryAdapter.setCategoryLevel(3);
				requestCategory();
			}
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id and name are updated before requestCategory, because the URL and parser
				// read these fields.
				if(1 == categoryAdapter.getCategoryLevel()){
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(listData.get(position).hasChild){
						categoryAdapter.setCategoryLevel(2);
						requestCategory();
					}else{
						// Only the first row passes true to jumpToSearchResult; any other leaf row
						// passes false.
						if(position==0){
							jumpToSearchResult(true);
						}else{
							jumpToSearchResult(false);
						}
					}
				}else if(2 == categoryAdapter.getCategoryLevel()){
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(listData.get(position).hasChild){
						categoryAdapter.setCategoryLevel(3);
						requestCategory();
					}else{
						if(position==0){
							jumpToSearchResult(true);
						}else{
							jumpToSearchResult(false);
						}
					}
				}else if(3 == categoryAdapter.getCategoryLevel()){
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(position==0){
						jumpToSearchResult(true);
					}else{
						jumpToSearchResult(false);
					}
				}
			}
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo a no-data screen left by an empty or failed request before showing a saved
				// level.
				listView.setVisibility(View.VISIBLE);
				rel_no_data.setVisibility(View.GONE);
				if(1 == categoryAdapter.getCategoryLevel()){
					//返回
					finish();
				}else if(2 == categoryAdapter.getCategoryLevel()){
					listData.clear();
					listData.addAll(firstCategoryData);
					categoryAdapter.setCategoryLevel(1);
					categoryAdapter.notifyDataSetChanged();
					// The title is taken from the first cached item, matching what onPostExecute
					// did when the level loaded.
					categoryName = firstCategoryData.get(0).getCategoryName();
					setTitle();
				}else if(3 == categoryAdapter.getCategoryLevel()){
					// Non-course types start at level 3, so going back there closes the screen.
					if(!"course".equals(courseType)){
						finish();
					}else{
						listData.clear();
						listData.addAll(secondCategoryData);
						categoryAdapter.setCategoryLevel(2);
						categoryAdapter.notifyDataSetChanged();
						categoryName = secondCategoryData.get(0).getCategoryName();
						setTitle();
					}
				}
			}
		});
	}
	
	private void requestCategory(){
		// The loading dialog stays up until onPostExecute dismisses it.
		DialogUtils.loading(CourseCategoryListActivity.this, "正在加载");
		
		// The URL is built from the stored netschoolId, the current categoryId and isCourse.
		final String url = UrlHelper.getCategory("", SpUtils.getInstance(this).get("netschoolId", ""), categoryId, isCourse);
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; a null result is handled as a failed request.
				return HttpHelper.doCookieGet(CourseCategoryListActivity.this, url);
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					ArrayList<Category> tempCategories = JsonParse.getCategory(result, categoryId, categoryName);
					if(tempCategories.size() >0){
						// The level set by the caller picks the cache; e.g. a click on a level-1
						// row with children sets level 2, so the result lands in
						// secondCategoryData.
						if(1 == categoryAdapter.getCategoryLevel()){
							firstCategoryData.clear();
							firstCategoryData.addAll(tempCategories);
							categoryAdapter.setCategoryLevel(1);
						}else if(2 == categoryAdapter.getCategoryLevel()){
							secondCategoryData.clear();
							secondCategoryData.addAll(tempCategories);
							categoryAdapter.setCategoryLevel(2);
						}else if(3 == categoryAdapter.getCategoryLevel()){
							thirdCategoryData.clear();
							thirdCategoryData.addAll(tempCategories);
							categoryAdapter.setCategoryLevel(3);
						}
						
						listData.clear();
						listData.addAll(tempCategories);
						categoryAdapter.notifyDataSetChanged();
						// The title becomes the name of the first returned item.
						categoryName = listData.get(0).getCategoryName();
						setTitle();
					}else{
						// An empty level shows the no-data view, opens search results with
						// hasChild false, and closes this screen.
						initNoDataUI();
						jumpToSearchResult(false);
						finish();
					}
				}else{
					initNoDataUI();
				}
				// Dismiss only if the dialog is not already dismissed.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * @param hasChild 当前分类下还有下一级子分类
	 */
	private void jumpToSearchResult(boolean hasChild){
		Intent intent = new Intent(CourseCategoryListActivity.this, SearchResultActivity.class);
		intent.putExtra("courseType", courseType);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("titleName", categoryName);
		intent.putExtra("hasChild", hasChild);
		// The current list is passed on only for non-course types when the first row was chosen.
		if(hasChild && !"course".equals(courseType)){
			intent.putExtra("categoryList", listData);
		}
		CourseCategoryListActivity.this.startActivity(intent);
	}
	
	private void initNoDataUI(){
		listView.setVisibility(View.GONE);
		rel_no_data.setVisibility(View.VISIBLE);
	}
}
