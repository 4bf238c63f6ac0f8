/*
 * An Android screen with three swipeable tabs: exercise papers, exams, and an empty question-bank
 * page, each backed by a list that pages in 12 rows at a time. Server calls run in requestData on
 * a thread pool and report back only by posting codes to mHandler, which changes the lists,
 * adapters and views on the thread that created the activity. The first load is chained: onCreate
 * requests the first exercise page, and handling that reply starts the first exam page. A filter
 * popup on the exam tab reloads exams by status, and a broadcast receiver marks a row as
 * submitted.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.ExerciseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试练习页面
 */
public class ExerciseActivity extends BaseActivity {

	//标题
	private TextView title;
	//筛选
	private TextView img_operate;
	//返回
	private TextView drawable_left;
	/**
	 * Pages inflated once and kept for the activity's lifetime; view_bg stays visible until the
	 * first exam page has been handled.
	 */
	private View exercise_layout,exam_layout,question_bank_layout,view_bg;	
	private ViewPager viewpager;
	private SingleLayoutListView exerciseList,examList;
	private LinearLayout lne_no_network;
	private RelativeLayout exercise_no_data,exam_no_data;
	
	private List<ExercisesName> exercisesListData = new ArrayList<ExercisesName>();
	private ExerciseAdapter exerciseAdapter;
	
	private List<ExercisesName> examListData = new ArrayList<ExercisesName>();
	private ExerciseAdapter examAdapter;
	
	private List<View> viewList = new ArrayList<View>();
	
	//是否是第一次加载试卷
	private int exercisreFlag=0;
	
	//是否是第一次加载考试
	private int examFlag=0;
	
	//分页的数量
	private int limit = 12;
	//总数0-11
		private int startExercise=0;
		/**
		 * Server offsets for the next page of each list, moved in steps of 12: 0, then 12, then
		 * 24.
		 */
		private int startExam=0;
		
		/**
		 * Index of the selected tab (0 exercises, 1 exams, 2 question bank); it decides which list
		 * may load more and which list a noMore reply completes.
		 */
		private int choosed=0;
	
		/**
		 * mHandler message codes; the first-load, load-more and no-more codes of one list are
		 * distinct, so requestData can pass any of them as handType.
		 */
		private final int exerciseHandler =1,loadMoreExercise = 20,noMoreExercise = 18;
		private final int examHandler = 2,loadMoreExam=21,noMoreExam=19;
		private final int screenExam = 22;;
		private final int noMore = 100;
		
		/**
		 * Built with the no-argument constructor, so it is bound to the looper of the thread
		 * creating the activity; worker threads post results here instead of touching views.
		 */
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent only when a load-more request throws; arg1 holds which list it was for.
				case -1:
					{
					DialogUtils.dismissLoading();
					if(msg.arg1==loadMoreExercise){
						// Undo the offset advance made in onLoadMore, so the retry asks for the
						// same page again: 12 goes back to 0, and the next scroll requests 12
						// again.
						startExercise=startExercise-12;
					}else if(msg.arg1==loadMoreExam){
						startExam=startExam-12;
					}
					// Both lists are completed because it is not tracked which one was loading.
					exerciseList.onLoadMoreComplete();
					examList.onLoadMoreComplete();
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					break;
					}
				// Reply to the first exercise request: obj is null or empty when nothing came
				// back, and then the no-data view replaces the list.
				case exerciseHandler:
					{
					List<ExercisesName> exercisesName = (List<ExercisesName>)msg.obj;
					if(exercisesName!=null&&exercisesName.size()>0){
						exercisesListData.addAll(exercisesName);
						exerciseList.setVisibility(View.VISIBLE);
						exercise_no_data.setVisibility(View.GONE);
					}else{
						exercise_no_data.setVisibility(View.VISIBLE);
						exerciseList.setVisibility(View.GONE);
					}
					if(exerciseAdapter!=null){
						exerciseAdapter.notifyDataSetChanged();
						exerciseList.onLoadMoreComplete();
					}else{
						// The adapter keeps a reference to exercisesListData, so later addAll
						// calls plus notifyDataSetChanged are enough to refresh it.
						exerciseAdapter = new ExerciseAdapter(ExerciseActivity.this, exercisesListData,exerciseType);
						exerciseList.setAdapter(exerciseAdapter);
					}
					
					//清空之前的数据
					examListData.clear();
					// Start the exam tab's first load from here, so an exam request is sent only
					// after the exercise reply has been shown.
					examPaperStatus="All";//默认
					//获取已考试试卷数据
					requestData(startExam, limit, examType, examHandler);
						 
						}
					break;

				// Last step of the initial chain: shows exams or the no-data view, then removes
				// the cover view and the loading dialog opened in onCreate.
				case examHandler:
				{
					List<ExercisesName> examName = (List<ExercisesName>)msg.obj;
					if(examName!=null&&examName.size()>0){
						examListData.addAll(examName);
						examList.setVisibility(View.VISIBLE);
						exam_no_data.setVisibility(View.GONE);
					}else{
						exam_no_data.setVisibility(View.VISIBLE);
						examList.setVisibility(View.GONE);
					}
					if(examAdapter!=null){
						examAdapter.notifyDataSetChanged();
						examList.onLoadMoreComplete();
					}else{
						examAdapter = new ExerciseAdapter(ExerciseActivity.this, examListData,examType);
						examList.setAdapter(examAdapter);
					}
					view_bg.setVisibility(View.GONE);
					DialogUtils.dismissLoading();
					
				}
					break;
				// Appends a further page; requestData sends this code only when the page had rows.
				case loadMoreExercise:
					{
						if(msg.obj!=null){
							exercisesListData.addAll((Collection<? extends ExercisesName>) msg.obj);
						}
						exerciseAdapter.notifyDataSetChanged();
						exerciseList.onLoadMoreComplete();
						break;
					}
				case loadMoreExam:
					{
						if(msg.obj!=null){
							examListData.addAll((Collection<? extends ExercisesName>) msg.obj);
						}
						examAdapter.notifyDataSetChanged();
						examList.onLoadMoreComplete();
						break;
					}
				// Posted before the list message when a page is short or empty; turning off
				// auto-load and removing the footer stops further scroll requests for that list.
				case noMoreExercise:
					exerciseList.setAutoLoadMore(false);
					exerciseList.removeFooter();
					exerciseList.onLoadMoreComplete();
					break;
				case noMoreExam:
					examList.setAutoLoadMore(false);
					examList.removeFooter();
					examList.onLoadMoreComplete();
					break;
				// Sent for an empty or failed page after a load-more or filter reset; the tip
				// shows only once either list has been scrolled for more.
				case noMore:
					{
					if(exercisreFlag!=0||examFlag!=0){
						ToastUtils.makeTip(ExerciseActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT);
					}
					if(choosed==0){//点击试卷tab
						exerciseList.onLoadMoreComplete();
					}
					if(choosed==1){
						examList.onLoadMoreComplete();
					}
					DialogUtils.dismissLoading();
						break;
					}
				// Reply to a filter choice: the popup handler has already cleared examListData, so
				// this refills it. Unlike examHandler it creates no adapter, so it relies on the
				// first exam load having made one.
				case screenExam:
					{
						List<ExercisesName> examNameScreen = (List<ExercisesName>)msg.obj;
						if(examNameScreen!=null&&examNameScreen.size()>0){
							examListData.addAll(examNameScreen);
							examList.setVisibility(View.VISIBLE);
							exam_no_data.setVisibility(View.GONE);
						}else{
							exam_no_data.setVisibility(View.VISIBLE);
							examList.setVisibility(View.GONE);
						}
						if(examAdapter!=null){
							examAdapter.notifyDataSetChanged();
							examList.onLoadMoreComplete();
						}
						DialogUtils.dismissLoading();
						
					}
					break;
				default:
					break;
				}
			}
		};
		
	private int bmpW;
	
	//试卷conetnt
	private TextView exercise_paper;
	//考试content
	private TextView exam_paper;
	//题库content
	private TextView exam_question_bank;
	//tab内容 Linkedlist
	private LinkedList<TextView> txt_tab;
	//viewpager当前页
	private int currIndex = 0;
		//viewpager当前页
	private int position_change;
	private int position_current;
	
	/**
	 * Public static copy of the selected page index, updated in onPageSelected.
	 */
	public static int currentPageIndex;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//界面内容
		setBaseContentView(R.layout.activity_exercise);
		appContext = (AppContext) getApplication();
		initView();
		initListener();
		
		//初始化试卷数据
		if(!UIUtils.isNetworkAvailable()){
            // With no network, nothing is requested and the loading dialog is never opened.
            lne_no_network.setVisibility(View.VISIBLE);
    	}else{
    		DialogUtils.loading(this);
    		requestData(startExercise, limit, exerciseType, exerciseHandler);
    		
    	}
		
		//注册广播
        IntentFilter filter = new IntentFilter();
        // The receiver stays registered until onDestroy.
        filter.addAction(updateExerciseStatus);
        registerReceiver(receiver, filter);
		
	}
	//考试筛选状态
	private String examPaperStatus="All";
   //请求数据的方法
	private void requestData(final int start,final int limit, final int type, final int handType) {
		
		// Parameters are built on the calling thread, so the examPaperStatus in effect at call
		// time is sent even if the filter changes while the request runs.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		Log.e("==exer", ""+appContext.userInfo.accountId);
		params.put("accountId", String.valueOf(appContext.userInfo.accountId));
		// examPaperType "true" asks for exercise papers and "false" for exams; exercises always
		// use status All.
		if(type==exerciseType){//试卷
			params.put("examPaperStatus", "All");
			params.put("examPaperType", "true");
		}else{//考试
			params.put("examPaperStatus", examPaperStatus);
			params.put("examPaperType", "false");
		}
		// Organisation id read from shared preferences under "netschoolId".
		params.put("orgId", SpUtils.getInstance(ExerciseActivity.this).get("netschoolId", ""));
		// Everything below runs off the main thread and reaches the UI only through mHandler
		// messages.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String json0=HttpHelper.doCookiePost(ExerciseActivity.this, UrlHelper.exerciseUrl, params);
					AppLog.d("----课后练习题请求----", "json ="+json0);
					// The body is parsed twice: here only to check that result.list has rows, then
					// fully by JsonParse.
					JSONObject json1=new JSONObject(json0);
					JSONArray ary0=json1.getJSONObject("result").getJSONArray("list");
					// A response without "result" or "list" throws in getJSONObject or
					// getJSONArray and falls into the catch, which reports a network error on a
					// load-more and otherwise is handled the same as an empty list.
					if(json0!=null&&!"".equals(json0)&&ary0.length()!=0){
						List<ExercisesName> exercisesNameList = JsonParse.getExerciseList(json0); 
						Message msg = new Message();
						msg.obj = exercisesNameList;
						// A page shorter than 12 rows is treated as the last one. For example, 7
						// rows send noMore first, then the 7 rows are appended.
						if(exercisesNameList.size()<12){
							switch (type) {
							case exerciseType:
								mHandler.sendEmptyMessage(noMoreExercise);
								break;
							case examType:
								mHandler.sendEmptyMessage(noMoreExam);
								break;
						
							default:
								break;
							}
						}
						// Sent after any noMore code, and messages on one handler run in posting
						// order, so the footer is removed before the rows appear.
						msg.what = handType;
						mHandler.sendMessage(msg);
					}else{	
						// An empty list after a load-more (the flag is set) only completes
						// loading. On a first load the handType message goes out with a null obj,
						// which shows the no-data view.
						switch (type) {
						case exerciseType:
							//如果首次加载就无数据，也显示无
							mHandler.sendEmptyMessage(noMoreExercise);
							if(exercisreFlag!=0){
								Message msg = new Message();
								msg.what = noMore;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
              					msg.what = handType;
              					mHandler.sendMessage(msg);
							}
							break;
						case examType:
							//如果首次加载就无数据，也显示无
							mHandler.sendEmptyMessage(noMoreExam);
							if(examFlag!=0){
								Message msg = new Message();
								msg.what = noMore;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
              					msg.what = handType;
              					mHandler.sendMessage(msg);
							}
							break;
						default:
							break;
						}
						
					}
					
				} catch (Exception e) {
					//异常处理
					if (handType == loadMoreExercise || handType == loadMoreExam) {
						// A failed load-more skips the empty-list handling and rolls back the
						// offset through code -1.
						Message msg = new Message();
						msg.what = -1;
						msg.arg1 = handType;
						mHandler.sendMessage(msg);
						return;
					}
					switch (type) {
					// A failed first load is treated like an empty page: loading stops and the
					// footer is removed.
					case exerciseType:
						//如果首次加载就无数据，也显示无
						mHandler.sendEmptyMessage(noMoreExercise);
						if(exercisreFlag!=0){
							Message msg = new Message();
							msg.what = noMore;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
          					msg.what = handType;
          					mHandler.sendMessage(msg);
						}
						break;
					case examType:
						//如果首次加载就无数据，也显示无
						mHandler.sendEmptyMessage(noMoreExam);
						if(examFlag!=0){
							Message msg = new Message();
							msg.what = noMore;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
          					msg.what = handType;
          					mHandler.sendMessage(msg);
						}
						break;
					default:
						break;
					}
					
				}
				
				
			}
		});
		
	}
	private AppContext appContext;
	/**
	 * Inflates the same list layout three times, so each page gets its own list and no-data view.
	 * It wires the pager and the tab labels in matching order: index 0 exercises, 1 exams, 2
	 * question bank.
	 */
	private void initView(){
		//标题
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("考试练习");
		//返回
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		//筛选
		img_operate = (TextView) findViewById(R.id.drawable_right1);
		img_operate.setText("筛选");
		// The filter stays hidden until the exam tab is selected; onPageSelected changes it
		// afterwards.
		img_operate.setVisibility(View.INVISIBLE);
		view_bg=findViewById(R.id.view_bg);
		//无网络连接
		lne_no_network=(LinearLayout) findViewById(R.id.lne_no_network);
		
		//左右转动页面 试卷\考试\题库
		exercise_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		exercise_no_data=(RelativeLayout) exercise_layout.findViewById(R.id.rel_no_data);
		exerciseList = (SingleLayoutListView) exercise_layout.findViewById(R.id.custom_course_class_list);
		// Auto-load stays on until a short or empty page sends noMoreExercise; a filter choice
		// turns it back on for exams.
		exerciseList.setAutoLoadMore(true);
		
		exam_layout= getLayoutInflater().inflate(R.layout.list_customized_course, null);
		exam_no_data=(RelativeLayout) exam_layout.findViewById(R.id.rel_no_data);
		examList = (SingleLayoutListView) exam_layout.findViewById(R.id.custom_course_class_list);
		examList.setAutoLoadMore(true);
		
		question_bank_layout= getLayoutInflater().inflate(R.layout.list_customized_course, null);
		
		//tab页面初始化
		txt_tab = new LinkedList<TextView>();
    	exercise_paper =(TextView) findViewById(R.id.exercise_paper);
    	exam_paper =(TextView) findViewById(R.id.exam_paper);
    	exam_question_bank=(TextView) findViewById(R.id.exam_question_bank);
    	
    	txt_tab.add(exercise_paper);
        txt_tab.add(exam_paper);
        txt_tab.add(exam_question_bank);
        
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		viewList.add(exercise_layout);
		viewList.add(exam_layout);
		viewList.add(question_bank_layout);
		// The adapter attaches itself to the pager in its constructor, so its reference does not
		// need to be kept.
		new ViewPagerAdapter(viewList,viewpager);
        viewpager.setCurrentItem(0);
		
		
	}
	/**
	 * Action this activity listens for. The extra "examItemPosition" names the row in examListData
	 * to mark as submitted.
	 */
	public static String updateExerciseStatus = "action.refresh.exam.status";
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
    /**
     * Marks one exam row as "submit" and redraws the list; a missing position (-1) changes
     * nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.e("----提交接受广播----", ""+context.getPackageName());
            
            if(intent!=null){
            	int position=intent.getExtras().getInt("examItemPosition", -1);
            	if(-1!=position){
            		//已提交
					examListData.get(position).examStatus="submit";
					examAdapter.notifyDataSetChanged();
            	}
            }
        }
    };
	/**
	 * Sets up navigation, tab clicks, paging and item clicks. It must run after initView, because
	 * it uses the views found there.
	 */
	private void initListener(){
		drawable_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExerciseActivity.this.finish();
			}
		});
		
		
		img_operate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopupWindow();
			}
		});
		
		
		 exercise_paper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(0);
				}
			});
	        
	        exam_paper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(1);
				}
			});
	        
	        exam_question_bank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(2);
				}
			});
	        
	        
     
	        exerciseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// Setting the flag before the checks means a later empty or failed reply is
					// reported as "no more" instead of showing the no-data view.
					exercisreFlag = 1;
					// Loads only while the exercise tab is selected. Otherwise, or with no
					// network, the offset stays put and the network toast shows.
					if(UIUtils.isNetworkAvailable()&&choosed==0){
						startExercise=startExercise+12;
						requestData(startExercise, limit, exerciseType,loadMoreExercise);
					}else{
						ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					}
				}
			});

	        examList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					examFlag = 1;
					if(UIUtils.isNetworkAvailable()&&choosed==1){
						startExam=startExam+12;
						requestData(startExam, limit, examType,loadMoreExam);
					}else{
						ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					}
				}
			});
	        
	        exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//意外闪退出来进行设置pager
					appContext.currentPager = 0;
					//启动详情页面
					Intent intent = new Intent(ExerciseActivity.this,ExamDetailsActivity.class);
					// Rows are read at position-1, so list position 0 is not taken as a data row;
					// position 1 maps to the first item.
					intent.putExtra("examPaperId",exercisesListData.get(position-1).examPaperId);
					intent.putExtra("recordId", exercisesListData.get(position-1).examRecordId);
					intent.putExtra(ConstantUtils.examPaperType,1);
					ExerciseActivity.this.startActivity(intent);
				}
			});
	        
	        // Same as the exercise click, but tagged as type 2. It also passes the exam status and
	        // the zero-based row index, which is the kind of index the submit broadcast sends back
	        // to mark that row.
	        examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					appContext.currentPager = 0;
					//启动详情页面
					Intent intent = new Intent(ExerciseActivity.this,ExamDetailsActivity.class);
					intent.putExtra("examPaperId",examListData.get(position-1).examPaperId);
					intent.putExtra("recordId", examListData.get(position-1).examRecordId);
					intent.putExtra(ConstantUtils.examPaperType,2);
					intent.putExtra("examStatus", examListData.get(position-1).examStatus);
					intent.putExtra(ConstantUtils.examItemPosition, position-1);
					ExerciseActivity.this.startActivity(intent);
				}
			});
	        
		
	}
	
	//viewpager来改变顶部几个文字的状态
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		  private List<View> viewLists;
		  private ViewPager viewPager;
		  /**
		   * The offscreen limit of 3 keeps all three pages attached, so scrolled lists keep their
		   * state when tabs change; the adapter also registers itself as the page listener.
		   */
		  public ViewPagerAdapter(List<View> viewLists, ViewPager viewPager) {
		   this.viewLists = viewLists;
		   this.viewPager = viewPager;
		   this.viewPager.setOffscreenPageLimit(3);
		   viewPager.setAdapter(this);
		   viewPager.setOnPageChangeListener(this);
		  }
		  @Override
		  public void destroyItem(View container, int position, Object object) {
		   ((ViewPager) container).removeView(viewLists.get(position));
		  }
		  /**
		   * Each page is a prebuilt view, so the view itself is the key object, and
		   * isViewFromObject compares by identity.
		   */
		  @Override
		  public Object instantiateItem(View container, int position) {
		   ((ViewPager) container).addView(viewLists.get(position), 0);
		   return viewLists.get(position);
		  }
		  @Override
		  public int getCount() {
		   return viewLists.size();
		  }
		  @Override
		  public boolean isViewFromObject(View arg0, Object arg1) {
		   return arg0 == arg1;
		  }
		  
		  /**
		   * Tab 0 hides the filter and tab 1 shows it; tab 2 leaves it as it was. The previous and
		   * current positions are shifted so changeTabView can recolor both: moving 0 to 1 dims
		   * tab 0 and highlights tab 1.
		   */
		  @Override
		  public void onPageSelected(int position) {
			  if(choosed!=position){
				  choosed=position;
			  }
			  if(choosed==0){
				  img_operate.setVisibility(View.GONE);
			  }else if(1==choosed){
				  img_operate.setVisibility(View.VISIBLE);
			  }
			  currentPageIndex=position;
			  //改变所有字体
			  position_change=position_current;
	    		position_current=position;
	    		changeTabView(position_change, position_current);
			  
		  }
		  @Override
		  public void onPageScrollStateChanged(int arg0) {}
		  @Override
		  public void onPageScrolled(int arg0, float arg1, int arg2) {}
		 
		 }
	
	/**
	 * Request kinds for requestData: they pick the examPaperType sent and which noMore code a
	 * short page posts.
	 */
	private final int exerciseType = 1;
	private final int examType = 2;
	
	//改变tab文字颜色
	private void changeTabView(int pre,int current) {
        // Only the tab left and the tab entered are recolored; the others keep their color.
        txt_tab.get(pre).setTextColor(getResources().getColor(R.color.font_other_color));
        txt_tab.get(current).setTextColor(getResources().getColor(R.color.theme_blue));

    }
	
	private PopupWindow popupWindow;
	/**
	 * A new popup is built on every filter tap. Each option resets the exam offset, clears the
	 * list, resets examFlag, turns auto-load back on and requests page 0 with the chosen status
	 * through screenExam.
	 */
	private void initPopupWindow() {
		// 初始化
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popupwind_exam_type, null);
		// Fixed width and content height; the final true makes the window focusable.
		popupWindow = new PopupWindow(popupView, (int) getResources()
				.getDimension(R.dimen.dp230), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// The empty drawable background, together with setOutsideTouchable, lets a touch outside
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Returning false lets every touch go on to normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// "All" sets status All, the same status the initial exam load uses.
		TextView all=(TextView)popupView.findViewById(R.id.all);
		all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					startExam=0;
					DialogUtils.loading(ExerciseActivity.this);
					//清空之前的数据
					examListData.clear();
					examFlag=0;
					examPaperStatus="All";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit, examType, screenExam);
					
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络",Toast.LENGTH_LONG);
				}
				
			}
		});
		
		// Filters with status "unscore".
		TextView complete=(TextView)popupView.findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					startExam=0;
					DialogUtils.loading(ExerciseActivity.this);
					//清空之前的数据
					examListData.clear();
					examFlag=0;
					examPaperStatus="unscore";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit, examType, screenExam);
					
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络",Toast.LENGTH_LONG);
				}
			}
		});
		
		// Filters with status "unsubmit".
		TextView uncomplete=(TextView)popupView.findViewById(R.id.uncomplete);
		uncomplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if(UIUtils.isNetworkAvailable()){
					startExam=0;
					DialogUtils.loading(ExerciseActivity.this);
					//清空之前的数据
					examListData.clear();
					examFlag=0;
					examPaperStatus="unsubmit";
					examList.setAutoLoadMore(true);
					requestData(startExam, limit, examType, screenExam);
					
				}else{
					ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络",Toast.LENGTH_LONG);
				}
			}
		});
		
		// Shown under the filter button, shifted down by the dp1 dimension.
		popupWindow.showAsDropDown(img_operate, 0, (int)getResources().getDimension(R.dimen.dp1));
	}

}
