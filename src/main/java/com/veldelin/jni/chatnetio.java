/*
 * Wraps a native chat library loaded when the class initialises. Native methods open and close a
 * server connection, join rooms and send messages. The public callback methods receive network
 * status, send results and incoming messages. Incoming messages are decoded from JSON into MsgBean
 * objects, which are then either handed to a timer service or stored through IMDAO and fanned out
 * to the registered listeners. Each listener kind holds one listener at a time, set through its
 * setter and cleared together by removeCallbackListener.
 */
package com.veldelin.jni;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.im.IM;
import com.im.bean.MsgBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.im.db.IMDAO;
import com.im.db.IMDbUtils;
import com.im.service.TimeTaskService;
import com.im.utils.VibratorUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class chatnetio {

    static{
        try {
            // UnsatisfiedLinkError is caught so the class still loads when the library is absent;
            // any native method called afterwards then throws UnsatisfiedLinkError at the call.
            System.loadLibrary("VeldeLin");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    /**
     * Last status passed to callbackNet; it stays 0 until the first status callback arrives.
     */
    public int status;

    public native int joinRoom();

    public native int openServer(String ip, int port, long accountid,
                                 String accountname, String accountpic, String org);

    public native int sendMsg(int send_type, int package_type, long receive_id,
                              String content, int req_id);

    public native int closeServer();

    public native int prejoinRoom(long enterpriseID);

    /**
     * Per-sender DAOs supplied by the constructor's caller; callbackMsg checks it by sender id
     * before asking IMDAO.getInstance for one.
     */
    private SparseArray<IMDAO> daoCache;
    public chatnetio(SparseArray<IMDAO> daoCache){
        this.daoCache = daoCache;
    }

    public void callbackMsg(int msgid, int len, String msg) {
        Log.d("TAG", "消息回调" + msg);
        String re = null;
        try {
            // Encodes msg with the platform charset, then cuts or pads the bytes to len before
            // decoding as UTF-8. For a 6-byte encoding, len 4 keeps the first four bytes, and len
            // 8 appends two zero bytes.
            re = new String(Arrays.copyOf(msg.getBytes(), len), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Log.d("TAG", ".." + re);
        }
        MsgBean msgBean = new MsgBean();
        JSONObject json = null;
        try {
            // opt* returns 0 or "" for missing keys, so absent fields never throw. On a parse
            // error the message is dropped.
            json = new JSONObject(re);
            msgBean.setSenderId(json.optInt("sId"));// 发送者或讲师id
            msgBean.setSenderIcon(json.optString("sIc"));// 头像
            msgBean.setSenderName(json.optString("sN"));
            msgBean.setMsgType(json.optInt("mTy"));
            msgBean.setRecvType(json.optInt("rT"));
            msgBean.setMsgTime(json.optLong("mTi"));
            msgBean.setTestId(json.optString("tId"));
            msgBean.setCourseId(json.optString("cId"));
            msgBean.setCourseIcon(json.optString("cIc"));
            msgBean.setNoticeId(json.optString("nId"));
            msgBean.setNoticeTitle(json.optString("nT"));
            msgBean.setAudioLength(json.optString("aL"));
            msgBean.setRecvId(json.optString("rId"));
            msgBean.setAudioLength(json.optString("aL"));
            msgBean.setContent(json.optString("content"));
            msgBean.setCourseType(json.optString("cTy"));
            msgBean.setCoursePrice(json.optString("cP"));
            msgBean.setCourseCount(json.optString("cC"));
            msgBean.setNoticeType(json.optInt("nTy"));
            msgBean.setGroupName(json.optString("gN"));
            msgBean.setTimeHomework(json.optInt("tH"));
            msgBean.tT = json.optInt("tT");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Timed homework (type homework or 1v1 homework with tH equal to 1) goes only to
        // TimeTaskService as an intent extra. It is not stored, sounded or sent to listeners here.
        if((msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_HOMEWORK || msgBean.getMsgType() == MsgBean.MESSAGE_1V1_HOMEWORK) && msgBean.getTimeHomework() == 1){
            Intent intent = new Intent(IM.getInstance().getAppContext(), TimeTaskService.class);
            intent.putExtra("msgBean", msgBean);
            IM.getInstance().getAppContext().startService(intent);
        }else{
            UserInfo userInfo = IM.getInstance().userInfo;
            // recvType 0 is filed under the receiver id in the room database, and every other
            // recvType under the sender id. For accountId 12 and recvId "7", the table key is
            // "chat127", because the parts are concatenated as strings left to right.
            if(msgBean.getRecvType() == 0){
                IMDAO imdao = IMDAO.getInstance(IM.getInstance().roomDB);
                // The server time read from mTi is overwritten with the local clock in both
                // branches, so stored order follows arrival time.
                msgBean.setMsgTime(System.currentTimeMillis());
                imdao.addMsg(msgBean, "chat" + userInfo.accountId + msgBean.getRecvId());
            }else{
                msgBean.setMsgTime(System.currentTimeMillis());
                IMDAO imdao = null;
                // indexOfKey is checked first so that a cached DAO is reused. Without a cache
                // entry, the key is the account id and sender id joined as text, so 12 and 34 give
                // "1234", not 46.
                if (daoCache.indexOfKey(msgBean.getSenderId()) >= 0) {
                    imdao = daoCache.get(msgBean.getSenderId());
                }else {
                    imdao = IMDAO.getInstance(userInfo.accountId + "" + msgBean.getSenderId());
                }
                imdao.addMsg(msgBean, "chat" + userInfo.accountId + msgBean.getSenderId());
            }
            if(msgBean.getRecvType() == 0 || msgBean.getRecvType() == 1){
                // Only recvType 0 and 1 play the alert, keyed by receiver id for 0 and sender id
                // for 1; other recvTypes are stored silently.
                VibratorUtil.playMusic(IM.getInstance().getAppContext(), IMDAO.getInstance("recentlyList"+userInfo.accountId), (msgBean.getRecvType() == 0  ? msgBean.getRecvId() : (msgBean.getSenderId() + "")));
            }
            // Listeners are reached only while the app context has a user. They are called in a
            // fixed order after IMDbUtils.handleNewMsg, so each listener sees the message already
            // handled there.
            if (IM.getInstance().getAppContext().userInfo != null) {
                IMDbUtils.handleNewMsg(msgBean);
                if (mCallbackGroupPointNotificationListener != null) {
                    mCallbackGroupPointNotificationListener.onCallbackMsgGroupPoint(msgBean);
                }
                if (mCallbackMsgListener != null) {
                    mCallbackMsgListener.onCallbackMsg(msgBean);
                }
                if(mCallbackRecentlyListener != null){
                    mCallbackRecentlyListener.onCallbackMsg(msgBean);
                }
                if (mCallbackNotificationListener != null) {
                    mCallbackNotificationListener.onCallbackMsg(msgBean);
                }
                if(mCallbackCommunicationGroupMsgListener != null){
                    mCallbackCommunicationGroupMsgListener.onCallbackMsg(msgBean);
                }
            }
        }
    }

    public void callbackNet(int intStatus) {
        Log.d("TAG", "status:" + intStatus);
        if (mCallbackNetStatus != null) {
            // The listener is called before status is updated, so a listener that reads the status
            // field sees the previous value.
            mCallbackNetStatus.onNetStatus(intStatus);
        }
        status = intStatus;
    }

    public void callbackSendMsg(int msgid, int ret) {
        Log.d("TAG", "msgid:" + msgid);
        Log.d("TAG", "ret:" + ret);
        // Records the send result under msgid in the shared IM map, where later entries for the
        // same msgid replace earlier ones.
        IM.getInstance().callbackSendMsgMap.put(msgid, ret);
    }


    public interface CallbackCommunicationGroupMsgListener{
        void onCallbackMsg(MsgBean msgBean);
    }
    private CallbackCommunicationGroupMsgListener mCallbackCommunicationGroupMsgListener;
    /**
     * 消息回调
     */
    public void setOnCallbackCommunicationGroupMsgListener(CallbackCommunicationGroupMsgListener l) {
        // Passing null clears this listener, as every setter below simply replaces its single
        // field.
        mCallbackCommunicationGroupMsgListener = l;
    }
    public interface CallbackMsgListener {
        void onCallbackMsg(MsgBean msgBean);
    }
    private CallbackMsgListener mCallbackMsgListener;
    /**
     * 消息回调
     */
    public void setOnCallbackMsgListener(CallbackMsgListener l) {
        mCallbackMsgListener = l;
    }
    public interface CallbackGroupPointNotificationListener{
        void onCallbackMsgGroupPoint(MsgBean msg);
    }
    private CallbackGroupPointNotificationListener mCallbackGroupPointNotificationListener;

    /**
     * 消息回调
     */
    public void setOnCallbackGroupPointNotificationListener(CallbackGroupPointNotificationListener l){
        this.mCallbackGroupPointNotificationListener = l;
    }
    public interface CallbackRecentlyListener{
        void onCallbackMsg(MsgBean msg);
    }
    private CallbackRecentlyListener mCallbackRecentlyListener;
    /**
     * 消息回调
     */
    public void setOnCallbackRecentlyListener(CallbackRecentlyListener l) {
        mCallbackRecentlyListener = l;
    }

    public interface CallbackNotificationListener {
        void onCallbackMsg(MsgBean msg);
    }

    private CallbackNotificationListener mCallbackNotificationListener;

    /**
     * 消息回调
     */
    public void setOnCallbackNotificationListener(CallbackNotificationListener l) {
        mCallbackNotificationListener = l;
    }

    /**
     * Can be set through its setter, but callbackMsg does not dispatch to it.
     */
    public interface CallbackPersonalListener {
        void onCallbackMsg(MsgBean msg);
    }
    private CallbackPersonalListener mCallbackPersonalListener;

    /**
     * 私聊消息 回调
     */
    public void setOnCallbackPersonalListener(CallbackPersonalListener l) {
        mCallbackPersonalListener = l;
    }

    public interface CallbackNetStatus {
        void onNetStatus(int status);
    }

    private CallbackNetStatus mCallbackNetStatus;

    /**
     * 设置网络 状态回调
     *
     * @param status
     */
    public void setOnCallbackNetStatus(CallbackNetStatus status) {
        // Replaces any earlier status listener; only one receives each callbackNet.
        mCallbackNetStatus = status;
    }

    /**
     * 移除回调 释放资源
     */
    public void removeCallbackListener() {
        // After this, a later callbackMsg still stores the message and calls
        // IMDbUtils.handleNewMsg, but none of the listeners cleared here are notified.
        if (mCallbackMsgListener != null) {
            mCallbackMsgListener = null;
        }
        if (mCallbackNetStatus != null) {
            mCallbackNetStatus = null;
        }
        if (mCallbackNotificationListener != null) {
            mCallbackNotificationListener = null;
        }
        if(mCallbackGroupPointNotificationListener != null){
            mCallbackGroupPointNotificationListener = null;
        }
        if(mCallbackRecentlyListener != null){
            mCallbackRecentlyListener = null;
        }
        if(mCallbackCommunicationGroupMsgListener != null){
            mCallbackCommunicationGroupMsgListener = null;
        }

    }

}
