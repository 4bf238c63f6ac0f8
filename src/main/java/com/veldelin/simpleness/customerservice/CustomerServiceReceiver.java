/*
 * Routes the app's customer-service broadcasts (login, logout, notification click, notification
 * dismiss and offline-message alerts) to the native chat client and to notifications. On login,
 * GetChatHistoryTask fetches consulting history over HTTP and parses it. On that first fetch it
 * installs the net-state and message listeners and opens the chat connection. The listeners then
 * refresh history after a long disconnect and alert on new messages by vibration or a
 * notification. The static msgCount, id and isManyPeople describe the notification now shown;
 * clearNotification resets them, and a click uses them to choose between one chat and the
 * conversation list.
 */
package com.veldelin.simpleness.customerservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.NotificationUtils;
import com.im.http.UrlHelper;
import com.im.utils.SpUtils;
import com.im.utils.VibratorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerServiceReceiver extends BroadcastReceiver {
	private AppContext appContext;

	private final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED_ACTION";
	private final String NOTIFICATION_CLICK_ACTION = "NOTIFICATION_CLICK_ACTION";
	private final String NOTIFICATION_OFFLINE = "NOTIFICATION_OFFLINE";

	/**
	 * Notification counter passed to sendNotification and post-incremented on each alert;
	 * clearNotification resets it to 1, and an offline alert replaces it with the offline message
	 * count.
	 */
	private static int msgCount = 1;
	private static final String receiveDataMethod = "onReceiveMsg";
	private static final String netStateMethod = "onNetStateChange";

	private GetChatHistoryTask getChatHistoryTask;// 拉取聊天记录
	private long disconnectTime; // 网络断开的时间
	/**
	 * Set only by isSamePerson: 0 means no notified party yet, a positive value is the single
	 * notified party, and -1 means at least two different parties since the last clear.
	 */
	private static long id;//代表既有客户，又有转销售的会话
	private static boolean isManyPeople;//true为转销售，false则反之

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is cached and cast to AppContext, whose userInfo and
		// startActivity are used throughout.
		if (appContext == null) {
			appContext = (AppContext) context.getApplicationContext();
		}
		switch (intent.getAction()) {
		case "com.veldelin.netSchool.login":
			executeGetChatHistoryTask(true);
			break;
		case "com.veldelin.netSchool.exitlogin":
			// Logout closes the connection, marks the client uninitialized, resets CustomerService
			// and removes the notification.
			CustomServiceChatClient.getInstance().close();
			CustomServiceChatClient.getInstance()
					.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
			CustomerService.clear();
			clearNotification(context);
			break;
		case NOTIFICATION_DELETED_ACTION:
			clearNotification(context);
			break;
		case NOTIFICATION_CLICK_ACTION:
			long otherPartyId = intent.getLongExtra("otherPartyId", 0);
			// There are four branches: MainActivity is or is not top of ExitAppUtils' stack, and
			// the app process is or is not in the foreground. In every one, several notified
			// parties (isManyPeople or id == -1) lead to the communicate tab, and a single party
			// opens CustomServiceActivity for otherPartyId.
			Activity mainActivity = ExitAppUtils.getInstance().isOnTop(MainActivity.class);
			if (mainActivity != null) {
				if (isTopActivity(mainActivity.getPackageName())) {
					// Example: alerts from party 5 then party 7 leave id at -1, so the click shows
					// the communicate tab instead of the chat with 7.
					if(isManyPeople || id == -1){
						MainActivity mActivity = (MainActivity) mainActivity;
						if (mActivity.position_change != MainActivity.TAB_COMMUNICATE) {
							mActivity.clickCommunicateTab();
						}
					}else{
						// The activity is started from the application context, so
						// FLAG_ACTIVITY_NEW_TASK is required.
						Intent intent2 = new Intent(appContext, CustomServiceActivity.class);
						intent2.putExtra("otherPartyId", otherPartyId);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent2);
					}
				} else {
					if(isManyPeople || id == -1){
						Intent intent2 = new Intent(appContext, MainActivity.class);
						// The app is in the background, so MainActivity is relaunched and the
						// jumpcommunicate extra asks it to open the communicate tab.
						intent2.putExtra("jumpcommunicate", true);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent2);
					}else{
						Intent intent2 = new Intent(appContext, CustomServiceActivity.class);
						intent2.putExtra("otherPartyId", otherPartyId);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent2);
					}
				}
			} else {
				Activity mTopActivity = ExitAppUtils.getInstance().getTopActivity();
				// If no tracked activity exists, nothing is opened, but the notification is still
				// cleared below.
				if (mTopActivity != null) {
					if (isTopActivity(mTopActivity.getPackageName())) {
                        if(isManyPeople || id == -1){
                            // The activity this returns, if any, is cast to MainActivity and
                            // switched to the communicate tab.
                            Activity mainActivitys = ExitAppUtils.getInstance().clearAllActivityExceptMain();
							if (mainActivitys != null) {
								MainActivity mActivity = (MainActivity) mainActivitys;
								mActivity.clickCommunicateTab();
							}
                        }else{
                            Intent intent2 = new Intent(appContext, CustomServiceActivity.class);
                            intent2.putExtra("otherPartyId", otherPartyId);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent2);
                        }
					} else {
                        if(isManyPeople || id == -1){
                            Intent intent2 = new Intent(appContext, MainActivity.class);
                            intent2.putExtra("jumpcommunicate", true);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent2);
                        }else{
                            Intent intent2 = new Intent(appContext, CustomServiceActivity.class);
                            intent2.putExtra("otherPartyId", otherPartyId);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent2);
                        }
					}
				}
			}
			// Every click path ends by removing the notification and resetting id, msgCount and
			// isManyPeople.
			clearNotification(context);
			break;
		case NOTIFICATION_OFFLINE:
			isManyPeople = intent.getBooleanExtra("isManyPeople", false);
			// The sender supplies the offline count, so the notification shows it and later live
			// messages carry on from count plus one.
			msgCount = intent.getIntExtra("offLineMsgNum", 0);
			long peopleId = intent.getLongExtra("otherPartyId", 0);
			// While the chat screen is alive, only vibration and a ring are used; no notification
			// is posted.
			if (ExitAppUtils.getInstance().isCustomServiceActivityAlive()) {
				VibratorUtil.vibrate(appContext, 300);
				VibratorUtil.soundRing(appContext);
			} else {
				NotificationUtils.sendNotification(appContext, getDefaultIntent(peopleId), msgCount++, getDismissIntent());
			}
			break;
		}
	}

	/**
	 * 执行拉取聊天记录线程
	 */
	private void executeGetChatHistoryTask(boolean isFirst) {
		if (appContext.userInfo == null) {
			return;
		}
		// cancel(false) only flags the running task and does not interrupt it, and a new task is
		// started in either case.
		if (getChatHistoryTask != null && getChatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
			getChatHistoryTask.cancel(false);
		}
		getChatHistoryTask = new GetChatHistoryTask();
		getChatHistoryTask.execute(isFirst);
	}

	private class GetChatHistoryTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// isFirst is true only for the login broadcast; reconnect refreshes pass false so the
			// already open connection is not reopened.
			boolean isFirstStart = (boolean) params[0];
			CustomerService.getInstance().setSuccess(false);
			CustomServiceChatClient.getInstance().setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING);
			String getChatHistoryResult = HttpHelper.doCookieGet(appContext, UrlHelper.getOnlineConsultingListUrl);
			// A null or empty response leaves the client uninitialized, and no broadcast is sent.
			if (!TextUtils.isEmpty(getChatHistoryResult)) {
				// 解析拉取聊天记录
				JsonParse.getOnlineConsulting(appContext, getChatHistoryResult);
				Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
				appContext.sendBroadcast(intent);
				// After parsing, listeners of GET_CONVERSION are told to refresh, and
				// RefactoringDataService is started with the customservice type.
				appContext.startService(new Intent(appContext, RefactoringDataService.class).putExtra("refatoringdata_type","refatoringdata_customservice"));
				if (isFirstStart) {
					// Listeners are installed before open is called, so the state and message
					// callbacks are in place for the new connection.
					handleListener();
					long orgId = CustomerService.getInstance().getOrgId();
					// Example: orgId 12 gives role 2 and orgId 0 gives role 1; the same rule is
					// used in executeMessageFlag.
					int role = orgId > 0 ? 2 : 1;
					try {
						// A non-numeric port throws inside the try and is only logged, leaving the
						// state INITIALIZING. An empty screen name falls back to username.
						CustomServiceChatClient.getInstance().open(appContext,
								CustomerService.getInstance().getCustomServiceIp(),
								Integer.parseInt(CustomerService.getInstance().getCustomServicePort()),
								CustomerService.getInstance().getOrgId(), appContext.userInfo.accountId,
								appContext.userInfo.screenName.equals("") ? appContext.userInfo.username:appContext.userInfo.screenName,
								role, receiveDataMethod, netStateMethod);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On a refresh the connection is already up, so the client is marked
					// initialized at once and waiting screens are notified.
					CustomServiceChatClient.getInstance().setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED);
					appContext.sendBroadcast(new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
				}
			} else {
				CustomServiceChatClient.getInstance().setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
			}
			return null;
		}
	}
	
	/**
	 * 清除通知栏通知
	 */
	private void clearNotification(Context mContext) {
		id = 0;
		msgCount = 1;
		isManyPeople = false;
		// Notification id 1 is cancelled; the other resets make the next alert start a fresh count
		// and party tracking.
		NotificationUtils.getNotificationManager(mContext).cancel(1);
	}

	/**
	 * 处理监听回调
	 */
	private void handleListener() {
		CustomServiceChatClient.getInstance().setOnNetStateChangeListener(
					new CustomServiceChatClient.OnNetStateChangeListener() {

						@Override
						public void onNetStateChange(int stateID) {
							switch (stateID) {
							case CustomServiceChatClient.STATE_DISCONNECTED:
								// The disconnect time is kept so that the next CONNECTED event can
								// measure how long the link was down.
								disconnectTime = System.currentTimeMillis();
								CustomServiceChatClient.getInstance().setInitializationState(
												CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
								break;
							case CustomServiceChatClient.STATE_CONNECTED:
								// Example: a disconnect at t and a reconnect at t+8000 ms
								// refetches data. A reconnect at t+3000 ms, or the first connect
								// (disconnectTime 0), only marks the client initialized.
								if (disconnectTime!=0 && System.currentTimeMillis() - disconnectTime > 5000) {
									if(appContext.userInfo == null){
										return;
									}
									
									// Pending read-state flags are stored per account. If any
									// exist they are posted first, and executeMessageFlag fetches
									// history only when that post succeeds.
									String messageflag = SpUtils.getInstance(appContext).get(appContext.userInfo.accountId+"messageflag","");
									if (!messageflag.equals("")) {
										executeMessageFlag(messageflag);
									}else {
										executeGetChatHistoryTask(false);
									}
								} else {
									CustomServiceChatClient.getInstance().setInitializationState(
											CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED);
									appContext.sendBroadcast(new Intent(
											"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
								}
								break;
							case CustomServiceChatClient.STATE_INVALID:
							case CustomServiceChatClient.STATE_CONNECTING:
							case CustomServiceChatClient.STATE_HANKSHAKE:
								CustomServiceChatClient.getInstance().setInitializationState(
										CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING);
								break;
							}
							AppLog.d(netStateMethod, stateID + "");
						}
					});
		CustomServiceChatClient.getInstance().setOnReceiveMsgListener(
				new CustomServiceChatClient.OnReceiveMsgListener() {
					@Override
					public void onReceiveMsg(String dataStr) {
						try {
							if (TextUtils.isEmpty(dataStr))
								return;
							// A remoteId of 0 means the parse found no party, so no broadcast or
							// alert is made.
							long remoteId = CustomerServiceJsonUtils.parseReceivedMsgContent(appContext, dataStr);
							if (remoteId == 0) {
								return;
							}
							Intent intent = new Intent(
									"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
							intent.putExtra("otherPartyId", remoteId);
							appContext.sendBroadcast(intent);
							// judgeIsDisturb returns 0 for a conversation that is not muted.
							// Unknown conversations return 1, so they get no alert.
							if (judgeIsDisturb(remoteId) == 0) {
								if (ExitAppUtils.getInstance().isCustomServiceActivityAlive()) {
									VibratorUtil.vibrate(appContext, 300);
		    						VibratorUtil.soundRing(appContext);
								} else {
									Activity topActivity = ExitAppUtils.getInstance().getTopActivity();
									if (topActivity != null) {
										// In the foreground, a notification is posted unless
										// MainActivity is top and already showing the communicate
										// tab. In the background one is always posted, and with no
										// tracked activity none is posted.
										if (isTopActivity(topActivity.getPackageName())) {
											MainActivity mActivity = (MainActivity) ExitAppUtils.getInstance().isOnTop(MainActivity.class);
											if (mActivity == null || mActivity.position_change != MainActivity.TAB_COMMUNICATE) {
												NotificationUtils.sendNotification(appContext, getDefaultIntent(remoteId), msgCount ++, getDismissIntent());
											}
										} else {
											NotificationUtils.sendNotification(appContext, getDefaultIntent(remoteId), msgCount++, getDismissIntent());
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Scans customer-service conversations for otherPartyId and returns that conversation's
	 * disturb flag. If no conversation matches, it returns 1, which counts as muted.
	 */
	private int judgeIsDisturb(long otherPartyId) {
		List<CommunicationMessage> mMessages = Communication.getInstance().getCommunicationMessage();
		for (int i = 0; i < mMessages.size(); i++) {
			CommunicationMessage communicationMessage = mMessages.get(i);
			if (communicationMessage.getType() == CommunicateUtils.TYPE_CUSTOMSERVICE) {
				if (communicationMessage.getConversation().getId() == otherPartyId) {
					return communicationMessage.getIsDisturb();
				}
			}
		}
		return 1;
	}

	/**
	 * Returns true only when a running process whose name equals the given package name has
	 * IMPORTANCE_FOREGROUND. An empty process list gives false.
	 */
	private boolean isTopActivity(String topActivity) {
		ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningTaskInfos = manager.getRunningAppProcesses();
		if (runningTaskInfos.size() == 0)
			return false;
		for (RunningAppProcessInfo t : runningTaskInfos) {
			if (t.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && t.processName.equals(topActivity)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Posts role and the stored flags to the read-state URL. On success it removes the stored
	 * flags and refetches history. On failure the flags stay for the next long reconnect.
	 */
	private void executeMessageFlag(String messageflag) {
		long orgId = CustomerService.getInstance().getOrgId();
		int role = orgId > 0 ? 2 : 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("role", role + "");
		params.put("updateLocations", messageflag);
		try {
			String result = HttpHelper.doCookiePost(appContext, UrlHelper.getUpdateMsgReadStateUrl, params);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optBoolean("success", false)) {
					SpUtils.getInstance(appContext).remove(appContext.userInfo.accountId+"messageflag");
					executeGetChatHistoryTask(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取通知
	 */
	private PendingIntent getDefaultIntent(long otherPartyId) {
		// isSamePerson runs first, so building the click intent also updates id. The fixed request
		// code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose otherPartyId is replaced
		// by the latest party.
		isSamePerson(otherPartyId);
		return PendingIntent.getBroadcast(appContext, 1, new Intent(
				NOTIFICATION_CLICK_ACTION).putExtra("otherPartyId", otherPartyId),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 通知被清后调用
	 */
	private PendingIntent getDismissIntent() {
		// This intent shares request code 1 with the click intent but has a different action, so
		// the two remain separate PendingIntents.
		return PendingIntent.getBroadcast(appContext, 1, new Intent(
				NOTIFICATION_DELETED_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 标识既有客户，又有转销售的会话
	 */
	private void isSamePerson(long otherPartyId) {
		// Example: from 0, party 5 sets id to 5. Party 5 again keeps it, and party 7 makes it -1,
		// which then stays until clearNotification.
		if (id == 0) {
			id = otherPartyId;
		} else if (id > 0) {
			if (otherPartyId != id) {
				id = -1;
			}
		}
	}
}
