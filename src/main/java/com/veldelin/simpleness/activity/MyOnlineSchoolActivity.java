/*
 * Shows the signed-in user's online schools in a grid, lets them pick one or scan a code, and
 * routes them onward. Each resume posts a list request to a thread pool, and the result comes back
 * through MyOnlineSchoolHandler as message 4 (list parsed) or 5 (no response). Picking a school
 * shows its start picture full screen and, in parallel, fetches the profile fields the user still
 * has to fill in. That fetch returns as message 9, which after a delay opens either the profile
 * form or the main screen. The activity fields are shared between the pool threads and the UI
 * thread, and the handler reaches them through its context field.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.MyNetSchoolAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.im.utils.SpUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyOnlineSchoolActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
	private MyOnlineSchoolHandler mHandler;

	/**
	 * Runs on the looper of the thread that built it, which is onCreate's UI thread, so the
	 * background runnables can hand their results here and all view updates happen on the UI
	 * thread. The activity reference is kept in context; once onDestroy nulls it, every later
	 * message is dropped.
	 */
	private static class MyOnlineSchoolHandler extends Handler{
		private WeakReference<MyOnlineSchoolActivity> mOuter;
		private MyOnlineSchoolActivity context;
		MyOnlineSchoolHandler(MyOnlineSchoolActivity activity){
			this.mOuter = new WeakReference<>(activity);
			this.context = mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			switch (msg.what){
				// The school list has arrived. Its contents are copied into the list the adapter
				// already holds, so notifyDataSetChanged below is enough to redraw the grid.
				case 4:
					context.netSchoolInfos.clear();
					context.netSchoolInfos.addAll((List<MyNetSchoolInfo>) msg.obj);
					String accountId = SpUtils.getInstance(context).get("accountId", "");
					// 判断网校是否存在
					context.isExsit_netSchool = AppContext.isExistNetSchool(context, context.netSchoolInfos);
					// The stop notice is only shown when the account saved by savenetSchoolInfo is
					// the same as the signed-in account, so a school chosen under another account
					// does not trigger it.
					if (!context.isExsit_netSchool) {
						// 判断加载的是否是登录账号
						if (accountId.equals(String.valueOf(context.appContext.userInfo.accountId))) {
							// 提示网校停用
							ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_black));
							String netSchooName = SpUtils.getInstance(context).get("companyName", "");
							String string = netSchooName + "已经取消你的学员资格";
							SpannableString spannableString = new SpannableString(string);
							// Only the school name is blue and the fixed suffix is black; for a
							// name of length 3, characters 0 to 3 are blue and 3 to the end are
							// black.
							spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, netSchooName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(foregroundColorSpan, netSchooName.length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							context.netschool_not_exist.setText(spannableString, TextView.BufferType.SPANNABLE);
							context.hints.setVisibility(View.VISIBLE);
						}
					}
					// A non-empty list shows the grid and stores its size and status 6 in
					// AppContext; an empty list shows the no-school panel instead.
					if (context.netSchoolInfos != null && context.netSchoolInfos.size() > 0) {
						context.appContext.netSchooltotalNumber = context.netSchoolInfos.size(); // 获取我的网络学校个数
						context.myNetSchoolAdapter.notifyDataSetChanged();
						context.gridView.setVisibility(View.VISIBLE);
						context.lne_no_school.setVisibility(View.GONE);
						context.lne_no_network.setVisibility(View.GONE);
						context.rel_logo.setVisibility(View.GONE);
						context.appContext.statuFlag = 6;
					} else {
						context.lne_no_school.setVisibility(View.VISIBLE);
						context.lne_no_network.setVisibility(View.GONE);
						context.gridView.setVisibility(View.GONE);
						context.rel_logo.setVisibility(View.GONE);
					}
					// A school id passed in through the "autochoosenetschool" extra is opened
					// without a tap once the list is loaded.
					if (!StringUtils.isEmpty(context.autochoosenetschoolId)
							 ) {
						context.autoChooseNetSchool();
					}
					DialogUtils.dismissLoading();
					break;
				// The request returned null, so a server error panel replaces the grid.
				case 5:
					context.txt_tips.setText("服务器异常，请稍后再试");
					context.lne_no_network.setVisibility(View.VISIBLE);
					context.gridView.setVisibility(View.GONE);
					context.lne_no_school.setVisibility(View.GONE);
					context.rel_logo.setVisibility(View.GONE);
					DialogUtils.dismissLoading();
					break;
				// The profile-field fetch finished; msg.obj is the grid position the user chose.
				case 9:  // 是否跳转完善信息
					context.isJumpToPerfectInfo((Integer) msg.obj);
					break;
			}

		}
	}
	private GridView gridView;
	private MyNetSchoolAdapter myNetSchoolAdapter;
	private AppContext appContext;
	private LinearLayout lne_no_network;
	private TextView txt_tips;
	private RelativeLayout lne_no_school;
	private RelativeLayout rel_logo;
	private LinearLayout hints;
	private TextView netschool_not_exist;// 网校不存在文本
	private boolean isfromLogin;// 是否从登录来此页面
	private TextView title;
	private RelativeLayout rel_title_layout;
	private TextView drawable_left;
	private TextView drawable_right1;

	private String autochoosenetschoolId;
	/**
	 * Starts true, is replaced by the ISEXSIT_NET_SCHOOL extra, and is then set again by each list
	 * result in message 4.
	 */
	private boolean isExsit_netSchool = true;// 网校是否存在，存在为true，否则为false
	/**
	 * Written on a pool thread by requestPerfectData and read on the UI thread by
	 * isJumpToPerfectInfo after message 9.
	 */
	private ArrayList<PerfectInfo> perfectInfoList;
	private LinearLayout no_school_scan;// 扫一扫二维码
	private ImageView splash_bg; // logo页面背景
	/**
	 * Set from the intent extra; while true, initData shows the no-school panel without a request,
	 * then resets it so the next resume does load the list.
	 */
	private boolean NOT_NET_SCHOOL = false; // 网校为空
	private List<MyNetSchoolInfo> netSchoolInfos = new ArrayList<MyNetSchoolInfo>();
	private String netSchoolListStr;
	private LinearLayout myonline_base;
	private double w_screen; // 屏幕宽度
	private double h_screen; // 屏幕高度
	/**
	 * Width divided by height, compared in loadLogo with the start picture's own ratio; for
	 * example 1080 by 1920 gives 0.5625.
	 */
	private double displayScale; // 屏幕比例
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initData's runnable can post to it; onResume runs after
		// onCreate, so it does.
		mHandler = new MyOnlineSchoolHandler(this);
		setBaseContentView(R.layout.myonlineschool,false);
		myonline_base = (LinearLayout) findViewById(R.id.myonline_base);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		displayScale = w_screen / h_screen;

		isfromLogin = getIntent().getBooleanExtra("isfromLogin", false);
		isExsit_netSchool = getIntent().getBooleanExtra("ISEXSIT_NET_SCHOOL", true);
		NOT_NET_SCHOOL = getIntent().getBooleanExtra("NOT_NET_SCHOOL",false);
		autochoosenetschoolId = getIntent().getStringExtra("autochoosenetschool");
		appContext = (AppContext) getApplication();
		this.initView();
		this.initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		rel_logo.setVisibility(View.GONE);
		rel_title_layout.setVisibility(View.VISIBLE);
		// Reloading here means the list is fetched again each time the user comes back, for
		// example from the profile form, which does not finish this activity.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later messages from requests still in flight then hit the null check in handleMessage
		// and do nothing.
		mHandler.context = null;
	}

	private void initView() {
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_right1 = (TextView) findViewById(R.id.drawable_right1);
		drawable_right1.setVisibility(View.VISIBLE);
		drawable_right1.setText("切换帐号");
		drawable_right1.setOnClickListener(this);
		drawable_left.setVisibility(View.GONE);
		rel_title_layout = (RelativeLayout) findViewById(R.id.rel_title_layout);
		no_school_scan = (LinearLayout) findViewById(R.id.no_school_scan);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的网校");
		hints = (LinearLayout) findViewById(R.id.hints);
		gridView = (GridView) findViewById(R.id.gridview);
		netschool_not_exist = (TextView) findViewById(R.id.netschool_not_exist);
		// 初始化网校
		myNetSchoolAdapter = new MyNetSchoolAdapter(MyOnlineSchoolActivity.this, netSchoolInfos);
		gridView.setAdapter(myNetSchoolAdapter);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		txt_tips = (TextView) findViewById(R.id.txt_tips);
		lne_no_school = (RelativeLayout) findViewById(R.id.lne_no_school);
		rel_logo = (RelativeLayout) findViewById(R.id.rel_logo);
		splash_bg = (ImageView) findViewById(R.id.splash_bg);
		no_school_scan.setOnClickListener(this);
	}

	private void initData() {
		// Without a network, no request is made and only the no-network panel shows.
		if (!UIUtils.isNetworkAvailable()) {
			gridView.setVisibility(View.GONE);
			lne_no_network.setVisibility(View.VISIBLE);
			txt_tips.setText("无网络");
			lne_no_school.setVisibility(View.GONE);
			rel_logo.setVisibility(View.GONE);
		} else { // 已连接网络
			if (NOT_NET_SCHOOL) { // 未找到网校
				lne_no_school.setVisibility(View.VISIBLE);
				lne_no_network.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				rel_logo.setVisibility(View.GONE);
				NOT_NET_SCHOOL = false;
			} else {
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Without a login there is no username to send, so the loading dialog is
						// closed and no message is posted.
						if (!appContext.isLogin()) {
							DialogUtils.dismissLoading();
							return;
						}
						HashMap<String, String> nameValuePairs = new HashMap<String, String>();
						nameValuePairs.put("username",appContext.userInfo.username);
						nameValuePairs.put("isFromNetSchool","true");
						netSchoolListStr = HttpHelper.doCookiePost(MyOnlineSchoolActivity.this, UrlHelper.netSchoolListUrl, nameValuePairs);
						if (netSchoolListStr != null ) {
							List<MyNetSchoolInfo> parsed = new ArrayList<MyNetSchoolInfo>(JsonParse.getNetSchoolList(netSchoolListStr));
							Message msg = new Message();
							msg.what = 4;
							msg.obj = parsed;
							mHandler.sendMessage(msg);
							// Two or fewer parsed entries are stored as not multiple, three or
							// more as multiple; a null response also stores false.
							if (parsed.size() <= 2) {
								SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool",false);
							} else {
								SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool",true);
							}
						} else {
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
							SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool",false);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			this.finish();
			break;
		// Signs out and returns to login. The steps run in order: the password, cookies, push
		// alias and tags are cleared before userInfo is set to null, because deleteAlias and
		// deleteTags read userInfo.accountId.
		case R.id.drawable_right1: // 帐号切换
			if (!appContext.isLogin())
				return;
			SpUtils.getInstance(this).put("password", "");// 清空自动登陆时的密码
			if (AppContext.Cookie != null) {
				AppContext.Cookie = "";
			}
			if (AppContext.webCookie != null) {
				AppContext.webCookie.clear();
			}

			// 清除极光tag、alias及消息列表
			JPushInterface.deleteAlias(getApplicationContext(), appContext.userInfo.accountId);
			if (appContext.interestTag != null) {
				List<String> list = appContext.interestTag.getTagList().getList();
				Set<String> set = new HashSet<>(list);
				// The tag "push_message_notify" is removed together with every interest tag the
				// user had.
				set.add("push_message_notify");
				JPushInterface.deleteTags(appContext, appContext.userInfo.accountId, set);
			}
			JPushInterface.clearAllNotifications(appContext);

			appContext.interestTag = null;
			appContext.userInfo = null;
			startService(new Intent(this, DownloadService.class));
			stopService(new Intent(this, CheckOnlineService.class));
			// All open activities are closed before LoginActivity starts, so back from login
			// cannot return to the old account's screens.
			ExitAppUtils.getInstance().clearAllActivity();
			Intent login = new Intent(MyOnlineSchoolActivity.this,LoginActivity.class);
			login.putExtra("isShown", false);
			startActivity(login);
			break;
		case R.id.no_school_scan: // 扫一扫
			initCamera();
			break;
		}
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				schoolChoice(position);

			}
		});
	}

	private void schoolChoice(int position) {
		// 当选择最后一个的时候，是去扫一扫
		if (netSchoolInfos.size() - 1 == position) {
			initCamera();
			return;
		}
		// A selected school closes the current main screen first, because isJumpToPerfectInfo
		// later opens a new one.
		ExitAppUtils.getInstance().finishMainActivity(); // 关闭主页面
		loadLogo(netSchoolInfos.get(position).getStartPictureUrl(),position);
	}
	private void initCamera() {
		Intent intent = null;
		// From API 23 the camera needs a runtime grant; if it is missing, a request is made and
		// onRequestPermissionsResult builds the same scanner intent. Below 23, CameraUtils checks
		// the camera and a toast asks the user to enable it.
		if(Build.VERSION.SDK_INT>=23){
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				intent = new Intent(MyOnlineSchoolActivity.this,CaptureActivity.class);
				intent.putExtra("isMyOnlineSchoolActivityCome", true);
				isShowNetSchoolSwitch(intent);
			}else{
				requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CAMERA_CODE);
			}
		}else{
			if(!CameraUtils.isCameraCanUse()){
				ToastUtils.makeTip(MyOnlineSchoolActivity.this, "请打开相机权限", Toast.LENGTH_LONG);
			}else{
				intent = new Intent(MyOnlineSchoolActivity.this,CaptureActivity.class);
				intent.putExtra("isMyOnlineSchoolActivityCome", true);
				isShowNetSchoolSwitch(intent);
			}
		}

		// intent stays null when permission is being requested or the camera is unavailable, so
		// nothing starts then.
		if(intent!=null){
			startActivity(intent);
		}
	}
	/**
	 * 网校列表个数不少于二的时候显示网校切换按钮
	 */
	private void isShowNetSchoolSwitch(Intent intent) {
		// Fewer than two entries set isHomeJump false. Exactly two also store netschoolNums as 1.
		// Two or more set isHomeJump true.
		if (netSchoolInfos.size() < 2) {
			intent.putExtra("isHomeJump",false);
		}else {
			if (netSchoolInfos.size() == 2) {
				SpUtils.getInstance(MyOnlineSchoolActivity.this).put("netschoolNums", 1);
			}
			intent.putExtra("isHomeJump",true);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Only the back key's down event is checked, so the service starts once per press, and
			// only when the activity was opened with "fromHome". The event is still passed to
			// super, so back works as usual.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (getIntent().getBooleanExtra("fromHome", false)) {
					//返回通知DownloadService
					Intent intent = new Intent(MyOnlineSchoolActivity.this, DownloadService.class);
					startService(intent);
				}
			}
		return super.dispatchKeyEvent(event);
	}
	// 加载LOGO图片
	private void loadLogo(String path, final int page) {
		// Hides every other panel and removes padding so the start picture covers the whole screen
		// while the profile fetch runs.
		myonline_base.setPadding(0, 0, 0, 0);
		rel_title_layout.setVisibility(View.GONE);
		lne_no_network.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		lne_no_school.setVisibility(View.GONE);
		rel_logo.setVisibility(View.VISIBLE);
		hints.setVisibility(View.GONE);
		Glide.with(appContext)
				.load(path)
				.placeholder(R.drawable.default_load_school_ico)
				.error(R.drawable.default_load_school_ico)
				.into(new GlideDrawableImageViewTarget(splash_bg) {
			@Override
			public void onResourceReady(GlideDrawable resource,  GlideAnimation<? super GlideDrawable> animation) {
				super.onResourceReady(resource, animation);

				// Fits the picture to the screen by one side. With a 1080 by 1920 screen (0.5625),
				// a 500 by 1000 picture (0.5) is narrower, so it gets height 1920 and width
				// 1920*500/1000 = 960. A 1000 by 1000 picture (1.0) is wider, so it gets width
				// 1080 and height 1080.
				final double scale = (double)resource.getIntrinsicWidth()/(double)resource.getIntrinsicHeight();
				ViewGroup.LayoutParams lp = splash_bg.getLayoutParams();
				if(scale < displayScale){
                            lp.height = (int)h_screen;
                            lp.width = (int)(h_screen * resource.getIntrinsicWidth()/resource.getIntrinsicHeight());
				}else if(scale > displayScale){
                            lp.width = (int)w_screen;
                            lp.height = (int)(w_screen * resource.getIntrinsicHeight()/resource.getIntrinsicWidth());
				}else{
                            lp.width = (int)w_screen;
                            lp.height = (int)h_screen;
				}
				splash_bg.setImageDrawable(resource);
			}
		});
		// Started right after the image load begins, not when it finishes; the navigation delay in
		// isJumpToPerfectInfo gives the picture time to show.
		requestPerfectData(page); // 当需要完善信息时，就会跳转到完善信息界面
	}
	private void requestPerfectData(final int page) { // 获取需要完善信息
		String netschoolId = "" + netSchoolInfos.get(page).getId();
		// Without user info, userId is empty and the method returns before any request, so no
		// message 9 follows and the screen stays on the start picture.
		String userId = appContext.userInfo == null ? "" : ("" + appContext.userInfo.accountId);
		if (TextUtils.isEmpty(netschoolId) || TextUtils.isEmpty(userId))
			return;
		final String finalUserId = userId;
		final String finalNetSchoolId = netschoolId;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String perfectInfoString = HttpHelper.doCookieGet(MyOnlineSchoolActivity.this,UrlHelper.getPerfectInfo(finalUserId, finalNetSchoolId));
				if (perfectInfoString != null) {
					// On a null response the list is cleared, so no earlier school's list is used.
					perfectInfoList = JsonParse.getPerfectInfo(perfectInfoString, false);
				} else {
					perfectInfoList = null;
				}
				// The position travels with the message so the UI thread can look up the same
				// school in netSchoolInfos.
				Message message = Message.obtain();
				message.what = 9;
				message.obj = page;
				mHandler.sendMessage(message);
			}
		});
	}
	/**
	 * 自动选择网校
	 */
	private void autoChooseNetSchool() {
		for (int i = 0; i < netSchoolInfos.size(); i++) {
			if (("" + netSchoolInfos.get(i).getId()).equals(autochoosenetschoolId)) {
				autochoosenetschoolId = null; // chosen once: back from its profile form, the list stays
				schoolChoice(i);
			}
		}
	}
	/**
	 * 是否跳转完善信息
	 */
	private void isJumpToPerfectInfo(final int position) {
		// Navigation waits 1500 ms on the UI thread's looper so the start picture stays on screen
		// before the next activity opens.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// A non-empty field list opens the profile form with the chosen school, the fields
				// and isfromLogin, and leaves this activity open. An empty or null list saves the
				// choice, notifies listeners through the broadcast and replaces this screen with
				// the main screen.
				if (perfectInfoList != null && perfectInfoList.size() > 0) {
					Intent intent = new Intent(MyOnlineSchoolActivity.this, PerfectInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currentSelectNetschool",(Serializable) netSchoolInfos.get(position));
					bundle.putSerializable("perfectInfoList",perfectInfoList);
					bundle.putBoolean("isfromLogin", isfromLogin);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyOnlineSchoolActivity.this, MainActivity.class);
					startActivity(intent);
					// 保存选择网校信息
					savenetSchoolInfo(position);
					sendBroadcast(new Intent("com.veldelin.netSchool.switch.org.receiver"));
					finish();
				}
				// Closes the loading dialog if it is still showing, whichever branch ran.
				if (!DialogUtils.isDissMissLoading())
					DialogUtils.dismissLoading();
			}
		}, 1500);
	}
	private void savenetSchoolInfo(int position) {
		// Nothing is saved without a login, since the account id below comes from userInfo.
		if (!  appContext.isLogin())
			return;
		// These saved values are read later: accountId and companyName feed the stop notice in
		// message 4.
		SpUtils.getInstance(this).put("netschoolId", String.valueOf(netSchoolInfos.get(position).getId()));
		SpUtils.getInstance(this).put("accountId", String.valueOf(appContext.userInfo.accountId));
		SpUtils.getInstance(this).put("companyName", netSchoolInfos.get(position).getCompanyName());
		SpUtils.getInstance(this).put("logoUrl", netSchoolInfos.get(position).getStartPictureUrl());
		SpUtils.getInstance(this).put("shareLogoUrl", netSchoolInfos.get(position).getLogoUrl());
		// The "LoginUpdate" extra tells DownloadService that a school was just chosen;
		// DownloadIcoService is started as well.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("LoginUpdate", true);
		startService(intent);
		startService(new Intent(this, DownloadIcoService.class));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case REQUEST_PERMISSION_CAMERA_CODE:
				// An empty grant array, which Android can deliver when the request is cancelled,
				// is treated like a denial and shows the toast.
				if(grantResults.length > 0 
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
					Intent intent = new Intent(MyOnlineSchoolActivity.this,CaptureActivity.class);
					isShowNetSchoolSwitch(intent);
					intent.putExtra("isMyOnlineSchoolActivityCome", true);
					startActivity(intent);
				}else{
					ToastUtils.makeTip(MyOnlineSchoolActivity.this, "请打开相机权限", Toast.LENGTH_LONG);
				}
				break;
		}
	}
}
