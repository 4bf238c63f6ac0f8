/*
 * Serialises MsgBean messages to JSON with short keys and hands them to IM's mChatJNI.sendMsg.
 * Each call also passes the message id, the receiver id parsed as a long, and the JSON's byte
 * length. A recvType of 0 selects the MESSAGE_TYPE_ code, and any other value selects the
 * MESSAGE_1V1_ code. Text and card-style messages are sent at once on the caller's thread. Picture
 * and audio messages first upload their local file on a pool thread, write the returned server
 * path into the database row, and only then send.
 */
package com.im.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgManager {

    private static MsgManager mMsgManager;

    /**
     * 不允许外部new,因为有内部实例
     */
    private MsgManager() {
    }

    public static MsgManager getInstace() {
        if (mMsgManager == null) {
            mMsgManager = new MsgManager();
        }
        return mMsgManager;
    }

    public void sendTextMsg(MsgBean msgBean) {
        final String msgJson = toJson(msgBean);
        // Long.parseLong throws for a non-numeric recvId, and that exception reaches the caller
        // because nothing here catches it. The length is counted in bytes of the default charset,
        // so under UTF-8 a single Chinese character counts as 3.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_TEXT : MsgBean.MESSAGE_1V1_TEXT, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "文本msgJson = " + msgJson);
    }

    /**
     * Runs on a pool thread. The local path in content is replaced by the server file_path before
     * the database update and the send. Any exception, such as a failed or refused upload or
     * unparsable JSON, skips both and reports the send as failed. The send goes under the id the
     * message had when it was handed over. The hand-over marks that id pending (0) in the
     * send-result map; until a row's poll takes its result, a repeat (a row drawn again, or the
     * chat reopened with its own copy of the message) finds the id there and uploads nothing.
     */
    public void sendPicMsg(final MsgBean mMsgBean, final IMDAO mDAO, final String tableName , final Context mContext) {
        final int msgId = mMsgBean.getMsgId();
        if (IM.getInstance().callbackSendMsgMap.containsKey(msgId))
            return;
        IM.getInstance().callbackSendMsgMap.put(msgId, 0);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // At this point content still holds the local file path.
                    final File avatarFile = new File((mMsgBean.getContent()));
                    // The upload name comes from getUser and is built from the local path, not
                    // from the file's bytes.
                    String result = UploadUtil.uploadFile(mContext, avatarFile, "files", HttpUtil.UPLOAD_PATH+"?user="+ getUser(avatarFile.getAbsolutePath()));
                    Log.e("==MsgManager","上传图片完成返回的json"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when file_path is absent, so such a reply ends up in the
                    // catch below.
                    String file_path = jsonObject.getString("file_path");
                    mMsgBean.setContent(file_path);

                    // The row is rewritten with the server path before the send, so a reopened
                    // chat shows the uploaded location.
                    mDAO.updateMsgByMT(mMsgBean, tableName);

                    String msgJson = toJson(mMsgBean);
                    IM.getInstance().mChatJNI.sendMsg(mMsgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_PIC: MsgBean.MESSAGE_1V1_PIC,
                            msgId, Long.parseLong(mMsgBean.getRecvId()), msgJson, msgJson.getBytes().length);
                    Log.d("TAG", "图片msgJson = " + msgJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure is reported through the same callback the native layer uses for
                    // send results, with -1 as the result.
                    IM.getInstance().mChatJNI.callbackSendMsg(msgId, -1);
                }
            }
        });
    }

    /**
     * As in sendPicMsg, the message goes out only after its upload, under the id it had when it
     * was handed over, and a failure is reported as in sendPicMsg. As there, a repeat hand-over
     * before the result is taken uploads nothing.
     */
    public void sendAudioMsg(final MsgBean msgBean, final IMDAO mDAO, final String tableName , final Context mContext) {
        final int msgId = msgBean.getMsgId();
        if (IM.getInstance().callbackSendMsgMap.containsKey(msgId))
            return;
        IM.getInstance().callbackSendMsgMap.put(msgId, 0);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    final File avatarFile = new File(msgBean.getContent());
                    String result = UploadUtil.uploadFile(mContext, avatarFile, "files", HttpUtil.UPLOAD_PATH+"?user="+ getUser(avatarFile.getAbsolutePath()));
                    Log.e("==MsgManager","上传音频完成返回的json"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Unlike sendPicMsg, a missing key yields "" here instead of throwing. The
                    // substring below then fails and the send still ends in the catch.
                    String file_path = jsonObject.optString("file_path");
                    // Keeps the leading slash: "/x/y/abc.amr" gives "/abc.amr". With no slash,
                    // substring(-1) throws, and nothing is sent.
                    String audioname = file_path.substring(file_path.lastIndexOf("/"));

                    // The recording is moved under external storage at /netschool/audio with the
                    // server's file name. For example, a server path of "/x/y/abc.amr" gives
                    // ".../netschool/audio/abc.amr".
                    File filehistory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/netschool/audio"+audioname);
                    File fileTime = new File((msgBean.getContent()));
                    // renameTo's result is not checked, so the send goes ahead whether or not the
                    // move succeeded.
                    fileTime.renameTo(filehistory);
                    msgBean.setContent(file_path);
                    mDAO.updateMsgByMT(msgBean, tableName);
                    String msgJson = toJson(msgBean);
                    IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0? MsgBean.MESSAGE_TYPE_AUDIO : MsgBean.MESSAGE_1V1_AUDIO,
                            msgId, Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
                    Log.d("TAG", "音频msgJson = " + msgJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    IM.getInstance().mChatJNI.callbackSendMsg(msgId, -1);
                }
            }
        });
    }

    /**
     * Builds accountId + "_" + the last five characters of UIUtils.get32MD5(path), plus ".amr" if
     * the path contains ".amr" anywhere and ".jpg" otherwise. For example, account 42 with a hash
     * ending "3fa9c" and a path ending "rec.amr" gives "42_3fa9c.amr".
     */
    private String getUser(String fileName) {
        String hashCode = UIUtils.get32MD5(fileName);
        String hash = hashCode.substring(hashCode.length() - 5, hashCode.length());
        if (!fileName.contains(".amr"))
            return IM.getInstance().userInfo.accountId +"_"+ hash + ".jpg";
        else
            return IM.getInstance().userInfo.accountId +"_"+ hash + ".amr";

    }
    /**
     * Identical to sendTextMsg except for the type code. The extra JSON fields depend on msgType,
     * not on the code chosen here.
     */
    public void sendRemindMsg(MsgBean msgBean){
        String msgJson = toJson(msgBean);
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_REMIND : MsgBean.MESSAGE_1V1_REMIND, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "通知msgJson = " + msgJson);
    }
    public void sendCourseMsg(MsgBean msgBean){
        String msgJson = toJson(msgBean);
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_COURSE : MsgBean.MESSAGE_1V1_COURSE, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "课程msgJson = " + msgJson);
    }
    /**
     * Like sendRemindMsg, only the type code passed to sendMsg differs.
     */
    public void sendTestMsg(MsgBean msgBean){
        String msgJson = toJson(msgBean);
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_TEST : MsgBean.MESSAGE_1V1_TEST, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "试卷msgJson = " + msgJson);
    }
    public void sendHomeworkMsg(MsgBean msgBean){
        String msgJson = toJson(msgBean);
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_HOMEWORK : MsgBean.MESSAGE_1V1_HOMEWORK, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "作业msgJson = " + msgJson);
    }
    public void sendNoticeMsg(MsgBean msgBean){
        String msgJson = toJson(msgBean);
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? MsgBean.MESSAGE_TYPE_NOTICE : MsgBean.MESSAGE_1V1_NOTICE, msgBean.getMsgId(), Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "通知msgJson = " + msgJson);
    }

    /**
     * Every message gets the seven common keys. The switch adds extras only for the MESSAGE_TYPE_
     * constants it lists, so any other msgType is serialised with the common keys alone.
     */
    private String toJson(MsgBean msgBean) {
        try {
            int msgType = msgBean.getMsgType();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sId", msgBean.getSenderId());
            jsonObject.put("sN", msgBean.getSenderName());
            jsonObject.put("mTy", msgType);
            jsonObject.put("mTi", msgBean.getMsgTime());
            jsonObject.put("rId", msgBean.getRecvId());
            jsonObject.put("rT", msgBean.getRecvType());
            jsonObject.put("content", msgBean.getContent());

            switch (msgType) {
                case MsgBean.MESSAGE_TYPE_AUDIO:
                    jsonObject.put("aL", msgBean.getAudioLength());
                    break;
                case MsgBean.MESSAGE_TYPE_COURSE:
                    jsonObject.put("cIc", msgBean.getCourseIcon());
                    jsonObject.put("cId", msgBean.getCourseId());
                    jsonObject.put("cTy", msgBean.getCourseType());
                    jsonObject.put("cP", msgBean.getCoursePrice());
                    jsonObject.put("cC", msgBean.getCourseCount());
                    break;
                case MsgBean.MESSAGE_TYPE_TEST:
                    jsonObject.put("tId", msgBean.getTestId());
                    // tT is read as a field, not through a getter.
                    jsonObject.put("tT", msgBean.tT);
                    jsonObject.put("cIc", msgBean.getCourseIcon());
                    break;
                case MsgBean.MESSAGE_TYPE_NOTICE:
                    jsonObject.put("nId", msgBean.getNoticeId());
                    jsonObject.put("gN", msgBean.getGroupName());
                    jsonObject.put("nT", msgBean.getNoticeTitle());

                    break;
                case MsgBean.MESSAGE_TYPE_HOMEWORK:
                    jsonObject.put("tH", msgBean.getTimeHomework());
                    jsonObject.put("tId", msgBean.getTestId());
                    jsonObject.put("gN", msgBean.getGroupName());
                    break;
                case MsgBean.MESSAGE_TYPE_REMIND:
                    jsonObject.put("gN", msgBean.getGroupName());
                    jsonObject.put("nTy", msgBean.getNoticeType());
                    break;
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException the empty string is still passed to sendMsg, with a length of 0.
        return "";
    }
}
