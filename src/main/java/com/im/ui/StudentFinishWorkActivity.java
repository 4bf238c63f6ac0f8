/*
 * Lists a homework's students in two swipeable tabs, finished and unfinished, and lets the teacher
 * remind unfinished students. Both lists are fetched on the shared thread pool by requestData, and
 * results come back as messages to mHandler, so all list and view changes happen on the main
 * thread. Loading is chained: each finished-list result triggers a fresh request for the
 * unfinished list. The unfinished list is kept whole in notCompleteAllListData and paged locally
 * into notCompleteListData. A broadcast on updateFinishworkList reloads both tabs, and reminders
 * are posted to the server and then sent as remind messages through MsgManager.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.adapter.FinishworkConditionAdapter;
import com.im.bean.MsgBean;
import com.im.bean.StudentFinishCondition;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.im.utils.MsgManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the intent extras gId, workId, detailTitle and groupName in initView; gId must hold an
 * integer string because reminders parse it as the sender id.
 */
public class StudentFinishWorkActivity extends BaseActivity{

	private ImageView img_back;
	private ViewPager viewpager;
	private LinearLayout lne_no_network;
	private TextView remind_all;
	private View view_bg;
	
	/** tab动画线 */
	private ImageView cursor;
	/** tab的标签 */
	private LinkedList<TextView> txt_tab;
	/**
	 * Tab labels for page 0 (finished) and page 1 (unfinished), kept in txt_tab in the same order
	 * as the pages in viewList.
	 */
	private TextView hasComplete_paper,notComplete_paper;
	private int currIndex=0; //滑动条图片的当前位置
	private int pageOffset; //移动线的偏移位置
	public View hasComplete_layout;
	public View notComplete_layout;
	/**
	 * The pager's own layout params; bottomMargin switches between 0 and dp88 so the pager ends
	 * above the remind-all button whenever that button is shown.
	 */
	RelativeLayout.LayoutParams layoutParams;
	private String groupName;
	/**
	 * Defaults to 0 when the intent carries no workId.
	 */
	private int workId;
	private String gId;
	private SingleLayoutListView hasCompleteList;
	private SingleLayoutListView notCompleteList;
	private RelativeLayout hasComplete_no_data;
	private RelativeLayout notComplete_no_data;
	public TextView hasComplete_no_tip;
	public TextView notComplete_no_tip;
	/**
	 * Appended to the reminder text sent to each reminded student.
	 */
	private String mDetailTitle;
	
	private List<StudentFinishCondition> notCompleteListData=new ArrayList<>(); //未完成列表数据
	private List<StudentFinishCondition> hasCompleteListData=new ArrayList<StudentFinishCondition>(); //已完成列表数据
	/**
	 * Holds every unfinished row from the last request, while notCompleteListData is filled as a
	 * prefix of it, so an index into the shown list is also valid here.
	 */
	private List<StudentFinishCondition> notCompleteAllListData=new ArrayList<StudentFinishCondition>(); //未完成列表数据
	private FinishworkConditionAdapter hasCompleteAdapter;
	private FinishworkConditionAdapter notCompleteAdapter;
	private List<View> viewList=new ArrayList<View>();
	public static int currentPageIndex; //当前viewpager界面标识
	public static String updateFinishworkList="action.refresh.finishwork"; //接受提交广播
	/**
	 * Either load-more listener sets its flag to 1 and nothing here resets it, so the "no more
	 * data" tip appears only after a load-more has been tried.
	 */
	private int hasCompleteFlag = 0; //loadmore刷新标志位 有无更多数据可加载
	private int notCompleteFlag =0; //loadmore刷新标志位 有无更多数据可加载
	/**
	 * Page size for both tabs; a broadcast reload may ask for more than this.
	 */
	private int limit = 12;
	/**
	 * These are only ever reset to 0; load-more offsets come from the current list sizes instead.
	 */
	private int startHasComplete=0, startNotComplete=0;
	/**
	 * Index of the selected tab, updated in onPageSelected; refresh and load-more act only for the
	 * list on the selected tab.
	 */
	private int choosed=0;
	/**
	 * Data index of the last tapped finished row, restored after the next chained reload; -1 means
	 * nothing to restore.
	 */
	private int hasCompleteSelectIndex=-1;
	

	/**
	 * Message codes for mHandler; the load, refresh and load-more codes are passed to requestData
	 * as handType, and the others report end of paging, reminder outcome or, with -1 from
	 * remindStudent, no network.
	 */
	private final int hasCompleteHandler =1;
	public final int notCompleteHandler =2;
	private  final int noMoreHasComplete =18;    
	private  final int noMoreNotComplete =19;  
	private  final int loadMoreHasComplete =20;
	private  final int loadMoreNotComplete =21;
	private  final int refreshHasComplete =22;
	private  final int refreshNotComplete =23;
	private  final int remindSuccess =24;
	private  final int remindFail =25;
	/**
	 * Sent in place of a load-more result when the server returns nothing or the request fails.
	 */
	private  final int noMore =100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_finish_homework);
		initView();
		initListener();
		// Without a network nothing is requested and both lists stay empty; with one, only the
		// finished list is requested here, and its handler chains the unfinished request.
		if(!UIUtils.isNetworkAvailable()){
			lne_no_network.setVisibility(View.VISIBLE);
		}else{
			DialogUtils.loading(this);
			requestData(startHasComplete, limit, hasCompleteType, hasCompleteHandler);
		}
		
		// Paired with unregisterReceiver in onDestroy so the receiver is not left registered after
		// the activity is gone.
		IntentFilter filter =new IntentFilter();
		filter.addAction(updateFinishworkList);
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	//广播接收器  
    private BroadcastReceiver receiver=new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	AppLog.e("----提交接受广播----", ""+context.getPackageName());
        	if(intent!=null){  
               	 //处理发送过来的广播  
               	 if(UIUtils.isNetworkAvailable()){
               		 DialogUtils.loading(StudentFinishWorkActivity.this);
               		 startHasComplete =0;
               		 startNotComplete =0;
               		// Re-requests at least as many finished rows as were loaded, so a list paged
               		// down keeps its depth: 30 loaded rows give start 0, limit 30, while 5 rows
               		// give limit 12. The result goes to hasCompleteHandler, which then reloads the
               		// unfinished tab too.
               		int hasCompleteSize = hasCompleteListData.size();
               		// Cleared first because hasCompleteHandler appends to this list rather than
               		// replacing it.
               		hasCompleteListData.clear();
               		if(hasCompleteAdapter!=null){
               		  hasCompleteAdapter.notifyDataSetChanged();
               		}
               		if(hasCompleteSize>limit){
               		  requestData(startHasComplete, hasCompleteSize, hasCompleteType, hasCompleteHandler);	
               		}else{
               		  requestData(startHasComplete, limit, hasCompleteType, hasCompleteHandler);
               		}
               	 }else{
               		ToastUtils.makeText(StudentFinishWorkActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
               	 }
             
            } 
        }
    
    };

    
	/**
	 * Finds all views and reads the intent extras; it must run before initListener, which attaches
	 * listeners to the views found here.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		view_bg = findViewById(R.id.view_bg);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		// Both pages inflate the same layout, so each page's children are looked up inside its own
		// inflated view rather than through the activity.
		hasComplete_layout = getLayoutInflater().inflate(R.layout.list_customized_homework, null);
		notComplete_layout = getLayoutInflater().inflate(R.layout.list_customized_homework, null);
		hasComplete_no_data = (RelativeLayout) hasComplete_layout.findViewById(R.id.rel_no_data);
		notComplete_no_data = (RelativeLayout) notComplete_layout.findViewById(R.id.rel_no_data);
		hasComplete_no_tip=(TextView) hasComplete_no_data.findViewById(R.id.txt_no_tip);
		hasComplete_no_tip.setText("还没有人完成作业");
		notComplete_no_tip=(TextView) notComplete_no_data.findViewById(R.id.txt_no_tip);
		notComplete_no_tip.setText("没有学员需要提醒");
		hasCompleteList = (SingleLayoutListView) hasComplete_layout.findViewById(R.id.custom_homework_class_list);
		notCompleteList = (SingleLayoutListView) notComplete_layout.findViewById(R.id.custom_homework_class_list);
		hasCompleteList.setAutoLoadMore(true);
		notCompleteList.setAutoLoadMore(true);
		txt_tab = new LinkedList<TextView>();
		hasComplete_paper = (TextView) findViewById(R.id.has_completed);
		notComplete_paper= (TextView) findViewById(R.id.not_completed);
		txt_tab.add(hasComplete_paper);
		txt_tab.add(notComplete_paper);
		remind_all =(TextView) findViewById(R.id.remind_all);
		viewpager = (ViewPager) findViewById(R.id.finishwork_viewpager);
		viewList.add(hasComplete_layout);
		viewList.add(notComplete_layout);
		// The constructor registers the adapter on viewpager as both adapter and page listener, so
		// the instance needs no field.
		new ViewPagerAdapter(viewList, viewpager);
		this.layoutParams=(RelativeLayout.LayoutParams) viewpager.getLayoutParams();
		cursor=(ImageView) findViewById(R.id.cursor);
		gId = getIntent().getStringExtra("gId");
		workId =getIntent().getIntExtra("workId", 0);
		mDetailTitle=getIntent().getStringExtra("detailTitle");
		groupName=getIntent().getStringExtra("groupName");
		viewpager.setCurrentItem(0);
		// The screen opens on tab 0 with the remind-all button hidden and no bottom margin;
		// notCompleteHandler or onPageSelected shows the button later.
		remind_all.setVisibility(View.GONE);
		layoutParams.bottomMargin = 0;
		viewpager.setLayoutParams(layoutParams);
		initCursorPostion();
	}
	
	private void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentFinishWorkActivity.this.finish();
			}
		});
		hasComplete_paper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		notComplete_paper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
		
		hasCompleteList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				hasCompleteFlag = 1;
				if (UIUtils.isNetworkAvailable() && choosed==0) {
					// The offset is the number of rows already loaded, e.g. 12 rows give start 12,
					// limit 12; the result is appended by loadMoreHasComplete.
					requestData(hasCompleteListData.size(), limit, hasCompleteType, loadMoreHasComplete);
				} else {
					ToastUtils.makeText(StudentFinishWorkActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					hasCompleteList.onLoadMoreComplete();
				}
			}
		});
		
		
		notCompleteList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				notCompleteFlag =1;
				if (UIUtils.isNetworkAvailable() && choosed==1 ) {
					// The second argument is an end index, not a count: with 12 rows shown it
					// sends start 12 and end 24, and because the full list is cached, requestData
					// hands these straight back to loadMoreNotComplete without a network request.
					requestData(notCompleteListData.size(), notCompleteListData.size()+limit, notCompleteType, loadMoreNotComplete);
				} else {
					ToastUtils.makeText(StudentFinishWorkActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					notCompleteList.onLoadMoreComplete();
				}
			}
		});
		
		hasCompleteList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed==0) {
					DialogUtils.loading(StudentFinishWorkActivity.this);
					startHasComplete =0;
					//请求数据
					requestData(startHasComplete, limit, hasCompleteType, refreshHasComplete);
				} else {
					ToastUtils.makeText(StudentFinishWorkActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
				hasCompleteList.setAutoLoadMore(true);
			}
		});
		
		notCompleteList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (UIUtils.isNetworkAvailable() && choosed==1) {
					DialogUtils.loading(StudentFinishWorkActivity.this);
					startNotComplete =0;
					// Clearing the cached full list makes requestData go to the server; any
					// non-empty cache would instead be replayed.
					if(notCompleteAllListData.size()>0){
					  notCompleteAllListData.clear();
					}
					requestData(startNotComplete, 0, notCompleteType, refreshNotComplete);
				} else {
					ToastUtils.makeText(StudentFinishWorkActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
				notCompleteList.setAutoLoadMore(true);
			}
		});
		
		hasCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions run one ahead of data indexes, so position 1 maps to element 0;
				// the index is kept so the list can scroll back to it after the next reload.
				hasCompleteSelectIndex = position-1;
				Intent intent =new Intent(StudentFinishWorkActivity.this, HomeworkDetailsActivity.class);
				intent.putExtra("workId", hasCompleteListData.get(hasCompleteSelectIndex).getWorkId());
				intent.putExtra("accountId", hasCompleteListData.get(hasCompleteSelectIndex).getAccountId());
				intent.putExtra("gId",gId);
				StudentFinishWorkActivity.this.startActivity(intent);
			}
		});
		
		notCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows already reminded ignore taps; otherwise a single reminder is sent for that
				// row's id.
				if(!notCompleteListData.get(position-1).isRemind()){
					DialogUtils.loading(StudentFinishWorkActivity.this, "正在提醒中");
					remindStudent(position-1, null);
				}
			}
		});
		
		remind_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the ids of every unfinished student not yet reminded from the full
				// cached list, including rows not yet paged in, joined by commas with the trailing
				// comma trimmed; index 0 is ignored because ids is non-null.
				if(notCompleteAllListData.size()>0){
					DialogUtils.loading(StudentFinishWorkActivity.this, "正在提醒中");
				    StringBuilder builder=new StringBuilder();
				    for(StudentFinishCondition condition: notCompleteAllListData){
				    	if(!condition.isRemind()){
				    	    builder.append(condition.getId()+",");
				    	}
				    }
				    if(builder.toString().endsWith(",")){
				    	builder.delete(builder.length()-1, builder.length());
				    }
					remindStudent(0,builder.toString());
				}
			}
		});
	}
	
	/**
	 * Sends a single reminder when ids is null (the id comes from the shown row at index) or a
	 * batch otherwise. Params are built on the main thread; the post runs on the pool and reports
	 * remindSuccess (obj is the index for a single reminder, null for a batch), remindFail, or -1
	 * when offline.
	 */
	private void remindStudent(final int index, final String ids){
		if(UIUtils.isNetworkAvailable()){
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("groupId", gId);
			if(ids!=null){
			   params.put("id", ids);
			}else{
			   params.put("id", ""+notCompleteListData.get(index).getId());	
			}
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
						String response = HttpHelper.doCookiePost(StudentFinishWorkActivity.this, UrlHelper.remindDoHomeworkUrl(),
								params);
						try {
							// A response that cannot be parsed throws and is reported as
							// remindFail without a message.
							JSONObject object = new JSONObject(response);
							 Message message = new Message();
								if (object.optBoolean("success")) {
									 if(ids==null){
							           message.obj=index;
							         }
							         message.what=remindSuccess;
								}else{
									message.obj=object.optString("message");
									message.what=remindFail;
								}
								mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(remindFail);
						}
				}
			});
		}else{
			mHandler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Recomputes the adapter's remindNum from zero by counting reminded entries; callers pass the
	 * full cached list so unpaged rows count, and call it only once notCompleteAdapter exists.
	 */
	public void getIsRemindNumbewr(List<StudentFinishCondition> data){
		notCompleteAdapter.remindNum=0;
		if(data.size()>0){
			for(int j=0; j<data.size(); j++){
				  if( data.get(j).isRemind()){
					  notCompleteAdapter.remindNum++;
				  }
			}
		}
	}
	
	/**
	 * Type codes that select isFinish=true or isFinish=false in the request.
	 */
	private final int hasCompleteType=1 , notCompleteType=2;
	/**
	 * Previously selected tab, used to recolor the old tab label.
	 */
	private int position_current=0;
	/**
	 * 请求数据
	 * @param start 开始下标
	 * @param limit 请求条数
	 * @param type 完成状态
	 * @param handType 处理Handler
	 */
	private void requestData(final int start, final int limit, final int type, final int handType) {
		// Runs the request on the thread pool and always answers through mHandler, either with
		// parsed rows, with cached-slice bounds, or with end-of-data messages.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("workId", workId+"");
		if( type==hasCompleteType ){
		   params.put("isFinish", "true");
		}else{
		   params.put("isFinish", "false");
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try{
					// For the unfinished type with data already cached, nothing is fetched: start
					// and limit travel in a Bundle and the handler slices the cached list, so
					// callers that want fresh data clear notCompleteAllListData first.
					if(type==notCompleteType && notCompleteAllListData.size()>0){
						Message message =new Message();
						Bundle bundle =new Bundle();
						bundle.putInt("start", start);
						bundle.putInt("limit", limit);
						message.setData(bundle);
						message.what=handType;
						mHandler.sendMessage(message);
						// Here limit is an end index: with 30 cached rows, end 24 keeps paging,
						// while end 36 also sends noMoreNotComplete after the slice message.
						if(notCompleteAllListData.size()<=limit){
							mHandler.sendEmptyMessage(noMoreNotComplete);
						}
					}else{
					   String json = HttpHelper.doCookiePost(StudentFinishWorkActivity.this, UrlHelper.getWorkAnswerList(), params);
					   AppLog.d("----学员完成情况详情请求----", "json ="+json);
					   if (!TextUtils.isEmpty(json)) {
						   List<StudentFinishCondition> finishConditionList = JsonParse.getFinishConditionList(json);
					       Message message=new Message();
					       message.obj=finishConditionList;
					       // Paging stops when the first row's totalCount is below 12; this
					       // end-of-data message is queued before the data message, e.g.
					       // totalCount 8 sends noMoreHasComplete then the handType message.
					       if(finishConditionList.size()>0 && finishConditionList.get(0).getTotalCount()<12 ){
						       switch(type){
						         case hasCompleteType: mHandler.sendEmptyMessage(noMoreHasComplete);break;
						         case notCompleteType: mHandler.sendEmptyMessage(noMoreNotComplete);break;
						       }
					       }
					       message.what=handType;
						   mHandler.sendMessage(message);
					   } 
					   else{
						   switch(type){
					         case hasCompleteType:
					        	 mHandler.sendEmptyMessage(noMoreHasComplete);
					        	 if(handType==loadMoreHasComplete){
					        		 Message message=new Message(); 
					        		 message.what =noMore;
					        		 mHandler.sendMessage(message);
					        	 }else{
					                 Message message=new Message(); 
					        		 message.what=handType;
							         mHandler.sendMessage(message);
					        	 }
					        	 break;
					         case notCompleteType: 
					        	 mHandler.sendEmptyMessage(noMoreNotComplete);
					        	 if(handType!=loadMoreNotComplete){
					                 Message message=new Message(); 
					        	     message.what=handType;
							         mHandler.sendMessage(message);
					        	 }else{
					        		 Message message=new Message(); 
					        		 message.what=noMore;
					        		 mHandler.sendMessage(message);
					        	 }
					        	 
					        	 break;
					         }
					   }
					}
				}catch(Exception e){
					// Any exception, including a parse failure, takes the same path as an empty
					// response.
					switch(type){
			         case hasCompleteType:
			        	 mHandler.sendEmptyMessage(noMoreHasComplete);
			        	 if(handType==loadMoreHasComplete){
			        		 Message message=new Message(); 
			        		 message.what =noMore;
			        		 mHandler.sendMessage(message);
			        	 }else{
			                 Message message=new Message(); 
			        		 message.what=handType;
					         mHandler.sendMessage(message);
			        	 }
			        	 break;
			         case notCompleteType: 
			        	 mHandler.sendEmptyMessage(noMoreNotComplete);
			        	 if(handType!=loadMoreNotComplete){
			                 Message message=new Message(); 
			        	     message.what=handType;
					         mHandler.sendMessage(message);
			        	 }else{
			        		 Message message=new Message(); 
			        		 message.what=noMore;
			        		 mHandler.sendMessage(message);
			        	 }
			        	 
			        	 break;
			        }
				}
			}
					
					
		});
	}
	
	// 处理器
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case hasCompleteHandler:
				 List<StudentFinishCondition> result =(List<StudentFinishCondition>) msg.obj;
				 if(result!=null && result.size()>0){
					 // The first row's success flag stands for the whole response; a failed or
					 // empty result shows the no-data view instead of the list.
					 if(result.get(0).isSuccess()){
						 hasCompleteListData.addAll(result);
						 hasCompleteList.setVisibility(View.VISIBLE);
						 hasComplete_no_data.setVisibility(View.GONE);
					 }else{
						ToastUtils.makeText(StudentFinishWorkActivity.this, "获取群列表失败，请稍后再试！", Toast.LENGTH_SHORT);
						hasComplete_no_data.setVisibility(View.VISIBLE);
						hasCompleteList.setVisibility(View.GONE); 
					 }
				 }else{
					 hasComplete_no_data.setVisibility(View.VISIBLE);
					 hasCompleteList.setVisibility(View.GONE);
				 }
				 
				 // The first result creates the adapter over hasCompleteListData; later results
				 // only notify, since the adapter was given that same list.
				 if(hasCompleteAdapter!=null){
		        	   hasCompleteAdapter.notifyDataSetChanged();
		        	   hasCompleteList.onLoadMoreComplete();
		          }
	              else{
	            	   hasCompleteAdapter = new FinishworkConditionAdapter(StudentFinishWorkActivity.this, hasCompleteListData, hasCompleteType, remind_all, 0);
					   hasCompleteList.setAdapter(hasCompleteAdapter);
				  }
				 // The unfinished lists are cleared and refetched after every finished-list
				 // result, keeping both tabs in step after a broadcast; the loading dialog is
				 // reopened only on reloads, since onCreate already opened it.
				 notCompleteListData.clear();
				 notCompleteAllListData.clear();
				 if(notCompleteAdapter!=null){
					 DialogUtils.loading(StudentFinishWorkActivity.this);
					 notCompleteAdapter.notifyDataSetChanged();
				  }
				 requestData(startNotComplete, 0, notCompleteType, notCompleteHandler);
				break;
			case notCompleteHandler:
				List<StudentFinishCondition> notCompleteResult = (List<StudentFinishCondition>) msg.obj;
				if(notCompleteResult!=null && notCompleteResult.size()>0){
					 if(notCompleteResult.get(0).isSuccess()){
						 // Shows at most one page of the cached rows, e.g. 30 results give 12
						 // shown and 18 left for load-more.
						 notCompleteAllListData.addAll(notCompleteResult);
						 if(notCompleteAllListData.size()<limit){
						    notCompleteListData.addAll(notCompleteAllListData);
						 }else{
						    notCompleteListData.addAll(notCompleteAllListData.subList(0,limit));
						 }
						 notCompleteList.setVisibility(View.VISIBLE);
						 notComplete_no_data.setVisibility(View.GONE);
					 }else{
						ToastUtils.makeText(StudentFinishWorkActivity.this, "获取群列表失败，请稍后再试！", Toast.LENGTH_SHORT);
						notComplete_no_data.setVisibility(View.VISIBLE);
						notCompleteList.setVisibility(View.GONE); 
						remind_all.setVisibility(View.GONE);
						layoutParams.bottomMargin = 0;
						viewpager.setLayoutParams(layoutParams);
					 }
				}else{
					 notComplete_no_data.setVisibility(View.VISIBLE);
					 notCompleteList.setVisibility(View.GONE);
					 remind_all.setVisibility(View.GONE);
					 layoutParams.bottomMargin = 0;
					 viewpager.setLayoutParams(layoutParams);
				}
		          if(notCompleteAdapter!=null){
		        	  getIsRemindNumbewr(notCompleteAllListData);
		        	  notCompleteAdapter.notifyDataSetChanged();
		        	  notCompleteList.onLoadMoreComplete();
		          }
	              else{
	            	   notCompleteAdapter = new FinishworkConditionAdapter(StudentFinishWorkActivity.this, notCompleteListData, notCompleteType, remind_all, notCompleteAllListData.size());
	            	   getIsRemindNumbewr(notCompleteAllListData);
					   notCompleteList.setAdapter(notCompleteAdapter);
				  }
		          // This branch ends each chained load, so it hides the cover view and dismisses
		          // the loading dialog opened by onCreate, the broadcast or hasCompleteHandler.
		          view_bg.setVisibility(View.GONE);
		          // The button appears only on tab 1 with rows, and the dp88 margin keeps the
		          // pager above it.
		          if(choosed==1 && notCompleteListData.size()>0){
			         remind_all.setVisibility(View.VISIBLE);
			         layoutParams.bottomMargin =  getResources().getDimensionPixelSize(R.dimen.dp88);
			         viewpager.setLayoutParams(layoutParams);
		          }
		          // Scrolls back to the tapped finished row once, then clears the marker so later
		          // reloads leave the scroll alone.
		          if(hasCompleteSelectIndex!= -1){
		        	 hasCompleteList.setSelection(hasCompleteSelectIndex);
		        	 hasCompleteSelectIndex=-1;
		        	 hasCompleteAdapter.notifyDataSetChanged();
		          }
		          DialogUtils.dismissLoading();
				break;
			case noMoreHasComplete:
				// Ends paging for the finished list by stopping auto load-more and removing the
				// footer.
				hasCompleteList.setAutoLoadMore(false);
				hasCompleteList.removeFooter();
				hasCompleteList.onLoadMoreComplete();
				break;
			case noMoreNotComplete:
				notCompleteList.setAutoLoadMore(false);
				notCompleteList.removeFooter();
				notCompleteList.onLoadMoreComplete();
				break;
			case loadMoreHasComplete:
				if(msg.obj!=null){
			      hasCompleteListData.addAll((Collection<? extends StudentFinishCondition>) msg.obj);
			    }
			    hasCompleteAdapter.notifyDataSetChanged();  
			    hasCompleteList.onLoadMoreComplete();
				break;
			case loadMoreNotComplete:
				  if(msg.getData()!=null){
					    int start =msg.getData().getInt("start", -1);
					    int limit =msg.getData().getInt("limit", -1);
					    int Allcount = notCompleteAllListData.size();
					    // Slices the cached list from start to the end index, clamped to its size:
					    // with 30 cached rows, start 24 and end 36 add rows 24 to 29. Bundles
					    // without the keys give -1 and add nothing.
					    if(start!=-1 && limit!=-1){
					    	 if(limit>Allcount){
						    	  notCompleteListData.addAll(notCompleteAllListData.subList(start, notCompleteAllListData.size()));
						        }else{
						    	  notCompleteListData.addAll(notCompleteAllListData.subList(start, limit));
						        }
					    }
					     
					}
					notCompleteAdapter.notifyDataSetChanged();  
					notCompleteList.onLoadMoreComplete();
				break;
			case refreshHasComplete:
				  DialogUtils.dismissLoading();
				  // A refresh replaces the finished rows instead of appending, and load-more is
				  // enabled again when a full page of 12 or more came back.
				  if(hasCompleteListData.size()>0){
					  hasCompleteListData.clear();
				      hasCompleteAdapter.notifyDataSetInvalidated();
				  }
				  if(msg.obj!=null){
				       hasCompleteListData.addAll((Collection<? extends StudentFinishCondition>) msg.obj);
				       if(hasCompleteListData.size()>0){
					      hasCompleteList.setVisibility(View.VISIBLE);
					      hasComplete_no_data.setVisibility(View.GONE);
				      }
				  }
				  hasCompleteAdapter.notifyDataSetChanged();
				  if(hasCompleteListData.size()>= limit){
					  hasCompleteList.setAutoLoadMore(true);
					  hasCompleteList.setCanLoadMore(true);
					}
				 hasCompleteList.onRefreshComplete();
				break;
				
			case refreshNotComplete:
				   DialogUtils.dismissLoading();
				   if(notCompleteListData.size()>0){
					     notCompleteListData.clear();
					     notCompleteAdapter.notifyDataSetInvalidated();
				   }
				   
				   // notCompleteAllListData was cleared in onRefresh, so this refills it and shows
				   // the first page; load-more is enabled again only when more than 12 rows are
				   // cached.
				   if(msg.obj!=null){
					   notCompleteAllListData.addAll((Collection<? extends StudentFinishCondition>) msg.obj);
					   if(notCompleteAllListData.size()<limit){
						   notCompleteListData.addAll(notCompleteAllListData);
						 }else{
						  notCompleteListData.addAll(notCompleteAllListData.subList(0,limit));
					   }
				   }
				   
				   getIsRemindNumbewr(notCompleteAllListData);
				   notCompleteAdapter.notifyDataSetChanged();
				   if(notCompleteAllListData.size()> limit){
					  notCompleteList.setAutoLoadMore(true);
					  notCompleteList.setCanLoadMore(true);
					}
				   notCompleteList.onRefreshComplete();
				break;
			case remindSuccess:
				  DialogUtils.dismissLoading();
				  if(msg.obj!=null){
				      // The same index marks the row in the adapter, the full list and the shown
				      // list, which is valid because the shown list is a prefix of the full one.
				      notCompleteAdapter.listData.get((Integer)msg.obj).setRemind(true);
				      notCompleteAllListData.get((Integer)msg.obj).setRemind(true);
				      notCompleteListData.get((Integer)msg.obj).setRemind(true);
				      notCompleteAdapter.remindNum++;
				      MsgBean bean = new MsgBean();
				      bean.setMsgTime(System.currentTimeMillis());
				      // The message id is the send time in milliseconds narrowed to int.
				      bean.setMsgId((int) bean.getMsgTime()); 
				      bean.setMsgType(MsgBean.MESSAGE_TYPE_REMIND);
				      bean.setRecvId(notCompleteListData.get((Integer)msg.obj).getAccountId()+"");
				      bean.setRecvType(1);
				      bean.setNoticeType(2);
				      bean.setGroupName(groupName);
				      bean.setSenderName(IM.getInstance().userInfo.screenName);
				      bean.setContent(getString(R.string.please_submit_homework_in_time)+mDetailTitle);
				      // Integer.valueOf throws NumberFormatException when gId is not an integer
				      // string.
				      bean.setSenderId(Integer.valueOf(gId));
				      MsgManager.getInstace().sendRemindMsg(bean);
				  } else{
					  // A batch success marks every unreminded student in the full list and sends
					  // one remind message each; shown-list entries are updated only for indexes
					  // already paged in, and remindNum becomes the full count.
					  if(notCompleteAllListData.size()>0){
						  for(int m=0; m<notCompleteAllListData.size(); m++){
							  if(!notCompleteAllListData.get(m).isRemind()){
								  if(notCompleteListData.size()>m){
								      notCompleteAdapter.listData.get(m).setRemind(true);
								      notCompleteListData.get(m).setRemind(true);
								  }
								  notCompleteAllListData.get(m).setRemind(true);
							      MsgBean bean = new MsgBean();
							      bean.setMsgTime(System.currentTimeMillis());
							      bean.setMsgId((int) bean.getMsgTime());
							      bean.setMsgType(MsgBean.MESSAGE_TYPE_REMIND);
							      bean.setRecvId(notCompleteAllListData.get(m).getAccountId()+"");
							      bean.setRecvType(1);
							      bean.setNoticeType(2);
							      bean.setGroupName(groupName);
							      bean.setSenderName(IM.getInstance().userInfo.screenName);
							      bean.setContent(getString(R.string.please_submit_homework_in_time)+mDetailTitle);
							      bean.setSenderId(Integer.valueOf(gId));
							      MsgManager.getInstace().sendRemindMsg(bean);
						  }
						  }
						  notCompleteAdapter.remindNum = notCompleteAllListData.size();
					  }
					  
				  }
				  notCompleteAdapter.notifyDataSetChanged();
				break;
			case remindFail:
				// Shows the server's message when one came back, otherwise a generic failure
				// toast; the adapter is refreshed in both cases.
				if(msg.obj!=null){
					 DialogUtils.dismissLoading();
			         ToastUtils.makeText(StudentFinishWorkActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
			     }
			     else{
			         DialogUtils.dismissLoading();
			         ToastUtils.makeText(StudentFinishWorkActivity.this, "提醒失败，请稍后再试！", Toast.LENGTH_SHORT);
			     }
				 notCompleteAdapter.notifyDataSetChanged();
				break;
			case noMore:
				// The tip appears only once a load-more has been tried; only the selected tab's
				// refresh and load-more indicators are finished.
				if(hasCompleteFlag!=0 || notCompleteFlag !=0){
					ToastUtils.makeTip(StudentFinishWorkActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
				}
				if(choosed==0){
					hasCompleteList.onRefreshComplete();
					hasCompleteList.onLoadMoreComplete();
				}
				if(choosed==1){
					notCompleteList.onRefreshComplete();
					notCompleteList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
			// Sent by remindStudent when offline; it also ends the refresh state of both lists.
			case -1:
				DialogUtils.dismissLoading();
				hasCompleteList.onRefreshComplete();
				notCompleteList.onRefreshComplete();
				ToastUtils.makeText(StudentFinishWorkActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;
			}
		}
	};
	
	/** viewPager的adapter */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private ViewPager viewPager;
		private List<View> viewLists;

		public ViewPagerAdapter(List<View> viewLists, ViewPager viewPager) {
			this.viewLists = viewLists;
			this.viewPager = viewPager;
			this.viewPager.setOffscreenPageLimit(2);
			this.viewPager.setAdapter(this);
			this.viewPager.addOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Shows remind-all only on tab 1 when it has rows, otherwise hides it and removes the
			// margin; then records the tab, recolors the labels and moves the cursor.
			if(position==1 &&  notCompleteListData.size()>0){
				remind_all.setVisibility(View.VISIBLE);
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp88);
				viewpager.setLayoutParams(layoutParams);
			}else{
				remind_all.setVisibility(View.GONE);
				layoutParams.bottomMargin = 0;
				viewpager.setLayoutParams(layoutParams);
			}
			if(choosed!=position){
				choosed=position;
			}
			currentPageIndex =position;
			// Reads the old tab before overwriting position_current so changeTabView can reset its
			// color.
			int preItem = position_current;
			position_current = position;
			changeTabView(preItem, position_current);
			resetCursorPostion(position, pageOffset);
		}
	}
	
	/** 改变tab的背景和字体颜色 */
	private void changeTabView(int preItem, int currItem) {
		// Colors the old label first and the new one second, so when both indexes are equal the
		// label ends up blue.
		txt_tab.get(preItem).setTextColor(getResources().getColor(R.color.text_black));
		txt_tab.get(currItem).setTextColor(getResources().getColor(R.color.theme_blue));
	}

	/** 设置平移动画 */
	private void resetCursorPostion(int currPos, int pageOffset) {
		// Animates only for positions 0 to 3 and only when the tab changes, sliding from currIndex
		// times pageOffset to currPos times pageOffset; fillAfter keeps the cursor where it stops,
		// e.g. a 540-pixel step moves 0 to 540 for tab 1.
		if(currPos>=0 && currPos<=3 && currIndex!=currPos){
			Animation animation = new TranslateAnimation(currIndex * pageOffset, currPos * pageOffset, 0, 0);
			currIndex = currPos;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}
	}
	
	private void initCursorPostion() {
		int cursorIconWidth= getResources().getDimensionPixelSize(R.dimen.dp160);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// On a 1080-pixel screen with a 320-pixel cursor, offsetX is (540 - 320) / 2 = 110,
		// centering the cursor in the left half, and pageOffset becomes 540.
		int offsetX = (w / 2 - cursorIconWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offsetX, 0);
		cursor.setImageMatrix(matrix);
		// offsetX*2 + cursorIconWidth is half the width up to rounding: the step.
		pageOffset = offsetX * 2 + cursorIconWidth;
	}

	
}
