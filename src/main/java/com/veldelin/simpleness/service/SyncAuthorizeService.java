/*
 * Counts course plays locally while offline and reports them to the server every two hours while
 * the device has network. onCreate registers a connectivity receiver. Both onStartCommand and that
 * receiver schedule the repeating sync task, but only when none exists, and the receiver cancels
 * the task when the network drops. Each run posts the logged-in account's counted plays, stores
 * the remaining times the server returns, resets the local counts and broadcasts -1 to the UI.
 * offlineClaspAuthorized is a static check that charges one play per two-hour window.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.UIUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步课程扣费service
 */

public class SyncAuthorizeService extends Service {
    private DownloadDao dao;
    //定义周期2小时
    public static final int SYNC_CYCLE = 1000 * 60 * 60 * 2;
    /**
     * One Timer thread runs the sync task. A cancelled TimerTask cannot be scheduled again, so a
     * fresh mTimerTask is created each time syncing restarts.
     */
    private Timer mTimer = new Timer();
    /**
     * Null means no sync is scheduled. It is read and written by onStartCommand, the network
     * receiver and onDestroy.
     */
    private mTimerTask timerTask;
    private NetworkReceiver networkReceiver;
    private AppContext appContext;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = (AppContext) getApplication();
        dao = new DownloadDao(this);
        networkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (UIUtils.isNetworkAvailable() && timerTask == null) {
            timerTask = new mTimerTask();
            mTimer.schedule(timerTask, 0, SYNC_CYCLE);
        }
        return START_STICKY;
    }

    /**
     * Runs on the Timer thread. A run made while logged out does nothing and waits for the next
     * period.
     */
    private class mTimerTask extends TimerTask {
        @Override
        public void run() {
            if (appContext.isLogin()) {
                updateAuthority(appContext.userInfo.accountId);
            }
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (UIUtils.isNetworkAvailable()) {
                    // A delay of 0 makes the first sync run as soon as connectivity returns.
                    if (timerTask == null) {
                        timerTask = new mTimerTask();
                        mTimer.schedule(timerTask, 0, SYNC_CYCLE);
                    }
                } else {
                    if (timerTask != null) {
                        // Cancelling and clearing the task lets the next connected broadcast
                        // schedule a new one.
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
            }
        }
    }


    private void updateAuthority(int accountId) {
        try {
            // The DAO takes the account id as a string, for example 42 becomes "42". An empty or
            // null list skips the request entirely.
            ArrayList<DownloadItem> list = dao.getHaveAuthCoursewareList(accountId + "");
            if (list != null && list.size() > 0) {
                String json = buildJson(accountId, list);
                // The whole JSON array is URL-encoded into a single query parameter. The POST body
                // is null.
                String url = UrlHelper.batchDeductCourseAuthorityURL + "&authoritiesToDeduct=" + URLEncoder.encode(json, "utf-8");
                String result = HttpHelper.doCookiePost(appContext, url, null);
                JSONObject jo = new JSONObject(result);
                JSONObject jo2 = jo.getJSONObject("deductOperList");
                JSONArray ja = jo2.getJSONArray("list");
                // An empty result list leaves local counts untouched and sends no UI broadcast.
                if (ja.length() > 0) { // 请求成功
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject o = (JSONObject) ja.opt(i);
                        String courseContentId = o.optString("courseContentId");
                        // -2 is the fallback for a missing or non-numeric timesLeft, so such
                        // entries are skipped.
                        int timesLeft = o.optInt("timesLeft", -2);
                        // After the server has deducted the plays, the local seen count is reset
                        // to 0 so the same plays are not sent again.
                        if (!TextUtils.isEmpty(courseContentId) && timesLeft != -2) {
                            //更新授权次数
                            dao.updateTimesLeft(accountId + "", courseContentId, timesLeft);
                            //更新已扣费次数
                            dao.updateHaveSeenNumber(accountId + "", courseContentId, 0);
                        }
                    }
                    sendBroadcastToUI(-1);
                }
            }
        } catch (Exception e) {
            // Any failure, whether in building, encoding, the request or parsing, just ends this
            // run. The next period tries again with the same unreset counts.
            e.printStackTrace();
        }
    }

    private String buildJson(int accountId, ArrayList<DownloadItem> list) throws Exception {
        JSONArray ja = new JSONArray();
        for (DownloadItem item : list) {
            JSONObject o = new JSONObject();
            // A course type of "sc" selects the snapshot form, which sends courseSnapshotId in
            // place of courseId. timesToDeduct is always the locally counted haveSeenNumber.
            if (dao.getCourseType(accountId + "", item.getCourseId() + "").equals("sc")) {//快照课
                o.put("isSnapshot", true);
                o.put("courseSnapshotId", item.getCourseId());
                o.put("courseContentId", item.getCoursewareId());
                o.put("timesToDeduct", item.getHaveSeenNumber());
            } else {
                o.put("isSnapshot", false);
                o.put("courseId", item.getCourseId());
                o.put("courseContentId", item.getCoursewareId());
                o.put("timesToDeduct", item.getHaveSeenNumber());
            }
            ja.put(o);
        }
        return ja.toString();
    }

    /**
     * 离线课程是否还有扣费次数
     */
    public static boolean offlineClaspAuthorized(DownloadDao dao, DownloadItem item) {
        // A play is charged only when a full cycle has passed since seeTime. For example, with
        // authorizeNumber 3 and haveSeenNumber 2, the count becomes 3, the play is allowed and
        // seeTime resets. The next attempt after a cycle finds 3 - 3 = 0 and is refused.
        if (item.getAuthorizeNumber() == -1) {//无限次数
            return true;
        } else {
            // Plays inside the window are free. Both the count and the time are written to the DAO
            // so the check holds across restarts.
            if (System.currentTimeMillis() - item.getSeeTime() >= SYNC_CYCLE) {
                if (item.getAuthorizeNumber() - item.getHaveSeenNumber() > 0) {
                    //更新本地扣费记录
                    item.setHaveSeenNumber(item.getHaveSeenNumber() + 1);
                    dao.updateHaveSeenNumber(item.getAccountid() + "", item.getCoursewareId() + "", item.getHaveSeenNumber());
                    //更新点击时间
                    item.setSeeTime(System.currentTimeMillis());
                    dao.updateSeeTime(item.getAccountid() + "", item.getCoursewareId() + "", item.getSeeTime());
                    return true;
                }
                //次数不足
                return false;
            } else {//间隔不到2小时，不扣费
                //判断seetime是否在将来的时间，如果是的话，说明客户端修改了时间，防止客户端修改时间播放授权，需要对时间做下处理
                if (System.currentTimeMillis() - item.getSeeTime() < 0) {
                    //更新点击时间
                    item.setSeeTime(System.currentTimeMillis());
                    // Resetting a future seeTime to now starts a new free window from the present.
                    dao.updateSeeTime(item.getAccountid() + "", item.getCoursewareId() + "", item.getSeeTime());
                }
                return true;
            }
        }
    }

    private void sendBroadcastToUI(int realStatus) {
        Intent intent = new Intent();
        // The broadcast goes to UpdateProgressReceiver's UI action, where it reaches updateUI with
        // -1.
        intent.setAction(UpdateProgressReceiver.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER);
        intent.putExtra(UpdateProgressReceiver.MESSAGE_REAL_STATUS, realStatus);
        this.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Cancels the Timer thread itself. After this the timer can no longer schedule tasks.
        mTimer.cancel();
    }
}
