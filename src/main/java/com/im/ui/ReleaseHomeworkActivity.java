/*
 * Shows one homework for a group either as an editable draft to publish or as a read-only detail
 * view, chosen by the intent's workId and, when that is nonzero, by the status the server returns.
 * initData either sets up the editable layout at once or starts requestData on a pool thread,
 * whose result comes back through releaseHomeworkHandle on the main thread. That handler picks the
 * layout, fills the header views and publishTime, then calls addDataAndFrgment to place one of the
 * two fragments. isEdit gates the click handler, and publishTime is shared by the handler, the
 * time picker and the label toggle. Back presses and activity results go to the draft fragment
 * when it exists.
 */
package com.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.bean.HomeworkContentItem;
import com.im.bean.HomeworkDetail;
import com.im.fragment.HasReleaseDetailsFragment;
import com.im.fragment.NotReleaseFragment;
import com.im.http.UrlHelper;
import com.im.utils.DialogUtils;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.ToastUtils;
import com.im.view.HomeworkEditText;
import com.im.view.TimePopupWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**  
 * 类描述：发布作业 
 */
public class ReleaseHomeworkActivity extends BaseActivity implements HomeworkContentItem.InputType ,View.OnClickListener{
	/**
	 * These message codes are sent from the worker in requestData, and releaseHomeworkHandle
	 * switches on them.
	 */
	private static final int MSG_GET_DETAIL_SUCCESS = 1000;
	private static final int MSG_GET_DETAIL_FAIL = 1001;
	private ImageButton mBack;
	private TextView mTitle;
	private RelativeLayout mHomeworkTop;
	public HomeworkEditText mHomeworkTitle;
	private RelativeLayout mHomeworkDetailTop;
	private TextView  mHomeworkDetailTitle;
	private TextView  mHomeworkPublisher;
	private TextView  mHomeworkReleaseTime;
	private RelativeLayout mTimedRelease;
	private TextView mReleaseTime;
	public RelativeLayout mTimeLabelLayout;
	private ImageView mTimeLabel;
	private TextView mHomeworkRelease;
	
	private String gId;
	private int recvType;
	private int workId;
	private String groupMemberName;
	private String groupName;
	
	private NotReleaseFragment notReleaseFragment = null;
	private HasReleaseDetailsFragment  hasReleaseFragment = null;
	
	/**
	 * When false, onClick ignores every click; workDetailsLayout clears it and publishWorkLayout
	 * sets it.
	 */
	private boolean isEdit = true;
	public  releaseHomeworkHandle handler;
	private HomeworkDetail homeworkDetail;
	/**
	 * Scheduled publish time in epoch milliseconds; -1 means none is set, and showTimingWindow
	 * then starts the picker at the current time instead.
	 */
	public long publishTime = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_release_homework);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		// The handler is created before anything can call requestData, whose worker posts its
		// result to it.
		handler = new releaseHomeworkHandle(this);
		mBack = (ImageButton) findViewById(R.id.img_back);
		mTitle = (TextView) findViewById(R.id.text_title);
		mHomeworkTop = (RelativeLayout) findViewById(R.id.homework_top);
		mHomeworkTitle = (HomeworkEditText) findViewById(R.id.homework_title);
		mHomeworkDetailTop = (RelativeLayout) findViewById(R.id.homework_detail_top);
		mHomeworkDetailTitle = (TextView) findViewById(R.id.homework_detail_title);
		mHomeworkPublisher = (TextView) findViewById(R.id.homework_publisher);
		mHomeworkReleaseTime = (TextView) findViewById(R.id.homework_release_time);
		mTimedRelease = (RelativeLayout) findViewById(R.id.timed_release);
		mReleaseTime = (TextView) findViewById(R.id.release_time);
		mTimeLabelLayout = (RelativeLayout) findViewById(R.id.time_label_layout);
		mTimeLabel = (ImageView) findViewById(R.id.time_label);
		mHomeworkRelease = (TextView) findViewById(R.id.homework_release);
		mTimedRelease.setOnClickListener(this);
		mTimeLabelLayout.setOnClickListener(this);
		
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		recvType = intent.getIntExtra("recvType",0);
		// workId defaults to 0 when absent, and initData treats 0 as a new homework with nothing
		// to fetch.
		workId = intent.getIntExtra("workId", 0);
		groupMemberName =  intent.getStringExtra("groupMemberName");
		groupName =  intent.getStringExtra("groupName");
	}

	private void initData() {
		// For an existing homework the loading dialog stays up until the handler dismisses it. For
		// a new one the draft fragment is created before addDataAndFrgment, so that method takes
		// the draft branch, and the null detail gives null content and title.
		if(workId != 0){
			DialogUtils.loading(this);
			requestData();
		}else{
			notReleaseFragment = new NotReleaseFragment();
			publishWorkLayout();
			addDataAndFrgment(null);
		}
	}
	
	/**
	 * Read-only mode hides the editable header, the release button and the timing row, and clears
	 * isEdit so onClick does nothing.
	 */
	private void workDetailsLayout() {
		mTitle.setText(R.string.homework_details);
		mHomeworkTop.setVisibility(View.INVISIBLE);
		mHomeworkDetailTop.setVisibility(View.VISIBLE);
		mHomeworkRelease.setVisibility(View.GONE);
		mTimedRelease.setVisibility(View.GONE);
		isEdit = false;
	}
	
	private void publishWorkLayout() {
		mTitle.setText(R.string.release_homework);
		mHomeworkTop.setVisibility(View.VISIBLE);
		mHomeworkDetailTop.setVisibility(View.INVISIBLE);
		mHomeworkRelease.setVisibility(View.VISIBLE);
		mHomeworkRelease.setText(R.string.release);
		// The release click listener is attached only here, so the button reacts only after the
		// draft layout has been set up.
		mHomeworkRelease.setOnClickListener(this);
		mTimedRelease.setVisibility(View.VISIBLE);
		
		isEdit = true;
	}

	/**
	 * 描述：获取作业详情
	 */
	private void requestData() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", gId+"");
		params.put("workId", workId + "");
		// accountId is always sent as -1.
		params.put("accountId", -1 +"");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread. A non-empty response, an empty response and an
					// exception each send exactly one message to the handler, so the loading
					// dialog gets dismissed on every path.
					String result = HttpHelper.doCookiePost(ReleaseHomeworkActivity.this, UrlHelper.getWorkDetail(), params);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						Message msg = new Message(); 
						// With the success flag set, the parsed detail becomes the message object;
						// otherwise the server's message text is carried so the handler can show
						// it.
						if(jsonObject.optBoolean("success")){
							homeworkDetail = JsonParse.getHomeworkDetail(result);
							msg.obj = homeworkDetail;
							msg.what = MSG_GET_DETAIL_SUCCESS;
						}else{
							msg.obj = jsonObject.optString("message");
							msg.what = MSG_GET_DETAIL_FAIL;
						}
						handler.sendMessage(msg);
					}else{
						// No obj is attached here, so the handler falls back to its generic
						// failure toast.
						handler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
				} 
			}
		});
	}
	
	 /**
	  * Runs on the main thread that created it. It holds the activity through a weak reference but
	  * also keeps it in context at construction; onDestroy sets context to null, after which every
	  * message is dropped.
	  */
	 static class releaseHomeworkHandle extends Handler {
		 private WeakReference<ReleaseHomeworkActivity> mOuter;
		 private ReleaseHomeworkActivity context;
		 releaseHomeworkHandle(ReleaseHomeworkActivity out) {
			 this.mOuter = new WeakReference<ReleaseHomeworkActivity>(out);
			 this.context = mOuter.get();
	    }
	    @Override
	    public void handleMessage(Message msg) {
	    	if(context != null){
	    		switch (msg.what) {
				case MSG_GET_DETAIL_SUCCESS:
					DialogUtils.dismissLoading();
					HomeworkDetail detail = (HomeworkDetail)msg.obj;
					if(detail != null){
						if(detail.isSuccess()){
							// Status 1 reopens the homework as an editable draft and statuses 2
							// and 3 show read-only details. Any other status finishes the activity
							// with a toast and returns before any view is filled.
							if(detail.getStatus() == 1){
								context.notReleaseFragment = new NotReleaseFragment();
								context.publishWorkLayout();
							}else if(detail.getStatus() == 2 || detail.getStatus() == 3){
								context.hasReleaseFragment = new HasReleaseDetailsFragment();
								context.workDetailsLayout();
							}else{
								//当前作业记录不存在；
								ToastUtils.makeText(context,"该作业已被删除！", Toast.LENGTH_LONG);
								context.finish();
								return;
							}
							// Both title views are filled whichever layout was chosen, though only
							// one is visible, and the cursor is moved to the end of the editable
							// title.
							context.mHomeworkTitle.setText(detail.getTitle());
							context.mHomeworkTitle.requestFocus();
							context.mHomeworkTitle.setSelection(context.mHomeworkTitle.getText().length());
							context.mHomeworkDetailTitle.setText(detail.getTitle());
							context.mHomeworkPublisher.setText(context.getString(R.string.work_publisher)+ detail.getPublisherName());
							// getTime is treated as epoch milliseconds and shown as yyyy-MM-dd
							// HH:mm in the device's default time zone.
							final Date   solarDate = new   Date(detail.getTime());
							SimpleDateFormat sdf  =  new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
							String  time = sdf.format(solarDate);
							context.mHomeworkReleaseTime.setText(time);
							// A positive publish time restores the scheduled time and switches the
							// label to the cancel icon. Zero or a negative value resets
							// publishTime to -1 and shows the not-set text.
							if(detail.getPublishTime() > 0){
								context.publishTime = detail.getPublishTime();
								context.mReleaseTime.setText(getStringDate(new Date(context.publishTime)));
								context.mTimeLabel.setBackgroundResource(R.drawable.settingtime_cancel);
							}else{
								context.publishTime = -1;
								context.mReleaseTime.setText(context.getString(R.string.notset_time));
								context.mTimeLabel.setBackgroundResource(R.drawable.right_label);
							}
							// Empty content counts as a failure and closes the screen rather than
							// showing an empty fragment.
							if(!TextUtils.isEmpty(detail.getContent())){
								context.addDataAndFrgment(detail);
							}else{
								ToastUtils.makeText(context,"获取作业内容失败，请稍候再试！", Toast.LENGTH_LONG);
								context.finish();
							}
						}else{
							ToastUtils.makeText(context,"获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
							context.finish();
						}
					}else{
						ToastUtils.makeText(context,"获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
						context.finish();
					}
					break;
				case MSG_GET_DETAIL_FAIL:
					DialogUtils.dismissLoading();
					// obj is set only when the server answered without success, in which case it
					// holds the server's message text, which may be empty.
					if(msg.obj != null){
						String mesg = (String) msg.obj;
						ToastUtils.makeText(context, mesg, Toast.LENGTH_LONG);
					}else{
						ToastUtils.makeText(context,"获取作业详情失败，请稍候再试！", Toast.LENGTH_LONG);
					}
					context.finish();
					break;
				default:
					break;
				}
	    	}
	    }
	 }

	
	/**
	 * The toolbar back button follows the same rule as the hardware back key in dispatchKeyEvent:
	 * the draft fragment decides what happens if it exists, otherwise the screen closes.
	 */
	private void initListener() {
		 mBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(notReleaseFragment != null){
						notReleaseFragment.backListener(mHomeworkTitle);
					}else{
						finish();
					}
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		// All three click targets are ignored outside edit mode.
		if(isEdit){
			int id = v.getId();
			if(id == R.id.homework_release){
				final DialogUtils dialogUtils = new DialogUtils(ReleaseHomeworkActivity.this, R.style.dialog_user);
				dialogUtils.setDialog_text("是否确认发布作业？");
				dialogUtils.setDialog_ok("是");
				dialogUtils.setDialog_cancel("否");
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands true and the current title text to the draft fragment, then closes
						// the confirmation dialog.
						notReleaseFragment.saveOrPostNotice(true, mHomeworkTitle.getText().toString());						
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			}else if(id == R.id.timed_release){
				showTimingWindow();
			}else if(id == R.id.time_label_layout){
				// The label works as a toggle, told apart by comparing the shown text with the
				// not-set string. With no time set it opens the picker; otherwise it clears
				// publishTime to -1 and restores the not-set text and icon.
				if(mReleaseTime.getText().toString().equals(getString(R.string.notset_time))){
					showTimingWindow();
				}else{
					publishTime = -1;
					mReleaseTime.setText(getString(R.string.notset_time));
					mTimeLabel.setBackgroundResource(R.drawable.right_label);
				}
			}
		}
	}
	
	/**
	 * Builds the arguments both fragments receive and replaces the content container with
	 * whichever fragment exists, checking the draft one first; if neither is set, nothing is
	 * added. commitAllowingStateLoss lets this run from the handler callback even after state has
	 * been saved.
	 */
	private void addDataAndFrgment(HomeworkDetail detail){
		Bundle bundle = new Bundle();
		bundle.putString("gId", gId);
		bundle.putInt("workId", workId);
		bundle.putInt("recvType", recvType);
		bundle.putString("groupMemberName",groupMemberName);
		bundle.putString("groupName", groupName);
		if (detail != null) {
			bundle.putString("detailContent", detail.getContent());
			bundle.putString("detailTitle", detail.getTitle());
		} else {
			// A new homework gets explicit null entries, so both keys are present with no value.
			bundle.putString("detailContent",null);
			bundle.putString("detailTitle", null);
		}
		FragmentManager fmanager = getSupportFragmentManager();	
		FragmentTransaction transaction = fmanager.beginTransaction();		
		if (notReleaseFragment != null) {
			notReleaseFragment.setArguments(bundle);
			transaction.replace(R.id.homework_content_layout, notReleaseFragment);
			transaction.commitAllowingStateLoss();
		} else if (hasReleaseFragment != null) {
			hasReleaseFragment.setArguments(bundle);
			transaction.replace(R.id.homework_content_layout, hasReleaseFragment);
			transaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only to the draft fragment; the read-only fragment never receives
		// them here.
		if(notReleaseFragment != null){
			notReleaseFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void showTimingWindow() {
		// Selecting a time stores it in publishTime, shows it through getStringDate and switches
		// the label to the cancel icon.
		TimePopupWindow  pwTime = new TimePopupWindow(ReleaseHomeworkActivity.this, TimePopupWindow.Type.ALL);
		//时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				publishTime = date.getTime();
				mReleaseTime.setText(getStringDate(date));
				mTimeLabel.setBackgroundResource(R.drawable.settingtime_cancel);
			}
		});
		//弹出时间选择器
		pwTime.showAtLocation(mTimedRelease, Gravity.BOTTOM, 0, 0,
				new Date(publishTime == -1 ? System.currentTimeMillis() :publishTime));
	}
	
	/**
	 * Formats the date with year, month and day markers plus HH:mm in the default time zone; the
	 * handler also uses it for restored publish times.
	 */
	public static String getStringDate(Date date) {
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	        return dateFormat.format(date);
	}
	
	/**
	 * The back action runs on ACTION_DOWN only, so it fires once per press. That DOWN is consumed
	 * here, so the default back handling does not see it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				if(notReleaseFragment != null){
					notReleaseFragment.backListener(mHomeworkTitle);
				}else{
					finish();
				}
				return true;
			}
		}
		// Other keys, and the back key's ACTION_UP, take the normal dispatch path.
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
        // Media playback is paused whenever the screen leaves the foreground.
        MediaManager.getInstance().pause();
    }
	 
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Pauses and then releases the shared MediaManager; clearing handler.context makes any
    	// detail response that arrives after destruction do nothing.
    	MediaManager.getInstance().pause();
		MediaManager.getInstance().release();
		handler.context = null;
	}
}
