/*
 * Checks for and downloads app updates, choosing the mode from the "serviceType" extra. In
 * "check_update" mode it reads the installed package info and fetches an update description on a
 * pool thread. It then posts 108 or 109 to a main-thread handler, which compares version codes and
 * opens UpdateDialog with the server fields. In "Update" mode it posts an ongoing notification and
 * streams the APK to external storage on its own thread, showing the percentage in that
 * notification. It then posts 1 or 2 to a second handler, which either opens the package installer
 * or shows a failure notification. Fields such as update, updateFile and builder are shared
 * between the worker threads and the main thread, and isDownLoad, cleared in onDestroy, stops the
 * copy loop.
 */
package com.veldelin.simpleness.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.UpdateDialog;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.tencent.livesdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查版本更新服务
 */
public class UpdateService extends Service {

    /**
     * Public serviceType value that selects the download branch in onStartCommand.
     */
    public static final String UPDATE = "Update";

    /**
     * serviceType value that selects the version-check branch.
     */
    private final String CHECK_UPDATE = "check_update";
    private String serviceType;

    private AppContext appContext;
    /**
     * When true, the loading dialog is dismissed and failure or "already latest" results are shown
     * as toasts; otherwise the check stays silent unless a newer version exists.
     */
    private boolean isfromSetting = false;
    private PackageInfo pinfo = null;
    /**
     * Volatile because onDestroy clears it on the main thread while the download thread reads it
     * in its copy loop; false ends the loop and makes downloadUpdateFile return 0.
     */
    private volatile boolean isDownLoad = true;
    private File updateDir = null;
    private File updateFile = null;
    /**
     * Index 0 is parsed as the server version code and index 3 is used as the file name; the whole
     * array is passed on to UpdateDialog.
     */
    private String[] update;//服务器上版本信息
    private NotificationManager updateNotificationManager = null;

    /**
     * One builder serves the start, progress and failure notifications, all posted with id 0, so
     * each replaces the previous one.
     */
    private Notification.Builder builder = null;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    // 自动更新
    private RemoteViews mRemoteViews;
    private String appName;
    /**
     * Download thread; updateDialog checks its state before offering another download.
     */
    private Thread thread;
    private String apkName;

    public UpdateService() {
    }

    public class Global {
        /**
         * Relative to the external storage root; both branches use it, so the check branch finds
         * an APK the download branch saved.
         */
        public static final String downloadDir = "netschool/download/";
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Makes a running download leave its copy loop, whose finally block then cancels the
        // notifications.
        isDownLoad = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d("UpdateService", "intent=" + intent);
        appName = getResources().getString(R.string.app_name);
        if (intent != null) {
            serviceType = intent.getStringExtra("serviceType");
            if (CHECK_UPDATE.equals(serviceType)) {
                isfromSetting = intent.getBooleanExtra("isfromSetting", false);
                try {
                    // Only versionCode is used later, by updateData.
                    pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);//获取当前安装版本
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //检查版本更新
                updateSoft();
            } else if (UPDATE.equals(serviceType)) {
                // apkName must be present, since new File with a null child name throws
                // NullPointerException.
                apkName = intent.getStringExtra("apkName");
                updateDir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
                updateFile = new File(updateDir, apkName);

                // 下载
                mRemoteViews = new RemoteViews(getPackageName(), com.veldelin.cus.xyketang.R.layout.update_progress);
                updateIntent = new Intent(this, UpdateService.class);
                // The content intent targets this service with no serviceType, so onStartCommand's
                // branches ignore the tap.
                updatePendingIntent = PendingIntent.getService(this, 0,
                        updateIntent, 0);

                updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                builder = new Notification.Builder(this);
                builder.setWhen(System.currentTimeMillis())
                        .setContentIntent(updatePendingIntent)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(com.veldelin.cus.xyketang.R.drawable.ic_launcher);
                builder.setContentTitle("正在下载").setTicker("开始下载");

                // Id 0 is shared with the progress, failure and cancel calls.
                updateNotificationManager.notify(0, builder.build());
                thread = new Thread(new updateRunnable());
                thread.start();//线程开始执行
            }
        }
        // If the system recreates the service after a kill, the intent may be null, which the
        // check above skips.
        return START_STICKY;
    }

    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is built and sent at most once: what=1 after a
         * positive byte count, what=2 on any exception; a cancelled or empty download sends
         * nothing.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = 1;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                if (downloadUpdateFile("http://stat.vendor.example/client/android/customApps/app/" + apkName, updateFile) > 0) {
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 2;
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created during construction, so it handles messages on the service's main thread.
     */
    private final Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Uri uri;
            switch (msg.what) {
                case 1:
                    // updateIntent names this service, so this stops it.
                    stopService(updateIntent);
                    Intent intent;
                    updateNotificationManager.cancelAll();

                    //提示用户下载完成
                    ToastUtils.makeTip(getApplicationContext(), "下载完成！", Toast.LENGTH_SHORT, false);
                    uri = Uri.fromFile(updateFile);
                    intent = new Intent(Intent.ACTION_VIEW);

                    // The APK MIME type makes ACTION_VIEW resolve to the package installer.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //进入到安装界面
                    startActivity(intent);
                    break;
                case 2:
                    // Lets a tap dismiss the failure notification.
                    builder.setAutoCancel(true);
                    builder.setContentTitle("下载失败!")
                            .setTicker("下载失败!");
                    updateNotificationManager.notify(0, builder.build());
                    stopService(updateIntent);
                    break;
            }
        }
    };


    /**
     * Receives updateSoft's result: 108 once update has been parsed, 109 when no connection was
     * returned or an exception occurred.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 108:
                    if (isfromSetting) {
                        DialogUtils.dismissLoading();
                    }
                    updateData();

                    break;
                case 109:
                    if (isfromSetting) {
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(UpdateService.this, "检查失败", Toast.LENGTH_SHORT);
                    }
                    // A failed check ends the service here.
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Example: installed versionCode 5 and update[0] "7" points updateFile at update[3] and shows
     * the dialog; with "5" only a toast appears, and only if the check came from settings. A parse
     * failure or a missing field throws and stops the service.
     */
    private void updateData() {
        try {
            //版本更新
            if (pinfo.versionCode < Integer.parseInt(update[0])) {//有新版本！弹出更新对话框并提示更新
                // updateFile is only re-pointed when external storage is mounted; otherwise it
                // keeps its earlier value.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    updateDir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
                    updateFile = new File(updateDir.getPath(), update[3]);//update[3]为文件名
                }
                updateDialog();
            } else if (isfromSetting) {//否则提示已经是最新版本
                ToastUtils.makeTip(this, "当前已经是最新版本!", Toast.LENGTH_SHORT, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

    }

    //弹出更新对话框:将服务器上的信息传递给UpdateDialog
    private void updateDialog() {
        Intent in;
        // Assigned before apkInfo runs, which reads its package manager.
        appContext = (AppContext) getApplicationContext();
        boolean is_install = false;
        // Only a thread in RUNNABLE state counts as a running download.
        if (thread != null && thread.getState() == Thread.State.RUNNABLE) {
            ToastUtils.makeTip(appContext, "新版本正在下载中...", Toast.LENGTH_LONG, false);
            return;
        }
        //如果下载过文件，先检查版本，低于当前安装版本则删除旧文件，否则直接安装
        if (updateFile != null && updateFile.exists()) {
            // Example: server version 7 and a cached APK reporting 6 deletes the file so the
            // dialog offers a fresh download; 7 or higher sets is_install. An unreadable archive
            // yields 0 or -1, below any positive server version, so it is deleted too.
            int newSoftVersion = apkInfo(updateFile.getAbsolutePath());
            if (newSoftVersion < Integer.parseInt(update[0])) {
                //删除旧文件
                if (updateNotificationManager != null) {
                    updateNotificationManager.cancel(0);
                }
                updateFile.delete();

            } else {
                is_install = true;
            }
        }

        in = new Intent(appContext, UpdateDialog.class);
        // The dialog gets the raw server fields plus the APK location as intent data.
        in.putExtra("updateContent", update);
        in.putExtra("is_install", is_install);
        in.setData(Uri.fromFile(updateFile));
        // Required when starting an activity from a service context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }

    /**
     * 解析apk的版本号，解析不到返回0，出错返回-1
     */
    private int apkInfo(String apkPath) {
        try {
            // Reads the manifest of an uninstalled APK file rather than an installed package.
            PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            return info != null ? info.versionCode : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public void updateSoft() {

        // Network work runs off the main thread and reports back only through handler messages.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection request = null;
                try {
                    request = HttpHelper.doCookieGetIS(UpdateService.this,
                            "http://stat.vendor.example/client/android/customApps/app/update.xml");
                    if (request != null) {
                        // update is assigned before message 108 is sent, so updateData reads the
                        // parsed array.
                        update = XmlUtil.updateXml(request);
                        handler.sendEmptyMessage(108);
                    } else {
                        handler.sendEmptyMessage(109);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(109);
                } finally {

                    // Disconnects on both the success and the failure path.
                    if (request != null) {
                        request.disconnect();
                    }
                }
            }
        });

    }


    /**
     * Overwrites saveFile with the response body and returns the bytes written, or 0 if isDownLoad
     * was cleared; a 404 or I/O error throws, which updateRunnable turns into message 2.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // -1 when the server sends no length; percentages then stay 0 and no progress
            // notifications are posted.
            updateTotalSize = httpConnection.getContentLength();

            // Only 404 is rejected here; other error codes make getInputStream throw.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }

            is = httpConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readsize = 0;
            // The read happens before the flag test, so after a cancel the last chunk read is not
            // written.
            while ((readsize = is.read(buffer)) > 0 && isDownLoad) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // Example: 250,000 of 1,000,000 bytes gives 25; totalSize is a long, so totalSize
                // * 100 does not overflow.
                currentSize = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;
                // Throttles posts: the first chunk always posts, then a post only when the
                // percentage exceeds downloadCount + 1. Example: with downloadCount 1, 3% posts
                // and raises it to 2, and another chunk at 3% does not post.
                if (updateTotalSize > 0 && (downloadCount == 0 || currentSize - 1 > downloadCount)) {// 每下载1%更新一次
                    downloadCount++;
                    builder.setContentTitle("正在下载：" + totalSize * 100 / updateTotalSize + "%");
                    // 发出这个notification
                    updateNotificationManager.notify(0, builder.build());
                }
            }
        } finally {
            // A cancelled download removes this app's notifications.
            if (!isDownLoad) {
                updateNotificationManager.cancel(0);
                if (updateNotificationManager != null) {
                    updateNotificationManager.cancelAll();
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // A cancelled download reports 0 even if bytes were written, so updateRunnable sends no
        // message.
        return isDownLoad ? totalSize : 0;
    }
}
