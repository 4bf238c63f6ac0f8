/*
 * Drives one native download at a time through PlayerServer on a singleton instance.
 * updateDownloadParam copies the item's id, sizes and path, creates the target directory, resets
 * the shared appContext flags and a budget of three retries, then download registers the task and
 * the progress listener. The listener sorts callbacks into error statuses, completion, periodic
 * speed reports, and stop conditions (statuFlag 6 or a foreign cookie). startDown guards
 * closeDownload, pauseDownload and stopDownload so each started task is shut down once. Every
 * outcome is reported through sendBroadcast with sizes, speed, status and courseware id.
 */
package com.veldelin.simpleness.download;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;

public class Downloader implements DownloadConstant {
    private static final String TAG = "Downloader";
    private AppContext appContext;  //全局context
    private String mDownloadUrl;    //下载地址
    private long mFileSize;         //文件总大小
    private String mFilePath;       //文件下载路径
    private long mDoneSize;         //文件已完成下载大小
    private int coursewareId;       //课件id
    private long downSpeed;         //下载速度
    private long mStartTime;        //开始下载时间
    private DownloadItem downloadInfo;  // downloadInfo
    /**
     * Values used here: 3 for failed and 4 for finished.
     */
    private int realStatus;         // 下载实际状态
    /**
     * Set to 3 for each new download; retryable errors decrement it, and fatal errors set it to 0.
     */
    private int retryCount;         // 重试次数
    private DownloadDao dao;        // 数据库dao
    /**
     * Set by download, and cleared by closeDownload, pauseDownload, stopDownload and the restart
     * task in the callback.
     */
    public boolean startDown;

    /**
     * 私有的构造
     */
    private Downloader(){

    }

    /**
     * 对外提供的方法
     * @return 获取实例
     */
    public static Downloader getInstance(){
        return Inner.downloader;
    }

    /**
     *  更新下载参数
     * @param appContext appContext
     * @param downloadUrl 下载路径
     * @param downloadInfo downloadInfo
     * @param dao dao
     */
    void updateDownloadParam(AppContext appContext, String downloadUrl, DownloadItem downloadInfo, DownloadDao dao){
        this.appContext = appContext;
        this.mDownloadUrl = downloadUrl;
        this.downloadInfo = downloadInfo;
        this.coursewareId = downloadInfo.getCoursewareId();
        // Can be 0 until a callback supplies the real total.
        this.mFileSize = downloadInfo.getCoursewareTotal();
        this.mFilePath = downloadInfo.getFilePath();
        this.mDoneSize = downloadInfo.getDoneSize();
        this.dao = dao;

        // Missing parent directories are created so the file can be written at mFilePath.
        File file = new File(mFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Clears the flags shared through appContext; the callback stops the download once
        // statuFlag becomes 6.
        appContext.statuFlag = -1;
        appContext.errorCode = -1;
        retryCount = 3;
        download();

    }

    /**
     * 开始下载
     */
    private void download(){
        if (UIUtils.isNetworkAvailable()){
            AppLog.d(TAG, Thread.currentThread().getName() + "开始下载...");
            // The courseware id is passed as the cookie; callbacks return it, and it is compared
            // with coursewareId to ignore other tasks.
            PlayerServer.getInstance(appContext).addDown(mDownloadUrl, coursewareId, mFilePath, "onStatusChange");
            // Resets the timing window; downSpeed is then used as a byte-count baseline, not as a
            // rate.
            mStartTime = System.currentTimeMillis();
            downSpeed = 0;
            // An already-set flag is only logged; the new task still proceeds.
            if (startDown){
                AppLog.d(TAG, "下载标识异常：" + Thread.currentThread().getState());
            } else {
                startDown = true;
            }
            PlayerServer.getInstance(appContext).setOnCallbackDownloadingListener(mCallbackDownloading);
        } else {
            appContext.errorCode = 1001;
            // With no network, status 5 and errorCode 1001 are broadcast and nothing is queued.
            sendBroadcast(0, true, 5, coursewareId);
        }
    }

    /**
     * 下载进度回调
     */
    private PlayerServer.CallbackDownloadingListener mCallbackDownloading = new PlayerServer.CallbackDownloadingListener() {
        @Override
        public void onCallbackDownloading(int cookie, int status, int done, long total, long curSize, int speed) {
            Log.d("onCallbackDownloading","cookie = " + cookie+
                    ",code = " +status +",progress = " +done + ",fileSize = "+total+ ",downloaded = " +
                    curSize + ",speed = " + speed);
            // Statuses 1 to 299 are progress; zero, negatives and 300 or above are errors, for
            // example 404.
            if (status<=0||status>=300) {
                AppLog.i(TAG, "剩余重试次数 ---" + retryCount);
                // Once retryCount reaches 0, later error callbacks are ignored.
                if (retryCount > 0) {
                    AppLog.d(TAG, "error code = " + status);
                    // -100, -200 and -300 cost one retry and fail with 1001 if the network is up;
                    // with the network down, retries end and status 5 is broadcast.
                    if (status == -100 || status == -200 || status == -300) {
                        if (!UIUtils.isNetworkAvailable()) {
                            retryCount = 0;
                            appContext.statuFlag = -1;
                            sendBroadcast(0, true, 5, cookie);
                        } else {
                            retryCount--;
                            updateDownloadFail(1001);
                        }
                    } else if (status == -400) {
                        retryCount = 0;
                        updateDownloadFail(1004);
                    } else if (status == 404) {
                        retryCount = 0;
                        updateDownloadFail(1003);
                    } else {
                        if (!UIUtils.isNetworkAvailable()) {
                            retryCount = 0;
                            appContext.statuFlag = -1;
                            sendBroadcast(0, true, 5, cookie);
                        } else {
                            retryCount--;
                            updateDownloadFail(1003);
                        }
                    }
                    // Example: three network errors take 3 to 2, 1, 0, and the third one closes
                    // the native task.
                    if (retryCount == 0) {
                        AppLog.d(TAG, Thread.currentThread().getName() + "下载失败");
                        closeDownload(cookie);
                    }
                }
            } else {
                if (cookie == coursewareId){
                    // done is a percentage, so 100 means the file is complete.
                    if (done == 100) {
                        //下载完成
                        realStatus = 4;
                        sendBroadcast(0, true,realStatus, cookie);
                        closeDownload(cookie);  //关闭下载
                        AppLog.d(TAG, Thread.currentThread().getName() + "下载成功");
                    } else {
                        // The total is learned from the callback when none was recorded, then
                        // saved to the database.
                        if (total != 0 && mFileSize == 0){
                            //重新获取文件总大小
                            mFileSize = total;
                            //更新总大小到数据库
                            dao.updateTotalSize("" + downloadInfo.getAccountid(), downloadInfo.getCoursewareId() + "", mFileSize);
                        } else if (mFileSize != 0 && mFileSize < total){
                            // Example: mFileSize 1000, total 1200 and a stored total of 1000 means
                            // the download is treated as complete.
                            if (dao.getTotalSize("" +downloadInfo.getAccountid(), downloadInfo.getCoursewareId() +"") < total) {
                                //文件大小超过已记录的总大小，按下载完成处理
                                realStatus = 4;
                                sendBroadcast(0, true, realStatus, cookie);
                                closeDownload(cookie);  //关闭下载
                                AppLog.d(TAG, Thread.currentThread().getName() + "下载成功" + " mFileSize = " +mFileSize);
                                return ;
                            }
                        }
                        if (appContext.statuFlag != 6){
                            // The first progress callback after download() records the starting
                            // byte count.
                            if (downSpeed == 0) {
                                downSpeed = curSize;
                            }
                            int speedTime = (int) (System.currentTimeMillis() - mStartTime); //时间间隔
                            // Reports at most once per second or more; callbacks in between update
                            // nothing.
                            if (speedTime >= 1000){
                                mDoneSize = curSize;
                                downSpeed = curSize - downSpeed;
                                // A byte count below the baseline closes every task in the
                                // background; a positive result restarts DownloadService,
                                // otherwise status 6 is broadcast.
                                if (downSpeed < 0){
                                    new AsyncTask<Void, Void, Integer>(){
                                        @Override
                                        protected Integer doInBackground(Void... params) {
                                            return PlayerServer.getInstance(appContext).closeDown();
                                        }

                                        @Override
                                        protected void onPostExecute(Integer integer) {
                                            startDown = false;
                                            if (integer > 0){
                                                appContext.startService(new Intent(appContext, DownloadService.class));
                                            } else {
                                                appContext.statuFlag = -1;
                                                sendBroadcast(0, true, 6, cookie);
                                            }
                                        }
                                    }.execute();
                                    mStartTime = System.currentTimeMillis();
                                    downSpeed = curSize;
                                } else {
                                    // Speed is the byte delta divided by whole seconds; 3000 bytes
                                    // over 1500 ms gives 1500/1000 = 1, so 3000 is reported.
                                    sendBroadcast((int) (downSpeed / (speedTime / 1000)), false, 0, cookie);
                                    mStartTime = System.currentTimeMillis();
                                    downSpeed = curSize;
                                }
                            }
                        } else {
                            // statuFlag 6, set elsewhere, stops the download on the next callback.
                            stopDownload(cookie);
                        }
                    }

                } else {
                    AppLog.i(TAG, "error cookie = " + cookie + " coursewareId = " + coursewareId);
                    // A callback for another cookie shuts down all native tasks.
                    stopDownload(cookie);
                }
            }
        }
    };

    /**
     * 更新下载失败状态
     * @param errorCode errorCode
     */
    private void updateDownloadFail(int errorCode){
        // Status 3 is broadcast with the given code, then DownloadService is started again.
        realStatus = 3;
        appContext.errorCode = errorCode;
        sendBroadcast(0, true, realStatus, coursewareId);
        appContext.startService(new Intent(appContext, DownloadService.class));
    }

    /**
     * 正常关闭下载
     * @param coursewareid coursewareid
     */
    private void closeDownload(int coursewareid){
        // Only the running task with a matching id is stopped; stopDown runs on a new thread, off
        // the callback thread.
        if (startDown && coursewareId == coursewareid){
            startDown = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlayerServer.getInstance(appContext).stopDown(coursewareid);
                }
            }).start();
        }
    }

    /**
     * 手动暂停下载
     * @param coursewareid coursewareid
     */
    public void pauseDownload(int coursewareid){
        // Unlike closeDownload, stopDown runs on the calling thread; the item is marked status 2,
        // and the service is restarted with statuFlag reset.
        if (startDown && coursewareId == coursewareid){
            startDown = false;
            AppLog.d(TAG, "pause ....");
            PlayerServer.getInstance(appContext).stopDown(coursewareid);
            downloadInfo.setDownloadStatu(2);
            AppLog.d(TAG, "statu = " + downloadInfo.getDownloadStatu());
            if (downloadInfo.getDownloadStatu() == 2){
                appContext.statuFlag = -1;
                appContext.startService(new Intent(appContext, DownloadService.class));
            }
        }
    }

    /**
     * 关闭全部下载并发送停止广播
     * @param coursewareid coursewareid
     */
    private void stopDownload(int coursewareid){
        // Calls closeDown rather than stopDown(id), so every native task stops; status 6 is
        // broadcast from the worker thread.
        if (startDown){
            startDown = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(TAG, "stop ....");
                    PlayerServer.getInstance(appContext).closeDown();
                    AppLog.d(TAG, "statuFlag = " +appContext.statuFlag);
                    appContext.statuFlag = -1;
                    sendBroadcast(0, true, 6,coursewareid);
                }
            }).start();
        }
    }

    /**
     * 发送更新广播
     * @param downSpeed 下载速度
     * @param isFinishedDownload 是否下载完成
     * @param realstatus 实际状态
     * @param coursewareid 当前课件id
     */
    private void sendBroadcast(int downSpeed, boolean isFinishedDownload, int realstatus, int coursewareid){
        // DoneSize carries mDoneSize, which changes only at the once-per-second report, so it can
        // lag curSize.
        Intent intent = new Intent();
        intent.setAction("com.veldelin.netSchool.update.receiver");
        intent.putExtra("TotalSize", mFileSize);
        intent.putExtra("DoneSize", mDoneSize);
        intent.putExtra("DownSpeed", downSpeed); //发送单位是/s
        intent.putExtra("DownloadComplete", isFinishedDownload);
        intent.putExtra("RealStatus", realstatus);
        intent.putExtra("CoursewareId", coursewareid);
        appContext.sendBroadcast(intent);
    }

    /**
     * 单例
     */
    private static class Inner{
        /**
         * Created when Inner is first loaded, on the first getInstance call.
         */
        static Downloader downloader = new Downloader();
    }
}
