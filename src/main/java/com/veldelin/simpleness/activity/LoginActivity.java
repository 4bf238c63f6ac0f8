/*
 * Runs the login screen. On start it shows a splash image or the login form, restores the saved
 * username and password, and either logs in by itself or waits for the user to submit the form.
 * Each network call runs on ThreadPoolUtil's pool or in an AsyncTask and reports back through
 * mHandler, whose cases run on the main thread and choose the next step. An accepted login saves
 * the user, starts services and fetches either the school list or the profile-completion items,
 * which lead on to MyOnlineSchoolActivity, PerfectInfoActivity or MainActivity. The shared fields
 * str_username, str_password, isAutoLogin and isCard carry state between these steps, and login()
 * waits for the storage permission before loginThread() sends anything.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.NativeUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.im.IM;
import com.im.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Login activity that also listens for clicks and focus changes on its own form views, so onClick
 * and onFocusChange below receive events from the views wired in initView.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Request code passed to requestPermissions in login() and matched again in
	 * onRequestPermissionsResult.
	 */
	private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;
	private EditText username;
	private EditText password;
	private Button btn_login;
	private Button btn_register;
	private boolean isShowSplash = true;
	/**
	 * True when saved credentials started the login. The failure paths use it to rebuild the login
	 * form through init() instead of only dismissing the loading dialog, because an automatic
	 * login runs while the splash layout is showing.
	 */
	private boolean isAutoLogin = false;
	private LoginResult loginResult;
	private LoginCardResult loginCardResult;
	private ImageButton splash_img;
	private TextView recover_password;
	private ImageView splash_bg;
	private TextView txt_title;
	private TextView drawable_left;
	private ImageView delete_username;
	private ImageView img_showpwd;
	/**
	 * Loaded from SpUtils in onCreate and replaced by the typed values on a manual login. The
	 * password holds the get32MD5 result for normal accounts and the typed text for "stk" card
	 * accounts. Both are written back to SpUtils after an accepted login.
	 */
	private String str_username;
	private String str_password;

	/**
	 * Filled by requestNetSchool on a worker thread with addAll, then read by the
	 * LOAD_NETSCHOOL_LIST_SUCCESS case once the message arrives.
	 */
	private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();
	/**
	 * Set on a worker thread in requestPerfectData. isJumpToPerfectInfo treats null or an empty
	 * list as "nothing to complete" and opens MainActivity.
	 */
	private ArrayList<PerfectInfo> perfectInfoList;
	private AppContext appContext;
	private boolean isOut = false;
	/**
	 * Taken from the launching intent's "isShown" extra, true when absent. Decides whether the
	 * splash image is shown before login.
	 */
	private boolean isShown = true;
	/**
	 * True when the username is longer than three characters and starts with "stk". It selects
	 * loginTestCard instead of login and keeps the password unhashed.
	 */
	private boolean isCard;
	// 分辨率
	private double w_screen;
	private double h_screen;
	/**
	 * Width divided by height of the screen, for example 1080 / 1920 = 0.5625. The splash-image
	 * callback compares it with the image's own ratio to pick which side fills the screen.
	 */
	private double displayScale;
	/**
	 * soVersion is the native library version sent to the server; newVersion is the server's
	 * "lastVersion", saved to SpUtils only after a download reports success.
	 */
	private float soVersion;
	private float newVersion;
	private NativeUtils nativeUtils;

	/**
	 * Created without a Looper while the activity is being constructed, so it runs on the main
	 * thread. Worker threads post their results here by message code, and each case does the UI
	 * work and starts the next request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int resultCode = msg.what;
			String str = null;
			switch (resultCode) {

			case ConstantUtils.HandlerConstance.LOGIN_SUCCESS:
				loginResult = (LoginResult) msg.obj;
				AppLog.d("LoginActivity", "登录成功 handler = 1 " + loginResult.toString());
				// Login counts as accepted only when success is set and the username is not
				// "guest". A guest result takes the failure branch below.
				if (loginResult.success && !"guest".equals(loginResult.username)) {
					Intent offLine = new Intent(LoginActivity.this,
							CheckOnlineService.class);
					startService(offLine);
					Intent authorize = new Intent(LoginActivity.this,
							SyncAuthorizeService.class);
					startService(authorize);
					SpUtils.getInstance(LoginActivity.this).put("username",
							str_username);
					SpUtils.getInstance(LoginActivity.this).put("password",
							str_password);
					
					// Writes false back when the stored flag is false or absent, so the key exists
					// afterwards. A stored true is left untouched.
					if (!SpUtils.getInstance(LoginActivity.this).get("isloadover",false)){
						SpUtils.getInstance(LoginActivity.this).put("isloadover",false);
					}
					
					// The UserInfo stored in appContext.userInfo is what requestNetSchool,
					// requestPerfectData and getManagerInfor read later. photoUrl starts empty.
					UserInfo userInfo = new UserInfo();
					userInfo.accountId = loginResult.id;
					userInfo.username = loginResult.username;
					userInfo.photoUrl = "";
					userInfo.screenName = loginResult.screenName;// 获取用户昵称
					appContext.userInfo = userInfo;
					// Stored under "AccountId". The lowercase "accountId" key written further down
					// is a separate entry; it is the one the school-list case compares against.
					// The account id, as text, is also registered as the JPush alias.
					SpUtils.getInstance(appContext).put("AccountId", appContext.userInfo.accountId); // 保存userId
					// 设置Alias
					JPushInterface.setAlias(getApplicationContext(),
							appContext.userInfo.accountId,
							appContext.userInfo.accountId + ""); 
					// 获取用户兴趣标签
					ToGetIntersetTag(appContext, mHandler);
					// getManagerInfor only starts a background request; its fields arrive on
					// userInfo some time after this handler continues.
					HttpHelper.loginStat(LoginActivity.this,appContext.userInfo.accountId);

					getManagerInfor(appContext);
					if(!appContext.isLogin()){
						return;
					}
					// netSchoolId 0 is the multi-school mode. The per-account push state is kept
					// under the account id's text as a JSON object. A first login seeds
					// {"last":false,"now":false} so that initRedPoint can parse it.
					if (UrlHelper.netSchoolId == 0) {
						String pushTime = SpUtils.getInstance(appContext).get(
								appContext.userInfo.accountId + "",
								"");
						if (StringUtils.isEmpty(pushTime)) {
							try {
								JSONObject json = new JSONObject();
								json.put("last", false);
								json.put("now", false);
								SpUtils.getInstance(appContext).put(
										appContext.userInfo.accountId + "",
										json.toString());
								initRedPoint(appContext, appContext.userInfo.accountId);
							} catch (Exception e) {
							}
						} else {
							initRedPoint(appContext, appContext.userInfo.accountId);
						}
					}

					sendBroadcast(new Intent()
							.setAction("com.veldelin.netSchool.login"));
					if (UIUtils.isNetworkAvailable()) {
						// A fixed school (netSchoolId > 0) skips the list: its id and the account
						// are saved and the profile check starts. Otherwise the user's school list
						// is fetched first.
						if (UrlHelper.netSchoolId > 0) {

							try {
								appContext.judgeDownloadService(LoginActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}

							SpUtils.getInstance(LoginActivity.this).put("netschoolId", UrlHelper.netSchoolId + "");
							SpUtils.getInstance(LoginActivity.this).put(
									"accountId",
									String.valueOf(appContext.userInfo.accountId));
							requestPerfectData();
						} else {
							requestNetSchool();
						}
					} else {
						// Without network, an automatic login falls back to the login form
						// prefilled with the username, and a manual one just closes the loading
						// dialog.
						ToastUtils.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT);

						if (isAutoLogin) {
							init();
							if (!TextUtils.isEmpty(str_username)) {
								username.setText(str_username);
								username.setSelection(username.getText()
										.length()); // 设置光标在最末端
							}
						} else {
							if (!DialogUtils.isDissMissLoading()) {
								DialogUtils.dismissLoading(); // 设置按钮可用
							}
						}
					}

				} else {
					// Rejected login: same form or dialog handling as the no-network case,
					// followed by a message.
					if (isAutoLogin) {
						init();
						if (!TextUtils.isEmpty(str_username)) {
							username.setText(str_username);
							username.setSelection(username.getText().length()); // 设置光标在最末端
						}
					} else {
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading(); // 设置按钮可用
						}
					}
					
					// Message choice. If both fields are empty, a fixed text is shown. If both are
					// set, message is shown as a short toast and alertMessage as a tip. Otherwise
					// whichever field is set is shown. In alertMessage each "<br/>" becomes a
					// newline, so "a<br/>b" is shown on two lines.
					if (TextUtils.isEmpty(loginResult.alertMessage)&&TextUtils.isEmpty(loginResult.message)){
						ToastUtils.makeText(LoginActivity.this, "帐号或密码错误", Toast.LENGTH_LONG);
					}else if(!TextUtils.isEmpty(loginResult.alertMessage)&&!TextUtils.isEmpty(loginResult.message)){
						ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_SHORT);
						String s = loginResult.alertMessage;
						str = s.replaceAll("<br/>", "\n");
						ToastUtils.makeTip(LoginActivity.this, str, Toast.LENGTH_LONG, false);
						
					}else if(!TextUtils.isEmpty(loginResult.alertMessage)){
						String s = loginResult.alertMessage;
						str = s.replaceAll("<br/>", "\n");
						ToastUtils.makeTip(LoginActivity.this, str, Toast.LENGTH_LONG, false);
					}else if(!TextUtils.isEmpty(loginResult.message)){
						ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_LONG);
					}
				}
				break;
			case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
				//获取网校个数
				String s=SpUtils.getInstance(LoginActivity.this).get("accountId", "");
				// s is the account id saved by an earlier login on this device and t is the
				// current one; equal values mean the same account is logging in again.
				String t=String.valueOf(appContext.userInfo.accountId);
				AppLog.d("-----LoginActivity中的获取的网校个数",myNetSchoolInfo.size()+"");
				// isExistNetSchool's answer, together with whether the account matches, picks one
				// of the four routes below.
				appContext.netSchooltotalNumber=myNetSchoolInfo.size();
				boolean isExsit = appContext.isExistNetSchool(
						LoginActivity.this, myNetSchoolInfo);

				Intent downloadS = new Intent(LoginActivity.this,
						DownloadIcoService.class);
				startService(downloadS);

				// Same account: an existing school goes on to the profile check after starting
				// DownloadService; otherwise the school list page opens with ISEXSIT_NET_SCHOOL
				// false.
				if (s.equals(t)) {
					if (isExsit) {
						Intent startDownload = new Intent(LoginActivity.this,
								DownloadService.class);
						startDownload.putExtra("LoginUpdate", true);
						startService(startDownload);
						// 跳转到首页
						requestPerfectData();
					} else {
						if (!isAutoLogin && !isFinishing()) {
							if (!DialogUtils.isDissMissLoading()) {
								DialogUtils.dismissLoading();
							}
						}
						// 跳转到网校列表页面
						Intent intent = new Intent(LoginActivity.this,
								MyOnlineSchoolActivity.class);
						intent.putExtra("isfromLogin", true);
						intent.putExtra("ISEXSIT_NET_SCHOOL", false);
						startActivity(intent);
						finish();

					}
				} else {
					// Different account: an existing school continues as above, after closing the
					// dialog on a manual login.
					if (isExsit) {
						Intent startDownload = new Intent(LoginActivity.this,
								DownloadService.class);
						startDownload.putExtra("LoginUpdate", true);
						startService(startDownload);
						if (!isAutoLogin) {
							if (!DialogUtils.isDissMissLoading()) {
								DialogUtils.dismissLoading();
							}
						}
						requestPerfectData();
					} else {
						// Exactly two entries: requestNetSchool counts this as one organisation
						// (orgNumbers = size - 1) and not multiple schools, so the first entry is
						// saved as the current school, including its name and picture URLs, and
						// login continues without the list page.
						if (myNetSchoolInfo.size() == 2) {

							SpUtils.getInstance(LoginActivity.this).put("netschoolId",
									myNetSchoolInfo.get(0).getId() + "");
							SpUtils.getInstance(LoginActivity.this)
									.put("accountId",appContext.userInfo.accountId + "");
							SpUtils.getInstance(LoginActivity.this).put("companyName",
									myNetSchoolInfo.get(0).getCompanyName());
							SpUtils.getInstance(LoginActivity.this).put("logoUrl",
									myNetSchoolInfo.get(0).getStartPictureUrl());
							SpUtils.getInstance(LoginActivity.this).put("shareLogoUrl",
									myNetSchoolInfo.get(0).getLogoUrl());
							Intent startDownload = new Intent(LoginActivity.this,
									DownloadService.class);
							startDownload.putExtra("LoginUpdate", true);
							startService(startDownload);
							if (!isAutoLogin) {
								if (!DialogUtils.isDissMissLoading()) {
									DialogUtils.dismissLoading();
								}
							}
							requestPerfectData();
						} else {

							if (!isAutoLogin) {
								if (!DialogUtils.isDissMissLoading()) {
									DialogUtils.dismissLoading();
								}
							}
							// 跳转到网校列表页面
							Intent intent = new Intent(LoginActivity.this,
									MyOnlineSchoolActivity.class);
							// An empty list adds NOT_NET_SCHOOL; one entry or three or more open
							// the list page without it.
							if (myNetSchoolInfo.size() == 0) {
								intent.putExtra("NOT_NET_SCHOOL", true);
							}
							intent.putExtra("isfromLogin", true);
							startActivity(intent);
							finish();

						}
					}
				}

				break;
			case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:

				// 获取失败，显示登陆界面
				if (splash_img != null && splash_img.isShown()) {
					// List request failed: the school list page still opens, carrying only the
					// isfromLogin extra.
					splash_img.setVisibility(View.GONE);
				}
				if (!isAutoLogin) {
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
				}
				Intent intent = new Intent(LoginActivity.this,
						MyOnlineSchoolActivity.class);
				intent.putExtra("isfromLogin", true);
				startActivity(intent);
				finish();
				break;
			case ConstantUtils.HandlerConstance.TESTCARD_SUCCESS:
				//解析测卡登录的结果
				loginCardResult = (LoginCardResult) msg.obj;
				// Card login. On success the binding page receives the card number and the
				// unhashed card password; the dialog is closed in both outcomes. intent is the
				// variable declared in the previous case, since all cases share one switch scope.
				if (loginCardResult.success) {
					//跳转到绑定页面
					intent = new Intent(LoginActivity.this,
							BindingPhoneNumberActivity.class);
					intent.putExtra("cardNo", str_username);
					intent.putExtra("cardPwd", str_password);
					startActivity(intent);
				} else {
					ToastUtils.makeText(LoginActivity.this,loginCardResult.message, Toast.LENGTH_LONG);
				}
				if(!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}

				break;
			case ConstantUtils.HandlerConstance.GET_PERFECT_INFO:
				if (!isAutoLogin) {
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
				}
				// Profile items have arrived or the request returned nothing; isJumpToPerfectInfo
				// decides the next screen and finishes this one.
				isJumpToPerfectInfo();
				break;
			case ConstantUtils.HandlerConstance.LOGIN_FAIL:
				// 清除用户登录信息
				SpUtils.getInstance(LoginActivity.this).put("password", "");
				// Clearing the saved password and cookie means the next start finds no password
				// and shows the form instead of logging in automatically.
				SpUtils.getInstance(LoginActivity.this).put("isLogin", false);
				AppContext.Cookie = "";
				appContext.userInfo = null;
				stopService(new Intent(LoginActivity.this,
						CheckOnlineService.class));

				if (isAutoLogin) {
					init();
					if (!TextUtils.isEmpty(str_username)) {
						username.setText(str_username);
						username.setSelection(username.getText().length()); // 设置光标在最末端
					}
				} else {
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading(); // 设置按钮可用
					}
				}
				if (splash_bg != null && splash_bg.isShown()) {
					splash_bg.setVisibility(View.GONE);
				}
				ToastUtils.makeText(LoginActivity.this, "网络异常,请重新登录", Toast.LENGTH_LONG);
				break;
			// Posted 2000 ms after onCreate to end the splash. The isFinishing check skips the
			// login if the activity is closing, and onDestroy removes any pending copy.
			case ConstantUtils.displaySplashImg:
				if (!isFinishing()) {
					toLogin();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initRP(){
		if (!UIUtils.isNetworkAvailable()) {
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String beginTag;
				boolean isHaveNotRead = false;
				PushDBManager manager = PushDBManager.getInstance(appContext);
				beginTag = manager.getTagTimeFromDB();
				if (appContext.getNewPushCheckBean(beginTag).isHaveNew()) {
					// 如果有新校验的推送,直接有未读通知
					appContext.isThereUnreadNotification = true;
				} else {
					if (!StringUtils.isEmpty(beginTag)) {
						isHaveNotRead = manager.isHaveNotRead();
						if (isHaveNotRead) {
							appContext.isThereUnreadNotification = true;
						} else {
							appContext.isThereUnreadNotification = false;
						}
					} else {
						appContext.isThereUnreadNotification = false;
					}
				}
				appContext.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
			}
		});
	};

	/**
	 * Runs on the pool after a network check. If the push check reports something new, the unread
	 * flag is set and the stored state shifts: "now" moves to "last" and "now" becomes true, so
	 * {"last":false,"now":true} turns into {"last":true,"now":true}. Otherwise the flag copies the
	 * stored "now". Any exception, including the JSONException org.json throws when the stored
	 * text is empty, skips the broadcast.
	 */
	public static void initRedPoint(final AppContext context,final int myId){
		if (!UIUtils.isNetworkAvailable()) {
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String beginTag;
					PushDBManager manager = PushDBManager.getInstance(context);
					beginTag = manager.getTagTimeFromDBForBegin(myId);
					if (context.getNewPushCheckBean(beginTag).isHaveNew()) {
						// 如果有新校验的推送,直接有未读通知
						context.isThereUnreadNotification = true;
						String pushTime = SpUtils.getInstance(context).get(
								myId + "", "");
						JSONObject json = new JSONObject(pushTime);
						json.put("last", json.optBoolean("now"));
						json.put("now", true);
						SpUtils.getInstance(context).put(myId + "", json.toString());
					} else {
						String pushTime = SpUtils.getInstance(context).get(
								myId + "", "");
						JSONObject json = new JSONObject(pushTime);
						boolean now = json.optBoolean("now");
						if (now) {
							context.isThereUnreadNotification = true;
						} else {
							context.isThereUnreadNotification = false;
						}
					}
					context.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
				}catch (Exception e){

				}
			}
		});
	};

	// 获取时间标识
	public String getTagTime() {
		// Reads "pushtime" from the private "pushtime" preferences and returns an empty string
		// when it is absent.
		SharedPreferences sp = getSharedPreferences("pushtime",
				MODE_PRIVATE);
		return sp.getString("pushtime", "");
	}

	// 获取用户兴趣标签
	private void ToGetIntersetTag(final AppContext appContext, Handler mHandler) {
		// Without network this shows a toast and fetches nothing; otherwise
		// JsonParse.getInterestTag runs on the pool.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT);
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				JsonParse.getInterestTag(appContext);
			}
		});
	}

	/**
	 * Records the screen size, starts the native library check, restores the credentials and
	 * closes any leftover loading dialog. It then either shows the splash and schedules toLogin
	 * after 2000 ms, or calls toLogin at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		displayScale = w_screen / h_screen;

		// The splash image view must exist in this layout, because findViewById below looks it up
		// before toLogin swaps layouts.
		setBaseContentView(R.layout.activity_login, false);
		//先判断一下so有没有更新

		addSoLibrary();
		// Empty strings, not null, when nothing is saved; every later test uses TextUtils.isEmpty.
		str_username = SpUtils.getInstance(LoginActivity.this).get("username", "");
		str_password = SpUtils.getInstance(LoginActivity.this).get("password", "");

		isShown = getIntent().getBooleanExtra("isShown", true);

		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
		// 站点模式 无需验证
		if (UrlHelper.netSchoolId > 0) {
			// Fixed-school mode always schedules the delayed login. The splash view is made
			// visible only on request or when no password is saved.
			if (isShown || TextUtils.isEmpty(str_password)) {
				splash_img = (ImageButton) findViewById(R.id.img_splash);
				splash_img.setVisibility(View.VISIBLE);
				splash_img.requestFocus();
				splash_img.requestFocusFromTouch();
			}
			mHandler.sendEmptyMessageDelayed(ConstantUtils.displaySplashImg, 2000);

		} else {
			// Multi-school mode shows the splash only when requested and either no school id or no
			// password is saved. With both saved, toLogin runs immediately with no delay.
			if (isShown && (TextUtils.isEmpty(SpUtils
					.getInstance(LoginActivity.this).get("netschoolId", "")) || TextUtils
					.isEmpty(str_password))) {
				findViewById(R.id.btn_register).setVisibility(View.GONE);
				splash_img = (ImageButton) findViewById(R.id.img_splash);
				splash_img.setVisibility(View.VISIBLE);
				splash_img.requestFocus();
				splash_img.requestFocusFromTouch();
				//预加载引擎部分so文件
				loadLib();

				mHandler.sendEmptyMessageDelayed(ConstantUtils.displaySplashImg, 2000);
			} else {
				toLogin();
			}
		}
	}

	/**
	 * 预加载播放器的so库
	 */
	private void loadLib(){
		// Called from the splash path in onCreate and from both branches of toLogin, so the player
		// libraries are loaded in either path.
		IjkMediaPlayer.loadLibrariesOnce(IjkMediaPlayer.sLocalLibLoader);
	}

	/**
	 * 检查并下载so文件的更新
	 */
	private void addSoLibrary() {
		// onPreExecute runs on the main thread and fixes soVersion and the CPU ABI. doInBackground
		// asks the server about an update and downloads it. onPostExecute stores newVersion only
		// when the download returned true.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				nativeUtils = NativeUtils.getInstance();
				//获取本地的so版本
				soVersion = SpUtils.getInstance(LoginActivity.this).get("soVersion", NativeUtils.soVersion);
				File checkFile = new File(nativeUtils.getSoAbsolutePath(LoginActivity.this) + File.separator + nativeUtils.fileName);
				//本地so文件不存在时，重置sharePreference里保存的版本号
				if (soVersion != NativeUtils.soVersion && !checkFile.exists()) {
					// The stored version differs from the bundled default but the library file is
					// missing, so the default version is sent again. For example, a stored 1.2
					// with no file on disk becomes the default.
					SpUtils.getInstance(LoginActivity.this).put("soVersion", NativeUtils.soVersion);
					soVersion = NativeUtils.soVersion;
				}
				if (Build.CPU_ABI != null) {
					nativeUtils.setCPU_ABI(android.os.Build.CPU_ABI);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("version", soVersion + "");
				map.put("mobileType", nativeUtils.getCPU_ABI());
				AppLog.d("LoginActivity","version = " + soVersion);
				AppLog.d("LoginActivity","CPU_ABI = " + nativeUtils.getCPU_ABI());
				//请求服务器，判断so文件是否更新，并需要更新的下载路径
				String str = HttpHelper.doCookiePost(LoginActivity.this,UrlHelper.checkSoVersion(), map);
				//判断返回的结果，并做相应处理
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject json = new JSONObject(str);
						boolean success = json.optBoolean("success");
						if (success) {
							int code = json.optInt("code");
							if (code == 0) {
								String url = json.optString("url");
								if (!TextUtils.isEmpty(url)) {
									// A download starts only when success is true, code is 0 and
									// url is non-empty. A lastVersion that does not parse as a
									// float throws, is caught, and the method returns false.
									newVersion = Float.parseFloat(json.optString("lastVersion"));
									//下载so文件
									return nativeUtils.downloadSoFile(LoginActivity.this,url,newVersion);
								}
							}
						} else {
							AppLog.d("LoginActivity","效验so出现异常");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				//下载结束后判断结果是否正确，并更新sp保存的数据
				AppLog.d("LoginActivity","result = " +result);
				if (result){
					AppLog.d("LoginActivity","newVersion = " + newVersion);
					SpUtils.getInstance(LoginActivity.this).put("soVersion", newVersion);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Decides between automatic and manual login. The splash is hidden here only when no password
	 * is saved; otherwise it stays visible while the automatic login runs.
	 */
	private void toLogin() {
		if (splash_img != null&&TextUtils.isEmpty(str_password)){
			splash_img.setVisibility(View.GONE);
			if (btn_register != null) {
				btn_register.setVisibility(View.VISIBLE);
			}
		}
		appContext = (AppContext) getApplication();
		if (!TextUtils.isEmpty(str_username) && !TextUtils.isEmpty(str_password)) {
			isAutoLogin = true;
			// Multi-school auto-login with a saved school shows the splash layout. The school's
			// downloaded image is used when the "netschoolIds" preferences mark netschoolId_<id>
			// as true; otherwise the default image is shown.
			if (UrlHelper.netSchoolId == 0
					&& !TextUtils.isEmpty(SpUtils.getInstance(LoginActivity.this)
							.get("netschoolId", ""))) {
				setBaseContentView(R.layout.activity_splash);
				splash_bg = (ImageView) findViewById(R.id.splash_bg);
				String netschoolId = SpUtils.getInstance(LoginActivity.this).get(
						"netschoolId", "");
				if (getSharedPreferences("netschoolIds", MODE_PRIVATE).getBoolean(
						"netschoolId_" + netschoolId, false)) {

					String splashImgUrl = DownloadIcoService.splashScreenImagePath
							+ netschoolId + ".jpg";
					if (!TextUtils.isEmpty(splashImgUrl)) {
						//加载自定义图片
						Glide.with(appContext).load("file://"+splashImgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideDrawableImageViewTarget(splash_bg){
							// Memory and disk caches are both skipped, so a newly downloaded file
							// under the same path is read again from disk.
							@Override
							public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
								super.onResourceReady(resource, animation);
								// Scales the image to fill one screen side. A 500x1000 image
								// (ratio 0.5) on a 1080x1920 screen (0.5625) gets height 1920 and
								// width 1920*500/1000 = 960. A 1000x1000 image (1.0) gets width
								// 1080 and height 1080.
								double scale = (double) resource.getIntrinsicWidth() / (double) resource.getIntrinsicHeight();
								ViewGroup.LayoutParams params = splash_bg.getLayoutParams();
								if (scale < displayScale) {
									params.height = (int) h_screen;
									params.width = (int) (h_screen * resource.getIntrinsicWidth() / resource.getIntrinsicHeight());
								} else if (scale > displayScale) {
									params.width = (int) w_screen;
									params.height = (int) (w_screen * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());
								} else {
									params.width = (int) w_screen;
									params.height = (int) h_screen;
								}
								splash_bg.setImageDrawable(resource);
							}
						});
					} else {
						splash_bg
								.setImageResource(R.drawable.default_load_school_ico);
						Intent downloadS = new Intent(LoginActivity.this,
								DownloadIcoService.class);
						startService(downloadS);
					}
				} else {//加载默认图片
					splash_bg.setImageResource(R.drawable.default_load_school_ico);
				}
			}
			// The saved username decides the card type. With three characters or fewer, isCard
			// keeps its current value.
			if (str_username.length()>3){
				if (str_username.substring(0,3).equals("stk")){
					isCard = true;
				}else{
					isCard = false;
				}
			}
			login();
			loadLib();
		} else {
			// 如果保存在本地的用户名和密码有缺失得话，跳转到登录页面
			init();
			if (!TextUtils.isEmpty(str_username)) {
				username.setText(str_username);
				username.setSelection(username.getText().length()); // 设置光标在最末端
			}
			loadLib();
		}
	}

	/**
	 * Replaces the current layout with the login form. When the intent asks to clear user info it
	 * closes the chat and service connections and drops userInfo and interestTag first. Views are
	 * looked up before initData and initListener, which use them.
	 */
	private void init() {
		setBaseContentView(R.layout.activity_login);
		Intent mIntent = getIntent();
		isOut = mIntent.getBooleanExtra("isOut", false);
		boolean clearUserInfo = mIntent
				.getBooleanExtra("clearUserInfo", false);
		
		
		if (clearUserInfo) {
			IM.getInstance().mChatJNI.removeCallbackListener();
			IM.getInstance().closeService();
			Communication.clear();
			CommunicationDAO.closeDAO();
			CustomServiceChatClient.getInstance().close();
			CustomerService.clear();
			appContext.interestTag = null;
			appContext.userInfo = null;
		}
		initView();
		initData();
		initListener();
	}

	/**
	 * Finds and wires the form views. The login button is greyed only when both fields start
	 * empty; later changes go through isEmptyUsernameOrPassword.
	 */
	private void initView() {
		recover_password = (TextView) findViewById(R.id.recover_password);
		recover_password.setOnClickListener(this);

		txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
		txt_title.setText("登录");

		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setVisibility(View.GONE);
		drawable_left.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);
		username.requestFocus(); // 获取焦点
		username.setOnFocusChangeListener(this);
		delete_username = (ImageView) findViewById(R.id.delete_username);
		delete_username.setOnClickListener(this);

		password = (EditText) findViewById(R.id.password);
		password.setOnFocusChangeListener(this);
		img_showpwd = (ImageView) findViewById(R.id.img_showpwd);
		img_showpwd.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		if (username.getText().toString().isEmpty()
				&& password.getText().toString().isEmpty()) {
			btn_login.setBackgroundColor(getResources().getColor(
					R.color.unclick_color));
		}

		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setVisibility(View.VISIBLE);
		btn_register.setOnClickListener(this);
	}

	/**
	 * An "isOut" launch shows a dialog with a single OK button telling the user the account was
	 * signed in on another device.
	 */
	private void initData() {
		if (isOut) {
			final DialogUtils dialogUtils = new DialogUtils(LoginActivity.this,
					R.style.dialog_user);
			dialogUtils.setDialog_ok("确定");
			dialogUtils.hideCancel();
			dialogUtils.setDialog_text("您的帐号已在其他设备登录，请重新登录!");
			dialogUtils.setOnOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		}
	}

	/**
	 * Both watchers refresh the login button after each edit. The clear icon or show-password icon
	 * appears only while its field has focus and holds non-blank text. The password watcher strips
	 * leading and trailing spaces by resetting the text and moving the cursor to the end.
	 */
	private void initListener() {
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				isEmptyUsernameOrPassword();
				if (username.hasFocus()) {
					if (TextUtils.isEmpty(username.getText().toString().trim())) {
						delete_username.setVisibility(View.GONE);
					} else {
						delete_username.setVisibility(View.VISIBLE);
					}
				} else {
					delete_username.setVisibility(View.GONE);
				}
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().contains(" ")) {
					password.setText(editable.toString().trim());
					password.setSelection(password.getText().length());
				}
				isEmptyUsernameOrPassword();
				if (password.hasFocus()) {
					if (TextUtils.isEmpty(password.getText().toString()
							.trim())) {
						img_showpwd.setVisibility(View.GONE);

					} else {
						img_showpwd.setVisibility(View.VISIBLE);
					}
				} else {
					img_showpwd.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Handles the form's buttons and icons; only btn_login starts a login.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: // 登录
			UIUtils.hideSoftInput(appContext, v);
			// Checked on the untrimmed text, so "abc " is rejected here before trimming could
			// remove the space.
			if (username.getText().toString().contains(" ")) {
				ToastUtils.makeText(LoginActivity.this, "用户名不允许包含空格", Toast.LENGTH_SHORT);
				return;
			}

			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(LoginActivity.this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			} else {
				str_username = username.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				if ("".equals(str_username)) {
					ToastUtils.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT);
				} else if ("".equals(pwd)) {
					ToastUtils.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT);

				} else {
					String type = "";
					// "stk12" is a card account and keeps the typed password. "stk" alone or
					// "user1" are normal accounts, and their password is replaced by the get32MD5
					// result.
					if (str_username.length() > 3) {
						type = str_username.substring(0, 3);//判断是否是测卡用户
					}
					if (type.equals("stk")) {
						isCard = true;
						str_password = pwd;
					} else {
						isCard = false;
						str_password = UIUtils.get32MD5(pwd);
					}
					// The loading dialog is shown before login(); the handler cases close it when
					// isAutoLogin is false.
					DialogUtils.loading(LoginActivity.this, "登录中"); // 设置按钮不可用
					isAutoLogin = false;
					login();
				}
			}
			break;

		case R.id.btn_register: // 注册
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.delete_username: // 删除用户名
			username.setText("");
			break;

		case R.id.img_showpwd: // 密码小眼睛
			UIUtils.showPasswordExpress(password, img_showpwd);
			break;

		case R.id.recover_password: // 忘记密码
			if (UIUtils.isNetworkAvailable()) {
				Intent mIntent = new Intent(LoginActivity.this,
						WebActivity.class);
				mIntent.putExtra("pageType", WebFragmentUtils.OTHER);
				mIntent.putExtra("webUrl", UrlHelper.recoverPassword);
				mIntent.putExtra("fromWhich", "fpwd");
				startActivity(mIntent);
			} else {
				ToastUtils.makeText(LoginActivity.this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		//申请存储权限，在权限回调中根据申请的结果处理
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Without the permission nothing is sent now; onRequestPermissionsResult calls
			// loginThread after a grant.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		}else{
			loginThread();
		}
	}

	/**
	 * Reads str_username, str_password and isCard when the task runs on the pool, and hands
	 * mHandler to JsonParse for the reply.
	 */
	private void loginThread(){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (isCard){
					JsonParse.loginTestCard(LoginActivity.this,str_username,str_password,mHandler);
				}else{
					JsonParse.login(LoginActivity.this, str_username, str_password, mHandler);
				}
			}
		});
	}

	/**
	 * A grant resumes the pending login. A denial, or an empty result array, shows a tip and
	 * finishes the activity with no login attempt.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loginThread();
			} else {//如果存储权限被拒绝做相应的提示和做相应的处理
				ToastUtils.makeTip(this,"拒绝存储权限,会导致下载功能不能使用!",Toast.LENGTH_LONG);
				finish();
			}
		}
    }

	/**
	 * 请求网校列表
	 */
	private void requestNetSchool() {
		// A null response sends LOAD_NETSCHOOL_LIST_FAIL. Otherwise entries are appended to
		// myNetSchoolInfo, "isMultipeNetchool" is set only when there are more than two, and
		// orgNumbers becomes size - 1 (for example 3 entries give 2) before the success message is
		// sent.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", appContext.userInfo.username);
				params.put("isFromNetSchool", "true");
				String requestData = HttpHelper.doCookiePost(
						LoginActivity.this, UrlHelper.netSchoolListUrl, params);

				if (requestData != null) {
					myNetSchoolInfo.addAll(JsonParse
							.getNetSchoolList(requestData));
					if (myNetSchoolInfo.size() <= 2) {
						SpUtils.getInstance(LoginActivity.this).put(
								"isMultipeNetchool", false);
					} else {
						SpUtils.getInstance(LoginActivity.this).put(
								"isMultipeNetchool", true);
					}
					if (appContext.userInfo != null) {
						appContext.userInfo.orgNumbers = myNetSchoolInfo.size()-1;
					}
					Message message = new Message();
					message.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
					mHandler.sendMessage(message);
					SpUtils.getInstance(LoginActivity.this).put(
							"isMultipeNetchool", false);
				}
			}
		});
	};
	/**
	 * Removes only the pending splash message, so toLogin cannot run after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeMessages(ConstantUtils.displaySplashImg);
		super.onDestroy();
	}

	/**
	 * On each ACTION_DOWN, hides the keyboard when the touch lands outside the focused EditText.
	 * Any exception is printed and the event is reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					hideSoftInput(v.getWindowToken());
				}
			}
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断点击位置是否在输入框之外
	 * 
	 * @param v
	 *            视图
	 * @param ev
	 *            事件
	 * @return true 点击在输入框之外 false 点击在输入框之内
	 */
	private boolean isShouldHideInput(View v, MotionEvent ev) {
		// Bounds are strict: with left 40 and width 600, rawX 40 or 640 counts as outside and
		// hides the keyboard. Any focus that is not an EditText returns false.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getRawX() > left && ev.getRawX() < right
					&& ev.getRawY() > top && ev.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token
	 *            视图
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, such as when no view has focus, skips the call.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * Applies the same visibility rules as the text watchers when focus moves, so icons hide as
	 * soon as their field loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int i = v.getId();
		if (hasFocus) {
			if (i == R.id.username) { //用户名
				if (TextUtils.isEmpty(username.getText().toString().trim())) {
					delete_username.setVisibility(View.GONE);
				} else {
					delete_username.setVisibility(View.VISIBLE);
				}
			} else if (i == R.id.password) { //密码
				if (TextUtils.isEmpty(password.getText().toString().trim())) {
					img_showpwd.setVisibility(View.GONE);
				} else {
					img_showpwd.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (i == R.id.username) { //用户名
				delete_username.setVisibility(View.GONE);
			} else if (i == R.id.password) { //密码
				img_showpwd.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 判断用户名和密码是否为空
	 */
	private void isEmptyUsernameOrPassword() {
		// Tests raw text, so a username of spaces still enables the button; onClick then rejects
		// it.
		if (!username.getText().toString().equals("")
				&& !password.getText().toString().equals("")) {
			btn_login.setBackgroundResource(R.drawable.button_selector);
			btn_login.setTextColor(getResources().getColor(R.color.white_color));
			btn_login.setClickable(true);
		} else {
			btn_login.setBackgroundResource(R.drawable.button_unclicked_selector);
			btn_login.setTextColor(getResources().getColor(R.color.white_color));
			btn_login.setClickable(false);
		}
	}

	/**
	 * Returns without a request when the saved school id or the user id is missing. After a
	 * request, GET_PERFECT_INFO is posted even on a null response, leaving perfectInfoList as it
	 * was.
	 */
	private void requestPerfectData() {
		final String schoolId = SpUtils.getInstance(LoginActivity.this).get(
				"netschoolId", "");
		final String userId = appContext.userInfo == null ? "" : appContext.userInfo.accountId + "";

		if (TextUtils.isEmpty(schoolId) || TextUtils.isEmpty(userId)) {
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String responseData = HttpHelper.doCookieGet(LoginActivity.this, UrlHelper.getPerfectInfo(userId, schoolId));
				if (responseData != null) {
					perfectInfoList = JsonParse.getPerfectInfo(responseData, false);

				}
				mHandler.sendEmptyMessage(ConstantUtils.HandlerConstance.GET_PERFECT_INFO);
			}
		});
	}

	/**
	 * Finishes this activity in both cases, so Back does not return to the login screen.
	 */
	private void isJumpToPerfectInfo() {
		if (perfectInfoList == null || perfectInfoList.size() <= 0) {
			// 如果后台不需要完善信息，跳转到首页
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(LoginActivity.this,
					PerfectInfoActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("perfectInfoList", perfectInfoList);
			mBundle.putBoolean("isfromLogin", true);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Static, so it works from any Context by casting its application context to AppContext. The
	 * URL carries the current time in milliseconds.
	 */
	public static void getManagerInfor(final Context context) {
		final AppContext  appContext = (AppContext)context.getApplicationContext();
		if (UIUtils.isNetworkAvailable()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					long time = System.currentTimeMillis();
					String managerInfor = HttpHelper.doCookieGet(appContext, UrlHelper.getManagerInfor(time));
					// Checked after the request returns, so a logout during the request discards
					// the answer.
					if(!appContext.isLogin()){
						return;
					}
					if (!TextUtils.isEmpty(managerInfor)) {
						try {
							JSONObject json = new JSONObject(managerInfor);
							// optBoolean and optString default to false and an empty string for
							// missing keys. memberDeadline is read only for members.
							boolean isDescendantUserWithAuth = json
									.optBoolean("isDescendantUserWithAuth");
							boolean isSuperOrganizationManager = json
									.optBoolean("isSuperOrganizationManager");
							String orgId = json.optString("orgId");
							boolean isMember = json.optBoolean("isMember"); // 是否是会员
							if (appContext.userInfo != null) {
								appContext.userInfo.isDescendantUserWithAuth = isDescendantUserWithAuth;
								appContext.userInfo.isSuperOrganizationManager = isSuperOrganizationManager;
								appContext.userInfo.orgId = orgId;
								appContext.userInfo.isMember = isMember;
								if (isMember) {
									appContext.userInfo.memberDeadline = json
											.optString("memberDeadline");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}
	
}
