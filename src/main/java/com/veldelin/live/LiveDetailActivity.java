package com.veldelin.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.CurLiveInfo;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.live.tencent.sdk.presenters.InitBusinessHelper;
import com.veldelin.live.tencent.sdk.presenters.LiveHelper;
import com.veldelin.live.tencent.sdk.presenters.LoginHelper;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * This screen joins a live class. It connects to the chat server through Zhiboxy, logs into the
 * live SDK, joins the AV room, and shows chat, gifts, documents and video.
 */
public class LiveDetailActivity extends BaseActivity
							implements View.OnClickListener,
										LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener{
	
	/**
	 * 礼物动画视图脱离窗口后回收，以便复用
	 */
	private class AnimLayoutAttachStateChangeListener implements View.OnAttachStateChangeListener {
		@Override
		public void onViewDetachedFromWindow(View view) {
			// Each gift view that leaves the window goes back into the giftView pool for reuse.
			// The list only grows here, so whatever takes a view out of the pool must remove it
			// from the list.
			giftView.add(view);
		}

		@Override
		public void onViewAttachedToWindow(View view) {}
	}
	
	/**
	 * This result code is always sent with a "tips" extra that explains the failure.
	 */
	public static final int RESULT_FAILED = 80000;
	
	/**
	 * These are message ids for liveDetailHandler.
	 */
	private static final int HIDE_COVER = 80001;
	private static final int SHOW_GUIDE = 80002;
	private static final int NOTIFY_CHAT_LIST = 80003;
	private static final int FIX_VIDEO_ROTATION = 80004;
	private static final int DELAY_HANDS_UP_BUTTON = 80005;
	private static final int GET_BALANCE = 80006;
	private static final int SEND_GIFTS_SUCCESS = 80007;
	private static final int SEND_GIFTS_FAIL = 80008;
	private static final int GET_TEACHER_AUTH = 80010;

	private static final int SHOW_TYPE_ALL = 1;
	private static final int SHOW_TYPE_DOC = 2;
	private static final int SHOW_TYPE_VIDEO = 3;
	
	private int currentShowType = SHOW_TYPE_ALL;

	private long orgId;
	private int roomId;
	private long startTime;
	private long endTime;
	
	private int studentCount;
	private int maxHeight;
	private int screenWidth;
	private int screenHeight;
	private int smallVideoIndex = 1;
	private int currentTeacherId;
	private boolean needQueryHistoryAndFile = true;
	private boolean isLandScape = false;
	
	private String courseId;
	private String courseTitle;
	private String currentLiveTitle;
	private String courseDescription;
	private String courseDomain;
	private String coursePhoto;
	private String liveQuality;
	private String linkMicQuality;
	
	private List<LiveMember> specialMembers;
	
	private View listAndEditLayout;
	private RelativeLayout loadingLayout;
	private LoopProgressBar loopProgressBar;
	private TextView tv_connectState;
	private TextView tv_someone_linkingMic;
	private TextView tv_teacherState;
	private TextView tv_linkMic_time;
	private Button btn_back_error;
	
	private RelativeLayout fullScreenMessageParentLayout;
	private RelativeLayout fullScreenMessageLayout;
	private RecyclerView recyclerView_chat_fullScreen;
	private ImageButton btn_more;
	private LinearLayout textLayout;
	private EditMsgLayout editMsgLayout;
	private LinearLayout noDataLayout;
	private TextView tv_onlineCount;
	
	private RelativeLayout videoLayout;
	
	private RelativeLayout coverParentLayout;
	private RelativeLayout coverLayout;
	private RelativeLayout docLayout;
	private LinearLayout ll_switchCamera;
	private FrameLayout mainLayout;
	private RelativeLayout controlLayout;
	private ImageButton btn_back;
	private ImageButton btn_fullScreen;
	private ImageButton btn_showVideo;
	private LinearLayout layout_ctrl;
	//大礼物全屏展示点赞
	private LinearLayout fullScreenGiftcontent;
	//大礼物界面
	private GiftFullScreenLayout giftFullScreenLayout;
	private GiftLayout giftLayout;
	private LinearLayout dwnProgressLayout;
	private ProgressBar dwnProgressbar;
	private TextView tv_progress;
	private RecyclerView recyclerView_chat;
	private GuideLayout guideLayout;
	private TextView tv_switchVideoAndAudio;
	private RelativeLayout layout_linkMic;
	private ImageView img_linkMic;
	private TintImageButton btn_showEditLayout;
	private TintImageButton btn_sendFlower;
	private SendGiftTintImageButton btn_sendGift;
	private HandsUpTintImageButton btn_raiseHands;
	
	private WhiteBoardView whiteBoardView;
	private LinearLayout llgiftcontent;
	
	public SparseArray<Bitmap> emojiCache;
	private LiveMessageAdapter liveMessageAdapter;
	private LiveMessageAdapter fullScreenLiveMessageAdapter;
	public List<Message> chatMessages;
	public List<Message> giftMessages;
	private LongSparseArray<PPTFile> pptFiles;
	private AVRootView view_video;
	public IdcInfo idcInfo;
	private LiveDetailHandler liveDetailHandler;
	
	private int roleType;
	private int currentCameraPosition;
	private int currentLinkingMicAudienceId;
	
	private boolean isVideoFullScreen;
	private boolean isVideoOnLeft;
	private boolean isSmallVideoOnLeft;
	private boolean isHostsScreenShareOpen;
	private boolean isHostsCameraOpen;
	private boolean isSmallVideoHided = false;
	private boolean isUserWantVideoFullScreen;
	private boolean isTeacherInRoom;
	private boolean isSomeoneVideoLikingMic;
	private boolean isHostsShareMedia;
	
	private long lastSendTextTime;
	private long lastSendFlowerTime;
	private Timer timer;
	private int linkMicTime;
	private SparseArray<Long> signOffTimes;
	private boolean isServerConnecting;
	private boolean isLoggingInTencent;
	private boolean isJoiningAVRoom;
	private boolean isServerDisconnect;
	private boolean isAVRoomCreated;
	private boolean isLoginTencentSuccess;
	private boolean isJoinInAVRoomSuccess;
	
	private LoginHelper mLoginHelper;
	private LiveHelper mLiveHelper;
	private FileDwnManager fileDwnManager;
	private TencentSig tencentSig;

	private BroadcastReceiver netStateReceiver;

	private TranslateAnimation inAnim,outAnim;
	private AnimLayoutAttachStateChangeListener attachStateChangeListener;
	
	private ImageButton show_gift_img;

	private DialogUtils checkPermissionDialog;
	/**
	 * These initial states are passed to ProcessProtocolData with every received packet.
	 */
	private int currentRoomState = 4;
	private int currentMicState = 1;
	private int currentTextState = 1;
	
	private final int REQUEST_PERMISSION_VIDEO_CODE = 100001;
	private final int REQUEST_PERMISSION_AUDIO_CODE = 100002;
	private final int REQUEST_PERMISSION_ONLY_VIDEO_CODE = 100003;
	private SelectResponseModeDialog selectResponseModeDialog;
	private int mOrientation = 1;
	private boolean isFinishing = false;
	private int SHOW_GIFT_RATE = 1500;
	private boolean canReward = false;
	private long exitLiveTime = 0;
	private List<View> giftView = new ArrayList<View>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Resize with a hidden keyboard is set only below Lollipop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		setBaseContentView(R.layout.activity_livedetail,false,R.color.black,false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		liveDetailHandler = new LiveDetailHandler(this);
		GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler, false);
		
		initIntent();
		findViews();
		initUI();
		initReceiver();
		connectToServer();
		attachStateChangeListener = new AnimLayoutAttachStateChangeListener();
		inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_in);
		outAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_out);
	}
	
	private void initIntent(){
		
		// The intent must carry "live_info"; its fields are read here and again in
		// connectToServer.
		idcInfo = (IdcInfo) getIntent().getSerializableExtra("live_info");
		// Quality must be 1, 2 or 3. Any other value leaves liveQuality and linkMicQuality null,
		// and liveQuality is still passed to setGuestRole.
		switch (idcInfo.quality) {
		
		case 1:
			liveQuality = "SDAudience";
			linkMicQuality = "SDSpeaker";
			break;
			
		case 2:
			liveQuality = "HDAudience";
			linkMicQuality = "HDSpeaker";
			break;
			
		case 3:
			liveQuality = "SHDAudience";
			linkMicQuality = "SHDSpeaker";
			break;

		default:
			break;
		}
		
		
		courseDomain = getIntent().getStringExtra("course_domain");
		courseDescription = getIntent().getStringExtra("course_description");
		courseTitle = getIntent().getStringExtra("course_title");
		currentLiveTitle = getIntent().getStringExtra("courseware_title");
		coursePhoto = getIntent().getStringExtra("course_photo");
		courseId = getIntent().getStringExtra("course_id");
		// Missing extras default to 0.
		orgId = getIntent().getLongExtra("orgid", 0);
		roomId = getIntent().getIntExtra("coursewareId", 0);
		startTime = getIntent().getLongExtra("startTime", 0);
		endTime = getIntent().getLongExtra("endTime", 0);
	}
	
	/**
	 * 监听网络变化
	 */
	private void initReceiver(){
	
		netStateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any of the three registered actions can fire this, often several times in a row.
				// isServerConnecting keeps those repeats from starting a second connect, and a
				// reconnect happens only after a disconnect has been recorded.
				if(!isServerConnecting && isServerDisconnect){
					if(NetworkUtils.isConnectingToInternet(appContext)){
						connectToServer();
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
		registerReceiver(netStateReceiver, intentFilter);
		
	}
	
	/**
	 * 监听弹幕消息变化、点击事件
	 */
	private void initChatRecyclerView() {
		
		emojiCache = new SparseArray<Bitmap>();
		
		liveMessageAdapter = new LiveMessageAdapter(this,false);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		recyclerView_chat.setLayoutManager(llm);
		recyclerView_chat.setAdapter(liveMessageAdapter);
		
		recyclerView_chat.setOnTouchListener(this);
		
		fullScreenLiveMessageAdapter = new LiveMessageAdapter(this,true);
		LinearLayoutManager fullScreenLlm = new LinearLayoutManager(this);
		// The full-screen list fills from the bottom, so a few messages sit at the bottom of the
		// view.
		fullScreenLlm.setStackFromEnd(true);
		recyclerView_chat_fullScreen.setLayoutManager(fullScreenLlm);
		recyclerView_chat_fullScreen.setAdapter(fullScreenLiveMessageAdapter);
		
		// The first refresh of both lists comes 200 ms after the adapters are attached.
		liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST, 200);
		
		noDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新弹幕列表并滚动到最新一条
	 */
	private void notifyChatRecyclerView(){
		liveMessageAdapter.notifyDataSetChanged();
		// The normal list scrolls only when it has more than one item. The full-screen list
		// scrolls when it has any.
		if(liveMessageAdapter.getItemCount() > 1){
			recyclerView_chat.scrollToPosition(liveMessageAdapter.getItemCount() - 1);
		}
		
		fullScreenLiveMessageAdapter.notifyDataSetChanged();
		if(fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount()>0) {
		    // The scroll is posted 20 ms later so it runs after the layout triggered by
		    // notifyDataSetChanged. Scrolling by the whole range always reaches the bottom.
		    liveDetailHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
					recyclerView_chat_fullScreen.scrollBy(0,recyclerView_chat_fullScreen.computeVerticalScrollRange());
				}
			},20);
        }
	}
	
	/**
	 * 加载失败
	 */
	private void tipsLoadingError(String message) {
		liveDetailHandler.removeMessages(10012);
		btn_back_error.setVisibility(View.VISIBLE);
		tv_connectState.setText(message);
		loopProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 登录腾讯直播服务器，登录成功后才加入直播间
	 */
	private void loginToTencent() {
		isLoggingInTencent = true;
		// SDK initialisation and helper creation happen once. Later logins reuse the helper.
		if(mLoginHelper == null){
			InitBusinessHelper.initApp(this.getApplicationContext());
			mLoginHelper = new LoginHelper(this, this);
		}				
		
		// Without user info or a sig, no login is attempted. The flag is cleared so a later
		// attempt is not blocked.
		if(appContext.userInfo != null && tencentSig != null){
			mLoginHelper.iLiveLogin(appContext.userInfo.accountId +"", tencentSig.getSig());
		}else{
			isLoggingInTencent = false;
		}
	}
	
	@Override
	public void loginSuccess() {
		MySelfInfo.getInstance().setIdStatus(0);
		MySelfInfo.getInstance().setJoinRoomWay(false);
		MySelfInfo.getInstance().setGuestRole(liveQuality);
		// The profile is cached before the room number is set and before the join starts.
		MySelfInfo.getInstance().writeToCache(this);
		CurLiveInfo.setRoomNum(roomId);
		
		ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
            	// Only error 8050 ends the activity. Other forced-offline codes are ignored here.
            	if (error == 8050) {
            		Intent intent = new Intent();
    				intent.putExtra("tips","您已在其他客户端进入");
    				setResult(RESULT_FAILED,intent);
    				clearAndFinish();
        		}
            }
		});
		isLoggingInTencent = false;
		isLoginTencentSuccess = true;
		// The join starts only when the room exists and no join has finished or is in progress.
		// Otherwise login just drops the loading cover and, in the combined layout, checks the
		// guide.
		if(isAVRoomCreated && !isJoinInAVRoomSuccess && !isJoiningAVRoom){
			joinAVRoom();
		}else{
			if(loadingLayout.getVisibility() == View.VISIBLE){
				loadingLayout.setVisibility(View.GONE);
				if(currentShowType == SHOW_TYPE_ALL){
					checkShowGuideView();
				}
			}
		}
		
	}
	
	@Override
	public void loginFail(String module, int errCode, String errMsg) {
		// These two codes log the user out instead of showing a connection error.
		if(errCode == 6208 || errCode == 10004){
			logout(true);
		}else{
			android.os.Message message = android.os.Message.obtain();
			// The error code is negated into arg1, the same way onEnterRoomFailed does it for
			// message 803.
			message.arg1 = -errCode;
			message.what = 803;
			message.obj = errMsg;
			AppLog.e("TencentLiveSDK", "登录腾讯直播服务器失败，errCode="+errCode+"，errMsg="+errMsg);
			liveDetailHandler.sendMessage(message);
			isLoggingInTencent = false;
			isLoginTencentSuccess = false;
		}
	}
	
	private void joinAVRoom(){
		isJoiningAVRoom = true;
		mLiveHelper = new LiveHelper(this, this);
		mLiveHelper.joinRoom();
	}

	
	@Override
	public void onEnterRoomSuccess() {
		isJoinInAVRoomSuccess = true;
		isJoiningAVRoom = false;
		if(loadingLayout.getVisibility() == View.VISIBLE){
			loadingLayout.setVisibility(View.GONE);
			if(currentShowType == SHOW_TYPE_ALL){
				checkShowGuideView();
			}
		}
	}
	
	@Override
	public void onEnterRoomFailed(int errCode, String errMsg) {
		// 已经创建过,直接进入即可
		if(errCode == 1003){
			// This reuses the success path so the flags and the loading cover are handled the same
			// way. The return is needed: without it, the resets at the end of this method would
			// clear isJoinInAVRoomSuccess again.
			this.onEnterRoomSuccess();
			return;
		}else if(errCode == 10004){
			logout(true);
		}else{
				// While the loading cover is showing, the error goes to the handler as message 803
				// with the negated code in arg1. Otherwise the activity finishes with
				// RESULT_FAILED and a "tips" text.
				if(loadingLayout.getVisibility() == View.VISIBLE){
					android.os.Message message = android.os.Message.obtain();
					message.arg1 = -errCode;
					message.obj = errMsg;
					message.what = 803;
					AppLog.e("TencentLiveSDK", "登录腾讯直播服务器失败，errCode="+errCode+"，errMsg="+errMsg);
					liveDetailHandler.sendMessage(message);
				}else{
					Intent intent = new Intent();
					intent.putExtra("tips","连接直播服务器失败"+(TextUtils.isEmpty(errMsg)? "" : ("," + errMsg))+",错误码:"+(-errCode));
					setResult(RESULT_FAILED,intent);
					clearAndFinish();
				}
			
		}
		// Every failure path ends with both flags cleared, so a later join attempt is not blocked.
		isJoinInAVRoomSuccess = false;
		isJoiningAVRoom = false;
	}

	@Override
	public void onRoomDisconnect(int errCode, String errMsg) {
		Intent intent = new Intent();
		intent.putExtra("tips","直播服务器连接断开"+(TextUtils.isEmpty(errMsg)? "" : ("," + errMsg))+",错误码:"+errCode);
		setResult(RESULT_FAILED,intent);
		clearAndFinish();
	}
	
	/**
	 * 通过ZhiboXY中间层与服务器连接
	 */
	private void connectToServer(){
		try {
			// Without a logged-in user, the activity finishes with RESULT_FAILED and a tip before
			// any connection state is touched.
			if(appContext.userInfo == null){
				Intent intent = new Intent();
				intent.putExtra("tips","登录状态失效，请重新登录账号后重试！");
				setResult(RESULT_FAILED,intent);
				clearAndFinish();
				return;
			}

			// This is set before openServer so network broadcasts arriving meanwhile do not open a
			// parallel connection.
			isServerConnecting = true;

			String serverHost = idcInfo.chatserver;
			int port = idcInfo.chatPort;
			 int useId = appContext.userInfo.accountId;
			roleType = 1;
			String useName = appContext.userInfo.username;
			// The display name falls back to the username when no screen name is set.
			String useTrueName = TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName;
			Zhiboxy.getInstance(appContext).setOnReceiveListener(new Zhiboxy.OnReceiveListener() {
					@Override
					public void onReceive(final int head, final String body) {
						AppLog.d("LiveServer.OnReceiveListener()", "type = "+head +",content = "+body);
						saveToSdCard("type = "+head +",content = "+body);
						// Every packet is logged and then forwarded. The room, mic and text states
						// are ints, so each call passes the values they hold at that moment.
						// whiteBoardView must already exist, which is why findViews runs before
						// connectToServer in onCreate.
						ProcessProtocolData.process(head, body,liveDetailHandler,currentRoomState,currentMicState,currentTextState,signOffTimes,whiteBoardView.getOriginalHeight(),whiteBoardView.getOriginalWidth());
				}
				});

				AppLog.d("Zhiboxy-start-openServer", System.currentTimeMillis() + "");
				// The sig is read before openServer so its timestamp can be passed along.
				// loginToTencent uses the same field later.
				tencentSig = SigUtils.querySig(appContext);
				long timeStamp = 0;
				if (tencentSig != null) {
					timeStamp = tencentSig.getTimeStamp();
				}
				saveToSdCard("-------openServer-------");
				// The last numeric argument before the name is the span divided by 60, using
				// integer division. For example, a start and end 5400 apart give 90, and 5459
				// apart also give 90. timeStamp stays 0 when no sig was found.
				int result = Zhiboxy.getInstance(appContext).openServer(serverHost, port, orgId, roomId, useId, roleType, idcInfo.sex, useName, useTrueName, startTime, (endTime - startTime) / 60, timeStamp, "onStatusChange");
				if (result < 0) {
					if (loadingLayout.getVisibility() == View.GONE) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					// Clearing the flag here lets the network receiver call connectToServer again
					// once isServerDisconnect is also set.
					isServerConnecting = false;
					tipsLoadingError("连接直播服务失败\n错误码:" + result);
					return;
				}
				AppLog.d("Zhiboxy-over-openServer", System.currentTimeMillis() + "");
		} catch (Exception e) {
			e.printStackTrace();
			saveToSdCard(e.getMessage());
		}
	
	}

	private void saveToSdCard(String str) {
		// Nothing is written outside debug builds.
		if(!AppLog.isDebug()) return;
		String extr = Environment.getExternalStorageState();
		if (extr.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			// The folder is named after the app_name string. mkdir creates only this single level
			// under external storage.
			File appDir = new File(sdCardDir.toString() + File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
			if (!appDir.exists()) {
				boolean flag = appDir.mkdir();

				if (!flag) {
					ToastUtils.makeTip(appContext, "直播日志创建文件夹失败", 0);
					return;
				}
			}
			try {
				String filepath = appDir.toString() + File.separator + "LiveReceivedMsg-" + parseTimeToDay(System.currentTimeMillis()) + ".log";
				// The file opens in append mode, one file per calendar day as named by
				// parseTimeToDay.
				FileOutputStream fileOS = new FileOutputStream(filepath, true);

				str = parseTime(System.currentTimeMillis()) + ":" + str + "\n\n";
				byte[] b = str.getBytes();
				fileOS.write(b);
				fileOS.flush();
				fileOS.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @param  milliseconds 要转换的毫秒数
     * @return 返回年月日时分秒形式  "yyyy-MM-dd-HH-mm-ss"
     */
	private static String parseTime(long milliseconds) {
		// A new formatter is created on every call, so no formatter state is shared between
		// callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
		return sdf.format(new Date(milliseconds));
	}
	private static String parseTimeToDay(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return sdf.format(new Date(milliseconds));
	}

}
