/*
 * Watches a logged-in session from a background service and sends the app back to the login screen
 * when the session ends. Two timers poll the server. One runs every 20 seconds and asks whether
 * the cookie is overdue or the user was put out. The other pings a keep-alive URL every 60
 * seconds. Poll results are posted to the handler, which logs in again silently with the stored
 * credentials, rebuilds the timers after a successful login, or calls clearData on failure.
 * keepService uses the binder to start NotificationService when the process named in Process_Name
 * is not running.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.jni.WebchatClient;
import com.veldelin.simpleness.activity.INotificationService;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckOnlineService extends Service {

	public static AppContext appContext;
	/**
	 * Stops case 3 from being handled again while clearData is running, and is set back to true
	 * afterwards.
	 */
	public static Boolean isPopup = true;
	public static String TAG = "CheckOnlineService";
	private String Process_Name = "com.veldelin.cus.xyketang:push";
	
	/**
	 * Created on the service's main thread, so poll results and login results are handled here one
	 * at a time. Codes 2 and 3 come from getIsOut. Code 1 expects a LoginResult in msg.obj.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				AppLog.d(TAG, "登录失败  handler = -1");
				ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
				clearData(false);
				break;

			case 1:
				LoginResult ret = (LoginResult) msg.obj;
				AppLog.d(TAG, "登录成功 handler = 1 " + ret.toString());
				// A successful result whose username is "guest" counts as a failure and clears
				// data, the same as a rejected login.
				if (ret.success&&!"guest".equals(ret.username)) {
					// If the service is already running, this only delivers another start command.
					// onCreate does not run again, which is why the timers are rebuilt below.
					startService(new Intent(CheckOnlineService.this,
							CheckOnlineService.class));
					UserInfo userInfo = new UserInfo();
					userInfo.accountId = ret.id;
					userInfo.username = ret.username;
					userInfo.photoUrl = "";
					userInfo.screenName = ret.screenName;
					appContext.userInfo = userInfo;
					Intent userserver = new Intent(CheckOnlineService.this,
							DownloadService.class);
					userserver.putExtra("LoginUpdate", true);
					startService(userserver);
					AppLog.d(TAG, "登录成功 = " + ret.success);
					// New Timer objects are needed because case 2 cancelled the old ones, and a
					// cancelled Timer cannot schedule again. The delays match onCreate: the first
					// check after 5 s, then every 20 s, and a keep-alive every 60 s.
					timer = new Timer();
					task = new CheckTimeTask();
					timer.schedule(task, 5 * 1000, 20 * 1000);
					keepTimer = new Timer();
					keepTask = new CheckKeepTask();
					keepTimer.schedule(keepTask, 60 * 1000, 60 * 1000);
				} else {
					ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
					clearData(false);
				}
				break;
			case 2:
				// Both timers are stopped so no further checks fire while the re-login is in
				// progress.
				destroyTimer();
				appContext.statuFlag = 6;
				String str_username = SpUtils.getInstance(
						CheckOnlineService.this).get("username", "");
				String str_password = SpUtils.getInstance(
						CheckOnlineService.this).get("password", "");
				if (!TextUtils.isEmpty(str_username)
						&& !TextUtils.isEmpty(str_password)) {
					// The login request runs on the pool because network calls are not allowed on
					// the main thread. The handler is passed in so the result can come back here.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							JsonParse.login(CheckOnlineService.this,
									str_username, str_password, handler);
						}
					});
				} else {
					ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
					clearData(false);
				}
				break;
			case 3:
				if (isPopup) {
					AppLog.d(TAG, "用户被踢handler=3，isPopup=true");
					isPopup = false;
					clearData(true);
					isPopup = true;
				}
				break;
			}
		}
	};

	/**
	 * Created with the service and scheduled in onCreate. destroyTimer sets them to null and case
	 * 1 replaces them.
	 */
	Timer timer = new Timer();
	TimerTask task = new CheckTimeTask();
	Timer keepTimer = new Timer();
	TimerTask keepTask = new CheckKeepTask();

	private class CheckTimeTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's own thread, so the blocking request in getIsOut is allowed here.
			if (appContext.isLogin()) {
				getIsOut();
			}
		}
	}

	private class CheckKeepTask extends TimerTask {
		@Override
		public void run() {
			if (UIUtils.isNetworkAvailable()) {
				if (appContext.isLogin()) {
					synOnlineTime();
				}
			}
		}
	}

	/**
	 * Logs the user out locally. It wipes the stored password and login flags, the cookies and the
	 * push alias and tags, closes WebchatClient, and then opens LoginActivity in a new, cleared
	 * task with isOut passed through. An exception in the cleanup is printed and skips the rest of
	 * the try block. The broadcast and the navigation after it still run.
	 */
	private void clearData(boolean isOut) {
		try {
			SpUtils.getInstance(CheckOnlineService.this).put("password",
					"");
			SpUtils.getInstance(CheckOnlineService.this).put(
					"isloadover", false);
			appContext.isInitIM = false;
			if (AppContext.Cookie != null) {
				AppContext.Cookie = "";
			}
			if (AppContext.webCookie != null) {
				AppContext.webCookie.clear();
			}
			appContext.isThereUnreadNotification = false;
			// Reads appContext.userInfo. If it is null, the exception skips the remaining cleanup
			// steps.
			JPushInterface.deleteAlias(getApplicationContext(),
					appContext.userInfo.accountId);
			
			if (appContext.interestTag != null) {
				List<String> list = appContext.interestTag.getTagList()
						.getList();
				// The interest tags and "push_message_notify" are removed in one call. The HashSet
				// also drops duplicate tags.
				Set<String> set = new HashSet<String>(list);
				set.add("push_message_notify");
				JPushInterface.deleteTags(appContext,
						appContext.userInfo.accountId, set);
			}

			JPushInterface.clearAllNotifications(appContext);
			SpUtils.getInstance(CheckOnlineService.this).put("isLogin",
					false);
			startService(new Intent(CheckOnlineService.this,
					DownloadService.class));
			WebchatClient.getInstance().close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sendBroadcast(new Intent().setAction("com.veldelin.netSchool.exitlogin"));
		ExitAppUtils.getInstance().clearAllActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK is required to start an activity from a service. CLEAR_TASK with it removes any
		// activities left in that task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isOut", isOut);
		intent.putExtra("clearUserInfo", true);
		intent.putExtra("isShown", false);
		startActivity(intent);
	}

	/**
	 * isOverdue is checked first, so an overdue cookie posts 2 even when isOut is also true. A
	 * null or empty response posts nothing. A missing key throws JSONException, which is printed
	 * and ignored.
	 */
	protected void getIsOut() {
		try {
			String jsonStr = HttpHelper.doCookieGet(CheckOnlineService.this,
					UrlHelper.checkLoginURL);
			if (jsonStr != null && !"".equals(jsonStr)) {
				if (new JSONObject(jsonStr).getBoolean("isOverdue") == true) {
					AppLog.d(TAG, "-------Cookie失效----isOverdue=true");
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else if (new JSONObject(jsonStr).getBoolean("isOut") == true) {
					AppLog.d(TAG, "-------用户被踢----isOut=true");
					Message msg = new Message();
					msg.what = 3;// 强迫退出
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The response is discarded; sending the request is the keep-alive.
	 */
	protected void synOnlineTime() {
		try {
			HttpHelper.doCookieGet(CheckOnlineService.this,
					UrlHelper.checkKeepURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Given to clients through onBind. start and stop only start or stop NotificationService and
	 * do not touch this service's timers.
	 */
	private INotificationService notificationService = new INotificationService.Stub() {

		@Override
		public void stop() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),
					NotificationService.class);
			getBaseContext().stopService(intent);
		}

		@Override
		public void start() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),
					NotificationService.class);
			getBaseContext().startService(intent);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) notificationService;
	}

	public void onCreate() {

		super.onCreate();
		appContext = (AppContext) this.getApplication();
		// The timers start as soon as the service is created, logged in or not. Each task checks
		// isLogin on every run.
		timer.schedule(task, 5 * 1000, 20 * 1000);
		keepTimer.schedule(keepTask, 60 * 1000, 60 * 1000);
		keepService();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// keepService runs again under memory pressure, not only in onCreate.
		keepService();
	}

	private void keepService(){
		// The binder is called directly in the same process, so RemoteException is only declared,
		// never raised by a remote call.
		if (!UIUtils.isProessRunning(CheckOnlineService.this,Process_Name)) {
			try {
				AppLog.d(TAG, "start ...notificationService");
				notificationService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		destroyTimer();
	}

	/**
	 * The null checks allow repeated calls, for example from case 2 and then onDestroy. Afterwards
	 * the fields stay null until case 1 creates them again.
	 */
	public void destroyTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (keepTimer != null) {
			keepTimer.cancel();
			keepTimer = null;
		}
		if (keepTask != null) {
			keepTask.cancel();
			keepTask = null;
		}

	}

}
