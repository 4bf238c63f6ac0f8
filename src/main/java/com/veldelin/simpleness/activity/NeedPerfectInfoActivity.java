/*
 * Lets the user pick one degree or age entry and returns it to the caller. The "flag" extra picks
 * the list: true or absent means degrees, false means ages. The "position" extra is sent back
 * unchanged, with the choice under "selectinfo", through setResult. An AsyncTask fetches the
 * entries with HttpHelper and parses them with JsonParse into the matching list, then copies them
 * into lisData, which the adapter reads.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.NeedPerfectInfoAdapter;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择需要完善的学位或者年龄
 * 
 */
public class NeedPerfectInfoActivity extends BaseActivity {

	private NeedPerfectInfoAdapter perfectAdapter;
	//年龄或者学历判断
	private boolean flag ;
	//标题
	private TextView txt_title;
	//返回按钮
	private TextView img_back;
	//展示数据List
	private ListView listView;
	//传入的position，选择后原样返回
	private int txtposition;
	//存储学历数据表
	private ArrayList<String> degreeListData = new ArrayList<String>();
	//存储年龄数据表
	private ArrayList<String> ageListData = new ArrayList<String>();
	//lisData存储ListView的数据
	private ArrayList<String> lisData = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		flag = getIntent().getBooleanExtra("flag", true);
		// This is -1 when the caller sends no position.
		txtposition = getIntent().getIntExtra("position", -1);
		initView();
		initData();
	}
	
	private void initView() {
		txt_title = (TextView) findViewById(R.id.title);
		img_back = (TextView) findViewById(R.id.drawable_left);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		// The adapter holds lisData itself, so later code must refill that same list and call
		// notifyDataSetChanged rather than replace it.
		perfectAdapter = new NeedPerfectInfoAdapter(NeedPerfectInfoActivity.this,lisData);
		listView.setAdapter(perfectAdapter);
	}

	private void initData() {
		if(flag == true){
			txt_title.setText("选择学位");
		}else{
			txt_title.setText("选择年龄");
		}
		//判断是否已经有数据
    	if(flag){
    		//先从表中读取数据
    		if(degreeListData != null && degreeListData.size()>0){
    			lisData.clear();
    			lisData.addAll(degreeListData);
    			perfectAdapter.notifyDataSetChanged();
    		}else{
    		    requestDegreeOrAge(flag);
    		}
    	}else{
    		//先从表中读取数据
    		if(ageListData != null && ageListData.size()>0){
    			lisData.clear();
    			lisData.addAll(ageListData);
    			perfectAdapter.notifyDataSetChanged();
    		}else{
    			requestDegreeOrAge(flag);
    		}
    	}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent names PerfectInfoActivity but serves only as the result data for
				// setResult.
				Intent intent = new Intent(NeedPerfectInfoActivity.this,PerfectInfoActivity.class);
				intent.putExtra("position", txtposition);
				// Returns the lisData entry at the tapped row index.
				intent.putExtra("selectinfo", lisData.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * 请求网络数据
	 */
	private void requestDegreeOrAge(final boolean flag) {
		final String url;
		// The parameter shadows the field; the task captures this final copy.
		if(flag){
			url = UrlHelper.getDegreeUrl;
		}else{
			url = UrlHelper.getAgeUrl;
		}
	    DialogUtils.loading(this, "正在加载");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; onPostExecute gets the response text back on the main
				// thread.
				return HttpHelper.doCookieGet(NeedPerfectInfoActivity.this,url);
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result shows no toast and leaves the list as it was; the loading dialog
				// is still closed below.
				if(result != null){
					ArrayList<String> DecreeOrAge = JsonParse.getDegreeOrAge(result,flag);
					// An empty parse keeps the previous lists and shows a "nothing to choose"
					// toast.
					if(DecreeOrAge.size()>0){
						if(flag){
							degreeListData.clear();
							degreeListData.addAll(DecreeOrAge);
							lisData.clear();
							lisData.addAll(degreeListData);
						}else{
							ageListData.clear();
							ageListData.addAll(DecreeOrAge);
							lisData.clear();
							lisData.addAll(ageListData);
						}
						perfectAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.makeText(NeedPerfectInfoActivity.this, "没有可选", Toast.LENGTH_SHORT);
					}
				}
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}  
}
