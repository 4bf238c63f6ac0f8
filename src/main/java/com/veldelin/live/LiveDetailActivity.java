/*
 * Runs the audience side of a live class. onCreate sizes a 16:9 area for documents and video,
 * registers a network receiver and opens the classroom connection through Zhiboxy.
 * ProcessProtocolData turns each raw event into android.os.Message objects for LiveDetailHandler,
 * which drives nearly every later change on the main thread. A successful JOIN_ROOM starts the
 * download service and the live SDK login, and the AV room is joined only once both loginSuccess
 * and AVROOM_CREATE have happened, tracked by a set of progress flags. Room, mic and text states,
 * the user's role and the host's camera, media and screen-share flags feed updateVideoViewState,
 * which picks video only, document only or both. Every exit goes through clearAndFinish, which
 * cuts the handler off from the activity, steps down from a mic link, destroys the SDK room, logs
 * out and closes both Zhiboxy services before finish.
 */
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
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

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
import com.bumptech.glide.Glide;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveManager;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * This screen joins a live class. It connects to the chat server through Zhiboxy, logs into the
 * live SDK, joins the AV room, and shows chat, gifts, documents and video.
 * This is the live room screen. It sizes the 16:9 video and document area, routes clicks, chat and
 * gifts, and lays out up to ten video windows.
 * 随堂、直播详情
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
			// The listener is registered on the gift containers themselves, so the view handed in
			// is the container leaving the window; it goes into the giftView pool, which
			// addGiftView takes from before inflating a new item.
			giftView.add(view);
		}

		@Override
		public void onViewAttachedToWindow(View view) {}
	}
	
	/**
	 * Result code for every abnormal exit; each caller also puts a readable "tips" string extra
	 * into the result Intent before clearAndFinish.
	 */
	public static final int RESULT_FAILED = 80000;
	
	/**
	 * Local codes posted to LiveDetailHandler. They share one switch with the LiveProtocol codes,
	 * so a value equal to any LiveProtocol case label would not compile.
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

	/**
	 * Values of currentShowType. Only switchUIToShowAll, switchUIToOnlyShowDoc and
	 * switchUIToOnlyShowVideo change it, and onVideoClick and the guide checks branch on it.
	 */
	private static final int SHOW_TYPE_ALL = 1;
	private static final int SHOW_TYPE_DOC = 2;
	private static final int SHOW_TYPE_VIDEO = 3;
	
	/**
	 * 当前显示的主体
	 * 1.音视频 + PPT/WB
	 * 2.PPT/WB
	 * 3.音视频
	 */
	private int currentShowType = SHOW_TYPE_ALL;

	/**
	 * Copied from the launch Intent in initIntent and passed to openServer; roomId is also the
	 * room number given to CurLiveInfo and the room id sent with gifts.
	 */
	private long orgId;
	private int roomId;
	/**
	 * openServer receives startTime and the span (endTime - startTime) / 60, so a span of 5400
	 * gives 90; both default to 0 when the extras are missing.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Online count shown as 在线：N; UPDATE_USER_COUNT either replaces it with a positive arg1 or
	 * adds the signed arg2.
	 */
	private int studentCount;
	/**
	 * Height of the 16:9 strip at the top in portrait, computed once in initUI; a 1080 px wide
	 * screen gives (int)(1080 / 1.7777778) = 607.
	 */
	private int maxHeight;
	/**
	 * Read once in initUI and reused after rotation. Landscape code uses screenHeight as the width
	 * and screenWidth as the height, which relies on both having been measured in portrait.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Index in view_video of the sub window last tapped or swiped; it starts at 1, the first sub
	 * window. Full-screen placement and showSmallVideoFromScreen act on this index only.
	 */
	private int smallVideoIndex = 1;
	/**
	 * Teacher's account id from QUERY_ROOM_USERS or ROOM_USER_SIGN_IN; used for the reward
	 * authorization request and as the gift recipient in sendGifts.
	 */
	private int currentTeacherId;
	private boolean needQueryHistoryAndFile = true;
	private boolean isLandScape = false; //false=竖屏，true=横屏
	
	/**
	 * Course data used only by the share board behind btn_more and, for currentLiveTitle, as the
	 * header title.
	 */
	private String courseId;
	private String courseTitle;
	private String currentLiveTitle;
	private String courseDescription;
	private String courseDomain;
	private String coursePhoto;
	/**
	 * SDK role strings chosen from idcInfo.quality 1 to 3 in initIntent; any other quality leaves
	 * both null. liveQuality is used for watching and stepping down, linkMicQuality when going up
	 * to a mic link.
	 */
	private String liveQuality;
	private String linkMicQuality;
	
	/**
	 * Members with special roles: rebuilt from QUERY_ROOM_USERS, kept to one entry per id by
	 * addSpecialMember and trimmed on UPDATE_USER_COUNT departures. isTeacher and isBackAdmin
	 * search it by id.
	 */
	private List<LiveMember> specialMembers;
	
	private View listAndEditLayout;
	/**
	 * While this cover is visible, onClick ignores every view except btn_back_error, and
	 * onEnterRoomFailed reports through the handler instead of closing the screen.
	 */
	private RelativeLayout loadingLayout;
	private LoopProgressBar loopProgressBar;
	private TextView tv_connectState;
	private TextView tv_someone_linkingMic; //正在发言的人
	private TextView tv_teacherState; // 老师是否在教室(竖屏状态时)
	private TextView tv_linkMic_time; // 自己正在连麦中状态下的时间显示
	private Button btn_back_error;
	
	private RelativeLayout fullScreenMessageParentLayout;
	private RelativeLayout fullScreenMessageLayout;
	private RecyclerView recyclerView_chat_fullScreen;
	private ImageButton btn_more;
	private LinearLayout textLayout;
	private EditMsgLayout editMsgLayout;
	private LinearLayout noDataLayout;
	private TextView tv_onlineCount;
	
	/**
	 * 直播图像视频区域
	 */
	private RelativeLayout videoLayout;
	
	private RelativeLayout coverParentLayout;
	private RelativeLayout coverLayout;
	private RelativeLayout docLayout;
	private LinearLayout ll_switchCamera; // 切换前后摄像头
	/**
	 * 主界面
	 */
	private FrameLayout mainLayout;
	/**
	 * 顶部控制区域
	 */
	private RelativeLayout controlLayout;
	private ImageButton btn_back;
	private ImageButton btn_fullScreen;
	/**
	 * 显示被隐藏的小视频按钮
	 */
	private ImageButton btn_showVideo; // 显示 隐藏起来的 小视频
	private LinearLayout layout_ctrl;
	/**
	 * 横频礼物弹幕Layout
	 */
	//大礼物全屏展示点赞
	private LinearLayout fullScreenGiftcontent;
	/**
	 * 横频礼物動畫頁面
	 */
	//大礼物界面
	private GiftFullScreenLayout giftFullScreenLayout;
	/**
	 * 显示礼物界面
	 */
	private GiftLayout giftLayout;
	/**
	 * Download overlay on the document area; shown only in room state RUN, and hidden by setPPT,
	 * CHANGE_WB and the prepare state.
	 */
	private LinearLayout dwnProgressLayout; //  "正在下载"  父布局
	private ProgressBar dwnProgressbar;
	private TextView tv_progress;
	private RecyclerView recyclerView_chat;
	private GuideLayout guideLayout;
	private TextView tv_switchVideoAndAudio;
	private RelativeLayout layout_linkMic;
	private ImageView img_linkMic;
	private TintImageButton btn_showEditLayout;
	private TintImageButton btn_sendFlower;
	/**
	 * 发送礼物按钮
	 */
	private SendGiftTintImageButton btn_sendGift;
	private HandsUpTintImageButton btn_raiseHands;
	
	/**
	 * Holds the current PPT or whiteboard page, its drawn paths and the current PPT size; layout
	 * and download code read its isPPT flag, current ids and sizes to decide what to show.
	 */
	private WhiteBoardView whiteBoardView;
	/**
	 * 竖频礼物弹幕layout
	 */
	private LinearLayout llgiftcontent;
	
	/**
	 * Created in initChatRecyclerView when the first chat or gift message arrives.
	 */
	public SparseArray<Bitmap> emojiCache;
	private LiveMessageAdapter liveMessageAdapter;
	private LiveMessageAdapter fullScreenLiveMessageAdapter;
	/**
	 * Backing list for chat: created lazily by the ROOM_TXT and MSG_GIFT cases, each of which
	 * appends one Message and then refreshes both lists.
	 */
	public List<Message> chatMessages;
	/**
	 * Queue of gift messages waiting to be animated, head at index 0. The MSG_GIFT case creates it
	 * on the first gift and starts the removal timer at the same moment, so the timer exists
	 * exactly when this list does.
	 */
	public List<Message> giftMessages;
	/**
	 * Known PPT files keyed by id; created by the first addDown with rest false and handed to
	 * fileDwnManager after every add. Progress and error flags on its entries drive the overlay
	 * text.
	 */
	private LongSparseArray<PPTFile> pptFiles;
	/**
	 * 学生及老师的视频视图root view
	 */
	private AVRootView view_video;
	public IdcInfo idcInfo;
	/**
	 * Main-thread handler through which server events, SDK results and local delays are funneled;
	 * created first in onCreate because the balance request is already handed it.
	 */
	private LiveDetailHandler liveDetailHandler;
	
	/**
	 * Role of this user on the classroom server; set to AUDIENCE in connectToServer and afterwards
	 * changed only by ROLE_CHANGE events for the user's own id. Click handling and teardown branch
	 * on it.
	 */
	private int roleType;
	/**
	 * Host camera position from VIDEO_STATE_CHANGE or PRESENT_STATUS; 1 makes updateVideoViewState
	 * show video only, and switching the host camera or media off sets it to 2.
	 */
	private int currentCameraPosition; // 摄像头在前还是后
	/**
	 * Account id of another member currently on a mic link, or 0 after audienceLinkingMicEnd;
	 * sign-in, sign-off and role events compare against it.
	 */
	private int currentLinkingMicAudienceId;
	
	/**
	 * 是否全屏
	 */
	private boolean isVideoFullScreen; // (竖屏或者横屏状态)视频窗口是否处于 填满全屏幕的状态
	/**
	 * 视频正在左边
	 */
	private boolean isVideoOnLeft; // "视频窗口" 是否在 直播间的左边
	private boolean isSmallVideoOnLeft; // "SmallVideo" 是否在 直播间的左边
	private boolean isHostsScreenShareOpen; // 主播是否开启了屏幕共享
	private boolean isHostsCameraOpen; // 主播是否开启了摄像头
	private boolean isSmallVideoHided = false; // (在全屏的状态时)SmallVideo是否隐藏起来了
	/**
	 * Whether the user asked for full-screen video; switchUIToShowAll restores full screen from it
	 * after a layout change, while the two switchUIToOnly methods clear it.
	 */
	private boolean isUserWantVideoFullScreen;
	/**
	 * 当参加直播的时候，记忆老师是否在直播间
	 */
	private boolean isTeacherInRoom; // 老师是否在教室
	private boolean isSomeoneVideoLikingMic; // 是否有人在连麦
	private boolean isHostsShareMedia; // 主播是否共享音视频
	
	/**
	 * Times of the last accepted text and flower sends; each kind is limited to one per 15 s,
	 * independently of the other.
	 */
	private long lastSendTextTime;
	private long lastSendFlowerTime;
	/**
	 * Removal timer for gift animations, started once by clearTiming and cancelled in onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds of the user's current mic link; reset to 0 in linkMicSuccess and advanced by
	 * UPDATE_LINK_MIC_TIME.
	 */
	private int linkMicTime; // 连麦时长
	/**
	 * Sign-off time per account id, pruned to the last minute on each ROOM_USER_SIGN_OFF and
	 * passed to ProcessProtocolData with every server event.
	 */
	private SparseArray<Long> signOffTimes;
	/**
	 * Progress flags for the chain classroom server, live SDK login, AV room join. The JOIN_ROOM
	 * and AVROOM_CREATE cases and loginSuccess check them so that a step already running or done
	 * is not started again from there.
	 */
	private boolean isServerConnecting;
	private boolean isLoggingInTencent;
	private boolean isJoiningAVRoom;
	private boolean isServerDisconnect;
	/**
	 * Set when AVROOM_CREATE arrives; loginSuccess joins the AV room only if this is already true,
	 * otherwise the AVROOM_CREATE case does the join later.
	 */
	private boolean isAVRoomCreated;
	private boolean isLoginTencentSuccess;
	private boolean isJoinInAVRoomSuccess;
	
	/**
	 * mLoginHelper is created on the first loginToTencent and mLiveHelper anew in each joinAVRoom;
	 * clearAndFinish destroys whichever exist.
	 */
	private LoginHelper mLoginHelper;
	private LiveHelper mLiveHelper;
	/**
	 * Created once by initFileDwnManager after the download service opens; addDown calls it
	 * without a null check.
	 */
	private FileDwnManager fileDwnManager;
	/**
	 * Signature for the live SDK login, read from SigUtils in connectToServer and replaced by
	 * QUERY_TENCENT_TLS; loginToTencent does nothing without it.
	 */
	private TencentSig tencentSig;

	/**
	 * 控制区域，监听网络变化
	 */
	private BroadcastReceiver netStateReceiver;

	/**
	 * inAnim is loaded once and started on every new gift item; outAnim is loaded too, but
	 * removeGiftView loads a fresh out-animation for each removal.
	 */
	private TranslateAnimation inAnim,outAnim; // 动画进入, 动画退出
	private AnimLayoutAttachStateChangeListener attachStateChangeListener;
	
	/**
	 * 显示礼物按钮
	 */
	private ImageButton show_gift_img;

	/**
	 * 检测权限
	 */
	private DialogUtils checkPermissionDialog;
	/**
	 * Room state from ROOM_STATE_CHANGE, starting at FINISH; it gates hands-up, the guide, the
	 * download overlay and PPT padding. It and the mic and text states below are passed by value
	 * to ProcessProtocolData on each event; for mic and text, 1 means allowed.
	 */
	private int currentRoomState = LiveProtocol.RoomState.FINISH;
	//当前麦克风禁用状态
	private int currentMicState = 1;
	//当前文字禁用状态
	private int currentTextState = 1;
	
	/**
	 * Runtime permission request codes; onRequestPermissionsResult maps each one back to the role
	 * it was asking for.
	 */
	private final int REQUEST_PERMISSION_VIDEO_CODE = 100001;
	private final int REQUEST_PERMISSION_AUDIO_CODE = 100002;
	private final int REQUEST_PERMISSION_ONLY_VIDEO_CODE = 100003;
	/**
	 * 选择发言方式
	 */
	private SelectResponseModeDialog selectResponseModeDialog;
	/**
	 * Screen orientation in ActivityInfo constants; it starts as 1, which is
	 * SCREEN_ORIENTATION_PORTRAIT, and fixVideoRotation maps it to rotation angles.
	 */
	private int mOrientation = 1;
	private OrientationEventListener orientationEventListener;
	/**
	 * Set at the start of clearAndFinish so camera callbacks stop calling fixVideoRotation during
	 * teardown.
	 */
	private boolean isFinishing = false;
	/**
	 * Milliseconds: the period of the gift removal timer and the minimum time a gift item stays on
	 * screen.
	 */
	private int SHOW_GIFT_RATE = 1500;
	/**
	 * Teacher reward authorization from GET_TEACHER_AUTH; together with isTeacherInRoom it enables
	 * the gift buttons.
	 */
	private boolean canReward = false;
	/**
	 * Time of the last hardware back press that showed the exit hint; a second press within 2000
	 * ms exits.
	 */
	private long exitLiveTime = 0;
	/**
	 * 横频礼物弹幕layout集合
	 */
	private List<View> giftView = new ArrayList<View>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Before Lollipop the window resizes for the keyboard and initUI binds the list to
		// editMsgLayout; from Lollipop on, showOrHideEditLayout and showOrHideGift move the list
		// with ABOVE rules instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		setBaseContentView(R.layout.activity_livedetail,false,R.color.black,false);
		// The screen stays on for the whole class.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The balance request is handed the handler, so the handler must exist first; false is
		// passed here and true after a recharge.
		liveDetailHandler = new LiveDetailHandler(this);
		GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler, false);
		
		// Order matters: initIntent fills fields that findViews reads, findViews must run before
		// initUI sizes those views, and the listener set in connectToServer reads whiteBoardView.
		initIntent();
		findViews();
		initUI();
		initReceiver();
		connectToServer();
		// Gift events reach the code through the main-thread handler, so none are processed before
		// onCreate returns and these animations exist.
		attachStateChangeListener = new AnimLayoutAttachStateChangeListener();
		inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_in);
		outAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_out);
	}
	
	private void initIntent(){
		
		// The live_info extra is required: idcInfo is dereferenced at once, and later code reads
		// its chat server, document servers, sex and quality.
		idcInfo = (IdcInfo) getIntent().getSerializableExtra("live_info");
		// Quality 1 to 3 pick the matching audience and speaker role strings; other values leave
		// both fields null.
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
		orgId = getIntent().getLongExtra("orgid", 0);
		// The room id comes from the coursewareId extra; missing numeric extras default to 0.
		roomId = getIntent().getIntExtra("coursewareId", 0);
		startTime = getIntent().getLongExtra("startTime", 0);
		endTime = getIntent().getLongExtra("endTime", 0);
	}
	
	/**
	 * 监听网络变化
	 */
	private void initReceiver(){
	
		// Reconnects only when the server is marked disconnected, no connection attempt is running
		// and a network is reachable.
		netStateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(!isServerConnecting && isServerDisconnect){
					if(NetworkUtils.isConnectingToInternet(appContext)){
						connectToServer();
					}
				}
			}
		};
		
		// Connectivity changes and both Wi-Fi state actions are watched; the receiver is
		// unregistered in onDestroy.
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
		
		// Runs once, on the first chat or gift message, in place of a refresh. The
		// NOTIFY_CHAT_LIST posted 200 ms later refreshes and scrolls both lists again.
		emojiCache = new SparseArray<Bitmap>();
		
		liveMessageAdapter = new LiveMessageAdapter(this,false);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		recyclerView_chat.setLayoutManager(llm);
		recyclerView_chat.setAdapter(liveMessageAdapter);
		
		recyclerView_chat.setOnTouchListener(this);
		
		// The full-screen list stacks from the bottom, so new messages appear at its lower edge
		// over the video.
		fullScreenLiveMessageAdapter = new LiveMessageAdapter(this,true);
		LinearLayoutManager fullScreenLlm = new LinearLayoutManager(this);
		fullScreenLlm.setStackFromEnd(true);
		recyclerView_chat_fullScreen.setLayoutManager(fullScreenLlm);
		recyclerView_chat_fullScreen.setAdapter(fullScreenLiveMessageAdapter);
		
		liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST, 200);
		
		noDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新弹幕列表并滚动到最新一条
	 */
	private void notifyChatRecyclerView(){
		// Both adapters are refreshed together. The portrait list jumps to its last item once it
		// holds at least two; the full-screen list is scrolled by its whole vertical range after
		// 20 ms, which pushes it to the end.
		liveMessageAdapter.notifyDataSetChanged();
		if(liveMessageAdapter.getItemCount() > 1){
			recyclerView_chat.scrollToPosition(liveMessageAdapter.getItemCount() - 1);
		}
		
		fullScreenLiveMessageAdapter.notifyDataSetChanged();
		if(fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount()>0) {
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
		// Removing JOIN_ROOM_TIMEOUT first keeps a pending timeout from replacing this message;
		// the spinner is hidden and the error back button shown, and the loading cover stays up.
		liveDetailHandler.removeMessages(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT);
		btn_back_error.setVisibility(View.VISIBLE);
		tv_connectState.setText(message);
		loopProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 登录腾讯直播服务器，登录成功后才加入直播间
	 */
	private void loginToTencent() {
		// Login needs both the user info and a signature; without either the flag is cleared at
		// once, so JOIN_ROOM or AVROOM_CREATE can try again later. InitBusinessHelper and
		// LoginHelper are set up only on the first call.
		isLoggingInTencent = true;
		if(mLoginHelper == null){
			InitBusinessHelper.initApp(this.getApplicationContext());
			mLoginHelper = new LoginHelper(this, this);
		}				
		
		if(appContext.userInfo != null && tencentSig != null){
			mLoginHelper.iLiveLogin(appContext.userInfo.accountId +"", tencentSig.getSig());
		}else{
			isLoggingInTencent = false;
		}
	}
	
	@Override
	public void loginSuccess() {
		// Stores the viewer identity, role string and room number in the SDK models before any
		// room join, then installs the forced-offline listener.
		MySelfInfo.getInstance().setIdStatus(0);
		MySelfInfo.getInstance().setJoinRoomWay(false);
		MySelfInfo.getInstance().setGuestRole(liveQuality);
		MySelfInfo.getInstance().writeToCache(this);
		CurLiveInfo.setRoomNum(roomId);
		
		// A forced offline with error 8050 ends the class with the same tips text as
		// SAME_NAME_KICKOFF; other codes are ignored here.
		ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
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
		// If the AV room already exists and no join has happened or is running, join now;
		// otherwise the AVROOM_CREATE case joins later, and the loading cover is dropped and the
		// guide considered at once.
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
		// Errors 6208 and 10004 log out and then log in again from logout's callback, whether
		// logout succeeds or not; the loading cover stays up meanwhile.
		if(errCode == 6208 || errCode == 10004){
			logout(true);
		}else{
			android.os.Message message = android.os.Message.obtain();
			// The error code is negated into arg1, the same way onEnterRoomFailed does it for
			// message JOIN_ROOM.
			message.arg1 = -errCode;
			message.what = LiveProtocol.Teaching.JOIN_ROOM;
			message.obj = errMsg;
			AppLog.e("TencentLiveSDK", "登录腾讯直播服务器失败，errCode="+errCode+"，errMsg="+errMsg);
			liveDetailHandler.sendMessage(message);
			// Clearing both flags lets a later AVROOM_CREATE or JOIN_ROOM start a fresh login.
			isLoggingInTencent = false;
			isLoginTencentSuccess = false;
		}
	}
	
	private void joinAVRoom(){
		// A new LiveHelper is made for every attempt; its result arrives in onEnterRoomSuccess or
		// onEnterRoomFailed, which both clear isJoiningAVRoom.
		isJoiningAVRoom = true;
		mLiveHelper = new LiveHelper(this, this);
		mLiveHelper.joinRoom();
	}

	
	@Override
	public void onEnterRoomSuccess() {
		isJoinInAVRoomSuccess = true;
		isJoiningAVRoom = false;
		// The loading cover is removed only once; the guide check follows only in the combined
		// document-and-video layout.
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
			this.onEnterRoomSuccess();
			return;
		}else if(errCode == 10004){
			// 10004 logs out and logs in again, as in loginFail, without leaving the screen.
			logout(true);
		}else{
				// While the loading cover is showing, the error goes to the handler as message JOIN_ROOM
				// with the negated code in arg1. Otherwise the activity finishes with
				// RESULT_FAILED and a "tips" text.
				if(loadingLayout.getVisibility() == View.VISIBLE){
					android.os.Message message = android.os.Message.obtain();
					message.arg1 = -errCode;
					message.obj = errMsg;
					message.what = LiveProtocol.Teaching.JOIN_ROOM;
					AppLog.e("TencentLiveSDK", "登录腾讯直播服务器失败，errCode="+errCode+"，errMsg="+errMsg);
					liveDetailHandler.sendMessage(message);
				}else{
					Intent intent = new Intent();
					intent.putExtra("tips","连接直播服务器失败"+(TextUtils.isEmpty(errMsg)? "" : ("," + errMsg))+",错误码:"+(-errCode));
					setResult(RESULT_FAILED,intent);
					clearAndFinish();
				}
			
		}
		// Reached for every code except 1003, so a later retry is not blocked by a stale joining
		// flag.
		isJoinInAVRoomSuccess = false;
		isJoiningAVRoom = false;
	}

	@Override
	public void onRoomDisconnect(int errCode, String errMsg) {
		// Losing the AV room after joining always closes the screen; unlike onEnterRoomFailed, the
		// code is shown without negation.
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
			// Without a logged-in user the screen closes at once and nothing else is set up.
			if(appContext.userInfo == null){
				Intent intent = new Intent();
				intent.putExtra("tips","登录状态失效，请重新登录账号后重试！");
				setResult(RESULT_FAILED,intent);
				clearAndFinish();
				return;
			}

			// Set before openServer so the network receiver does not start a second attempt; it is
			// cleared on a failed open or a failed JOIN_ROOM.
			isServerConnecting = true;

			String serverHost = idcInfo.chatserver;
			int port = idcInfo.chatPort;
			 int useId = appContext.userInfo.accountId;
			roleType = LiveProtocol.RoleType.AUDIENCE;
			String useName = appContext.userInfo.username;
			String useTrueName = TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName;
			// Runs for each raw server event. Room, mic and text states, the sign-off times and
			// the whiteboard's original size are read at the moment of the call, so the parser
			// always sees current values; it is also given the handler.
			Zhiboxy.getInstance(appContext).setOnReceiveListener(new Zhiboxy.OnReceiveListener() {
					@Override
					public void onReceive(final int head, final String body) {
						AppLog.d("LiveServer.OnReceiveListener()", "type = "+head +",content = "+body);
						saveToSdCard("type = "+head +",content = "+body);
						ProcessProtocolData.process(head, body,liveDetailHandler,currentRoomState,currentMicState,currentTextState,signOffTimes,whiteBoardView.getOriginalHeight(),whiteBoardView.getOriginalWidth());
				}
				});

				AppLog.d("Zhiboxy-start-openServer", System.currentTimeMillis() + "");
				// A cached signature supplies the timestamp sent to the server; with none cached
				// the timestamp is 0.
				tencentSig = SigUtils.querySig(appContext);
				long timeStamp = 0;
				if (tencentSig != null) {
					timeStamp = tencentSig.getTimeStamp();
				}
				saveToSdCard("-------openServer-------");
				// The last argument is passed to Zhiboxy as a plain string; the duration argument
				// is the span divided by 60.
				int result = Zhiboxy.getInstance(appContext).openServer(serverHost, port, orgId, roomId, useId, roleType, idcInfo.sex, useName, useTrueName, startTime, (endTime - startTime) / 60, timeStamp, "onStatusChange");
				// A negative result re-shows the loading cover if it had been hidden, writes the
				// code into it and clears the connecting flag.
				if (result < 0) {
					if (loadingLayout.getVisibility() == View.GONE) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					isServerConnecting = false;
					tipsLoadingError("连接直播服务失败\n错误码:" + result);
					return;
				}
				AppLog.d("Zhiboxy-over-openServer", System.currentTimeMillis() + "");
		} catch (Exception e) {
			// Exceptions are printed and written to the debug log; no error is shown on screen.
			e.printStackTrace();
			saveToSdCard(e.getMessage());
		}
	
	}

	private void saveToSdCard(String str) {
		// Only when AppLog.isDebug() is true and external storage is mounted. Each line gets a
		// timestamp prefix and is appended to a per-day file in a folder named after the app_name
		// string; if the folder cannot be created, a toast is shown and the line is dropped.
		if(!AppLog.isDebug()) return;
		String extr = Environment.getExternalStorageState();
		if (extr.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File appDir = new File(sdCardDir.toString() + File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
			if (!appDir.exists()) {
				boolean flag = appDir.mkdir();

				if (!flag) {
					ToastUtils.makeTip(appContext, "直播日志创建文件夹失败", Toast.LENGTH_SHORT);
					return;
				}
			}
			try {
				String filepath = appDir.toString() + File.separator + "LiveReceivedMsg-" + parseTimeToDay(System.currentTimeMillis()) + ".log";
				// Append mode, so all events of one day collect in the same file.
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
		// A new formatter per call; the pattern gives a sortable timestamp with dashes between
		// every field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
		return sdf.format(new Date(milliseconds));
	}
	/**
	 * Day part only, used to pick the log file name.
	 */
	private static String parseTimeToDay(long milliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return sdf.format(new Date(milliseconds));
	}


    private void initDwnServer(){
        // 启动下载服务
        AppLog.d("######","openDwn start");
        // Called on each successful JOIN_ROOM; a repeat call opens the service again, while
        // initFileDwnManager still creates the manager only once.
        int result = Zhiboxy.getInstance(appContext).openDwn();
        AppLog.d("######","openDwn end result = "+result);
        // A negative openDwn result ends the activity with result code RESULT_FAILED and a "tips" extra
        // holding the message and the code. The file manager is then never created, so addDown
        // must not run after this.
        if(result<0){
            Intent intent = new Intent();
            intent.putExtra("tips", "PPT加载模块初始化失败，请重试！("+result+")");
            setResult(RESULT_FAILED,intent);
            clearAndFinish();
        }else{
            initFileDwnManager();
        }
    }

    /**
     * @param pptFile
     * @param rest false时先把文件登记到pptFiles（已登记则直接返回）；true时不登记，直接下载
     */
    private void addDown(PPTFile pptFile, boolean rest) {
        // rest false is the normal path: the file is registered in pptFiles, and a second
        // registration of the same id returns early so a repeated announcement is not queued
        // twice. rest true, used by retryDwnFile and DWN_PPT_DELAY, skips registration and
        // re-queues a file already known.
        if(!rest){
            if(pptFiles == null){
                pptFiles = new LongSparseArray<PPTFile>();
            }else if(pptFiles.indexOfKey(pptFile.getId()) >= 0){
                return;
            }
            pptFiles.append(pptFile.getId(), pptFile);
        }
        // The manager is given the whole map again after every add.
        fileDwnManager.updatePPTFiles(pptFiles);
        String domain = "";
        // The server is picked by the file's current server index; its domain is preferred and its
        // ip used when the domain is empty. Without document servers nothing is queued, and a file
        // whose pages are all on disk is not downloaded again.
        if(idcInfo!=null&&idcInfo.docServers != null){
            domain = TextUtils.isEmpty(idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).domain)?idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).ip:idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).domain;
            int port = idcInfo.docServers.get(pptFile.getCurrentUseServerIndex()).port;
            if(!isPPTDownloaded(pptFile.getId())){
                Zhiboxy.getInstance(appContext).addDwnFile(domain,port,pptFile);
            }
        }
    }

    private void downToNorMember(){
        // Camera 0 and the mic are switched off locally before the SDK role drops back to the
        // audience quality; the SDK result is only logged.
        ILiveRoomManager.getInstance().enableCamera(0,false);
        ILiveRoomManager.getInstance().enableMic(false);
        ILVLiveManager.getInstance().downToNorMember(liveQuality,new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                AppLog.d("发言状态","调用Tencent Live服务器断麦成功");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                AppLog.d("发言状态","调用Tencent Live服务器断麦失败，errCode="+errCode + "，errMsg=" + errMsg);
            }
        });
    }

    private void initFileDwnManager(){
        // Created once per activity even though initDwnServer can run again; it is also Zhiboxy's
        // download-status listener until clearAndFinish removes it.
        if(fileDwnManager==null){
            fileDwnManager = new FileDwnManager(liveDetailHandler,idcInfo.docServers);
            Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(fileDwnManager);
        }
    }

    private void findViews(){
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        // The guide view is looked up only while the stored showLiveGuide flag is true; otherwise
        // guideLayout stays null and every guide path skips.
        if(SpUtils.getInstance(appContext).get("showLiveGuide", true).booleanValue()){
            guideLayout = (GuideLayout) findViewById(R.id.guideLayout);
        }
        llgiftcontent = (LinearLayout)findViewById(R.id.giftMsgLayout);
        fullScreenGiftcontent = (LinearLayout)findViewById(R.id.fullScreenGiftMsgLayout);
        show_gift_img = (ImageButton)findViewById(R.id.show_gift_img);
        show_gift_img.setOnClickListener(this);
        giftFullScreenLayout = (GiftFullScreenLayout)findViewById(R.id.fullScreen_gift_layout);

        tv_connectState = (TextView)findViewById(R.id.tv_state);
        loopProgressBar = (LoopProgressBar)findViewById(R.id.loopProgressBar);
        btn_back_error = (Button)findViewById(R.id.btn_back_error);
        btn_back_error.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);

        layout_ctrl = (LinearLayout)findViewById(R.id.layout_ctrl);
        btn_showEditLayout = (TintImageButton)findViewById(R.id.btn_showEditLayout);
        btn_sendFlower = (TintImageButton)findViewById(R.id.btn_sendFlower);
        btn_sendGift = (SendGiftTintImageButton)findViewById(R.id.btn_sendGift);
        btn_raiseHands = (HandsUpTintImageButton) findViewById(R.id.btn_raiseHands);
        btn_showEditLayout.setOnClickListener(this);
        btn_sendFlower.setOnClickListener(this);
        btn_sendGift.setOnClickListener(this);
        btn_raiseHands.setOnClickListener(this);

        tv_someone_linkingMic = (TextView)findViewById(R.id.tv_someone_linkingMic);
        layout_linkMic = (RelativeLayout)findViewById(R.id.layout_linkMic);
        ll_switchCamera = (LinearLayout)findViewById(R.id.ll_switchCamera);
        img_linkMic = (ImageView)findViewById(R.id.img_linkMic);
        tv_linkMic_time = (TextView)findViewById(R.id.tv_linkMic_time);
        tv_switchVideoAndAudio = (TextView) findViewById(R.id.tv_switchVideoAndAudio);
        TintImageButton btn_switchVideoAndAudio = (TintImageButton) findViewById(R.id.btn_switchVideoAndAudio);
        TintImageButton btn_endLinkMic = (TintImageButton) findViewById(R.id.btn_endLinkMic);
        TintImageButton btn_switchCamera = (TintImageButton) findViewById(R.id.btn_switchCamera);
        btn_switchVideoAndAudio.setOnClickListener(this);
        btn_endLinkMic.setOnClickListener(this);
        btn_switchCamera.setOnClickListener(this);

        listAndEditLayout = findViewById(R.id.listAndEditLayout);
        noDataLayout = (LinearLayout)findViewById(R.id.noDataLayout);
        noDataLayout.setOnTouchListener(this);
        editMsgLayout = (EditMsgLayout)this.findViewById(R.id.editMsgLayout);
        editMsgLayout.hideFlower();

        giftLayout  = (GiftLayout) findViewById(R.id.giftLayout);

        docLayout = (RelativeLayout) findViewById(R.id.docLayout);
        dwnProgressLayout = (LinearLayout)findViewById(R.id.dwnProgressLayout);
        tv_progress = (TextView)findViewById(R.id.tv_progress);
        dwnProgressbar = (ProgressBar)findViewById(R.id.dwnProgressbar);
        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
        coverParentLayout = (RelativeLayout) findViewById(R.id.coverParentLayout);
        coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
        videoLayout =(RelativeLayout) findViewById(R.id.videoLayout);
        fullScreenMessageParentLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageParentLayout);
        fullScreenMessageLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageLayout);
        textLayout =(LinearLayout) findViewById(R.id.textLayout);
        whiteBoardView = (WhiteBoardView)findViewById(R.id.whiteBoardView);

        docLayout.setOnClickListener(this);

        view_video = (AVRootView) findViewById(R.id.view_video);
        btn_fullScreen = (ImageButton) findViewById(R.id.btn_fullScreen);
        btn_fullScreen.setOnClickListener(this);
        btn_more = (ImageButton) findViewById(R.id.btn_more);
        // The share button is shown and wired only when UrlHelper.netSchoolId is 0; setPortrait
        // repeats the same check.
        if(UrlHelper.netSchoolId == 0){
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(this);
        }
        btn_showVideo = (ImageButton)findViewById(R.id.btn_showVideo);
        btn_showVideo.setOnClickListener(this);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // Falls back to 直播课程 when no courseware title was passed.
        tv_title.setText(TextUtils.isEmpty(currentLiveTitle)?"直播课程":currentLiveTitle);
        tv_onlineCount = (TextView) findViewById(R.id.tv_onlineCount);
        tv_teacherState = (TextView) findViewById(R.id.tv_teacherState);
        recyclerView_chat = (RecyclerView)findViewById(R.id.recyclerView_chat);
        recyclerView_chat_fullScreen = (RecyclerView)findViewById(R.id.recyclerView_chat_fullScreen);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }
    /**
     * Moves the whole video root sideways inside videoLayout; used to dock the small-screen video
     * left or right.
     */
    private void setVideoViewMarginLeft(int left){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        lp.setMargins(left,0,0,0);
        view_video.setLayoutParams(lp);
    }
    /**
     * Free space beside the docked video: the screen's horizontal size in the current orientation
     * minus the docked width; for example 1080 px minus a 780 px width leaves 300 px.
     */
    private int getVideoAndScreenOffset(){
        return (isLandScape?screenHeight:screenWidth) - getVideoWidthWhenSmallScreen();
    }
    /**
     * Same measure for a single sub window, using its own width.
     */
    private int getSmallVideoAndScreenOffset(AVVideoView smallVideoView){
        return (isLandScape?screenHeight:screenWidth) - smallVideoView.getPosWidth();
    }
    private void setVideoViewToLeft(){
        setVideoViewMarginLeft(0);
    }
    /**
     * Places the sub window's left edge at a distance equal to its own width, then re-lays it out.
     */
    private void setSmallVideoViewToLeft(AVVideoView smallVideoView,int screenWidth){
        AppLog.d("LiveDetail","setSmallVideoViewToLeft--"+smallVideoView.getPosWidth());
        smallVideoView.setPosLeft(0 + smallVideoView.getPosWidth());
        smallVideoView.autoLayout();
    }
    /**
     * Docks the video at the right edge by setting the left margin to the free space.
     */
    private void setVideoViewToRight(){
        setVideoViewMarginLeft(getVideoAndScreenOffset());
    }

    /**
     * Puts the sub window flush with the right edge of the given width.
     */
    private void setSmallVideoViewToRight(AVVideoView smallVideoView,int screenWidth){
        AppLog.d("LiveDetail","setSmallVideoViewToRight--"+(screenWidth - smallVideoView.getPosWidth()));
        smallVideoView.setPosLeft(screenWidth - smallVideoView.getPosWidth());
        smallVideoView.autoLayout();
    }

    private void initUI() {
        // Screen size is measured once here and all later layout math reuses it.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        //计算16：9的控件高度
        maxHeight = (int) (screenWidth / 1.77777777f);

        //设置docLayout高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        params.height = maxHeight;
        params.width = screenWidth;
        //设置coverParentLayout高度
        FrameLayout.LayoutParams params_coverParentLayout = (FrameLayout.LayoutParams) coverParentLayout.getLayoutParams();
        params_coverParentLayout.height = maxHeight;
        //设置videoLayout高度
        FrameLayout.LayoutParams params_videoLayout = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
        params_videoLayout.height = maxHeight;
        //设置controlLayout高度
        FrameLayout.LayoutParams params_controlLayout = (FrameLayout.LayoutParams) controlLayout.getLayoutParams();
        params_controlLayout.height = maxHeight;
        //设置fullScreenMessageParentLayout高度
        FrameLayout.LayoutParams params_fullScreenMessageParentLayout = (FrameLayout.LayoutParams) fullScreenMessageParentLayout.getLayoutParams();
        // Its height is the portrait width, which is the visible height once the screen turns to
        // landscape.
        params_fullScreenMessageParentLayout.height = screenWidth;

        //设置view_video左边距
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // The video starts docked right at its dp260 width, matching isVideoOnLeft starting false.
        videoParams.setMargins(screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp260), 0, 0, 0);

        //群聊区域控件添加topMargin
        FrameLayout.LayoutParams listLayout_params = (FrameLayout.LayoutParams) listAndEditLayout.getLayoutParams();
        // The chat area, the mic-link bar and the speaking notice all start right below the 16:9
        // strip.
        listLayout_params.setMargins(0, maxHeight, 0, 0);

        //申请上麦提示layout
        FrameLayout.LayoutParams layoutParams_hand = (FrameLayout.LayoutParams) layout_linkMic.getLayoutParams();
        layoutParams_hand.setMargins(0, maxHeight, 0, 0);

        //正在上麦提示控件添加topMargin
        FrameLayout.LayoutParams params_someone_linkingMic = (FrameLayout.LayoutParams) tv_someone_linkingMic.getLayoutParams();
        params_someone_linkingMic.setMargins(0, maxHeight, 0, 0);

        // Before Lollipop the list layout is handed to editMsgLayout through bindContent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.listLayout);
            editMsgLayout.bindContent(listLayout);
        }

        editMsgLayout.setOnSendMessageListener(new EditMsgLayout.OnSendMessageListener() {
            @Override
            public void onSendMessage(EditText et, String message) {
                AppLog.d("onSendMessage", "message = " + message);
                // Flower and normal text are rate-limited separately: a second text 10 s after the
                // first is refused, one 15 s after is sent. Only normal text clears the input box.
                if (message.equals(getString(R.string.msg_flower))) {
                    if (System.currentTimeMillis() - lastSendFlowerTime < 15000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", Toast.LENGTH_SHORT);
                        return;
                    }
                    lastSendFlowerTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastSendTextTime < 15000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", Toast.LENGTH_SHORT);
                        return;
                    }
                    lastSendTextTime = System.currentTimeMillis();
                    et.setText("");
                }
                String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
                // The text goes to the server and is also posted locally as ROOM_TXT, so it shows
                // in both chat lists at once with the user's name and an HH:mm:ss stamp.
                Zhiboxy.getInstance(appContext).sendMessage(message);
                final Message msg = new Message(TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName
                        , message, time, appContext.userInfo.username, appContext.userInfo.accountId, idcInfo.sex, 4);
                //本地收到消息
                android.os.Message msgObj = android.os.Message.obtain();
                msgObj.what = LiveProtocol.Chat.ROOM_TXT;
                msgObj.obj = msg;
                liveDetailHandler.sendMessage(msgObj);
            }
        });
        // When the keyboard or emoticons open, the portrait list jumps to its last item so it
        // stays visible.
        editMsgLayout.setOnShowKeyBoardOrEmoticonListener(new EditMsgLayout.OnShowKeyBoardOrEmoticonListener() {
            @Override
            public void onShowKeyBoardOrEmoticon() {
                if (liveMessageAdapter != null && liveMessageAdapter.getItemCount() > 1) {
                    recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount() - 1);
                }
            }
        });
        // Both gift panels go through sendGifts; recharging from the full-screen panel first
        // returns to portrait.
        giftLayout.setOnSendGiftClickListener(new GiftLayout.OnSendGiftClickListener() {
            @Override
            public void click(Gift selectedGift) {
                sendGifts(selectedGift);
            }
        });
        giftLayout.setOnRechargeClickListener(new GiftLayout.OnRechargeClickListener() {
            @Override
            public void click() {
                recharge();
            }
        });

        giftFullScreenLayout.setOnSendGiftFullScreenClickListener(new GiftFullScreenLayout.OnSendGiftFullScreenClickListener() {
            @Override
            public void click(Gift selectedGift) {
                sendGifts(selectedGift);
            }
        });
        giftFullScreenLayout.setOnRechargeFullScreenClickListener(new GiftFullScreenLayout.OnRechargeFullScreenClickListener() {
            @Override
            public void click() {
                setPortrait();
                recharge();
            }
        });

        // The cover shown at start hides itself after 3 s.
        liveDetailHandler.sendEmptyMessageDelayed(HIDE_COVER, 3000);

        // Registers view_video as the SDK render root. Automatic rotation is off, leaving rotation
        // to fixVideoRotation, and the sub-view margins and padding are zeroed so the positions
        // set below are exact.
        ILVLiveManager.getInstance().setAvVideoView(view_video);
        //View不自动旋转
        view_video.setAutoOrientation(false);
        view_video.setSubMarginY(0);
        view_video.setSubMarginX(0);
        view_video.setSubPadding(0);
        view_video.setGravity(2);
        // Runs once the SDK has created its sub views. All ten slots get a first-frame listener;
        // slots 1 to 9 get a third of each dimension, aligned to the bottom, so a 438 px by 780 px
        // video gives 146 by 260 sub windows with top 292.
        view_video.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                int videoHeight = isLandScape ? getResources().getDimensionPixelOffset(R.dimen.dp190) : getResources().getDimensionPixelOffset(R.dimen.dp146);
                int videoWidth = getVideoWidthWhenSmallScreen();
                for (int i = 0; i < 10; i++) {
                    final AVVideoView avVideoView = view_video.getViewByIndex(i);
                    final int index = i;
                    // Rotation is recalculated whenever a stream delivers its first frame; the
                    // other callbacks only log.
                    avVideoView.setVideoListener(new VideoListener() {
                        @Override
                        public void onFirstFrameRecved(final int width, final int height, int angle, final String id) {
                            AppLog.d("VideoListener", "onFirstFrameRecved,angle = " + angle + ",id = " + id
                                    + ",index = " + index + ",isMirror = " + avVideoView.isMirror());
                            fixVideoRotation();
                        }

                        @Override
                        public void onHasVideo(int render_type) {
                            AppLog.d("VideoListener", "onHasVideo,srcType = " + render_type + ",id = " + avVideoView.getIdentifier());
                        }

                        @Override
                        public void onNoVideo(int render_type) {
                            AppLog.d("VideoListener", "onNoVideo,srcType = " + render_type + ",id = " + avVideoView.getIdentifier());
                        }
                    });

                    if (i != 0) {
                        avVideoView.setPosHeight((int) (videoHeight / 3f));
                        avVideoView.setPosWidth((int) (videoWidth / 3f));
                        avVideoView.setPosTop(videoHeight - avVideoView.getPosHeight());
                        avVideoView.autoLayout();

                        // On a sub window a tap swaps it into slot 0 and remembers its index; a
                        // horizontal fling longer than dp50 and faster than dp30 per second moves
                        // it left or right, which onSmallVideoSwipe allows only in full screen.
                        final int J = i;
                        //小播放窗口设置手势
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                smallVideoIndex = J;
                                view_video.swapVideoView(0, J);
                                // After a swap in landscape the rotations are recalculated,
                                // because each slot now shows a different stream.
                                if (isLandScape) {
                                    fixVideoRotation();
                                }
                                return super.onSingleTapConfirmed(e);
                            }

                            @Override
                            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                                if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE)
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //左滑
                                    smallVideoIndex = J;
                                    onSmallVideoSwipe(avVideoView, false);
                                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //右滑
                                    smallVideoIndex = J;
                                    onSmallVideoSwipe(avVideoView, true);
                                }
                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                    } else {
                        //大播放窗口设置手势
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                super.onSingleTapConfirmed(e);
                                onVideoClick();
                                return true;
                            }

                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                                if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE)
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //左滑
                                    onVideoSwipe(false);
                                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                                        && (java.lang.Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
                                    //右滑
                                    onVideoSwipe(true);
                                }

                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                        // Slot 0 takes the whole docked size; its tap toggles full screen through
                        // onVideoClick and its flings dock the video through onVideoSwipe, with
                        // the same thresholds as the sub windows.
                        avVideoView.setPosHeight(videoHeight);
                        avVideoView.setPosWidth(videoWidth);
                        avVideoView.autoLayout();
                    }
                }
            }
        });

        initOrientationEventListener();
    }

    /**
     * 横屏时根据设备方向调整视频旋转
     */
    private void initOrientationEventListener() {
        // Device rotation matters only in landscape: a changed orientation is stored and applied
        // to the video. In portrait changes are ignored and mOrientation keeps its last value.
        orientationEventListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = UIUtils.convertRotation2Orientation(rotation);
                if (orientation != mOrientation) {
                    if (!isLandScape)
                        return;
                    AppLog.d("mOrientationEventListener", "" + orientation);
                    mOrientation = orientation;
                    fixVideoRotation();
                } else
                    return;
            }
        };
        orientationEventListener.enable();
    }

    @Override
    public void onClick(View v) {
        // During loading only the error back button responds.
        if (loadingLayout.getVisibility() == View.VISIBLE && v.getId() != R.id.btn_back_error) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back_error:
                onBackPressed(false);
                break;
            case R.id.btn_showEditLayout:
                //显示编辑布局
                if (currentTextState == 1) {
                    showOrHideEditLayout(true);
                } else {
                    ToastUtils.makeTip(appContext, "老师已禁止文字讨论", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_sendFlower:
                //送花
                if (currentTextState == 1) {
                    editMsgLayout.getOnSendMessageListener().onSendMessage(editMsgLayout.getEt_message(), appContext.getString(R.string.msg_flower));
                } else {
                    ToastUtils.makeTip(appContext, "老师已禁止文字讨论", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_raiseHands:
                //举手
                switch (btn_raiseHands.getState()) {
                    case 1://可举手
                        btn_raiseHands.handsUp();
                        ToastUtils.makeTip(appContext, "已举手，等待老师同意", Toast.LENGTH_SHORT);
                        // Raising a hand is a role change to APPLY_MIC; lowering it returns to
                        // AUDIENCE.
                        Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.APPLY_MIC);
                        break;
                    case 2://已举手
                        ToastUtils.makeTip(appContext, "已取消举手", Toast.LENGTH_SHORT);
                        btn_raiseHands.cancelHandsUp();
                        Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                        break;
                    case 3:
                        if (currentRoomState != LiveProtocol.RoomState.RUN) {
                            ToastUtils.makeTip(appContext, "课堂还未开始，不能发言", Toast.LENGTH_SHORT);
                        } else if (currentMicState != 1) {
                            ToastUtils.makeTip(appContext, "老师已禁止举手发言", Toast.LENGTH_SHORT);
                        }
                        break;
                }
                // Whatever the state, the button is locked with setCanClick(false) and
                // DELAY_HANDS_UP_BUTTON unlocks it 2 s later.
                btn_raiseHands.setCanClick(false);
                liveDetailHandler.sendEmptyMessageDelayed(DELAY_HANDS_UP_BUTTON, 2000);
                break;
            // The gift panel opens only while a teacher is present and reward is authorized;
            // otherwise the tap does nothing.
            case R.id.btn_sendGift:
                //礼物
                if (isTeacherInRoom) {
                    if (canReward) {
                        showOrHideGift(true);
                    }
                }
                break;
            case R.id.btn_fullScreen:
                // The full-screen button toggles orientation, not just the video size.
                if (isLandScape) {
                    setPortrait();
                } else {
                    setLandScape();
                }
                break;
            case R.id.docLayout:
                //控制封面显隐
                showOrHideCover();
                break;
            // In landscape a tap on the message overlay toggles the danmaku list when there are
            // messages, otherwise the cover.
            case R.id.fullScreenMessageLayout:
                if (fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount() > 0) {
                    showOrHideRecyclerView_chat_fullScreen();
                } else {
                    showOrHideCover();
                }
                break;
            case R.id.btn_showVideo:
                // The parent is asked not to intercept, so the tap is not taken over by a gesture
                // on the layout beneath.
                if (btn_showVideo.getParent() != null) {
                    btn_showVideo.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // In full screen the slid-away sub window is brought back; otherwise the slid-out
                // docked video is made visible.
                if (isVideoFullScreen) {
                    showSmallVideoFromScreen();
                } else {
                    visibleView_Video();
                }
                break;
            case R.id.show_gift_img:
                showOrHideFullScreenGift();
                break;
            case R.id.btn_switchVideoAndAudio: {
                if (roleType == LiveProtocol.RoleType.PARTICIPANT) {
                    // From API 23 the camera permission is checked at runtime. If it is missing,
                    // the permission is requested and the role stays unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(appContext,
                                "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{
                                    "android.permission.CAMERA"}, REQUEST_PERMISSION_ONLY_VIDEO_CODE);
                            break;
                        }
                    }
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                } else if (roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                } else {
                    // Roles other than the two link roles use this button to leave the link bar.
                    endLinkMic();
                }
            }
            break;
            case R.id.btn_switchCamera:
                if (roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                    int currentCamera = ILiveRoomManager.getInstance().getCurCameraId();
                    // Camera ids 0 and 1 alternate: 1 - 0 = 1 and 1 - 1 = 0.
                    ILiveRoomManager.getInstance().enableCamera(1 - currentCamera, true);
                } else {
                    endLinkMic();
                }
                break;
            case R.id.btn_endLinkMic:
                // Only the role request is sent; the link bar is torn down when the resulting
                // ROLE_CHANGE to AUDIENCE arrives.
                Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                break;
            case R.id.btn_more:
                /*分享*/
                String server = "";
                if (!TextUtils.isEmpty(courseDomain)) {
                    // Everything up to and including the slash after the host in the share base URL
                    // is replaced by courseDomain, and courseId is appended later.
                    int indexOfServer = UrlHelper.liveCourseDetailShareUrl.indexOf("/", "http://".length());
                    // indexOf starts past the length of the scheme prefix, so the slash found is
                    // the one that ends the host; courseDomain therefore needs its own trailing
                    // slash.
                    server = courseDomain + UrlHelper.liveCourseDetailShareUrl.substring(indexOfServer + 1, UrlHelper.liveCourseDetailShareUrl.length());
                } else {
                    server = UrlHelper.liveCourseDetailShareUrl;
                }
                ShareUtils.openShareBoard(this, courseDescription + "", courseTitle + "", (server) + courseId, coursePhoto + "");
                break;
            default:
                break;
        }
    }

    private void showOrHideFullScreenGift() {
        // Opening the full-screen gift panel refreshes its gift counts and re-applies its layout
        // params; closing only hides it.
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
        } else {
            giftFullScreenLayout.setVisibility(View.VISIBLE);
            giftFullScreenLayout.updateGiftNum();
            mainLayout.updateViewLayout(giftFullScreenLayout, giftFullScreenLayout.getLayoutParams());
        }
    }

    /**
     * 显示或隐藏下方列表和编辑布局
     *
     * @param isShow true显示编辑布局
     *               false显示下方列表控制布局
     */
    private void showOrHideEditLayout(boolean isShow) {
        if (layout_linkMic.getVisibility() == View.VISIBLE) {
            //如果举手布局显示，不允许点击任何按钮
            return;
        }
        if (isShow) {
            //编辑时
            editMsgLayout.getEt_message().requestFocus();
            UIUtils.showSoftInput(appContext);
        } else {
            //显示控制布局
            editMsgLayout.hideEmoticonLayout();
            UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
        }

        // From Lollipop the chat list and empty view are re-anchored above whichever bar is
        // showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noDataLayout设置above
            RelativeLayout.LayoutParams noDataLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            noDataLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.editMsgLayout : R.id.layout_ctrl);

            //recyclerView_chat设置above
            RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.editMsgLayout : R.id.layout_ctrl);
        }

        // The edit bar and the control bar are never visible together.
        editMsgLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示下方列表和底部礼物布局
     *
     * @param isShow true显示礼物布局
     *               false显示下方列表控制布局
     */
    private void showOrHideGift(boolean isShow) {
        if (layout_linkMic.getVisibility() == View.VISIBLE) {
            //如果举手布局显示，不允许点击任何按钮
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noDataLayout设置above
            RelativeLayout.LayoutParams noDataLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            noDataLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
            //recyclerView_chat设置above
            RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
        }

        // Gift counts are refreshed on both show and hide.
        giftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        giftLayout.updateGiftNum();
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the chat list or the empty view closes the edit and gift bars; returning
        // false lets the list still scroll.
        showOrHideEditLayout(false);
        showOrHideGift(false);
        return false;
    }

    /**
     * Shows progress for one PPT: the percentage stored on its pptFiles entry, or 0% when the file
     * is not registered yet. The click is cleared because only the failure text is clickable.
     */
    public void loadingPPT(long pptId) {
        //显示PPT下载进度
        docLayout.setPadding(0, 0, 0, 0);
        // The progress layout is only shown in room state RUN, but the text and bar are updated in
        // every state.
        if (currentRoomState == LiveProtocol.RoomState.RUN) {
            dwnProgressLayout.setVisibility(View.VISIBLE);
        }
        tv_progress.setOnClickListener(null);
        dwnProgressbar.setVisibility(View.VISIBLE);
        if (pptFiles != null && pptFiles.get(pptId) != null) {
            tv_progress.setText("正在下载 " + pptFiles.get(pptId).getDownloadPercent() + "%");
            AppLog.d("正在下载3", "正在下载 " + pptFiles.get(pptId).getDownloadPercent() + "%" + " pptId = " + pptId);

        } else {
            AppLog.d("正在下载", pptId + "");
            tv_progress.setText("正在下载 0%");
            AppLog.d("正在下载2", "正在下载 0%");
        }
    }

    /**
     * Called once a page image is set; padding follows the orientation and the overlay is hidden.
     */
    public void setPPT() {
        if (isLandScape) {
            setDocLandScapeLayout();
        } else {
            setDocPortraitLayout();
        }
        dwnProgressLayout.setVisibility(View.GONE);
    }

    public void updatePPTDwnStateDownloaded(PPTFile ppt, int state) {
        // Stores the md5 and the count passed in under the PPT id, for example abc_12;
        // isPPTDownloaded later uses the part before _ as the folder and the part after as the
        // page count.
        SpUtils.getInstance(appContext).put(ppt.getId() + "", ppt.getMd5() + "_" + state);

        // The visible page is reloaded only in RUN and only if the finished file is the PPT on
        // screen.
        if (currentRoomState == LiveProtocol.RoomState.RUN) {

            if ( whiteBoardView.isPPT()) {
                if (ppt.getId() == whiteBoardView.getCurrentPPTId()){
                    setPPTPageId(whiteBoardView.getCurrentPPTId(), whiteBoardView.getCurrentPageId());
                }
            }
        }
    }

    private void showOrHideCover() {
        // A tap first closes an open full-screen gift panel and does nothing else.
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (coverParentLayout.getVisibility() == View.GONE) {
            coverParentLayout.setVisibility(View.VISIBLE);
            mainLayout.bringChildToFront(coverParentLayout);
            // The teacher status line shows only in portrait and not while the full-screen video
            // has its sub window on the left.
            if (!isLandScape && !(isVideoFullScreen && isSmallVideoOnLeft)) {
                tv_teacherState.setVisibility(View.VISIBLE);
            }
            // Each show queues HIDE_COVER for 3000 ms; hiding removes any pending one.
            liveDetailHandler.sendEmptyMessageDelayed(HIDE_COVER, 3000);
        } else {
            coverParentLayout.setVisibility(View.GONE);
            tv_teacherState.setVisibility(View.INVISIBLE);
            liveDetailHandler.removeMessages(HIDE_COVER);
        }
    }

    /**
     * 设置弹幕
     */
    private void showOrHideRecyclerView_chat_fullScreen() {
        // Danmaku and the gift column are shown or hidden together.
        if (recyclerView_chat_fullScreen.getVisibility() == View.INVISIBLE) {
            recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
            fullScreenGiftcontent.setVisibility(View.VISIBLE);
        } else {
            recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
            fullScreenGiftcontent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This and hideView_Video keep btn_showVideo in the opposite state to view_video.
     */
    private void visibleView_Video() {
        if (view_video.getVisibility() == View.INVISIBLE) {
            view_video.setVisibility(View.VISIBLE);
            btn_showVideo.setVisibility(View.INVISIBLE);
        }
    }

    private void hideView_Video() {
        if (view_video.getVisibility() == View.VISIBLE) {
            view_video.setVisibility(View.INVISIBLE);
            btn_showVideo.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed(boolean isVoiceBack) {
        // In landscape back only returns to portrait. In portrait it first closes the emoticon or
        // gift panel; a hardware back then needs a second press within 2 s, while the on-screen
        // back buttons exit at once.
        if (isLandScape) {
            setPortrait();

        } else {
            if (editMsgLayout.hideEmoticonLayout() || giftLayout.getVisibility() == View.VISIBLE) {
                showOrHideGift(false);
                return;
            }
            if (isVoiceBack&&System.currentTimeMillis()- exitLiveTime>2000) {
                ToastUtils.makeTip(this, "再按一次退出课堂", Toast.LENGTH_SHORT);
                exitLiveTime=System.currentTimeMillis();
                return;

            }


            clearAndFinish();
        }

    }


    public void clearAndFinish() {
        try {
            // Nulling the handler's activity first makes every message still queued or arriving
            // later a no-op.
            liveDetailHandler.context = null;
            isFinishing = true;
            UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());

            // Remote views are cleared before the SDK room and login are torn down.
            view_video.clearUserView();
            // Only role types PARTICIPANT and PARTICIPANT_VIDEO call downToNorMember, and this happens before the room is
            // destroyed.
            if (roleType == LiveProtocol.RoleType.PARTICIPANT||roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                downToNorMember();
            }

            // Room objects are destroyed before the helpers and before logout; logout(false) does
            // not log in again.
            ILVBRoom.getInstance().onDestory();
            ILiveRoomManager.getInstance().onDestory();
            if (mLoginHelper != null) {
                mLoginHelper.onDestroy();
            }
            if (mLiveHelper != null) {
                mLiveHelper.onDestroy();
                view_video.onDestory();
            }
            logout(false);
            ILiveLoginManager.getInstance().setUserStatusListener(null);
            // The download listener is removed first, then the classroom connection and the
            // download service are closed.
            Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(null);
            AppLog.d("Zhiboxy-close-start-closeServer", System.currentTimeMillis() + "");
            Zhiboxy.getInstance(appContext).closeServer();
            AppLog.d("Zhiboxy-close-start-closeDwn", System.currentTimeMillis() + "");
            Zhiboxy.getInstance(appContext).closeDwn();
            AppLog.d("Zhiboxy-close-over", System.currentTimeMillis() + "");
            saveToSdCard("-------closeServer-------");

            // Adapters are detached and lose their context reference.
            if (recyclerView_chat != null) {
                recyclerView_chat.setAdapter(null);
                if (liveMessageAdapter != null) {
                    liveMessageAdapter.setContext(null);
                }
            }
            if (recyclerView_chat_fullScreen != null) {
                recyclerView_chat_fullScreen.setAdapter(null);
                if (fullScreenLiveMessageAdapter != null) {
                    fullScreenLiveMessageAdapter.setContext(null);
                }
            }
            editMsgLayout.destroy();
            giftLayout.destory();
            giftFullScreenLayout.destory();

        } catch (Exception e) {
            // Any failure during teardown is only printed, so finish is reached in every case.
            e.printStackTrace();
        }
        finish();
    }

    /**
     * ILiveSDK 登出
     */
    private void logout(final boolean login) {
        // Both outcomes log in again when login is true, so a failed logout still retries the SDK
        // login.
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                AppLog.d("登出状态", "登出成功");
                if (login) {//重新登录
                    loginToTencent();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                AppLog.d("登出状态", "登出失败");
                if (login) {//重新登录
                    loginToTencent();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        onBackPressed(true);
    }

    /**
     * 横屏转竖屏
     */
    private synchronized void setPortrait() {
        // Synchronized with setLandScape. Orientation, status-bar padding and window flags change
        // first, then every 16:9 container returns to the portrait strip and the video is rebuilt
        // without touching the user's full-screen preference. coverLayout loses dp20 here and
        // setLandScape adds it back, so the two calls must alternate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        isLandScape = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseContentView.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
        }


        // The full-screen button stays hidden when room state is RUN and the full-screen video has
        // the small video on the left.
        if (currentRoomState == LiveProtocol.RoomState.RUN  && isVideoFullScreen && isSmallVideoOnLeft) {
            btn_fullScreen.setVisibility(View.INVISIBLE);
        } else {
            btn_fullScreen.setVisibility(View.VISIBLE);
        }
        // Portrait uses the bar gift button; the floating gift icon and the full-screen panels are
        // hidden.
        if (isTeacherInRoom && canReward) {
            btn_sendGift.ableSendGift();
            btn_sendGift.setTintEnable(true);
        }
        fullScreenGiftcontent.setVisibility(View.INVISIBLE);
        show_gift_img.setVisibility(View.INVISIBLE);
        giftFullScreenLayout.setVisibility(View.INVISIBLE);
        if (UrlHelper.netSchoolId == 0
        ) {
            btn_more.setVisibility(View.VISIBLE);
        }
        listAndEditLayout.setVisibility(View.VISIBLE);
        recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
        fullScreenMessageLayout.setClickable(false);
        if (liveMessageAdapter != null && liveMessageAdapter.getItemCount() > 1) {
            recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount() - 1);
        }
        ((RelativeLayout.LayoutParams) btn_back.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp17);
        ((RelativeLayout.LayoutParams) textLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp20);
        ((RelativeLayout.LayoutParams) coverLayout.getLayoutParams()).height -= getResources().getDimensionPixelOffset(R.dimen.dp20);

        // Clearing FLAG_FULLSCREEN brings the status bar back.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // A PPT page keeps its letterbox padding; other content takes the plain strip.
        if ( whiteBoardView.isPPT()) {
            setDocPortraitLayout();

        } else {
            setPortraitLayout(docLayout);
        }
        setPortraitLayout(coverParentLayout);
        setPortraitLayout(controlLayout);
        setPortraitLayout(videoLayout);

        // false keeps isUserWantVideoFullScreen unchanged while the layout is rebuilt for the new
        // size.
        if (isVideoFullScreen) {
            setVideoFullScreen(false);
        } else {
            setVideoNormalScreen(false);
        }

        if (currentShowType == SHOW_TYPE_ALL) {
            checkShowGuideView();
        }

        if (coverParentLayout.getVisibility() == View.VISIBLE && !isSmallVideoOnLeft) {
            tv_teacherState.setVisibility(View.VISIBLE);
        }

        // Posted rather than called directly, so the rotation pass runs after this method returns.
        liveDetailHandler.sendEmptyMessage(FIX_VIDEO_ROTATION);

    }


    /**
     * 竖屏转横屏
     */
    private synchronized void setLandScape() {
        // Mirrors setPortrait: the containers take the whole screen with centred gravity, the chat
        // list gives way to the danmaku overlay and the window goes full screen; coverLayout gains
        // the dp20 that setPortrait removes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        isLandScape = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseContentView.setPadding(0, 0, 0, 0);
        }
        UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());
        if (isTeacherInRoom && canReward) {
            show_gift_img.setVisibility(View.VISIBLE);
        }
        // The full-screen gift column shows in landscape whatever the reward state; only the gift
        // icon depends on it.
        fullScreenGiftcontent.setVisibility(View.VISIBLE);

        listAndEditLayout.setVisibility(View.INVISIBLE);
        btn_fullScreen.setVisibility(View.INVISIBLE);
        btn_more.setVisibility(View.INVISIBLE);

        recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
        fullScreenMessageLayout.setClickable(true);
        fullScreenMessageLayout.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) btn_back.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp34);
        ((RelativeLayout.LayoutParams) textLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp40);
        ((RelativeLayout.LayoutParams) coverLayout.getLayoutParams()).height += getResources().getDimensionPixelOffset(R.dimen.dp20);
        if ( whiteBoardView.isPPT()) {
            setDocLandScapeLayout();
        } else {
            setLandScapeLayout(docLayout);
        }
        setLandScapeLayout(coverParentLayout);
        setLandScapeLayout(controlLayout);
        setLandScapeLayout(videoLayout);
        if (isVideoFullScreen) {
            setVideoFullScreen(false);
        } else {
            setVideoNormalScreen(false);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        tv_teacherState.setVisibility(View.INVISIBLE);

        // Landscape additionally queues NOTIFY_CHAT_LIST 200 ms later.
        liveDetailHandler.sendEmptyMessage(FIX_VIDEO_ROTATION);
        liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST, 200);


    }


    @Override
    public void onCameraEnable(int cameraId) {
        AppLog.d("onCamera-Enable", "cameraId = " + cameraId);
    }


    @Override
    public void onCameraDisable(int cameraId) {
        // Rotation is recalculated when a camera turns off, unless the screen is closing.
        if (!isFinishing) {
            fixVideoRotation();
        }

        AppLog.d("onCamera-Disable", "cameraId = " + cameraId);
    }

    @Override
    public void onCameraPreviewChanged(int cameraId) {
        AppLog.d("onCamera-PreviewChanged", "cameraId = " + cameraId);

        // Only preview changes of camera 0 trigger recalculation.
        if (!isFinishing && cameraId == 0) {
            fixVideoRotation();
        }
    }

    /**
     * 根据旋转情况修复视频画面
     */
    private void fixVideoRotation() {
        AppLog.d("fixVideoRotation", "isLandScape = " + isLandScape);
        // Remote rotation depends on camera id and stored orientation in landscape, and is always
        // 0 in portrait; camera 0 with LANDSCAPE gives 270, camera 1 with LANDSCAPE gives 0.
        if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
            if (isLandScape) {
                if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    view_video.setRemoteRotationFix(0);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    view_video.setRemoteRotationFix(180);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    view_video.setRemoteRotationFix(90);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    view_video.setRemoteRotationFix(270);
                }
            } else {
                view_video.setRemoteRotationFix(0);
            }
        } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
            if (isLandScape) {
                if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    view_video.setRemoteRotationFix(90);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    view_video.setRemoteRotationFix(270);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    view_video.setRemoteRotationFix(180);
                } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    view_video.setRemoteRotationFix(0);
                }
            } else {
                view_video.setRemoteRotationFix(0);
            }
        }

        // 判断自己是否在房间内
        boolean isContainSelf = false;
        // Identifiers are parsed as integers and compared with this user's account id; an empty
        // identifier marks an empty slot.
        for (int i = 0; i < 10; i++) {
            if (!TextUtils.isEmpty(view_video.getViewByIndex(i).getIdentifier())
                    && Integer.parseInt(view_video.getViewByIndex(i).getIdentifier()) == appContext.userInfo.accountId) {
                isContainSelf = true;
                break;
            }
        }

        for (int i = 0; i < 10; i++) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            if (TextUtils.isEmpty(videoView.getIdentifier())) {
                continue;
            }
            // Mirroring is switched off on every occupied slot before rotations are set.
            if (videoView.isMirror()) {
                videoView.setMirror(false);
            }
            // In landscape, remote views get 270 degrees, except with camera 1 while this user is
            // also on screen, where they get 0. The local view gets 0 or 180 by orientation with
            // camera 0, and 0 with camera 1. Portrait resets both to 0.
            if (isLandScape) {
                // 远端用户的画面
                if (Integer.parseInt(videoView.getIdentifier()) != appContext.userInfo.accountId) {
                    if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
                        videoView.setRotation(270);
                    } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
                        if (isContainSelf) {
                            videoView.setRotation(0);
                        } else {
                            videoView.setRotation(270);
                        }
                    }
                } else {
                    if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
                        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            videoView.setLocalRotationFix(0);
                        } else {
                            videoView.setLocalRotationFix(180);
                        }
                    } else if (ILiveRoomManager.getInstance().getCurCameraId() == 1) {
                        videoView.setLocalRotationFix(0);
                    }
                }
            } else {
                videoView.setRotation(0);
                videoView.setLocalRotationFix(0);
            }
        }
    }

    /**
     * 设置文档区域布局
     */
    private void setDocLandScapeLayout() {
        // Letterboxes the current PPT inside the landscape box, screenHeight wide and screenWidth
        // high. With a 1080 by 1920 screen and a 1000 by 750 page, 0.75 > 0.5625, so the page
        // scales to 1080 high and 1440 wide and gets side padding (1920 - 1440) / 2 = 240.
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        int left = 0;
        int top = 0;
        // Padding is only computed in room state RUN; otherwise the doc area gets no padding.
        if (currentRoomState == LiveProtocol.RoomState.RUN) {
            float rate = 1.0f * whiteBoardView.getCurrentPPTHeight() / whiteBoardView.getCurrentPPTWidth();
            if (rate > 1.0f * screenWidth / screenHeight) {
                left = (int) ((screenHeight - whiteBoardView.getCurrentPPTWidth() * (1.0f * screenWidth / whiteBoardView.getCurrentPPTHeight())) / 2);
            } else {
                top = (int) ((screenWidth - whiteBoardView.getCurrentPPTHeight() * (1.0f * screenHeight / whiteBoardView.getCurrentPPTWidth())) / 2);
            }
        }

        docParams.width = screenHeight;
        docParams.gravity = Gravity.CENTER;
        docLayout.setLayoutParams(docParams);
        docParams.height = screenWidth;
        docLayout.setLayoutParams(docParams);
        docLayout.setPadding(left, top, left, top);
    }

    /**
     * 设置文档区域布局
     */
    private void setDocPortraitLayout() {
        // Same math for the portrait strip, screenWidth by maxHeight. With 1080 by 607 and the
        // 1000 by 750 page, scaling to 607 high gives about 809 wide and side padding (int)((1080
        // - 809.3) / 2) = 135.
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        int left = 0;
        int top = 0;
        if (currentRoomState == LiveProtocol.RoomState.RUN) {
            float rate = 1.0f * whiteBoardView.getCurrentPPTHeight() / whiteBoardView.getCurrentPPTWidth();
            if (rate > 1.0f * maxHeight / screenWidth) {
                left = (int) ((screenWidth - whiteBoardView.getCurrentPPTWidth() * (1.0f * maxHeight / whiteBoardView.getCurrentPPTHeight())) / 2);
            } else {
                top = (int) ((maxHeight - whiteBoardView.getCurrentPPTHeight() * (1.0f * screenWidth / whiteBoardView.getCurrentPPTWidth())) / 2);
            }
        }

        docParams.gravity = Gravity.TOP;
        docLayout.setLayoutParams(docParams);
        docParams.width = screenWidth;
        docParams.height = maxHeight;
        docLayout.setLayoutParams(docParams);
        docLayout.setPadding(left, top, left, top);
    }

    /**
     * 设置横屏布局
     */
    private void setLandScapeLayout(RelativeLayout relativeLayout) {
        // Landscape size for a 16:9 container: screenHeight wide and screenWidth high, centred.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        params.width = screenHeight;
        params.gravity = Gravity.CENTER;
        relativeLayout.setLayoutParams(params);
        params.height = screenWidth;
        relativeLayout.setLayoutParams(params);
    }

    /**
     * 设置竖屏布局
     */
    private void setPortraitLayout(RelativeLayout relativeLayout) {
        // Back to full width and the strip height, pinned to the top.
        FrameLayout.LayoutParams docParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        docParams.gravity = Gravity.TOP;
        relativeLayout.setLayoutParams(docParams);
        docParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        docParams.height = maxHeight;
        relativeLayout.setLayoutParams(docParams);
    }

	/**
	 * Swipes move the docked video only. A right swipe from the left dock re-docks it right; a
	 * right swipe while already right slides it out by its width and hides it, leaving
	 * btn_showVideo to bring it back. A left swipe docks it left, and does nothing when it is
	 * already there.
	 */
	public void onVideoSwipe(boolean swipeRight) {
		if(isVideoFullScreen)
			return;
		
		TranslateAnimation animation;
		if(swipeRight){
			if(isVideoOnLeft){ // 视频窗口在左边，向右滑则把视频窗口滑到右边去
				int offset = getVideoAndScreenOffset();
				// The margin changes at once, and the animation starts at the old spot and slides
				// to the new one.
				animation = new TranslateAnimation(- offset, 0, 0, 0 );
				animation.setDuration(300);
				setVideoViewToRight();
				view_video.startAnimation(animation);
				
				isVideoOnLeft = false;
			}else{
				int distance = getVideoWidthWhenSmallScreen();
				animation = new TranslateAnimation( 0, distance, 0, 0 );
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						hideView_Video();
					}
				});
				view_video.startAnimation(animation);
			}
		}else{
			if(isVideoOnLeft){
			}else{
				int offset = getVideoAndScreenOffset();
				animation = new TranslateAnimation(offset, 0, 0, 0 );
				animation.setDuration(300);
				setVideoViewToLeft();
				view_video.startAnimation(animation);
				
				isVideoOnLeft = true;
			}
		}
	}

	/**
	 * Moves a full-screen sub window across the free space in 80 steps. Width 1080 and a 360 px
	 * window give offset 720, 9 px per step and no remainder; offset 725 gives 9 px steps,
	 * remainder 5 and 81 steps.
	 */
	public void onSmallVideoSwipe(final AVVideoView smallVideoView,boolean swipeRight) {
		if(!isVideoFullScreen)
			return;
		
		int i,moveTimes,oneTimeMovePixel,offset;
		boolean hasRemainder;
		offset = (isLandScape ? screenHeight : screenWidth) - smallVideoView.getPosWidth();
		oneTimeMovePixel = offset / 80;
		i = 0;      hasRemainder = false;      moveTimes = 80;
		if(offset % moveTimes > 0){
			hasRemainder = true;
			moveTimes++;
		}
		if(swipeRight){
			if(isSmallVideoOnLeft){ // SmallVideo 在左边，向右滑则把它滑回右边去
				// Returning right brings the message overlay back; in portrait video-only mode the
				// full-screen button and teacher line return too.
				fullScreenMessageParentLayout.setVisibility(View.VISIBLE);
				setSmallVideoToRight(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel, offset); //返回直播间 右侧
				isSmallVideoOnLeft = false;
				if( (!isLandScape) && currentShowType == SHOW_TYPE_VIDEO){
					btn_fullScreen.setVisibility(View.VISIBLE);
					if(coverParentLayout.getVisibility() == View.VISIBLE)
						tv_teacherState.setVisibility(View.VISIBLE);
				}
			}else{
				// SmallVideo 已在右边，继续向右滑则把它移出屏幕，按自身宽度分 hideMoveTimes 次移动
				int hideMoveTimes = 30;
				moveTimes = hideMoveTimes;   hasRemainder = false ;   i=0;
				if(smallVideoView.getPosWidth() % hideMoveTimes > 0){
					hasRemainder = true;
					moveTimes++;
				}
				// A window 360 wide moves 12 px per step; with a remainder an extra step carries
				// width % 30.
				oneTimeMovePixel = smallVideoView.getPosWidth() / hideMoveTimes;
				hideSmallVideoFromScreen(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel, smallVideoView.getPosWidth());
				isSmallVideoHided = true;
				btn_showVideo.setVisibility(View.VISIBLE);
			}
		}else{
			if(isSmallVideoOnLeft){
			}else{
				// Docking left hides the full-screen button, the teacher line and the message
				// overlay.
				setSmallVideoToLeft(smallVideoView, hasRemainder, i, moveTimes, oneTimeMovePixel); // 返回直播间 左侧
				btn_fullScreen.setVisibility(View.INVISIBLE);
				tv_teacherState.setVisibility(View.INVISIBLE);
				fullScreenMessageParentLayout.setVisibility(View.INVISIBLE);
				isSmallVideoOnLeft = true;
			}
		}
	}

	/**
	 * Each step is posted on the handler 3 ms after the previous one, and each position is
	 * computed from where the window is when that step is scheduled. With a remainder the last two
	 * steps set 0, so the window ends at the left edge.
	 */
	private void setSmallVideoToLeft(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel) {
		if(i == moveTimes)
			return;
		int posLeft = hasRemainder ? (i+1 < moveTimes-1 ? smallVideoView.getPosLeft() - oneTimeMovePixel : 0) : smallVideoView.getPosLeft() - oneTimeMovePixel;
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				setSmallVideoToLeft(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel);
			}
		}, 3);
	}

	private void setSmallVideoToRight(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel , final int offset) {
		// Steps are 3 ms apart and stop when i reaches moveTimes.
		if(i == moveTimes)
			return;
		// With a remainder, the closing steps set posLeft to offset, so the view always ends flush
		// with the right edge instead of relying on the division.
		int posLeft = hasRemainder ? (i+1 < moveTimes-1 ? smallVideoView.getPosLeft() + oneTimeMovePixel : offset) : smallVideoView.getPosLeft() + oneTimeMovePixel;
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				setSmallVideoToRight(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel, offset);
			}
		}, 3);
	}

	/**
	 * 把 smallVideo 从 屏幕中 隐藏起来
	 */
	private void hideSmallVideoFromScreen(final AVVideoView smallVideoView , final boolean hasRemainder, final int i, final int moveTimes, final int oneTimeMovePixel , final int offset) {
		AppLog.d("hideSmallVideoFromScreen", "i = "+i+",moveTimes = "+moveTimes);
		// Stops once i reaches moveTimes. Without a remainder every step adds oneTimeMovePixel;
		// with one, the final step adds offset % 30, so width 365 gives 30 steps of 12 and a last
		// step of 5.
		if(i >= moveTimes)
			return;

		int posLeft = hasRemainder ? (i < moveTimes-1 ? smallVideoView.getPosLeft() + oneTimeMovePixel : smallVideoView.getPosLeft() + offset % 30) : smallVideoView.getPosLeft() + oneTimeMovePixel;
		AppLog.d("posLeft", posLeft+"");
		liveDetailHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smallVideoView.setPosLeft(posLeft);
				smallVideoView.autoLayout();
				hideSmallVideoFromScreen(smallVideoView, hasRemainder, i+1, moveTimes, oneTimeMovePixel, offset);
			}
		}, 3);
	}

	/**
	 * 把 SmallVideo 从 屏幕中 显示出来
	 */
	private void showSmallVideoFromScreen() {
		// Not animated: the slot in smallVideoIndex jumps back flush with the right edge.
		AVVideoView smallVideo = view_video.getViewByIndex(smallVideoIndex);
		smallVideo.setPosLeft(isLandScape ? screenHeight - smallVideo.getPosWidth() : screenWidth - smallVideo.getPosWidth());
		smallVideo.autoLayout();
		isSmallVideoHided = false;
		btn_showVideo.setVisibility(View.INVISIBLE);
	}

	private int getVideoWidthWhenSmallScreen() {
		// Docked video width: dp340 in landscape, dp260 in portrait.
		return this.getResources().getDimensionPixelOffset(isLandScape ? R.dimen.dp340 : R.dimen.dp260);
	}

	private void switchToPPT(long pptId, int pageId) {
		// Marks the board as PPT and records the PPT id before the page is loaded or a download
		// shown.
		whiteBoardView.setIsPPT(true);
		whiteBoardView.setCurrentPPTId(pptId);
		setPPTPageId(pptId, pageId);
	}

	private void setPPTPageId(final long pptId, int pageId) {
		whiteBoardView.setCurrentPageId(pageId);
		// A page already on disk is read from PPT_SAVE_DIR, in the folder named by the stored md5,
		// file pptId_pageId.jpeg.
		if(isPPTDownloaded(pptId)){
			tv_progress.setOnClickListener(null);

			String pptInfo = SpUtils.getInstance(appContext).get(""+pptId, "");
			if(!TextUtils.isEmpty(pptInfo)){
				String pptFileName = pptInfo.split("_")[0];
				String path = Zhiboxy.PPT_SAVE_DIR + pptFileName + "/" + pptId + "_" + pageId + ".jpeg";
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds are read first. A page wider than 16:9 is scaled to fit screenHeight
				// across, otherwise to fit screenWidth in height, and the sample size is the
				// truncated inverse; a 4000 by 2000 page with screenHeight 1920 gives rate 0.48
				// and (int)(1 / 0.48) = 2.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				float rate = 1;
				if(((float) opts.outWidth) / opts.outHeight > 16f / 9f)
					rate = opts.outWidth > screenHeight ? screenHeight * 1f / opts.outWidth : rate;
				else
					rate = opts.outHeight > screenWidth ? screenWidth * 1f / opts.outHeight : rate;

				opts.inJustDecodeBounds = false;
				opts.inSampleSize = (int) ( 1 / rate );
				Bitmap bm = BitmapFactory.decodeFile(path, opts);

				// The decoded, already subsampled size becomes the page size used for
				// letterboxing.
				whiteBoardView.setCurrentPPTHeight(opts.outHeight);
				whiteBoardView.setCurrentPPTWidth(opts.outWidth);
				ApiUtils.setBackground(whiteBoardView, bm);

				whiteBoardView.isCurrentPPTLoadOver = true;
				setPPT();
			}
		}else{
			// Not on disk yet: the board turns white and shows either a retry prompt for a failed
			// file or the progress text.
			whiteBoardView.isCurrentPPTLoadOver = false;
			whiteBoardView.setBackgroundResource(R.color.white_color);
			
			if(pptFiles != null && pptFiles.get(pptId) != null && pptFiles.get(pptId).isError()){
				docLayout.setPadding(0, 0, 0, 0);
				if(currentRoomState == LiveProtocol.RoomState.RUN)
					dwnProgressLayout.setVisibility(View.VISIBLE);
				tv_progress.setText("下载失败，点击重试");
				dwnProgressbar.setVisibility(View.GONE);
				tv_progress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retryDwnFile(pptId);
					}
				});
			}else
				loadingPPT(pptId);
		}
	}

	private void retryDwnFile(final long pptId) {
		// The failure flag is cleared and the server index reset to 0 before re-queuing with rest
		// true, so the file keeps its pptFiles entry.
		tv_progress.setOnClickListener(null);
		if(whiteBoardView.isPPT() && whiteBoardView.getCurrentPPTId() == pptId){
			tv_progress.setText("正在下载 0%");
			AppLog.d("正在下载4", "正在下载 0%");
			dwnProgressbar.setVisibility(View.VISIBLE);
		}
		pptFiles.get(pptId).setError(false);
		pptFiles.get(pptId).setCurrentUseServerIndex(0);
		addDown(pptFiles.get(pptId), true);
	}

	/**
	 * 判断一个 PPT 是否下载好了
	 * @param pptId
	 * @return
	 */
	public boolean isPPTDownloaded(long pptId){
		// Reads the stored md5_count value; a missing entry, a count of 0 or less, an unparsable
		// value or any missing page file all count as not downloaded.
		boolean isDownloaded = false;
		try {
			String pptInfo = SpUtils.getInstance(appContext).get(""+pptId, "");
			if(!TextUtils.isEmpty(pptInfo)){
				String pptFileName = pptInfo.split("_")[0];
				int pageCount = Integer.parseInt(pptInfo.split("_")[1]);
				isDownloaded = pageCount > 0;
				if(isDownloaded){
					isDownloaded = checkPPTFileDownloaded(pptId, pptFileName, pageCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDownloaded;
	}
	
	private boolean checkPPTFileDownloaded(long pptId, String pptFileName, int pageCount) {
		boolean isDownloaded = false;
		try {
			// Every page from 1 to pageCount must exist as pptId_page.jpeg in the folder; at the
			// first gap delete is called on the folder and false is returned.
			File file = new File(Zhiboxy.PPT_SAVE_DIR + pptFileName + "/");
			if(!file.exists())
				return false;
			List<String> pageList = Arrays.asList(file.list());
			isDownloaded = true;
			for(int i = 1;i<=pageCount;i++){
				isDownloaded = pageList.contains(pptId + "_" + i + ".jpeg");
				if(!isDownloaded){ // 如果有一页ppt是隐式地没有下载下来，则是整个PPT都没有下载好
					file.delete();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDownloaded;
	}
	
	private void switchToWB(int pageId) {
		// Whiteboard pages use the plain container layout for the orientation, with no padding and
		// a white background.
		whiteBoardView.setIsPPT(false);
		whiteBoardView.setCurrentPageId(pageId);
		whiteBoardView.setBackgroundResource(R.color.white_color);
		if(isLandScape)
			setLandScapeLayout(docLayout);
		else
			setPortraitLayout(docLayout);
		docLayout.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 软键盘可能还没隐藏
		editMsgLayout.hideEmoticonLayout();  UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
	}

	private void switchUIToOnlyShowVideo() {
		// Forces full-screen video and clears the user's preference. The cover, messages,
		// controls, gifts, guide and loading cover are raised in that order, so the loading cover
		// ends on top.
		this.isUserWantVideoFullScreen = false;
		videoLayout.setVisibility(View.VISIBLE);
		visibleView_Video();
		setVideoFullScreen(false);
		mainLayout.bringChildToFront(coverParentLayout);
		mainLayout.bringChildToFront(fullScreenMessageParentLayout);
		mainLayout.bringChildToFront(controlLayout);
		bringGiftLayoutToFront();
		if(guideLayout != null)
		    mainLayout.bringChildToFront(guideLayout);
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = SHOW_TYPE_VIDEO;
	}

	private void switchUIToOnlyShowDoc() {
		// Hides the video, docks it normally and raises the layers; videoLayout is raised but
		// stays invisible.
		this.isUserWantVideoFullScreen = false;
		videoLayout.setVisibility(View.INVISIBLE);
		btn_showVideo.setVisibility(View.INVISIBLE);
		setVideoNormalScreen(false);
		mainLayout.bringChildToFront(controlLayout);
		mainLayout.bringChildToFront(coverParentLayout);
		mainLayout.bringChildToFront(videoLayout);
		mainLayout.bringChildToFront(fullScreenMessageParentLayout);
		bringGiftLayoutToFront();
		if(guideLayout != null)
		    mainLayout.bringChildToFront(guideLayout);
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = SHOW_TYPE_DOC;
	}

	private void switchUIToShowAll() {
		// Restores the user's full-screen choice. In full screen the control layer goes above the
		// video, otherwise below it; the cover, gifts and loading cover follow on top.
		videoLayout.setVisibility(View.VISIBLE);
		visibleView_Video();
		if(isUserWantVideoFullScreen)     setVideoFullScreen(false);
		else							  setVideoNormalScreen(false);
		if(isVideoFullScreen)
		{
			mainLayout.bringChildToFront(videoLayout);
			mainLayout.bringChildToFront(controlLayout);
		}
		else
		{
			mainLayout.bringChildToFront(controlLayout);
			mainLayout.bringChildToFront(videoLayout);
		}
		mainLayout.bringChildToFront(coverParentLayout);
		bringGiftLayoutToFront();
		checkShowGuideView();
		if(loadingLayout != null)
			mainLayout.bringChildToFront(loadingLayout);
		currentShowType = SHOW_TYPE_ALL;
	}

	/**
	 * SHOW_GUIDE is sent only in portrait, without full-screen video, in RUN or ASSISTANT, while
	 * the guide view still exists and loading has finished.
	 */
	private void checkShowGuideView() {
		// 只在竖屏且视频非全屏时显示引导
		if ( !isLandScape && !isVideoFullScreen && (currentRoomState == LiveProtocol.RoomState.RUN || currentRoomState == LiveProtocol.RoomState.ASSISTANT)  && guideLayout != null && loadingLayout.getVisibility() == View.GONE)
			liveDetailHandler.sendEmptyMessageDelayed(SHOW_GUIDE, 200);
	}

	private void showGuideView() {
		// Highlights the video. When dismissed the guide is removed and nulled, so later guide
		// checks skip it.
		guideLayout.setVisibility(View.VISIBLE);
		guideLayout.getGuideView().addHighLightView(view_video);
		mainLayout.bringChildToFront(guideLayout);
		guideLayout.setOnDismissListener(new GuideLayout.OnDismissListener() {

			@Override
			public void onDismiss() {
				mainLayout.removeView(guideLayout);
				guideLayout = null;
			}
		});
	}

	private void audienceLinkingMicEnd() {
		// Clears the other member's link and refreshes the layout, which may fall back to document
		// only.
		this.currentLinkingMicAudienceId = 0;
		tv_linkMic_time.setText(R.string.initial_time);
		tv_someone_linkingMic.setVisibility(View.GONE);
		isSomeoneVideoLikingMic = false;
		updateVideoViewState();
	}

	private void linkMicSuccess(boolean isVideo) {
		// Replaces the bottom bars with the link bar, showing the switch-camera row only for
		// video. The time and volume messages scheduled here re-post themselves.
		layout_linkMic.setVisibility(View.VISIBLE);
		editMsgLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);
		layout_ctrl.setVisibility(View.GONE);
		ll_switchCamera.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		img_linkMic.setImageResource(isVideo ? R.drawable.live_video_now_1 : R.drawable.live_voice_now_1);
		// The counter is reset before message UPDATE_LINK_MIC_TIME is scheduled. endLinkMic removes both UPDATE_LINK_MIC_VOLUME
		// and UPDATE_LINK_MIC_TIME.
		linkMicTime = 0;
		liveDetailHandler.sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME, 1000);
		liveDetailHandler.sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME, 200);
	}

	private void endLinkMic() {
		// Restores the control bar, re-anchors the list above it from Lollipop on and stops the
		// time and volume loops.
		layout_linkMic.setVisibility(View.GONE);
		editMsgLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
			layoutParams1.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
			layoutParams2.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
		}
		layout_ctrl.setVisibility(View.VISIBLE);
		liveDetailHandler.removeMessages(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME);
		liveDetailHandler.removeMessages(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME);
	}

	private void someoneLinkingMic(boolean isSomeoneVideoLikingMic, int currentLinkingMicAudienceId, String userName) {
		// Records who is on a link and shows their name; callers refresh the layout.
		this.isSomeoneVideoLikingMic = isSomeoneVideoLikingMic;
		this.currentLinkingMicAudienceId = currentLinkingMicAudienceId;
		tv_someone_linkingMic.setText("“"+userName+"”"+"正在发言…");
		tv_someone_linkingMic.setVisibility(View.VISIBLE);
	}

	private void updateVideoViewState() {
		// Screen share always means video only. Otherwise host camera or media, or another
		// member's video link, show video only when the camera position is 1 and both otherwise;
		// with none of these the document alone is shown. The teacher line is refreshed last.
		if(this.isHostsScreenShareOpen){ // 如果老师屏幕共享，则只显示视频页面
			switchUIToOnlyShowVideo();
		}
		else if(this.isHostsCameraOpen || isHostsShareMedia){ // 老师摄像头打开或共享音视频
			if(currentCameraPosition == 1){
				switchUIToOnlyShowVideo();
			}else{
				switchUIToShowAll();
			}
		}else{
			if(isSomeoneVideoLikingMic){ // 老师摄像头没有打开，学生端正常连麦
				if(currentCameraPosition == 1){
					switchUIToOnlyShowVideo();
				}else{
					switchUIToShowAll();
				}
			}else{
				switchUIToOnlyShowDoc();
			}
		}
		updateTeacherState();
	}

	private void updateTeacherState() {
		if(isTeacherInRoom){
			// The text is cleared first, so in room states other than RUN a teacher who is present
			// shows no status. Screen sharing takes precedence over media, and media over camera.
			tv_teacherState.setText("");
			if(currentRoomState == LiveProtocol.RoomState.RUN){
				if(this.isHostsScreenShareOpen)
					tv_teacherState.setText("老师正在屏幕共享");
				else if(isHostsShareMedia)
					tv_teacherState.setText("老师正在播放音视频");
				else if(this.isHostsCameraOpen)
					tv_teacherState.setText("老师正在视频");
			}
		}else{
			tv_teacherState.setText("当前老师不在教室");
		}
	}

    public void onVideoClick() {
        // In SHOW_TYPE_VIDEO a click only toggles the cover and never changes the full-screen state.
        if (currentShowType == SHOW_TYPE_VIDEO) {
            if (!isLandScape) {
                if (coverParentLayout.getVisibility() == View.VISIBLE) {
                    tv_teacherState.setVisibility(View.VISIBLE);
                }
            }
            showOrHideCover();
            return;
        }
        // Otherwise a tap toggles full screen. Leaving it records the user's choice as false and
        // raises the video and gifts; entering it records true and shows btn_showVideo only if the
        // sub window was slid away.
        if (isVideoFullScreen) {
            if (!isLandScape) {
                btn_fullScreen.setVisibility(View.VISIBLE);
                if (coverParentLayout.getVisibility() == View.VISIBLE) {
                    tv_teacherState.setVisibility(View.VISIBLE);
                }
            }
            setVideoNormalScreen(true);
            checkShowGuideView();

            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            btn_showVideo.setVisibility(View.INVISIBLE);
        } else {
            btn_fullScreen.setVisibility(View.INVISIBLE);
            tv_teacherState.setVisibility(View.INVISIBLE);

            setVideoFullScreen(true);
            mainLayout.bringChildToFront(controlLayout);
            bringGiftLayoutToFront();
            if (isSmallVideoHided) {
                btn_showVideo.setVisibility(View.VISIBLE);
            } else {
                btn_showVideo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 进入视频全屏状态
     */
    private void setVideoFullScreen(boolean isFullScreen) {
        // The layout always goes full screen; only a user request (true) raises the video and
        // records the preference.
        enterVideoLayoutFullscreen();
        if (isFullScreen) {
            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            isUserWantVideoFullScreen = true;
        }
    }

    /**
     * 视频全屏的时候，保证礼物频幕在最上面
     */
    private void bringGiftLayoutToFront() {
        // Keeps the full-screen gift panel and the gift icon above the video.
        mainLayout.bringChildToFront(giftFullScreenLayout);
        mainLayout.bringChildToFront(show_gift_img);
    }

    /**
     * 进入视频正常显示状态
     */
    private void setVideoNormalScreen(boolean isUserWant) {
        // Only a user request (true) clears the preference; layout rebuilds pass false.
        exitVideoLayoutFullscreen();

        if (isUserWant) {
            isUserWantVideoFullScreen = false;
        }
    }

    /**
     * 进入视频全屏布局
     */

    private void enterVideoLayoutFullscreen() {
        // Fills the strip in portrait or the whole screen in landscape. Slot 0 takes the full size
        // and slots 1 to 9 a third each way; in portrait 1080 by 607 gives 360 by 202 sub windows.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();

        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = isLandScape ? RelativeLayout.LayoutParams.MATCH_PARENT : maxHeight;
        layoutParams.width = isLandScape ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.MATCH_PARENT;
        view_video.setLayoutParams(layoutParams);

        //更新视图
        for (int i = 0; i < 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            videoView.setPosHeight(i == 0 ? (isLandScape ? screenWidth : maxHeight) : (int) ((isLandScape ? screenWidth : maxHeight) / 3f));
            videoView.setPosWidth(i == 0 ? (isLandScape ? screenHeight : screenWidth) : (int) ((isLandScape ? screenHeight : screenWidth) / 3f));
            // Only the tracked slot, and only while someone is on a video link, is placed: just
            // past the right edge if hidden, otherwise at the left or right edge, at the bottom.
            if (i == smallVideoIndex && isSomeoneVideoLikingMic) {
                if (isSmallVideoHided) {
                    videoView.setPosLeft((isLandScape ? screenHeight : screenWidth));
                    btn_showVideo.setVisibility(View.VISIBLE);
                } else {
                    if (isSmallVideoOnLeft) {
                        videoView.setPosLeft(0);
                    } else {
                        videoView.setPosLeft(((isLandScape ? screenHeight : screenWidth)) - videoView.getPosWidth());
                    }
                }
                videoView.setPosTop((isLandScape ? screenWidth : maxHeight) - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        view_video.layoutVideo(false);
        isVideoFullScreen = true;
    }

    /**
     * 离开视频全屏状态
     */
    private void exitVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // Docked size is dp190 by dp340 in landscape and dp146 by dp260 in portrait; sub windows
        // are a third of that, with the tracked one in the bottom left or right corner.
        int height = isLandScape ? getResources().getDimensionPixelOffset(R.dimen.dp190) : getResources().getDimensionPixelOffset(R.dimen.dp146);
        int currentWidth = getVideoWidthWhenSmallScreen();

        layoutParams.height = height;
        layoutParams.width = currentWidth;

        //更新视图
        for (int i = 0; i < 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            videoView.setPosWidth(i == 0 ? currentWidth : (int) (currentWidth / 3f));
            videoView.setPosHeight(i == 0 ? height : (int) (height / 3f));
            if (i == smallVideoIndex) {
                if (isSmallVideoOnLeft) {
                    videoView.setPosLeft(0);
                } else {
                    videoView.setPosLeft(currentWidth - videoView.getPosWidth());
                }

                videoView.setPosTop(height - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        view_video.layoutVideo(false);
        // The docked side from isVideoOnLeft is applied again; the portrait full-screen button
        // returns only when docked right.
        if (isVideoOnLeft) {
            setVideoViewToLeft();
        } else {
            if (!isLandScape) {
                btn_fullScreen.setVisibility(View.VISIBLE);
            }
            setVideoViewToRight();
        }
        isVideoFullScreen = false;
    }

    private void addSpecialMember(LiveMember liveMember) {
        // Adds the member at the end, first removing any entry with the same id, so the list keeps
        // one entry per id.
        int location;
        if (specialMembers == null) {
            specialMembers = new ArrayList<>();
        } else {
            location = isMemberExist(liveMember.getId());
            if (location >= 0) {
                specialMembers.remove(location);
            }
        }
        specialMembers.add(liveMember);
    }

    /**
     * Returns the index of the first entry with this id, or -1.
     */
    private int isMemberExist(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True when an entry with this id has a role that LiveProtocol.isTeacher accepts.
     */
    private boolean isTeacher(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    if (LiveProtocol.isTeacher(specialMembers.get(i).getRole())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when an entry with this id has a role that LiveProtocol.isBackAdmin accepts.
     */
    private boolean isBackAdmin(int id) {
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId() == id) {
                    if (LiveProtocol.isBackAdmin(specialMembers.get(i).getRole())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onQuitRoomSuccess() {
    }

    @Override
    protected void onDestroy() {
        // Clears the static gift list in GiftUtil, stops the gift timer and the orientation
        // listener and unregisters the receiver; an unregister failure is only printed.
        AppLog.d("Zhiboxy-onDestroy", "" + System.currentTimeMillis());
        super.onDestroy();
        GiftUtil.getInstance();
        if (GiftUtil.giftListData != null) {
            GiftUtil.getInstance();
            GiftUtil.giftListData = null;
        }
        if (timer != null)
            timer.cancel();
        if (orientationEventListener != null)
            orientationEventListener.disable();
        try {
            unregisterReceiver(netStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The video request asked for RECORD_AUDIO then CAMERA, so grantResults[0] and [1] are
        // those two and both must be granted. Each grant sends the matching role and closes the
        // mode dialog; a denial opens the settings dialog listing what is needed.
        switch (requestCode) {
            case REQUEST_PERMISSION_VIDEO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true,true);
                }
                break;
            case REQUEST_PERMISSION_AUDIO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(false,true);
                }
                break;
            case REQUEST_PERMISSION_ONLY_VIDEO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                    if (selectResponseModeDialog != null && selectResponseModeDialog.isShowing()) {
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true,false);
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog(boolean isCamera,boolean isRecorderPermission) {
        // A dialog with only the settings button: outside taps and back are ignored, and the text
        // lists recording and camera permissions according to the two flags.
        checkPermissionDialog = new DialogUtils(LiveDetailActivity.this, R.style.dialog_user);
        checkPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        checkPermissionDialog.setDialog_ok("去设置");
        checkPermissionDialog.hideCancel();
        checkPermissionDialog.setDialog_title("请允许权限");

        checkPermissionDialog.setDialog_text("为了您正常使用发言功能,需要以下权限\n" + (isRecorderPermission ? "\n录音权限":"") + (isCamera ? "\n拍照权限" : ""));
        checkPermissionDialog.setCanceledOnTouchOutside(false);
        checkPermissionDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system settings page, then closes the dialog.
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
                checkPermissionDialog.dismiss();
            }
        });
        checkPermissionDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3001 comes from recharge; result code 4000 refreshes the balance with a tip and
        // a loading dialog. Everything else goes to the share SDK for its callbacks.
        if (requestCode == 3001 && resultCode == 4000) {
            ToastUtils.makeTip(LiveDetailActivity.this, "充值成功！", Toast.LENGTH_SHORT);
            DialogUtils.loading(LiveDetailActivity.this);
            GiftUtil.getInstance().requesBalance(appContext, liveDetailHandler, true);
        } else {
            UMShareAPI.get(LiveDetailActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 更新发送礼物按钮
     */
    private void updateSendGiftUI() {
        // Landscape shows the floating gift icon and portrait enables the bar button; without a
        // teacher or without reward both are disabled.
        if (isTeacherInRoom && canReward) {
            if (isLandScape) {
                show_gift_img.setVisibility(View.VISIBLE);
            } else {
                btn_sendGift.ableSendGift();
                btn_sendGift.setTintEnable(true);
            }
        } else {
            show_gift_img.setVisibility(View.INVISIBLE);
            btn_sendGift.disableSendGift();
            btn_sendGift.setTintEnable(false);
        }
    }

    private void sendGifts(Gift gifts) {
        // Total cost is count times unit price, with an empty price counting as 0. For 3 gifts at
        // 2.5 and a balance of 5, 7.5 exceeds 5, so a toast is shown and the pay screen opened;
        // otherwise GiftUtil sends the gift to the current teacher in this room.
        double balance = GiftUtil.getInstance().balance;
        double price = TextUtils.isEmpty(gifts.price) ? 0.0 : Double.parseDouble(gifts.price);
        if (gifts.num * price > balance) {
            ToastUtils.makeText(this, "余额不足", Toast.LENGTH_SHORT);
            if (isLandScape) {
                setPortrait();
                recharge();
            } else {
                recharge();
            }
        } else {
            GiftUtil.getInstance().sendGifts(appContext, liveDetailHandler, gifts, roomId, currentTeacherId);
        }
        AppLog.d("gifts", "----");
    }

    private void recharge() {
        // Opens PayActivity with goods type 4 for a result under request code 3001.
        Intent i = new Intent(LiveDetailActivity.this, PayActivity.class);
        i.putExtra("payGoodsType", 4);
        startActivityForResult(i, 3001);
    }

    private void updateBalance() {
        // Both balance labels show GiftUtil's value as plain text.
        giftLayout.balance.setText(GiftUtil.getInstance().balance + "");
        giftFullScreenLayout.fullScreen_balance.setText(GiftUtil.getInstance().balance + "");
    }

    private void showGift() {
        // Takes the head of the queue; its caller only calls it right after adding a gift, so the
        // queue is not empty.
        Message giftMsg = giftMessages.get(0);
        giftMessages.remove(0);
        initGiftAnimData(giftMsg);
    }

    private void initGiftAnimData(Message giftMsg) {
        // Inflates a fresh item for each gift and tags the sender TextView with the current time,
        // which calculateRemoveView later compares with SHOW_GIFT_RATE. The GIF loads from the
        // cache file named by the MD5 of its URL when present, otherwise from the URL.
        View giftView = LayoutInflater.from(this).inflate((R.layout.item_gift_anim), null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
        giftView.setLayoutParams(param);
        if (isLandScape) {
            fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        } else {
            llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        }
        TextView gifts = (TextView) giftView.findViewById(R.id.giftsSender);
        TextView giftType = (TextView) giftView.findViewById(R.id.gifts);
        ImageView giftImg = (ImageView) giftView.findViewById(R.id.giftImg);
        gifts.setText(giftMsg.getScreenName());
        giftType.setText(giftMsg.getGift().num + "个" + giftMsg.getGift().title);
        gifts.setTag(System.currentTimeMillis());
        String giftPath = GiftUtil.path + MD5Util.getMD5(giftMsg.getGift().gifUrl) + ".gif";
        if (FileUtils.fileIsExists(giftPath)) {
            Glide.with(this).load("file://" + giftPath).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        } else {
            Glide.with(this).load(giftMsg.getGift().gifUrl).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        }
        if (isLandScape) {
            fullScreenGiftcontent.addView(giftView);
            fullScreenGiftcontent.invalidate();
            AppLog.d("showView横屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        } else {
            llgiftcontent.addView(giftView);
            llgiftcontent.invalidate();
            AppLog.d("showView竖屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        }
        giftView.startAnimation(inAnim);
    }

    private void removeGiftView(final int index, final boolean isLandScape) {
        // The view to animate is captured now, and onAnimationEnd removes that same view. Each
        // call loads its own out-animation, so no call replaces another call's listener.
        final View removeView = isLandScape ? fullScreenGiftcontent.getChildAt(index) : llgiftcontent.getChildAt(index);
        final Animation removeAnim = AnimationUtils.loadAnimation(LiveDetailActivity.this, R.anim.gift_out);
        removeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLandScape) {
                    fullScreenGiftcontent.removeView(removeView);
                    AppLog.d("showView横屏----", "onAnimationEnd(Animation animation)");
                } else {
                    llgiftcontent.removeView(removeView);
                    AppLog.d("showView竖屏----", "onAnimationEnd(Animation animation)");
                }
                // Removing a view frees a slot, so the next queued gift, if any, is shown at once.
                if(giftMessages.size()>0) {
                    Message giftMsg = giftMessages.get(0);
                    giftMessages.remove(0);
                    initGiftAnimData(giftMsg);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The out-animation is started on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (removeView != null) {
                    removeView.startAnimation(removeAnim);
                }
            }
        });
    }

    private View addGiftView() {
        // Reuses a pooled view when there is one, otherwise inflates a new item with an extra left
        // margin.
        View giftView;
        if (this.giftView.size() <= 0) {
            giftView = LayoutInflater.from(this).inflate((R.layout.item_gift_anim), null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
            param.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp30);
            giftView.setLayoutParams(param);
            if (isLandScape) {
                fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            } else {
                llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            }
        } else {
            giftView = this.giftView.get(0);
            this.giftView.remove(giftView);
        }
        return giftView;
    }

    private void clearTiming() {
        // The timer runs at once and then every SHOW_GIFT_RATE ms on its own thread, switching to
        // the UI thread to check both columns.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calculateRemoveView(llgiftcontent.getChildCount(), false);
                        calculateRemoveView(fullScreenGiftcontent.getChildCount(), true);
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, SHOW_GIFT_RATE);
    }

    private void calculateRemoveView(int count, boolean isLandScape) {
        // Scans from the top for the first item whose sender tag is at least SHOW_GIFT_RATE old.
        for (int i = 0; i < count; i++) {
            TextView giftSender = (TextView) (isLandScape ? fullScreenGiftcontent.getChildAt(i).findViewById(R.id.giftsSender) : llgiftcontent.getChildAt(i).findViewById(R.id.giftsSender));
            if (System.currentTimeMillis() - ((Long) giftSender.getTag()) >= SHOW_GIFT_RATE) {
                // Called on the UI thread for each Timer tick. At most one expired view is removed per container
                // per tick, because the loop stops at the first match.
                removeGiftView(i, isLandScape);
                break;
            }
        }
    }

	private static class LiveDetailHandler extends Handler {
        /**
         * context is the activity taken from mOuter at construction and is what every case uses;
         * clearAndFinish sets it to null, after which handleMessage drops all messages.
         */
        private WeakReference<LiveDetailActivity> mOuter;
        private LiveDetailActivity context;

        LiveDetailHandler(LiveDetailActivity activity) {
            mOuter = new WeakReference<LiveDetailActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (context == null) {
                return;
            }

            // All cases run inside one try, so a bad payload, such as a failed cast or JSON read,
            // is printed and only that message is lost.
            try {
                switch (msg.what) {
                    // Negative codes VERSION_UPDATE_ERROR and SERVICE_NOT_AVAILABLE show a blocking error text in place of the
                    // classroom.
                    case LiveProtocol.JOIN_ROOM_ERROR.VERSION_UPDATE_ERROR:
                        context.tipsLoadingError("直播服务升级中…\n\n可在PC端“示例课堂”客户端继续使用\n带来不便，请谅解");
                        break;
                    case LiveProtocol.JOIN_ROOM_ERROR.SERVICE_NOT_AVAILABLE:
                        context.tipsLoadingError("直播服务已过期\n重新激活请联系服务提供商");
                        break;
                    // Cases 1 to 3 carry whiteboard drawing changes from the protocol parser: add
                    // a path, delete the path given by arg1, or clear paths.
                    case 1://增加涂鸦path消息
                        context.whiteBoardView.addOnePath((History) msg.obj);
                        break;
                    case 2://删除涂鸦path消息
                        context.whiteBoardView.deleteOnePath(msg.arg1);
                        break;
                    case 3: {//清空涂鸦
                        History history = (History) msg.obj;
                        int pageId = history.getPageId();
                        if (history.isPPT()) {
                            long pptId1 = history.getPPTId();
                            // arg1 1 clears every page of the PPT, otherwise only the given page;
                            // whiteboard clears act on one page.
                            if (msg.arg1 == 1) {
                                context.whiteBoardView.deleteAllPathsByPPTId(pptId1);
                            } else {
                                context.whiteBoardView.deleteAllPathsByPptPagination(pptId1,pageId);
                            }
                        } else {
                            context.whiteBoardView.deleteAllPathsByWBPageId(pageId);
                        }
                        break;
                    }
                    // Result of logging in to the classroom server. The 30 s timeout that case SERVER_LIST
                    // scheduled as JOIN_ROOM_TIMEOUT is removed first, so a late timeout cannot override the
                    // outcome. A result below 1 is a failure: obj may carry a reason string that
                    // is shown with the code.
                    case LiveProtocol.Teaching.JOIN_ROOM: {//登录教室服务器结果
                        removeMessages(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT);
                        int result = msg.arg1;
                        if (result < 1) {
                            String reason = null;
                            if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                                reason = (String) msg.obj;
                            }
                            context.isServerConnecting = false;
                            context.tipsLoadingError("进入教室失败" + (reason == null ? "" : "，" + reason) + "\n错误码:" + result);
                            break;
                        }
                        // A successful login lifts the silence on the edit box and starts the
                        // download server. It also requests the user list, which comes back as
                        // QUERY_ROOM_USERS.
                        context.isServerDisconnect = false;
                        context.editMsgLayout.cancelKeepSilence();
                        context.isServerConnecting = true;
                        context.initDwnServer();
                        AppLog.d("Zhiboxy-start-queryRoomUsers", ""+System.currentTimeMillis());
                        Zhiboxy.getInstance(context.appContext).queryRoomUsers();
                        AppLog.d("Zhiboxy-over-queryRoomUsers", ""+System.currentTimeMillis());
                        // Tencent login starts only when it has neither succeeded nor is already
                        // running; AVROOM_CREATE uses the same guard. Together they keep login from being
                        // sent twice.
                        if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                            context.loginToTencent();
                        }
                        break;
                    }
                    case LiveProtocol.Teaching.QUERY_ROOM_USERS: {//房间内的特殊成员列表
                        // The list is rebuilt from the query result and then replayed: link
                        // members go through someoneLinkingMic, and a teacher sets presence, the
                        // teacher id and a reward authorization request.
                        if(context.specialMembers == null){
                            context.specialMembers = new ArrayList<>();
                        }else{
                            context.specialMembers.clear();
                        }
                        context.specialMembers.addAll((Collection<? extends LiveMember>) msg.obj);

                        List<LiveMember> specialstudents=context.specialMembers;
                        for (int i = 0; i < specialstudents.size(); i++){
                            // Roles PARTICIPANT and PARTICIPANT_VIDEO are members already linking mic by voice or by
                            // video. They are replayed through someoneLinkingMic, and the screen
                            // name falls back to the username when it is empty.
                            if (specialstudents.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO || specialstudents.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT){
                                context.someoneLinkingMic(specialstudents.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO , specialstudents.get(i).getId() ,TextUtils.isEmpty(specialstudents.get(i).getScreenName())?specialstudents.get(i).getUsername():specialstudents.get(i).getScreenName());
                                if(specialstudents.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO){
                                    context.updateVideoViewState();
                                }
                            }else if(LiveProtocol.isTeacher(specialstudents.get(i).getRole())){
                                context.isTeacherInRoom = true;
                                context.currentTeacherId = specialstudents.get(i).getId();
                                //查询打赏功能鉴权
                                GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                            }
                        }
                        // The layout is refreshed once after the loop in every case.
                        context.updateVideoViewState();
                        break;
                    }
                    case LiveProtocol.Person.ROOM_USER_SIGN_IN: {//用户加入
                        // Teachers and members accepted by isBackAdmin are recorded; a joining
                        // teacher also triggers the reward check and a layout refresh. A join by
                        // the member recorded as linking ends that link display.
                        LiveMember member = (LiveMember) msg.obj;
                        if(LiveProtocol.isTeacher(member.getRole())){
                            context.addSpecialMember(member);
                            context.isTeacherInRoom = true;
                            context.currentTeacherId = member.getId();
                            //查询打赏功能鉴权
                            GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);

                            context.updateVideoViewState();
                        }else if (LiveProtocol.isBackAdmin(member.getRole())){
                            context.addSpecialMember(member);
                        }else if(member.getId() == context.currentLinkingMicAudienceId){
                            context.audienceLinkingMicEnd();
                        }
                        break;
                    }
                    case LiveProtocol.Person.ROOM_USER_SIGN_OFF: {//用户离开
                        // arg1 is the account id. If it was the linking member the link display
                        // ends; if a teacher, presence is cleared and the gift and layout
                        // refreshed. Entries older than 60 s are pruned, so one 61 s old goes, and
                        // the new time is recorded.
                        int accountId = msg.arg1;
                        if (accountId == context.currentLinkingMicAudienceId){
                            context.audienceLinkingMicEnd();
                        }
                        if(context.isTeacher(accountId)){
                            context.isTeacherInRoom = false;
                            context.updateSendGiftUI();
                            context.updateVideoViewState();
                        }
                        if (context.signOffTimes == null) {
                            context.signOffTimes = new SparseArray<>();
                        }else{
                            // 只保留一分钟内的离开记录
                            long currentTime = System.currentTimeMillis();
                            for (int i = context.signOffTimes.size() - 1; i >= 0; i --) {
                                if(currentTime - context.signOffTimes.valueAt(i) > 60 * 1000L){
                                    context.signOffTimes.removeAt(i);
                                }
                            }
                        }
                        context.signOffTimes.append(accountId,System.currentTimeMillis());
                        break;
                    }
                    case LiveProtocol.Chat.ROOM_TXT://文本消息
                        // Appends to the shared list; the first message creates both adapters
                        // instead of refreshing.
                        if(context.chatMessages == null) {
                            context.chatMessages = new ArrayList<>();
                        }
                        context.chatMessages.add((Message)msg.obj);
                        if (context.liveMessageAdapter == null) {
                            context.initChatRecyclerView();
                        } else {
                            context.notifyChatRecyclerView();
                        }
                        AppLog.d("sendGifts", "ROOM_TXT");
                        break;
                    // Role change of a member. Roles handled here are AUDIENCE, PARTICIPANT
                    // (voice mic link), APPLY_MIC, WAIT_MIC_RESPONSE (invited to speak) and PARTICIPANT_VIDEO (video mic link).
                    // Nothing is done until userInfo is loaded, because every branch compares ids
                    // against the user's accountId.
                    case LiveProtocol.Person.ROLE_CHANGE: {//成员身份变化
                        LiveMember member = (LiveMember) msg.obj;
                        if(context.appContext.userInfo == null) {
                            break;
                        }
                        switch (member.getRole()) {
                            case LiveProtocol.RoleType.AUDIENCE:
                                if(member.getId() == context.appContext.userInfo.accountId) {
                                    // The user's own return to AUDIENCE resets the hand button,
                                    // enabled or disabled by its tint state. From APPLY_MIC only
                                    // the role is stored; from a link role the link bar ends, the
                                    // layout refreshes and the SDK role steps down; from
                                    // WAIT_MIC_RESPONSE an open mode dialog is closed.
                                    if(context.btn_raiseHands.isTintEnable()) {
                                        context.btn_raiseHands.cancelHandsUp();
                                    } else {
                                        context.btn_raiseHands.disableHandsUp();
                                    }
                                    if(context.roleType == LiveProtocol.RoleType.APPLY_MIC) {
                                        context.roleType = member.getRole();
                                    } else if(context.roleType == LiveProtocol.RoleType.PARTICIPANT || context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                                        //由连麦状态变为普通成员
                                        context.isSmallVideoHided = false;
                                        context.endLinkMic();
                                        context.roleType = member.getRole();
                                        context.isSomeoneVideoLikingMic = false;
                                        context.updateVideoViewState();
                                        context.downToNorMember();
                                        if(context.isVideoFullScreen){
                                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                                        }
                                    } else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE && context.selectResponseModeDialog != null && context.selectResponseModeDialog.isShowing()) {
                                        context.selectResponseModeDialog.dismiss();
                                    }
                                }else if(member.getId() == context.currentLinkingMicAudienceId){
                                    // Another member's return to AUDIENCE ends the displayed link
                                    // if it was theirs.
                                    context.isSmallVideoHided = false;
                                    context.audienceLinkingMicEnd();
                                    if(context.isVideoFullScreen){
                                        context.btn_showVideo.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                            case LiveProtocol.RoleType.PARTICIPANT://语音连麦
                                // Becoming a voice link from a video link only turns off the
                                // camera. Coming from the invited role WAIT_MIC_RESPONSE asks Tencent Live to
                                // join as a member with video off.
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.ll_switchCamera.setVisibility(View.GONE);
                                    context.tv_switchVideoAndAudio.setText(R.string.switchToVideo);
                                    if(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                                        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(),false);
                                        context.isSomeoneVideoLikingMic = false;
                                        context.isSmallVideoHided = false;
                                        if(context.isVideoFullScreen){
                                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                                        }
                                        context.updateVideoViewState();
                                    }else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE){
                                        // roleType becomes PARTICIPANT at once, before this callback runs.
                                        // If joining fails, the server role is set back to AUDIENCE, and
                                        // the resulting ROLE_CHANGE event resets the UI.
                                        ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality, false , true, new ILiveCallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器连麦成功");
                                                context.linkMicSuccess(false);
                                            }

                                            @Override
                                            public void onError(String module, int errCode, String errMsg) {
                                                ToastUtils.makeText(context.appContext, "发言失败，" + errMsg + "，错误码:" + errCode, Toast.LENGTH_LONG);
                                                AppLog.d("发言状态", "调用Tencent Live服务器连麦失败，errCode=" + errCode + "，errMsg=" + errMsg);
                                                Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                                            }
                                        });
                                    }
                                    context.roleType = member.getRole();
                                }else{
                                    // Another member's voice link: their name is shown and a
                                    // slid-away sub window is reset.
                                    context.someoneLinkingMic(false ,member.getId() , TextUtils.isEmpty(member.getScreenName())?member.getUsername():member.getScreenName());
                                    context.isSmallVideoHided = false;
                                    if(context.isVideoFullScreen){
                                        context.btn_showVideo.setVisibility(View.INVISIBLE);
                                    }
                                    context.updateVideoViewState();
                                }
                                break;
                            // Role APPLY_MIC only updates the stored role; nothing on screen changes
                            // here.
                            case LiveProtocol.RoleType.APPLY_MIC:
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.roleType = member.getRole();
                                }
                                break;
                            // Invited to speak. The screen is forced to portrait first so the
                            // dialog is shown in portrait. The dialog can't be closed by touching
                            // outside it or by back, because the key listener consumes
                            // KEYCODE_BACK. The user must pick a mode or cancel, and cancelling
                            // sends role AUDIENCE.
                            case LiveProtocol.RoleType.WAIT_MIC_RESPONSE://被邀请发言，选择发言方式
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    if(context.isLandScape){
                                        context.setPortrait();
                                    }
                                    context.roleType = member.getRole();
                                    context.selectResponseModeDialog = new SelectResponseModeDialog(context);
                                    context.selectResponseModeDialog.setCanceledOnTouchOutside(false);
                                    context.selectResponseModeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            return keyCode == KeyEvent.KEYCODE_BACK;
                                        }
                                    });
                                    context.selectResponseModeDialog.setOnSelectListener(new SelectResponseModeDialog.OnSelectListener() {
                                        @Override
                                        public void onSelect(boolean isVideo) {
                                            if(isVideo){
                                                // Video mode needs CAMERA and RECORD_AUDIO from API
                                                // 23 on; voice mode needs only RECORD_AUDIO. If any
                                                // permission is missing, it is requested with code
                                                // REQUEST_PERMISSION_VIDEO_CODE or REQUEST_PERMISSION_AUDIO_CODE. The dialog then
                                                // stays open and no role is sent from here.
                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                        && (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                                                        || ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)){
                                                    context.requestPermissions(new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, context.REQUEST_PERMISSION_VIDEO_CODE);
                                                }else{
                                                    context.selectResponseModeDialog.dismiss();
                                                    Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                                                }
                                            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                    && ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED){
                                                context.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, context.REQUEST_PERMISSION_AUDIO_CODE);
                                            }else{
                                                context.selectResponseModeDialog.dismiss();
                                                Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                                            }
                                        }
                                    });
                                    context.selectResponseModeDialog.setOnCancelLinkListener(new SelectResponseModeDialog.OnCancelLinkListener() {
                                        @Override
                                        public void onCancelLink() {
                                            Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                                        }
                                    });
                                    context.selectResponseModeDialog.show();
                                }
                                break;
                            // Becoming a video link from a voice link only turns on camera 0 and
                            // shows the switch-camera row. Coming from the invited role WAIT_MIC_RESPONSE asks
                            // Tencent Live to join with video on. The video state and link UI are
                            // set only in onSuccess; a failure is just logged.
                            case LiveProtocol.RoleType.PARTICIPANT_VIDEO://视频连麦
                                if(member.getId() == context.appContext.userInfo.accountId){
                                    context.tv_switchVideoAndAudio.setText(R.string.switchToAudio);
                                    if (context.roleType == LiveProtocol.RoleType.PARTICIPANT) {
                                        ILiveRoomManager.getInstance().enableCamera(0, true);
                                        context.ll_switchCamera.setVisibility(View.VISIBLE);
                                        context.isSomeoneVideoLikingMic = true;
                                        context.updateVideoViewState();
                                    }else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE){
                                        ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality, true , true, new ILiveCallBack() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器视频连麦成功");
                                                context.isSomeoneVideoLikingMic = true;
                                                context.updateVideoViewState();
                                                context.linkMicSuccess(true);
                                            }

                                            @Override
                                            public void onError(String module, int errCode, String errMsg) {
                                                AppLog.d("发言状态", "调用Tencent Live服务器视频连麦失败，errCode=" + errCode + "，errMsg=" + errMsg);
                                            }
                                        });
                                    }
                                    context.roleType = member.getRole();
                                }else{
                                    // Another member's video link: their name and id are recorded
                                    // and the layout switches to show video.
                                    context.someoneLinkingMic(true ,member.getId() , TextUtils.isEmpty(member.getScreenName())?member.getUsername():member.getScreenName());
                                    context.updateVideoViewState();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Room state. Every state other than RUN and ASSISTANT disables hands-up, hides the
                    // guide and shows the prepare background, then stops. States RUN and ASSISTANT enable
                    // drawing and restore the last whiteboard or PPT page.
                    case LiveProtocol.Teaching.ROOM_STATE_CHANGE: {//课堂状态变化
                        int roomState = msg.arg1;
                        context.currentRoomState = roomState;
                        if(roomState != LiveProtocol.RoomState.RUN && roomState != LiveProtocol.RoomState.ASSISTANT){
                            context.btn_raiseHands.disableHandsUp();
                            context.btn_raiseHands.setTintEnable(false);
                            if(context.guideLayout != null && context.guideLayout.getVisibility() == View.VISIBLE){
                                context.guideLayout.setVisibility(View.GONE);
                            }
                            switchToPrepareState();
                            context.updateTeacherState();
                            break;
                        }
                        context.whiteBoardView.setEnable(true);
                        if(context.currentShowType == SHOW_TYPE_ALL){
                            context.checkShowGuideView();
                        }
                        if(!context.isLandScape){
                            context.btn_fullScreen.setVisibility(View.VISIBLE);
                        }
                        updateMicStateUI();
                        // A PPT not yet on disk only shows the overlay; a downloaded one is
                        // reloaded at its current page; otherwise the whiteboard page is restored.
                        if(context.whiteBoardView.isPPT()){
                            if(!context.isPPTDownloaded(context.whiteBoardView.getCurrentPPTId())){
                                context.dwnProgressLayout.setVisibility(View.VISIBLE);
                            }else{
                                context.switchToPPT(context.whiteBoardView.getCurrentPPTId(), context.whiteBoardView.getCurrentPageId());
                            }
                        }else{
                            context.switchToWB(context.whiteBoardView.getCurrentPageId());
                        }
                        break;
                    }
                    // Countdown to the end of class, in seconds. Any pending end event ROOM_STATE_OVER is
                    // replaced, and a new one fires after the countdown. The notice rounds down to
                    // whole minutes; for example, 150 s shows "2分钟" and 45 s shows "45秒".
                    case LiveProtocol.Teaching.COUNTDOWN_NOTIFY: {//课堂结束倒计时
                        long seconds = (Long) msg.obj;
                        removeMessages(LiveProtocol.Custom.ROOM_STATE_OVER);
                        sendEmptyMessageDelayed(LiveProtocol.Custom.ROOM_STATE_OVER, 1000L * seconds);
                        long minutes = seconds / 60L;
                        sendSystemMsg("课堂将在" + (minutes > 0L ? minutes + "分钟" : seconds % 60L + "秒") + "后结束！");
                        break;
                    }
                    // Cases SAME_NAME_KICKOFF, KICKOFF, ROOM_STATE_OVER, ERROR_TEACHER_SIGN_IN and NETWORK_ERROR all finish with result code RESULT_FAILED. The
                    // "tips" extra holds the text explaining why the user left the classroom.
                    case LiveProtocol.Person.SAME_NAME_KICKOFF: {
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您已在其他客户端进入");
                        context.setResult(RESULT_FAILED, intent);
                        context.clearAndFinish();
                        break;
                    }
                    case LiveProtocol.Teaching.QUERY_NOTATION_DATA: {//查询涂鸦完成
                    	// Adds all stored paths returned for the room; a null list is ignored.
                    	AppLog.d("QUERY_NOTATION_DATA", "" + System.currentTimeMillis());
                        List<History> histories = (List<History>) msg.obj;
                        if (histories != null) {
                            context.whiteBoardView.addPaths(histories);
                        }
                        break;
                    }
                    // Page switches for the whiteboard (CHANGE_WB) and the PPT (CHANGE_PPT) are applied only
                    // when arg1 == 1; the page number is in arg2.
                    case LiveProtocol.Teaching.CHANGE_WB:
                        context.dwnProgressLayout.setVisibility(View.GONE);
                        if(msg.arg1 == 1){
                            context.switchToWB(msg.arg2);
                        }
                        break;
                    case LiveProtocol.Teaching.CHANGE_PPT:
                        if(msg.arg1 == 1){
                            context.switchToPPT((Long) msg.obj, msg.arg2);
                        }
                        break;
                    case LiveProtocol.Person.KICKOFF: {
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您已被老师踢出课堂");
                        context.setResult(RESULT_FAILED, intent);
                        context.clearAndFinish();
                        break;
                    }
                    case LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY: {//新的下载文件
                        // Builds a PPTFile from the announced id, size, name, md5 and owner id and
                        // registers it; a missing key throws and the outer catch skips the file.
                        JSONObject json = (JSONObject) msg.obj;
                        PPTFile file = new PPTFile();
                        file.setId(json.getLong("id"));
                        file.setFileSize(json.getLong("size"));
                        file.setName(json.getString("name"));
                        file.setMd5(json.getString("md5"));
                        file.setOwnerId(json.getString("owner_id"));
                        context.addDown(file, false);
                        break;
                    }
                    // Host media state. arg1 selects camera (CAMERA), media file (MEDIA) or screen share
                    // (SCREEN_SHARE), and arg2 == 1 means on. When the camera or media is on, obj holds the
                    // camera position. Turning any of them off clears isSmallVideoHided, and
                    // turning the camera or media off also sets the position back to 2.
                    case LiveProtocol.Custom.VIDEO_STATE_CHANGE://主持人摄像头、媒体、屏幕共享状态
                        if(msg.arg1 == LiveProtocol.VideoType.CAMERA) {
                        	if(msg.arg2 == 1) {
                                context.isHostsCameraOpen = true;
                                context.currentCameraPosition = (Integer) msg.obj;
                        	}else {
	                            context.isHostsCameraOpen = false;
	                            context.isSmallVideoHided = false;
                                context.currentCameraPosition = 2;
                        	}
                            context.updateVideoViewState();
                        }else if(msg.arg1 == LiveProtocol.VideoType.MEDIA) {
                        	if(msg.arg2 == 1) {
                                context.isHostsShareMedia = true;
                                context.currentCameraPosition = (Integer) msg.obj;
                        	}else {
	                            context.isHostsShareMedia = false;
	                            context.isSmallVideoHided = false;
                                context.currentCameraPosition = 2;
                        	}
                            context.updateVideoViewState();
                        }else if(msg.arg1 == LiveProtocol.VideoType.SCREEN_SHARE) {
                        	if(msg.arg2 == 1) {
                                context.isHostsScreenShareOpen = true;
                        	}else {
	                            context.isHostsScreenShareOpen = false;
	                            context.isSmallVideoHided = false;
                        	}
                            context.updateVideoViewState();
                        }

                        // In full screen the show button is hidden unless the sub window is still
                        // slid away.
                        if(context.isVideoFullScreen && !context.isSmallVideoHided){
                            context.btn_showVideo.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case LiveProtocol.Custom.MIC_STATE_CHANGE:
                        // Stores the mic state and updates the hand button through
                        // updateMicStateUI.
                        context.currentMicState = msg.arg1;
                        updateMicStateUI();
                        break;
                    case LiveProtocol.Custom.TEXT_STATE_CHANGE:
                        context.currentTextState = msg.arg1;
                        // Any value but 1 silences the input, closes the edit bar unless the gift
                        // panel is open, and greys both text buttons; 1 restores them.
                        if(context.currentTextState != 1){
                            context.editMsgLayout.keepSilence("老师已禁止文字讨论");
                            if(context.giftLayout.getVisibility() == View.GONE){
                                context.showOrHideEditLayout(false);
                            }
                            context.btn_showEditLayout.setImageResource(R.drawable.live_putin_disable);
                            context.btn_showEditLayout.setTintEnable(false);
                            context.btn_sendFlower.setImageResource(R.drawable.live_flower_button_disable);
                            context.btn_sendFlower.setTintEnable(false);
                        }
                        else{
                            context.btn_showEditLayout.setImageResource(R.drawable.live_putin);
                            context.btn_showEditLayout.setTintEnable(true);
                            context.editMsgLayout.cancelKeepSilence();
                            context.btn_sendFlower.setImageResource(R.drawable.live_flower_button);
                            context.btn_sendFlower.setTintEnable(true);
                        }
                        break;
                    case LiveProtocol.Custom.DWN_STATE_CHANGE: {//PPT下载进度，负数为错误码
                        final long pptId2 = (Long) msg.obj;
                        int state = msg.arg1;
                        if(state < 0){
                            if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId2){
                                switch (state){
                                    // MAKE_FILE shows its own toast and then falls into the shared
                                    // handling below, as does WRITE_FILE. The state == WRITE_FILE check keeps MAKE_FILE
                                    // from also showing the write-failure toast. Codes MAKE_FILE to DO_REQUEST_FAIL
                                    // mark the file as failed, and tapping the text retries it;
                                    // any other negative code only shows a toast.
                                    case LiveProtocol.Error.MAKE_FILE:
                                        ToastUtils.makeTip(context , "PPT缓存创建失败，请检查存储空间和权限后重试" ,Toast.LENGTH_LONG);
                                    case LiveProtocol.Error.WRITE_FILE:
                                        if(state == LiveProtocol.Error.WRITE_FILE){
                                            ToastUtils.makeTip(context , "PPT文件写入失败，请检查存储空间和权限后重试" ,Toast.LENGTH_LONG);
                                        }
                                    case LiveProtocol.Error.CON_SERVER:
                                    case LiveProtocol.Error.BAD_RESPONSE_CODE:
                                    case LiveProtocol.Error.UNZIP_ASL_FAIL:
                                    case LiveProtocol.Error.DO_RECEIVE_FAIL:
                                    case LiveProtocol.Error.DO_REQUEST_FAIL:
                                        context.pptFiles.get(pptId2).setError(true);
                                        context.tv_progress.setText("下载失败，点击重试\n错误码:" + state);
                                        context.dwnProgressbar.setVisibility(View.GONE);
                                        context.tv_progress.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               context.retryDwnFile(pptId2);
                                            }
                                        });
                                        break;
                                    default:
                                        ToastUtils.makeTip(context , "PPT文件下载失败，错误码:" + state ,Toast.LENGTH_LONG);
                                        break;
                                }
                            }
                        }else{
                            // Non-negative arg1 is the percent. At 100 the value named percent,
                            // which is arg2, is passed on and stored as the page count that
                            // isPPTDownloaded reads; below 100 the text updates only for the PPT
                            // on screen.
                            int percent = msg.arg2;
                            context.pptFiles.get(pptId2).setDownloadPercent(state);
                            context.fileDwnManager.updatePPTFiles(context.pptFiles);
                            if(state == 100){
                                context.updatePPTDwnStateDownloaded(context.pptFiles.get(pptId2) ,percent);
                            }else{
                                if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId2){
                                    context.tv_progress.setText("正在下载 " + state + "%");
                                    AppLog.d("正在下载1","正在下载 " + state + "%");
                                }
                            }
                        }
                        break;
                    }
                    // Every file in the batch is added with the same flag as case NOTIFY_FILE_DOWNLOAD_READY; case DWN_PPT_DELAY
                    // adds a single file with the flag set to true.
                    case LiveProtocol.Custom.DWN_PPT: {
                        LongSparseArray<PPTFile> files = (LongSparseArray<PPTFile>) msg.obj;
                        for (int i = 0; i < files.size(); i++) {
                            context.addDown(files.valueAt(i), false);
                        }
                        break;
                    }
                    case LiveProtocol.Custom.DWN_PPT_DELAY:
                        // A delayed re-queue of one file with rest true, keeping its pptFiles
                        // entry.
                        context.addDown((PPTFile) msg.obj ,true);
                        break;
                    case LiveProtocol.Custom.ROOM_STATE_OVER: {//课堂结束
                        // The COUNTDOWN_NOTIFY and APPLY_CONF_DELAY cases schedule this after
                        // their delay.
                        Intent intent = new Intent();
                        intent.putExtra("tips", "课堂已结束！");
                        context.setResult(RESULT_FAILED, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // Fires 30 s after a successful SERVER_LIST unless case JOIN_ROOM removes it first.
                    case LiveProtocol.Custom.JOIN_ROOM_TIMEOUT://登录教室服务器超时
                        context.tipsLoadingError("登录直播服务器超时，请退出后重试\n错误码:" + msg.arg1);
                        break;
                    case LiveProtocol.Custom.ERROR_TEACHER_SIGN_IN: {
                        // A teacher account cannot attend here; the screen closes with a tip.
                        Intent intent = new Intent();
                        intent.putExtra("tips", "您的账号身份为“老师”,请到PC端登录“示例课堂”客户端上课");
                        context.setResult(RESULT_FAILED, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // Refreshes the mic-link icon from the current volume every 200 ms by posting
                    // itself again. Above 40 shows level 3, 16 to 40 shows level 2, and anything
                    // lower shows level 1. The icon set depends on whether the role is video (PARTICIPANT_VIDEO)
                    // or voice. The loop keeps running until UPDATE_LINK_MIC_VOLUME is removed.
                    case LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME: {//根据音量刷新连麦图标
                        int dynamicVolume = ILiveSDK.getInstance().getAvAudioCtrl().getDynamicVolume();
                        AppLog.d("DynamicVolume", dynamicVolume + "");
                        if(dynamicVolume > 40){
                            context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO ? R.drawable.live_video_now_3 : R.drawable.live_voice_now_3);
                        }else if(dynamicVolume > 15){
                            context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO ? R.drawable.live_video_now_2 : R.drawable.live_voice_now_2);
                        }else{
                            context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO ? R.drawable.live_video_now_1 : R.drawable.live_voice_now_1);
                        }

                        sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME , 200L);
                        break;
                    }
                    case LiveProtocol.Custom.UPDATE_LINK_MIC_TIME: {//连麦计时
                        // Counts seconds and shows mm:ss, so 125 s shows 02:05 and 600 s shows
                        // 10:00; minutes are not capped at 59, so 6000 s shows 100:00.
                        context.linkMicTime ++;
                        int second = context.linkMicTime % 60;
                        int minute = context.linkMicTime / 60;
                        String time = (minute > 9 ? minute : "0" + minute) + ":" + (second > 9 ? second : "0" + second);
                        AppLog.d("formatLinkTime", time);
                        context.tv_linkMic_time.setText(time);
                        sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME ,1000L);
                        break;
                    }
                    case LiveProtocol.Custom.AVROOM_CREATE://AV房间已创建
                        // Joins at once if login already succeeded and no join exists or is
                        // running; if login has neither succeeded nor started, it starts login,
                        // and loginSuccess joins afterwards.
                        context.isAVRoomCreated = true;
                        if(context.isLoginTencentSuccess && !context.isJoinInAVRoomSuccess && !context.isJoiningAVRoom){
                            context.joinAVRoom();
                        }else if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                            context.loginToTencent();
                        }
                        break;
                    case HIDE_COVER:
                        // Delayed auto-hide of the cover, scheduled by initUI and showOrHideCover.
                        context.coverParentLayout.setVisibility(View.GONE);
                        context.tv_teacherState.setVisibility(View.INVISIBLE);
                        break;
                    case SHOW_GUIDE:
                        // The stored flag is cleared before showing, so findViews skips the guide
                        // next time.
                        SpUtils.getInstance(context).put("showLiveGuide", false);
                        context.showGuideView();
                        break;
                    case NOTIFY_CHAT_LIST:
                        // Guarded because setLandScape posts this before any message may have
                        // created the adapters.
                        if(context.liveMessageAdapter != null){
                        	context.notifyChatRecyclerView();
                        }
                        break;
                    case FIX_VIDEO_ROTATION:
                        context.fixVideoRotation();
                        break;
                    case DELAY_HANDS_UP_BUTTON:
                        // Ends the 2 s hands-up lock.
                        context.btn_raiseHands.setCanClick(true);
                        break;
                    case GET_BALANCE: {//余额更新
                        // Closes any loading dialog; on success both balance labels update, and on
                        // failure a toast appears only if the request asked for a tip.
                        DialogUtils.dismissLoading();
                        Bundle b = msg.getData();
                        if(b.getBoolean("success")) {
                            context.updateBalance();
                        }else {
                            if(b.getBoolean("isTip")) {
                                ToastUtils.makeTip(context.appContext, "获取余额失败", Toast.LENGTH_LONG);
                            }
                        }
                        break;
                    }
                    // After a gift is sent, the server is told, and a local gift message is posted
                    // as MSG_GIFT. The sender's own gift then goes through the same chat and
                    // animation path as gifts received from others. The name falls back to the
                    // username when the screen name is empty.
                    case SEND_GIFTS_SUCCESS: {//赠送礼物成功
                        DialogUtils.dismissLoading();
                        Gift gift = (Gift)msg.obj;
                        String str = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
                        Zhiboxy.getInstance(context.appContext).sendGift(gift.id, gift.num);
                        Message message = new Message(TextUtils.isEmpty(context.appContext.userInfo.screenName) ? context.appContext.userInfo.username : context.appContext.userInfo.screenName, context.getString(R.string.msg_gift), gift, str, context.appContext.userInfo.username, context.appContext.userInfo.accountId, context.idcInfo.sex, 4);
                        android.os.Message msg1 = android.os.Message.obtain();
                        msg1.what = LiveProtocol.Custom.MSG_GIFT;
                        msg1.obj = message;
                        context.liveDetailHandler.sendMessage(msg1);
                        if(context.isLandScape) {
                            ToastUtils.makeTip(context.appContext, "赠送成功", Toast.LENGTH_LONG);
                        }
                        break;
                    }
                    case SEND_GIFTS_FAIL: {//赠送礼物失败
                        // Shows the server's message, or a generic one when it is empty.
                        DialogUtils.dismissLoading();
                        String errorMsg = (String)msg.obj;
                        ToastUtils.makeText(context.appContext, TextUtils.isEmpty(errorMsg)?"赠送礼物失败":errorMsg, Toast.LENGTH_LONG);
                        break;
                    }
                    case LiveProtocol.JOIN_ROOM_ERROR.UNKNOWN_ERROR:
                        // Shows the code in the loading cover; the screen stays open.
                        context.tipsLoadingError("进入房间失败，请退出重试\n错误码（" + msg.arg1 + ")");
                        break;
                    case LiveProtocol.JOIN_ROOM_ERROR.NETWORK_ERROR: {//断开连接
                        Intent intent = new Intent();
                        intent.putExtra("tips", "直播服务器连接断开，请检查网络！");
                        context.setResult(RESULT_FAILED, intent);
                        context.clearAndFinish();
                        break;
                    }
                    // The server list was fetched. A result below 1 is a failure; otherwise a 30 s
                    // login timeout (JOIN_ROOM_TIMEOUT) starts, and case JOIN_ROOM cancels it.
                    case LiveProtocol.Teaching.SERVER_LIST: {//获取服务器列表
                        int result = msg.arg1;
                        if(result < 1){
                            context.tipsLoadingError("获取服务器列表失败\n错误码:" + result);
                            break;
                        }
                        context.tv_connectState.setText("正在登录教室服务器…");
                        sendEmptyMessageDelayed(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT, 30000L);
                        break;
                    }
                    case LiveProtocol.Teaching.PRESENT_STATUS: {//主持人当前的展示状态
                        // Applies the host's current display: media, camera and camera position
                        // are copied, and screen sharing is reset and set again only for isscreen.
                        // During a screen share, a whiteboard or PPT page is restored only when
                        // its page number is above 0; otherwise the whiteboard or PPT page is
                        // switched to directly.
                        JSONObject json = (JSONObject) msg.obj;
                        if(json == null){
                            break;
                        }
                        int isScreen = json.getInt("isscreen");
                        int isWB = json.getInt("iswb");
                        int isPPT = json.getInt("isppt");
                        int isCam = json.getInt("iscam");
                        int isMediaFile = json.getInt("ismediafile");
                        context.isHostsShareMedia = isMediaFile == 1;
                        context.isHostsCameraOpen = isCam == 1;
                        context.currentCameraPosition = json.getInt("campos");
                        context.isHostsScreenShareOpen = false;
                        if(isScreen == 1){
                            int wbPage = json.getInt("wb_page");
                            if(wbPage > 0){
                                context.switchToWB(wbPage);
                            }
                            long pptIdx = json.getLong("ppt_idx");
                            int pptPage = json.getInt("ppt_page");
                            if(pptPage > 0){
                                context.switchToPPT(pptIdx, pptPage);
                            }
                            context.isHostsScreenShareOpen = true;
                            context.updateVideoViewState();
                        }else if(isWB == 1){
                            int wbPage = json.getInt("wb_page");
                            context.switchToWB(wbPage);
                            context.updateVideoViewState();
                        }else if(isPPT == 1){
                            long pptIdx = json.getLong("ppt_idx");
                            int pptPage = json.getInt("ppt_page");
                            context.switchToPPT(pptIdx, pptPage);
                            context.updateVideoViewState();
                        }
                        // Notation paths and download files are requested only once per activity,
                        // on the first display state. Their results arrive as QUERY_NOTATION_DATA and as file
                        // events.
                        if(context.needQueryHistoryAndFile) {
                            Zhiboxy.getInstance(context.appContext).queryShapes();
                            Zhiboxy.getInstance(context.appContext).queryDwnfiles();
                            context.needQueryHistoryAndFile = false;
                        }
                        break;
                    }
                    case LiveProtocol.Teaching.APPLY_CONF_DELAY: {//课堂延时
                        // Replaces the end timer with the given seconds from now, so 600 ends the
                        // class 10 minutes later; a notice with the new end clock time is posted
                        // only when arg1 is above 0.
                        long seconds = (Long) msg.obj;
                        removeMessages(LiveProtocol.Custom.ROOM_STATE_OVER);
                        long delay = seconds * 1000L;
                        sendEmptyMessageDelayed(LiveProtocol.Custom.ROOM_STATE_OVER ,delay);
                        if(msg.arg1 > 0){
                            sendSystemMsg("课堂延时到" + new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis() + delay));
                        }
                        break;
                    }
                    case LiveProtocol.Teaching.DEL_PPT:
                        // Clears all paths drawn on the deleted PPT.
                        context.whiteBoardView.deleteAllPathsByPPTId((Long) msg.obj);
                        break;
                    case LiveProtocol.Teaching.QUERY_TENCENT_TLS://获取TLS签名
                        // A positive arg1 stores and caches the new signature; a non-positive one
                        // stops loading with the code. Login is not started from here.
                        if(msg.arg1 > 0){
                            if(msg.obj != null){
                                context.tencentSig = (TencentSig) msg.obj;
                                SigUtils.saveSig(context.appContext, context.tencentSig);
                            }
                            break;
                        }
                        context.tipsLoadingError("获取TLS失败\n错误码:" + msg.arg1);
                        break;
                    case LiveProtocol.Custom.MSG_GIFT: {//礼物消息
                        Message message = (Message) msg.obj;
	               	    // A gift without a title gets the standard gift text and its details from
	               	    // GiftUtil. It enters chat like text and is then queued, and it is shown
	               	    // at once only when its column holds fewer than two items; otherwise
	               	    // removeGiftView shows it when a slot frees up.
	               	    if(TextUtils.isEmpty(message.getGift().title)){
	               		    message.setContent(context.getString(R.string.msg_gift));
	               		    message.setGift(GiftUtil.getInstance().handlerGiftMsg(message.getGift()));
	               	    }
	               	    if(context.chatMessages == null) {
	               		    context.chatMessages = new ArrayList<>();
	               	    }
           		        context.chatMessages.add(message);
           		        if (context.liveMessageAdapter == null) {
           		    	    context.initChatRecyclerView();
           			    } else {
           				    context.notifyChatRecyclerView();
           			    }
           			    // 添加展示礼物定时器
           			    if(context.giftMessages == null){
          				    context.giftMessages = new ArrayList<>();
          				    context.clearTiming();
          			    }
           			    context.giftMessages.add(message);
           			    if(!context.isLandScape && context.llgiftcontent.getChildCount()<2) {
           				    AppLog.d("showView竖屏----", "context.showGift()");
           				    context.showGift();
           			    }else if(context.isLandScape && context.fullScreenGiftcontent.getChildCount()<2) {
           				    AppLog.d("showView横屏----", "context.showGift()");
           				    context.showGift();
           			    }
           			    break;
                    }
                    case GET_TEACHER_AUTH://打赏功能鉴权结果
                        // Stores the reward authorization and refreshes both gift buttons.
                        context.canReward = (Boolean) msg.obj;
                        context.updateSendGiftUI();
                        break;
                    case LiveProtocol.Custom.UPDATE_USER_COUNT://在线人数变化
                        // A positive arg1 replaces the count; otherwise arg2 is added, so 20
                        // online with arg2 -1 shows 19. On a departure the id in obj is removed
                        // from specialMembers, and a departing member accepted by isBackAdmin
                        // leaves the count unchanged.
                        if(msg.arg1 > 0){
                            context.studentCount = msg.arg1;
                        }else {
                        	if (msg.arg2 < 0) {
                                //判断是否是后台管理人员
                                if(context.isBackAdmin((Integer)msg.obj)){
                                    context.specialMembers.remove(context.isMemberExist((Integer) msg.obj));
                                    break;
                                }
                                if (context.specialMembers != null){
                                    int index = context.isMemberExist((Integer) msg.obj);
                                    if (index >= 0){
                                        context.specialMembers.remove(index);
                                    }
                                }
						    }
                            context.studentCount += msg.arg2;
                        }
                        context.tv_onlineCount.setText("在线："+context.studentCount);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * With mic state other than 1, hands-up is disabled, and a user not in role AUDIENCE is moved
         * back to role AUDIENCE on the server. Mic state 1 enables the button again in its "not raised"
         * form.
         */
        private void updateMicStateUI() {
            if (context.currentMicState != 1) {
                context.btn_raiseHands.disableHandsUp();
                context.btn_raiseHands.setTintEnable(false);
                if (context.roleType != LiveProtocol.RoleType.AUDIENCE) {
                    Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                }
            } else {
                context.btn_raiseHands.cancelHandsUp();
                context.btn_raiseHands.setTintEnable(true);
            }
        }

        /**
         * System notices are posted as ROOM_TXT, so they go through the same chat path as text
         * messages. They use the name "system" and account id 0.
         */
        private void sendSystemMsg(String content) {
            String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(System.currentTimeMillis());
            Message message = new Message("系统消息", content, time, "system", 0, context.idcInfo.sex, 0);
            android.os.Message liveMessage = android.os.Message.obtain();
            liveMessage.what = LiveProtocol.Chat.ROOM_TXT;
            liveMessage.obj = message;
            sendMessage(liveMessage);
        }

        /**
         * Resets the host media flags, disables drawing, shows the prepare background, hides the
         * overlay and both video buttons, and then switches to document only.
         */
        private void switchToPrepareState() {
            context.isHostsCameraOpen = false;
            context.isHostsShareMedia = false;
            context.isHostsScreenShareOpen = false;
            context.whiteBoardView.setEnable(false);
            context.whiteBoardView.setBackgroundResource(R.drawable.prepare);
            context.dwnProgressLayout.setVisibility(View.GONE);
            context.btn_showVideo.setVisibility(View.INVISIBLE);
            context.btn_fullScreen.setVisibility(View.INVISIBLE);
            context.docLayout.setPadding(0, 0, 0, 0);
            context.switchUIToOnlyShowDoc();
        }
    }
}
