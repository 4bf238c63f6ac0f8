/*
 * Shows the user's push notifications in a paged list. Server pages are fetched on a worker thread
 * and saved through PushDBManager, and the rows shown are read back from that store. Each worker
 * (requestDataBegin, requestMore, requestDataAgain) posts LOAD_OVER, LOAD_MORE or LOAD_AGAIN to
 * the main-thread handler. The handler merges rows into entities and refreshes the adapter, and
 * LOAD_AGAIN chains another fetch from netEnd. The isLoading and isLoadOver flags gate the scroll
 * listener, which asks for the next page from dbTime. Taps open a course or web screen and mark
 * the row read, long presses offer deletion, and the back button, back key and swipe finish set
 * result code 6.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.NotificationCenterAdapter;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.PushListBean.PushEntity;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NotificationCenterActivity extends BaseActivity {
	
	private TextView back;

	/**
	 * Holds this activity so inner listeners, runnables and the handler can use it as the Context
	 * for dialogs, the adapter and intents.
	 */
	private NotificationCenterActivity activity;

	private TextView title;

	private ListView notification_list;

	/**
	 * Rows the adapter displays; the handler appends to it and the delete dialog removes from it,
	 * both on the main thread.
	 */
	private ArrayList<PushEntity> entities=new ArrayList<PushEntity>();
	
	/**
	 * Latest batch of stored rows delivered in a handler message; null when a LOAD_OVER carries no
	 * rows.
	 */
	private ArrayList<PushEntity> dbEntities=new ArrayList<PushEntity>();

	private NotificationCenterAdapter adapter;
	
	private PushDBManager manager;

	private View moreView;

	public String startTime;

	private String endTime;

	public boolean isLoading=false;//标记是否是在刷新
	
	public boolean isLoadOver=false;//标记是否加载完毕
	
	/**
	 * Send time of the last row of the latest batch of ten or more; requestMore passes it as the
	 * second argument to getPushLitBean.
	 */
	private String dbTime;
	
	private String dbStartTime;
	
	/**
	 * Send time of the first row of the latest server page whose totalCount exceeded ten; stored
	 * rows are read from this point.
	 */
	private String netStart;
	
	/**
	 * Send time of the last row of that server page; requestDataAgain passes it as the paging
	 * argument for the next fetch.
	 */
	private String netEnd;
	
	public static final int LOAD_OVER = 0x0001;
	public static final int LOAD_MORE = 0x0002;
	public static final int LOAD_AGAIN = 0x0003;

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Final batch: rows are appended without a duplicate check, and the footer is removed
			// because nothing more will load; with totalCount 0 the message has no rows and only
			// the adapter is refreshed.
			case LOAD_OVER:
				dbEntities = (ArrayList<PushEntity>) msg.obj;
				if (dbEntities != null) {
					entities.addAll(dbEntities);
				}
				if (adapter == null) {
					adapter = new NotificationCenterAdapter(activity);
					notification_list.setAdapter(adapter);
				}
				adapter.setData(entities);
				notification_list.removeFooterView(moreView);
				adapter.notifyDataSetChanged();
				
				// dismissLoading is called only when isDissMissLoading returns false.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}

				break;
			// Adds only rows whose push id is not already shown, e.g. entities with ids A,B and a
			// batch A,C gains only C.
			case LOAD_MORE:
				dbEntities = (ArrayList<PushEntity>) msg.obj;
				if (dbEntities != null) {
					for (PushEntity dbEntity : dbEntities) {
						boolean listed = false;
						for (PushEntity entity : entities) {
							if (entity.getPushId().equals(dbEntity.getPushId())) {
								listed = true;
								break;
							}
						}
						if (!listed) {
							entities.add(dbEntity);
						}
					}
				}
				if (adapter == null) {
					adapter = new NotificationCenterAdapter(activity);
					// The footer is added only once, when the adapter is first created, and before
					// setAdapter, as older ListView versions require.
					notification_list.addFooterView(moreView);
					notification_list.setAdapter(adapter);

				} 
					adapter.setData(entities);
					adapter.notifyDataSetChanged();
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
				break;
				
			// Merges by push id like LOAD_MORE but does not refresh the adapter; the new rows
			// appear when a later LOAD_MORE or LOAD_OVER calls notifyDataSetChanged.
			case LOAD_AGAIN:
				dbEntities = (ArrayList<PushEntity>) msg.obj;
				if (dbEntities != null) {
					for(int i=0;i<dbEntities.size();i++){
						boolean flag = false;
						for(int j=0;j<entities.size();j++){
							if(entities.get(j).getPushId().equals(dbEntities.get(i).getPushId())){
								flag = true;
							}
						}
						if(flag== false){
							entities.add(dbEntities.get(i));
						}
					}
				}
				// Immediately fetches the next server page from netEnd, because the stored rows
				// read so far were fewer than ten.
				requestDataAgain();
				break;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_notification_center);
		activity = this;
		manager = PushDBManager.getInstance(activity);
		// Copies the per-account "now" flag into "last" and clears "now"; a missing or unparsable
		// record throws and is ignored so the screen still opens.
		try {
            String history = SpUtils.getInstance(appContext).get(appContext.userInfo.accountId + "", "");
            JSONObject json = new JSONObject(history);
            json.put("last", json.optBoolean("now"));
            json.put("now", false);
            SpUtils.getInstance(appContext).put(appContext.userInfo.accountId + "", json.toString());
        } catch (Exception e) {
        	
        }
		// Safe to start before initView: the worker's messages are handled on the main thread only
		// after onCreate returns, by which time notification_list and moreView exist.
		requestDataBegin();
		initView();
		initListener();
	}

	/**
	 * Loads the first page with all-null arguments. By totalCount: 0 posts LOAD_OVER without rows;
	 * 1 to 10 posts stored rows from the first row's send time as LOAD_OVER; above 10 reads stored
	 * rows from netStart, posting LOAD_AGAIN if there are fewer than ten, else LOAD_MORE with
	 * dbTime set.
	 */
	private void requestDataBegin() {
		DialogUtils.loading(activity);
		isLoading=true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				PushListBean pushBean = appContext.getPushLitBean(null, null, null);
				List<PushEntity> list = pushBean.getList();
				// The page is saved first so the getListTen read below returns it from the store.
				manager.saveNotificationListWithDeWeight(list);
				int totalCount = pushBean.getTotalCount();
				if (totalCount == 0) {
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					handler.sendMessage(msg);
					// Once set, the scroll listener stops requesting pages.
					isLoadOver = true;
				} else if(totalCount > 0 && totalCount <= 10){
					String sendTime = list.get(0).getSendTime();
					List<PushEntity> listTen = manager.getListTen(sendTime);
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					msg.obj = listTen;
					handler.sendMessage(msg);
					isLoadOver = true;
				} else if(totalCount >10) {
					netStart = list.get(0).getSendTime();
					List<PushEntity> listTen = manager.getListTen(netStart);
					// E.g. 7 stored rows from netStart post LOAD_AGAIN to fetch past netEnd, while
					// 10 rows set dbTime to the tenth row's send time and post LOAD_MORE.
					if(listTen.size()<10){
						netEnd = list.get(list.size()-1).getSendTime();                  
						Message msg = Message.obtain();
						msg.what = LOAD_AGAIN;
						msg.obj = listTen;
						handler.sendMessage(msg);
						// Returning skips isLoading=false, so the scroll listener stays blocked
						// while requestDataAgain continues the chain.
						return;
					} else {
						dbTime = listTen.get(listTen.size()-1).getSendTime();
						Message msg = Message.obtain();
						msg.what = LOAD_MORE;
						msg.obj = listTen;
						handler.sendMessage(msg);
					}
				}
				isLoading=false;
				
			}
		});
		
	}
	
	/**
	 * Reports a click for the push id off the main thread, always with "netSchool" as the second
	 * argument.
	 */
	private void statisticsClickCnt(final String pushId){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				NotificationCenterActivity.this.appContext.increaseClickCnt(pushId,"netSchool");
			}
		});
	}

	private void initListener() {
		notification_list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Fetches more only when scrolling stops with the last position visible (the
				// footer when attached), not everything is loaded, and no request is running.
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&
						view.getLastVisiblePosition()==view.getCount()-1
							&&!isLoadOver){	
					if(!isLoading){
						requestMore();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}

	/**
	 * Same branching as requestDataBegin, but pages from dbTime, the last stored row of the
	 * previous batch.
	 */
	private void requestMore() {
		DialogUtils.loading(activity);
		isLoading=true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				PushListBean pushBean = appContext.getPushLitBean(null, dbTime, null);
				List<PushEntity> list = pushBean.getList();
				manager.saveNotificationListWithDeWeight(list);
				int totalCount = pushBean.getTotalCount();
				if (totalCount == 0) {
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					handler.sendMessage(msg);
					isLoadOver = true;
				} else if(totalCount > 0 && totalCount <= 10){
					String sendTime = list.get(0).getSendTime();
					List<PushEntity> listTen = manager.getListTen(sendTime);
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					msg.obj = listTen;
					handler.sendMessage(msg);
					isLoadOver = true;
				} else if(totalCount >10) {
					netStart = list.get(0).getSendTime();
					List<PushEntity> listTen = manager.getListTen(netStart);
					if(listTen.size()<10){
						netEnd = list.get(list.size()-1).getSendTime();
                        Message msg = Message.obtain();
						msg.what = LOAD_AGAIN;
						msg.obj = listTen;
						handler.sendMessage(msg);
						return;
					} else {
						dbTime = listTen.get(listTen.size()-1).getSendTime();
						Message msg = Message.obtain();
						msg.what = LOAD_MORE;
						msg.obj = listTen;
						handler.sendMessage(msg);
					}
				}
				isLoading=false;
			}
		});
		
	}

	private void initView() {
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("通知");
		notification_list = (ListView) findViewById(R.id.notification_list);
		notification_list.setOnItemClickListener(itemClickListener);
		notification_list.setOnItemLongClickListener(longClickListener);
		back.setOnClickListener(clicklistener);
		// Inflated without a parent; it is attached to the list only on the first LOAD_MORE.
		moreView = LayoutInflater.from(activity).inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
	}

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Any tap needs a network. A position at or past entities.size(), such as the footer
			// row, is ignored.
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(appContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				return;
			}
			if(entities.size()==0){
				return;
			}
			if(position>entities.size()-1) return;
			PushEntity pushEntity = entities.get(position);
			// The click is counted only for unread notifications.
			if(UIUtils.isNetworkAvailable()&&pushEntity.getIsRead()==0){
				statisticsClickCnt(pushEntity.getPushId());
			}
			// For "app" links, "live" opens course detail with isLive true, "classReport" and
			// "course" open it with false, and "index" or other types do nothing. For "http"
			// links, WebActivity opens when the URL is non-empty.
			if(pushEntity.getLinkType().equals("app")){
				switch (pushEntity.getLinkItemType()) {
				case "live":
					goToCourseDetailActivity(activity,pushEntity.getLinkItemId(),true);
					break;
				case "classReport":
					goToCourseDetailActivity(activity,pushEntity.getLinkItemId(),false);
					break;
				case "index":
					break;
				case "course":
					goToCourseDetailActivity(activity,pushEntity.getLinkItemId(),false);
					break;

				default:
					break;
				}
			}else if(pushEntity.getLinkType().equals("http")){
				if(!StringUtils.isEmpty(pushEntity.getLinkUrl())){
					goToWebActivity(activity,pushEntity.getLinkUrl());
				}
			}
			// Marks the row read in the store and in memory whatever the link type, so the adapter
			// redraws it as read.
			manager.updateReadStatus(pushEntity);
			pushEntity.setIsRead(1);
			adapter.notifyDataSetChanged();
		}

	};
	
	/**
	 * Always returns true to consume the long press, so no item click follows it.
	 */
	OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			
			if(entities.size()==0){
				return true;
			}
			if(position>entities.size()-1) return true;
			showDeleteDialog(position);
			return true;
		}

	};
	

	public void showDeleteDialog(final int position){

		final DialogUtils dialogUtils = new DialogUtils(activity, R.style.dialog_user);
		dialogUtils.setDialog_title("提示");
		dialogUtils.setDialog_text("确定删除这条通知？");
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");

		dialogUtils.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();

			}
		});

		dialogUtils.setOnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				PushDBManager pushDBManager = PushDBManager.getInstance(activity);
				// The store is updated while the entry is still at position. The entry is then
				// marked deleted and read and removed from the list.
				pushDBManager.updateDeleteStatus(entities.get(position));
				pushDBManager.updateReadStatus(entities.get(position));
				entities.get(position).setIsRead(1);
				entities.get(position).setIsDelete(1);
				entities.remove(position);
				adapter.notifyDataSetChanged();
			}

		});
		dialogUtils.show();
	}

	

	OnClickListener clicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Result code 6 is also set by onSwipeFinish and onBackPressed.
			setResult(6);
			finish();

		}
	};
	@Override
	public void onSwipeFinish() {
		setResult(6);
	}

	/**
	 * Opens course detail with request code 3; the result only triggers a list refresh in
	 * onActivityResult.
	 */
	public void goToCourseDetailActivity(Context context,String course_id,boolean isLive) {
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("course_id", course_id);
		intent.putExtra("isLive", isLive);
		activity.startActivityForResult(intent, 3);
	}
	
	/**
	 * Opens the link in WebActivity with request code 4.
	 */
	private void goToWebActivity(Context context,String url) {
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("webUrl", url);
		activity.startActivityForResult(intent, 4);
	}

	/**
	 * Current time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
	 */
	public String getDate(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the list after any child screen returns, whatever the request or result code;
		// adapter is null if no data arrived yet.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Continues a chain started by LOAD_AGAIN, fetching the server page that follows netEnd and
	 * branching on totalCount like requestDataBegin.
	 */
	private void requestDataAgain() {
		DialogUtils.loading(activity);
		isLoading=true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				PushListBean pushBean = appContext.getPushLitBean(null, netEnd, null);
				List<PushEntity> list = pushBean.getList();
				manager.saveNotificationListWithDeWeight(list);
				int totalCount = pushBean.getTotalCount();
				if (totalCount == 0) {
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					handler.sendMessage(msg);
					isLoadOver = true;
				} else if(totalCount > 0 && totalCount <= 10){
					String sendTime = list.get(0).getSendTime();
					List<PushEntity> listTen = manager.getListTen(sendTime);
					Message msg = Message.obtain();
					msg.what = LOAD_OVER;
					msg.obj = listTen;
					handler.sendMessage(msg);
					isLoadOver = true;
				} else if(totalCount >10) {
					// Keeps the netStart set by the call that began the chain, so the store is
					// read from the same start each round while only netEnd is replaced.
					List<PushEntity> listTen = manager.getListTen(netStart);
					if(listTen.size()<10){
						netEnd = list.get(list.size()-1).getSendTime();                  
						Message msg = Message.obtain();
						msg.what = LOAD_AGAIN;
						msg.obj = listTen;
						handler.sendMessage(msg);
						return;
					} else {
						dbTime = listTen.get(listTen.size()-1).getSendTime();
						Message msg = Message.obtain();
						msg.what = LOAD_MORE;
						msg.obj = listTen;
						handler.sendMessage(msg);
					}
				}
				isLoading=false;
				
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		setResult(6);
		finish();
	}
}
