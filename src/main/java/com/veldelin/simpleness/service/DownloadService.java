/*
 * Queues courseware downloads in DownloadDao and drives one worker thread that runs the
 * DownloadRunnable singleton. For a logged-in user, each start command saves any courses and
 * coursewares passed in the intent. It then picks one courseware with status "0", or with status
 * "1" when no "0" exists. That item goes to DownloadRunnable.updateData, and the thread is
 * started, replaced or interrupted. Progress is sent with two broadcast actions, both of which the
 * UpdateProgressReceiver registered in onCreate listens for. When the user is logged out, it only
 * broadcasts status 6.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.DownloadRunnable;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class DownloadService extends Service implements DownloadConstant {

	private static final String TAG = "DownloadService";

	private ArrayList<DownloadTask> courseList;

	public ArrayList<DownloadItem> tempList;
	private DownloadDao dao;
	private DownloadItem downloadItem;
	private boolean allPause = false;
	private int accountId;
	private int orgId;
	private boolean forcedDown = false;
	private AppContext appContext;
	private Thread thread = null;

	public DownloadService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.d(TAG, "Create Service .......");
		appContext = (AppContext) this.getApplication();
		dao = new DownloadDao(this);
		appContext.statuFlag = -1;
		// The receiver is kept on appContext so onDestroy can unregister the same instance.
		appContext.updateReceiver = new UpdateProgressReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.update.ui.receiver");
		intentFilter.addAction("com.veldelin.netSchool.update.receiver");
		registerReceiver(appContext.updateReceiver, intentFilter);
		// A Thread can be started only once, so onStartCommand replaces it with a new one after it
		// reaches TERMINATED.
		if (thread == null) {
			thread = new Thread(DownloadRunnable.getInstance());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (appContext.isLogin()) {
			accountId = appContext.userInfo.accountId;
			// A missing netschoolId gives an orgId of -1.
			orgId = Integer.parseInt(SpUtils.getInstance(appContext).get("netschoolId", "-1"));
			if (intent != null) {
				// A LoginUpdate start, which CheckOnlineService sends after a successful login,
				// only reports status 6 and calls appContext.judgeDownloadService. It skips all
				// the queue logic.
				if (intent.getBooleanExtra("LoginUpdate", false)) {
					sendBroadcastToUI(6);
					appContext.judgeDownloadService(this);
					return START_STICKY;
				}
				if (intent.getSerializableExtra("courselist") != null) {
					courseList = (ArrayList<DownloadTask>) intent.getSerializableExtra("courselist");
				} else {
					courseList = new ArrayList<DownloadTask>();
				}
				if (intent.getSerializableExtra("coursewarelist") != null) {
					tempList = (ArrayList<DownloadItem>) intent.getSerializableExtra("coursewarelist");
				} else {
					tempList = new ArrayList<DownloadItem>();
				}
				// On a null intent, courseList, allPause and forcedDown keep their earlier values.
				allPause = intent.getBooleanExtra("allPause", false);
				forcedDown = intent.getBooleanExtra("forcedDown", false);
			} else {
				tempList = new ArrayList<DownloadItem>();
			}
			if (tempList.size() > 0) {
				// The first item's course decides for the whole list. The course row is added only
				// when the account has no courseware for that course yet.
				if (dao.hasCoursewareAtCourse(accountId + "", tempList.get(0).getCourseId() + "")) {
					dao.addCoursewareInfo(tempList);
				} else {
					dao.addCourseInfo(courseList);
					dao.addCoursewareInfo(tempList);
				}
				sendBroadcastToUI(-2);
			}

			AppLog.d(TAG, "service .... " + orgId + "/" + accountId);
			// Status "0" is looked up before status "1". With neither present, status 2 is
			// broadcast only if allPause was set, and the thread is left alone.
			if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "0") <= 0) {
				// 不存在状态为可下载的课件信息
				if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "1") <= 0) {
					if (allPause) {
						sendBroadcastToUI(2);
					}
					return START_STICKY;
				}
				 
				if (getOneCoursewareInfo(1, 1) == false) { return START_STICKY; }

			} else {
				AppLog.d(TAG, "Downloading = " + Downloader.getInstance().startDown);
				// When Downloader reports startDown, no item is picked and the thread is not
				// touched.
				if (Downloader.getInstance().startDown) {
					AppLog.d(TAG, "RUNNABLE ...... ");
					return START_STICKY;
				} else {
					if (getOneCoursewareInfo(0, 1) == false) { return START_STICKY; }
					
				}
			}
			// Unless netStatus is stored as true or forcedDown is set, a getNetState of 1 stops
			// here. By this point downloadItem has already been picked and broadcast.
			if (!SpUtils.getInstance(appContext).get("netStatus", false) && UIUtils.getNetState() == 1 && !forcedDown) {
				return START_STICKY;
			}

			DownloadRunnable.getInstance().updateData(this, appContext, accountId, downloadItem, dao);
			AppLog.d(TAG, "thread:State = " + thread.getState());
			// NEW means this is the first start. TERMINATED gets a new Thread around the same
			// runnable. In any other state the running thread is interrupted after a 5 ms sleep,
			// and updateData has already handed it the new item.
			if (thread.getState() == Thread.State.NEW) {
				if (!thread.isAlive()) {
					thread.start();
				}
			} else if (thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(DownloadRunnable.getInstance());
				thread.start();
			} else {
				try {
					Thread.sleep(5);
					thread.interrupt();
				} catch (Exception e) {
					Log.d(TAG, "sleep error...");
					e.printStackTrace();
				}
			}
		} else {
			sendBroadcastToUI(6);
			appContext.statuFlag = 6;
		}
		return START_STICKY;
	}



	/**
	 * Looks up one courseware in the given status, retrying up to limitTimes more times.
	 * 
	 * @return 返回false代表无数据或者退出
	 * 
	 * **/
	private boolean getOneCoursewareInfo(int status, int limitTimes) {
		AppLog.d(TAG, "getOne:status = " + status);
		// Callers pass a limitTimes of 1, so at most two queries run, because the recursive call
		// passes 0. A found item is broadcast right away with realStatus 0 and DownloadComplete
		// true, and it stays in downloadItem for onStartCommand.
		downloadItem = dao.getCourseware(accountId + "", orgId + "", status + "");
		if (downloadItem != null) {
			sendBroadcast(true, 0, downloadItem.getCoursewareId());
		} else {
			
			if(limitTimes > 0 ){
				return getOneCoursewareInfo(status, 0);
			}else{
				Log.d(TAG, "exception。。。can not find" +status + "data status");
				return false;
			}
			
		}
		return true;
	}

	/** 跟新UI更改Dialog的显示 */
	private void sendBroadcastToUI(int status) {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.update.ui.receiver");
		intent.putExtra("RealStatus", status);
		sendBroadcast(intent);
	}

	/**
	 * The sizes come from the downloadItem field, not from coursewareId, so downloadItem must be
	 * set before this is called. DownSpeed is always sent as 0.
	 */
	public void sendBroadcast(boolean downloadComplete, int realStatus, int coursewareId) {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.update.receiver");
		intent.putExtra("TotalSize", downloadItem.getCoursewareTotal());
		intent.putExtra("DoneSize", downloadItem.getDoneSize());
		intent.putExtra("DownSpeed", 0);
		intent.putExtra("DownloadComplete", downloadComplete);
		intent.putExtra("RealStatus", realStatus);
		intent.putExtra("CoursewareId", coursewareId);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		appContext.statuFlag = 6;
		unregisterReceiver(appContext.updateReceiver);
		dao.closeDb();
		super.onDestroy();
	}



}
