/*
 * Keeps the chat connection joined to a list of room ids and pulls offline messages whenever the
 * device regains connectivity. onStartCommand takes the room ids from its intent, joins them
 * through the native chat interface and sets a callback that rejoins them when the native layer
 * reports status 1. It also registers a connectivity receiver once. When a network is connected or
 * connecting, and room ids and a user are present, the receiver runs getOfflineData on a thread
 * pool. That task fetches personal and group offline messages, signals them and starts the
 * data-sync service. onCreate starts TimeTaskService, and onDestroy stops it and detaches the
 * callback and receiver.
 */
package com.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.IM;
import com.im.bean.OffineRecentlyPersonalBean;
import com.im.bean.OfflineRecentlyGroupBean;
import com.im.db.IMDAO;
import com.im.utils.AppLog;
import com.im.utils.OfflineMsgUtils;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.VibratorUtil;

import java.util.ArrayList;

public class JoinRoomService extends Service {

    /**
     * Room ids as strings from the latest start intent. They are shared by the receiver, the
     * native callback and the background task, and stay null until a start command carries an
     * intent.
     */
    private ArrayList<String> roomIds;
    private boolean receiverRegistered;
    private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //校验是否为网络连接切换
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                //网络可用
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    // Both checks are needed because getOfflineData reads roomIds for the group
                    // query and the user's account id for the preference key and database name.
                    if(roomIds!=null&& AppContext.application.userInfo!=null) {
                        getOfflineData();
                    }
                }
            }
        }
    };

    /**
     * Runs on a pooled thread because it performs the offline fetches. Message ids from both
     * sources collect in msgIds, so the alert and broadcast fire once even when personal and group
     * messages both arrive. The sync service is started whether or not anything was found.
     */
    private void getOfflineData() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> msgIds = new ArrayList<Integer>();
                OffineRecentlyPersonalBean personOfflineBean = OfflineMsgUtils.getPersonOffline();
                // dto.list is read only after both outer nulls are excluded, and an empty list
                // skips the personal step.
                if (personOfflineBean != null && personOfflineBean.dto != null && !personOfflineBean.dto.list.isEmpty()) {
                    ArrayList<Integer> data = OfflineMsgUtils.dealPersonMsg(personOfflineBean.dto.list);
                    msgIds.addAll(data);
                    AppLog.d("TAG", "有个人离线");
                }
                ArrayList<OfflineRecentlyGroupBean> datas = OfflineMsgUtils.getOfflineGroup(roomIds);
                if (datas != null && !datas.isEmpty()) {

                    ArrayList<Integer> data = OfflineMsgUtils.dealGroupMsg(datas);
                    msgIds.addAll(data);
                    AppLog.d("TAG", "有群离线");
                }
                // Only a logged-in user with at least one new message id gets the stored flag (key
                // is account id plus a fixed suffix), the alert through the recent-list database,
                // and the offline broadcast.
                if (AppContext.application.isLogin() && (!msgIds.isEmpty())) {
                    SpUtils.getInstance(IM.getInstance().getAppContext()).put(AppContext.application.userInfo.accountId + "offlineGro", true);
                    IMDAO imdaoRecently = IMDAO.getInstance("recentlyList" + IM.getInstance().getAppContext().userInfo.accountId);
                    VibratorUtil.playOfflineMsgMusic(IM.getInstance().getAppContext(),imdaoRecently,msgIds);
                    IM.getInstance().getAppContext().sendBroadcast(new Intent("com.veldelin.netSchool.offlineGro"));
                }
                //离线消息数据同步
                startService(new Intent(getApplicationContext(), RefactoringDataService.class).putExtra("refatoringdata_type", "refatoringdata_group"));
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开启定时器service
        startService(new Intent(this, TimeTaskService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf only requests a stop, so the rest of this command still runs.
        if (!UIUtils.isServiceRunning(this, "com.im.service.IMService")) {
            stopSelf();
        }
        //监听网络状态
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the first start command only, and onDestroy unregisters
        // it once.
        if (!receiverRegistered) {
            registerReceiver(mReceiver, filter);
            receiverRegistered = true;
        }
        if (intent != null) {
            // Each start command replaces roomIds, so the receiver and the rejoin callback use the
            // most recent list.
            roomIds = intent.getStringArrayListExtra("roomId");
            joinRooms(roomIds);
            // Setting the callback on every command replaces the earlier one. Only status 1
            // triggers a rejoin, and every other value is just logged.
            IM.getInstance().mChatJNI.setOnCallbackNetStatus(new chatnetio.CallbackNetStatus() {
                @Override
                public void onNetStatus(int status) {

                    switch (status) {
                        case 1:
                            joinRooms(roomIds);
                            break;
                    }
                    Log.d("TAG", "回调网络");
                }
            });
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every id is passed to prejoinRoom, then joinRoom is called once. For example, ["12","34"]
     * gives prejoinRoom(12), prejoinRoom(34), then joinRoom(). Long.parseLong throws
     * NumberFormatException on a non-numeric id, and a null or empty list joins nothing but still
     * logs.
     */
    private void joinRooms(ArrayList<String> roomIds) {
        if (roomIds != null && !roomIds.isEmpty()) {
            for (int i = 0; i < roomIds.size(); i++) {
                IM.getInstance().mChatJNI.prejoinRoom(Long.parseLong(roomIds.get(i)));
                Log.d("TAG", "房间id:" + Long.parseLong(roomIds.get(i)));
            }
            IM.getInstance().mChatJNI.joinRoom();
        }
        Log.d("TAG", "注册房间");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the native status callback so it stops rejoining rooms after this service ends.
        IM.getInstance().mChatJNI.removeCallbackListener();
        unregisterReceiver(mReceiver);
        // TimeTaskService is stopped only when it is running, pairing with the start in onCreate.
        if (UIUtils.isServiceRunning(this, "com.im.service.TimeTaskService")) {
            stopService(new Intent(this, TimeTaskService.class));
        }
        Log.d("TAG", "关闭加入房间服务");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
