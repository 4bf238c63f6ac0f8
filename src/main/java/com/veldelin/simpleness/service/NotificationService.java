/*
 * A watchdog that shuts the whole app down once the process named in Process_Name is no longer
 * running. A timer checks every 3 seconds after a 1 second delay. When the process is missing, it
 * calls the binder's stop. stop stops CheckOnlineService, UpdateService and DownloadService, stops
 * this service and kills the current process. The binder's start instead opens the launch activity
 * of the package named in Process_Name.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.veldelin.simpleness.activity.INotificationService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	public static final String TAG = "NotificationService";
	Timer timer = new Timer();
	private Context mContext;
	private String Process_Name = "com.veldelin.cus.xyketang";
	private INotificationService notificationService = new INotificationService.Stub() {

		@Override
		public void stop() throws RemoteException {
			AppLog.d(TAG, "kill ..........");
			Intent checkIntent = new Intent(getBaseContext(),
					CheckOnlineService.class);
			stopService(checkIntent);
			Intent updateIntent = new Intent(getBaseContext(),
					UpdateService.class);
			stopService(updateIntent);
			Intent downadIntent = new Intent(getBaseContext(),
					DownloadService.class);
			stopService(downadIntent);
			stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		@Override
		public void start() throws RemoteException {
			PackageManager packageManager = getBaseContext().getPackageManager();
			Intent intent=packageManager.getLaunchIntentForPackage(Process_Name);  
			// CLEAR_TOP removes any activities above the launch activity when it is already in the
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) notificationService;
	}

	public void onCreate() {
		super.onCreate();
		mContext = this;
		// mContext is set before scheduling because the task reads it on the timer thread.
		timer.schedule(task, 1 * 1000, 3 * 1000);
	}

	public void onDestroy() {
		super.onDestroy();
		// Only the Timer is cancelled. Its TimerTask can no longer run once the Timer is
		// cancelled.
		if (timer != null) {
			timer.cancel(); 
			timer = null;
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (!UIUtils.isProessRunning(mContext,Process_Name)) {
				try {
					notificationService.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which schedules
		// the watchdog again in onCreate.
		return START_STICKY;
	}
}
