/*
 * Handles two broadcasts: download progress and UI refresh. For progress, a broadcast flagged
 * complete first writes the new state to the download database for the logged-in user. All values
 * are then passed to the progress listener. The UI action only forwards its status code to the UI
 * listener. With no listener set, events are dropped after any database write.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

public class UpdateProgressReceiver extends BroadcastReceiver implements DownloadConstant {
    private final static String TAG = "UpdateProgressReceiver";
    /**
     * The same action string as UpdateReceiver.VOICE_UPDATE_RECEIVER, so both receivers match the
     * same broadcasts.
     */
    public static final String VOICE_DOWNLOAD_UPDATE_RECEIVER = "com.veldelin.netSchool.update.receiver";
    public static final String MESSAGE_TOTAL = "TotalSize";
    public static final String MESSAGE_DONE = "DoneSize";
    public static final String MESSAGE_IS_COMPLETE = "DownloadComplete";
    public static final String MESSAGE_SPEED = "DownSpeed";
    public static final String MESSAGE_COURSEWAREID = "CoursewareId";
    public static final String MESSAGE_REAL_STATUS = "RealStatus";

    private AppContext appContext;
    private UpdateProgressListener mUpdateProgressListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Cached on every receive because updateStatus reads login state and the error code from
        // it.
        appContext = (AppContext) context.getApplicationContext();
        if (TextUtils.equals(action, VOICE_DOWNLOAD_UPDATE_RECEIVER)) {
            long totalSize = intent.getLongExtra(MESSAGE_TOTAL, 0);
            long doneSize = intent.getLongExtra(MESSAGE_DONE, 0);
            int speed = intent.getIntExtra(MESSAGE_SPEED, 0);
            boolean isComplete = intent.getBooleanExtra(MESSAGE_IS_COMPLETE, false);
            // A missing status extra reads as 0, which the switch handles by setting status 0.
            int realStatus = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
            int coursewareId = intent.getIntExtra(MESSAGE_COURSEWAREID, 0);
            if (isComplete) {
                // The database is written before the listener is told.
                updateStatus(context, realStatus, coursewareId, doneSize);
            }
            UpdateProgress(context, totalSize, doneSize, speed, isComplete, realStatus, coursewareId);
        } else if (TextUtils.equals(action, VOICE_DOWNLOAD_UPDATE_UI_RECEIVER)) {
            UpdateUI(context, intent.getIntExtra(MESSAGE_REAL_STATUS, 0));
        }
    }

    private void updateStatus(Context context, int realStatus, int coursewareId, long doneSize) {
        if (appContext.isLogin()) {
            DownloadDao dao = new DownloadDao(context);
            // Login alone is not enough. A null userInfo ends the update with nothing written.
            if (appContext.userInfo == null) return;
            long accountId = appContext.userInfo.accountId;
            AppLog.d(TAG, "update status ... " + realStatus);
            switch (realStatus) {
                // Status 5 saves the size, stores status 0 and resets the shared error code to -1.
                // Status 3 instead stores the current error code with the item. Values outside the
                // listed cases change nothing.
                case 5:
                    dao.updateDoneSize(accountId + "", coursewareId + "", doneSize);
                    dao.updateStatus(accountId + "", coursewareId + "", 0);
                    appContext.errorCode = -1;
                    break;
                case 6:
                    dao.updateDoneSize(accountId + "", coursewareId + "", doneSize);
                    break;
                case 3:
                    dao.updateStatus(accountId + "", coursewareId + "", 3);
                    dao.updateDoneSize(accountId + "", coursewareId + "", doneSize);
                    dao.updateErrorCode(accountId + "", coursewareId + "", appContext.errorCode);
                    break;
                case 4:
                    dao.updateStatus(accountId + "", coursewareId + "", 4);
                    // DownloadService is restarted when the network state is not 1 or the stored
                    // "netStatus" flag is true.
                    if (UIUtils.getNetState() != 1 || SpUtils.getInstance(appContext).get("netStatus", false)) {
                        //重新启动下载线程
                        appContext.startService(new Intent(appContext, DownloadService.class));
                    }
                    break;
                case 0:
                    dao.updateStatus(accountId + "", coursewareId + "", 0);
                    break;
            }
        }
    }

    private void UpdateProgress(Context context, long totalSize, long doneSize, int speed, boolean isComplete, int realStatus, int coursewareId) {
        if (mUpdateProgressListener != null) {
            mUpdateProgressListener.updateProgress(totalSize, doneSize, speed, isComplete, realStatus, coursewareId);
        }
    }

    public void setDownloadProgressListener(UpdateProgressListener mUpdateProgressListener) {
        this.mUpdateProgressListener = mUpdateProgressListener;
    }

    public interface UpdateProgressListener {
        void updateProgress(long totalSize, long doneSize, int speed, boolean isComplete, int realStatus, int coursewareId);
    }

    public static final String VOICE_DOWNLOAD_UPDATE_UI_RECEIVER = "com.veldelin.netSchool.update.ui.receiver";
    private UpdateUIListener mUpdateUIListener;

    private void UpdateUI(Context context, int realStatus) {
        if (mUpdateUIListener != null) {
            mUpdateUIListener.updateUI(realStatus);
        }
    }

    public void setDownloadUIListener(UpdateUIListener mUpdateUIListener) {
        this.mUpdateUIListener = mUpdateUIListener;
    }

    public interface UpdateUIListener {
        void updateUI(int realStatus);
    }

}
