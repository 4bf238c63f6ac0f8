/*
 * Lists a group's managers and lets the user open the screen for adding one. initData fetches the
 * member list with an AsyncTask, and parseJson keeps only members with roles 1, 2 or 4 before
 * handing them to the adapter with the count and spacer views. A receiver registered in onCreate
 * reloads the list when the add-manager action arrives. onDestroy broadcasts a manager-change
 * action and unregisters that receiver.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.im.adapter.SetGroupManagerAdapter;
import com.im.bean.GroupMember;
import com.im.bean.GroupMemberJson;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.veldelin.simpleness.view.ListViewInScrollView;

import java.util.ArrayList;

/**  
 * 类描述：管理员设置页面
 */
public class SetGroupManagerActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = getClass().getSimpleName();
	private ListViewInScrollView lv_manager;
	private SetGroupManagerAdapter adapter;
	private ArrayList<GroupMember> managerIterms;
	private View space_view;
	private TextView compute_num;
	private String gId;
	private String iconUrl;
	private String groupMemberName;
	private String groupName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_set_group_manager);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		groupMemberName = intent.getStringExtra("groupMemberName");
		groupName = intent.getStringExtra("groupName");
		iconUrl =  intent.getStringExtra("iconUrl");
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.addManager");
		// Registered before the first load, so an add-manager broadcast that arrives during
		// loading also triggers a reload; onDestroy does the matching unregister.
		registerReceiver(receiver, intentFilter);
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		RelativeLayout  add = (RelativeLayout)findViewById(R.id.add);
		add.setOnClickListener(this);
		compute_num = (TextView)findViewById(R.id.compute_num);
		lv_manager = (ListViewInScrollView)findViewById(R.id.lv_manager);
		space_view = findViewById(R.id.space);
	}

	private void initData() {
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... arg0) {
				AppLog.d(TAG, UrlHelper.getGroupMemberUrl(gId));
				return HttpHelper.doCookieGet(SetGroupManagerActivity.this, UrlHelper.getGroupMemberUrl(gId));
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				// A null or empty response skips parsing, so the list and adapter stay as they
				// were.
				if(!TextUtils.isEmpty(result)){
					AppLog.d(TAG, result);
					parseJson(result);
				}
			}
		}.execute();
	}

	private void parseJson(String result) {
		// A fresh list is built on every call, so each reload replaces the adapter completely. A
		// parse error, or a null at any level down to data.list, yields an empty list rather than
		// an exception.
		managerIterms = new ArrayList<GroupMember>();
		Gson gson = new Gson();
		GroupMemberJson groupMemberJson = null;
		try {
			groupMemberJson = gson.fromJson(result, GroupMemberJson.class);
		} catch (JsonParseException e) {
			AppLog.d(TAG, "invalid response: " + e.getMessage());
		}
		if(null != groupMemberJson){
			if(null != groupMemberJson.data){
				if(null != groupMemberJson.data.list){
					ArrayList<GroupMember> list = groupMemberJson.data.list; 
					for(int i=0;i<list.size();i++){
						int role = list.get(i).role;
						//只保留角色为1、2、4的成员
						if(1 ==role || 2 == role || 4 == role){
							managerIterms.add(list.get(i));
						}
					}
				}
			}
		}
		adapter = new SetGroupManagerAdapter(this, managerIterms, space_view, compute_num, gId, groupMemberName, groupName, iconUrl);
		lv_manager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.add) {
			Intent intent = new Intent(this,AddGroupManagerActivity.class);
			intent.putExtra("gId", gId);
			intent.putExtra("groupName", groupName);
			intent.putExtra("groupMemberName", groupMemberName);
			intent.putExtra("iconUrl",iconUrl);
			startActivity(intent);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast re-runs the whole load, including the loading dialog.
			if("com.veldelin.netSchool.addManager".equals(intent.getAction())){
				initData();
			}
		}
	};
	
	/**
	 * 发送管理员变动广播
	 */
	private void sendDeleteManagerBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.netSchool.changeManager");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// The change broadcast goes out on every destroy, whether or not anything changed, and is
		// sent before the receiver is unregistered.
		sendDeleteManagerBroadcast();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
