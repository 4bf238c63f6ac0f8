/*
 * Holds scheduled messages until their send time, then moves them into the matching chat table.
 * Pending messages live in a per-account timetask database. onCreate reloads them and
 * onStartCommand stores a new one from its intent, and both hand each message to sendDelayedMsg,
 * which posts it to mHandler with the remaining delay. When the handler fires, it writes the
 * message into a group or personal chat table, deletes it from the timetask table by its time, and
 * broadcasts a view update. Without a user the service stops and imdao stays null.
 */
package com.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 推送定时任务
 */
public class TimeTaskService extends Service {

    private static final int MSG_TIME_TASK = 0;
    private IMDAO imdao;

    /**
     * DAOs keyed by sender id. They are checked before a personal DAO is opened, and all of them
     * are closed in onDestroy.
     */
    private HashMap<Integer, IMDAO> cacheDAO;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cacheDAO = new HashMap<>();
        if (IM.getInstance().userInfo != null) {
            imdao = IMDAO.getInstance(IM.getInstance().userInfo.accountId + "timetask");
            ArrayList<MsgBean> datas = imdao.queryMsg("chat" + IM.getInstance().userInfo.accountId + "timetask", null, null, null, null, null, null, null);
            if (datas != null && !datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    MsgBean msgBean = datas.get(i);
                    sendDelayedMsg(msgBean);
                }
            }
        } else {
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // imdao is null when onCreate found no user, so in that case incoming messages are neither
        // stored nor scheduled.
        if (intent != null && imdao != null) {
            MsgBean bean = intent.getParcelableExtra("msgBean");
            if (bean != null) {
                imdao.addMsg(bean, "chat" + IM.getInstance().userInfo.accountId + "timetask");
                sendDelayedMsg(bean);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_TASK) {
                MsgBean msgBean = (MsgBean) msg.obj;
                IMDAO personDao;
                // Receive type 0 goes to the shared room database under a table for the recipient
                // id. Any other type goes to a DAO named from the account id plus the sender id,
                // under a table for that sender.
                if (msgBean.getRecvType() == 0) {
                    personDao= IMDAO.getInstance(IM.getInstance().roomDB);
                    String chatId= "chat" + IM.getInstance().userInfo.accountId + msgBean.getRecvId();
                    msgBean.setMsgId(0);
                    personDao.addMsg(msgBean, chatId);
                    imdao.deleteMsg(msgBean.getMsgTime(), "chat" + IM.getInstance().userInfo.accountId + "timetask");
                } else {
                    if (cacheDAO.containsKey(msgBean.getSenderId())) {
                        personDao = cacheDAO.get(msgBean.getSenderId());
                    } else {
                        personDao = IMDAO.getInstance("" + IM.getInstance().userInfo.accountId + msgBean.getSenderId());
                    }
                    String chatId= "chat" + IM.getInstance().userInfo.accountId + msgBean.getSenderId();
                    msgBean.setMsgId(0);
                    personDao.addMsg(msgBean, chatId);
                    imdao.deleteMsg(msgBean.getMsgTime(), "chat" + IM.getInstance().userInfo.accountId + "timetask");
                }
                //更新消息界面
                sendBroadcast(new Intent("com.veldelin.netSchool.im.updateView").putExtra("msgBean", msgBean));
            }
        }
    };

    private void sendDelayedMsg(MsgBean msgBean) {
        // The delay is the scheduled time minus now. A past time gives a negative value that is
        // clamped to 0, so overdue messages fire at once. For example, a time 5000 ms ahead posts
        // with 5000, and one 2000 ms behind posts with 0.
        long delayed = msgBean.getMsgTime() - System.currentTimeMillis();
        Message msg = Message.obtain();
        msg.obj = msgBean;
        msg.what = MSG_TIME_TASK;
        mHandler.sendMessageDelayed(msg, delayed < 0 ? 0 : delayed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the DAOs are closed, so handleMessage cannot run
        // against a closed imdao. Messages not yet fired are still in the timetask table, and the
        // next onCreate schedules them again.
        mHandler.removeCallbacksAndMessages(null);
        if(imdao!=null) {
            imdao.closeDB();
        }
        if(!cacheDAO.isEmpty()){
            for(IMDAO tmpImDAO : cacheDAO.values()){
                tmpImDAO.closeDB();
            }
        }
    }
}
