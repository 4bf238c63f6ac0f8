/*
 * Shows a single "在线咨询" entry whose click opens ConversationListActivity. When the chat client is
 * already initialized, the list is built at once. Otherwise a loading dialog waits for the
 * INITIALIZED broadcast before building it. The GET_CONVERSION and NEW_MESSAGE broadcasts, and
 * each onResume after the first, refresh the adapter. Each onResume also broadcasts
 * NOTIFICATION_DELETED_ACTION so the notification and its counters are cleared.
 */
package com.veldelin.simpleness.customerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener{
	private TextView back,title;
	private RecyclerView mRecyclerView;
	private BroadcastReceiver customerService_InitializedReceiver,onNewMessageReceiver;
	private boolean isFirstResume = true;
	private MessageCenterAdapter messageCenterAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_messagecenter_layout);
		initUI();
		checkCustomServiceState();
		initNewMessageReceiver();
	}
	
	/**
	 * The state receiver is registered only in the waiting branch, so it stays null when the
	 * client was already initialized.
	 */
	private void checkCustomServiceState(){
		switch (CustomServiceChatClient.getInstance().getInitializationState()) {
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED:
			initData();
			break;
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING:
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED:
			DialogUtils.loading(this);
			customerService_InitializedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					switch (action) {
					case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED":
						initData();
						// initData runs before the dialog is dismissed, so the list is in place
						// when the loading view goes.
						DialogUtils.dismissLoading();
						break;
					case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION":
						// The adapter is null until initData runs, and GET_CONVERSION can arrive
						// before INITIALIZED.
						if(messageCenterAdapter != null){
							messageCenterAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			};
			IntentFilter statefilter = new IntentFilter();
			statefilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED");
			statefilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
			registerReceiver(customerService_InitializedReceiver, statefilter);
			break;
		}
	}
	
	private void initData() {
		Map<String,String> data = new HashMap<String,String>();
		data.put("title", "在线咨询");
		// The entry's subtitle depends on the role reported by CustomerService: it reads one way
		// for a student and another for customer-service staff.
		if(!CustomerService.getInstance().isCustomService()){
			data.put("content", "点击查看您与网校的沟通记录");
		}else{
			data.put("content", "点击查看您与学员的沟通记录");
		}
		messageCenterAdapter = new MessageCenterAdapter(this, data);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(messageCenterAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		messageCenterAdapter.setOnItemClickListener(new MessageCenterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {
				startActivity(new Intent(MessageCenterActivity.this,ConversationListActivity.class));
			}
		});
	}
	
	private void initUI(){
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("消息中心");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		back.setOnClickListener(this);
	}
	
	private void initNewMessageReceiver() {
		onNewMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes are skipped while the screen is paused; onResume refreshes once when
				// it returns.
				if(!isActivityPaused && messageCenterAdapter != null)
				messageCenterAdapter.notifyDataSetChanged();
			}
		};
		registerReceiver(onNewMessageReceiver, new IntentFilter("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate straight away, so there is nothing stale to refresh.
		if (!isFirstResume) {
			if(messageCenterAdapter != null){
				messageCenterAdapter.notifyDataSetChanged();
			}
		}
		isFirstResume = false;
		// CustomerServiceReceiver handles this action by cancelling the notification and resetting
		// its counters.
		sendBroadcast(new Intent().setAction("NOTIFICATION_DELETED_ACTION"));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.drawable_left:
				finish();
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that was never registered, such as the null
		// state receiver, so each call is wrapped separately and a failure of the first does not
		// skip the second.
		try {
			unregisterReceiver(customerService_InitializedReceiver); 
		} catch (Exception e) {
			
		}
		try {
			unregisterReceiver(onNewMessageReceiver); 
		} catch (Exception e) {
			
		}
	}
	
}
