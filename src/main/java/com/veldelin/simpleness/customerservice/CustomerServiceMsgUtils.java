/*
 * Runs customer-service chat work on the shared thread pool: uploading a picture and then sending
 * its URL as a chat message, paging in history for a conversation, fetching a counterpart's name
 * and photo, and recording and posting read positions. Each background task edits the in-memory
 * messages or conversation it gets from CustomerService, then announces the change with a
 * broadcast Intent carrying otherPartyId. Three static lists of Long keys stop duplicate work
 * while a task is in flight: message ids being uploaded, history timestamps being loaded, and
 * party ids whose info is being fetched. getInstance must run before sendPictureMsg,
 * loadCustomServiceInfo or loadSomeOneInfo, because those use the lists without a null check. Read
 * positions are kept per party in a LongSparseArray, turned into a JSON array by getJsonElements,
 * saved locally by updateMsgReadStateArray and posted by updateMsgReadState.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UploadUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.im.http.UrlHelper;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送图片类型的消息， 加载历史聊天记录，加载用户相关信息，更新是否已读等 用相同的代码处理老师与学生
 */

public class CustomerServiceMsgUtils {
    /**
     * Created on the first getInstance call, together with the three guard lists.
     */
    private static CustomerServiceMsgUtils mMsgManager;
    /**
     * 正在发送的图片消息的ID集合
     */
    private static List<Long> currentSendingMsgs;
    /**
     * 正在加载更多消息的时间戳集合
     */
    private static List<Long> currentLoadMoreTimeFlags;
    /**
     * 正在加载用户信息的用户ID集合
     */
    private static List<Long> currentLoadInfoPeople;

    /**
     * Builds the instance and all three lists only while the instance is still null; every later
     * call returns the same object. The lists are static, so all callers share them.
     */
    public static CustomerServiceMsgUtils getInstance() {
        if (mMsgManager == null) {
            mMsgManager = new CustomerServiceMsgUtils();
            currentSendingMsgs = new ArrayList<Long>();
            currentLoadMoreTimeFlags = new ArrayList<Long>();
            currentLoadInfoPeople = new ArrayList<Long>();
        }
        return mMsgManager;
    }

    /**
     * 暴露出“正在发送的图片消息的ID集合”给外界使用
     *
     * @return
     */
    static List<Long> getCurrentSendingMsgs() {
        // Creates the list on demand, so a caller in the package gets a non-null list even if
        // getInstance has not run yet.
        if (currentSendingMsgs == null) {
            currentSendingMsgs = new ArrayList<Long>();
        }
        return currentSendingMsgs;
    }

    /**
     * 暴露出“正在加载更多消息的时间戳集合”给外界使用
     *
     * @return
     */
    static List<Long> getCurrentLoadMoreTimeFlags() {
        if (currentLoadMoreTimeFlags == null) {
            currentLoadMoreTimeFlags = new ArrayList<Long>();
        }
        return currentLoadMoreTimeFlags;
    }

    /**
     * The message id goes into the sending list on the caller's thread, before the task is queued,
     * so it is visible at once. The task then uploads the file, reads "file_path" from the reply,
     * marks the message sent, broadcasts, and sends the chat JSON. An empty reply, an empty path
     * or any exception falls through to the failure block at the end.
     */
    public void sendPictureMsg(final AppContext context, final Message message, final long otherPartyId) {
        //将要上传的图片的ID放入集合中去
        currentSendingMsgs.add(message.getId());
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //1、获得要上传的图片的本地地址
                    String pictureLocalPath = message.getPictureLocalPath();

                    //2、准备上传文件，获取文件对象
                    File file = new File(pictureLocalPath);
                    // The upload URL is the upload path plus a user query built by getUser from
                    // the file's absolute path.
                    String path = CustomerService.getInstance().getUpload_path();
                    String user = getUser(file.getAbsolutePath());
                    String url = path + "?user=" + user;
                    //3、上传文件，得到返回的结果，返回是否上传成功的结果
                    String upLoadResult = UploadUtil.uploadFile(context, file, "files", url);
                    // An empty upload reply skips every step below and takes the failure path.
                    if (!TextUtils.isEmpty(upLoadResult)) {
                        //4、上传成功，准备发送聊天信息
                        //4.1获得上传后图片的地址
                        JSONObject jsonObject = new JSONObject(upLoadResult);
                        String picturePath = jsonObject.optString("file_path");
                        if (!TextUtils.isEmpty(picturePath)) {
                            //4.3将上传后的图片地址赋予消息模型
                            message.setPictureUrl(picturePath);
                            //4.4将消息的状态更改为发送成功
                            message.setSendState(10004);
                            //4.5更新消息状态（通知更新UI）
                            notifyMessageStateUpdate(context, message, otherPartyId);

                            //1、创建该消息的JsonElement对象
                            JsonObject msgToSend = new JsonObject();
                            long missionId = CustomerService.getInstance().getOrgId();
                            // Example: with an org id of 0 and an account id of 57, sid is "57";
                            // with an org id of 8, sid is "8" whatever the account is.
                            String sid = missionId > 0 ? missionId + "" : context.userInfo.accountId + "";      //必须是string类型的
                            msgToSend.addProperty("sid", sid);                  //发送者的ID
                            msgToSend.addProperty("rid", otherPartyId);                   //接受者的ID
                            msgToSend.addProperty("ts", message.getId());                   //时间戳，直接沿用本地ID
                            msgToSend.addProperty("tp", 2);                   //消息类型
                            msgToSend.addProperty("ct", picturePath);           //发送的内容
                            String jsonMsg = msgToSend.toString();

                            //2、发送消息给后台
                            CustomServiceChatClient.getInstance().send(jsonMsg);

                            //3、将该消息从等待发送的链表中移除掉
                            currentSendingMsgs.remove(message.getId());

                            // Returning here skips the failure block, which would otherwise mark
                            // this already-sent message as failed.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //发送出现异常，发送失败
                currentSendingMsgs.remove(message.getId());
                message.setSendState(10003);
                notifyMessageStateUpdate(context, message, otherPartyId);
            }
        });
    }


    /**
     * Builds the upload name as account id, underscore, the last five characters of the path's
     * MD5, then an extension. Example: account 57 and a digest ending "3fa9c" give "57_3fa9c.jpg".
     * The extension is ".amr" if ".amr" appears anywhere in the path, else ".jpg". The digest must
     * have at least five characters or substring throws.
     */
    private String getUser(String absolutePath) {
        String depict = UIUtils.get32MD5(absolutePath);
        String md5Tail = depict.substring(depict.length() - 5, depict.length());
        if (absolutePath.contains(".amr")) {
            return String.valueOf(AppContext.application.userInfo.accountId) + "_" + md5Tail
                    + ".amr";
        } else {
            return String.valueOf(AppContext.application.userInfo.accountId) + "_" + md5Tail
                    + ".jpg";
        }
    }

    /**
     * The check and the add share one lock on the timestamp list, so two calls with the same
     * timestamp cannot both start a load. The timestamp is removed in sendHistoryNotifyBroadcast,
     * which both the success and failure paths call.
     */
    public void loadMoreMsgsByTimeStamp(final AppContext context, final long otherPartyId, final long timeStamp, final boolean isUserLoadMore) {
        synchronized (currentLoadMoreTimeFlags) {
            if (currentLoadMoreTimeFlags.contains(timeStamp)) {
                return;
            }
            currentLoadMoreTimeFlags.add(timeStamp);
        }
        //更新变量：正在加载，防止其他线程重复加载

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetched outside the try, because the failure path below also uses it.
                Conversation conversation = CustomerService.getConversationById(otherPartyId);
                try {
                    //1、拼装url
                    HashMap<String, String> params = new HashMap<>();
                    // Role 1 sends role "2", orgId from CustomerService and the conversation id as
                    // staffId; any other role sends role "1" and the conversation id as orgId.
                    params.put("role", "" + (conversation.getRole() == 1 ? 2 : 1));          //根据角色向后台发送不同的值
                    params.put("flag", "" + timeStamp);
                    // The page size here must match the size test below: 7 messages returned turn
                    // canLoadMore off, 10 leave it on.
                    params.put("limit", "" + 10);
                    if (conversation.getRole() == 1) {
                        params.put("orgId", "" + CustomerService.getInstance().getOrgId());
                        params.put("staffId", "" + conversation.getId());
                    } else {
                        params.put("orgId", "" + conversation.getId());
                    }
                    //2、发送请求
                    String result = HttpHelper.doCookiePost(context, UrlHelper.getCustomServiceChatHistoryUrl, params);

                    //3、有返回数据
                    if (!TextUtils.isEmpty(result)) {
                        //3.1逐一解析到模型类
                        List<Message> theNewMsgList = JsonParse.parseCustomerServiceHistoryMsgs(result);
                        //3.2将这些消息插入到会话的消息列表中
                        if (theNewMsgList != null) {
                            //判断是不是可以继续加载数据
                            if (theNewMsgList.size() < 10) {
                                //不可以再继续加载
                                conversation.setCanLoadMore(false);
                            } else {
                                conversation.setCanLoadMore(true);
                            }
                            // On a load the user asks for, the item at index 0 carries the
                            // load-more-failed flag, so the new page goes in after it at index 1;
                            // otherwise the page goes to the front. With an empty list, get(0)
                            // throws and the task takes the failure path.
                            if (isUserLoadMore) {
                                //手动加载时重置加载失败的UI
                                conversation.getMessages().get(0).setLoadMoreFail(false);
                                conversation.getMessages().addAll(1, theNewMsgList);
                            } else {
                                conversation.getMessages().addAll(0, theNewMsgList);
                            }

                            //3.3发出广播
                            sendHistoryNotifyBroadcast(context, otherPartyId, timeStamp, theNewMsgList.size());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //发生异常，加载失败
                if (conversation.getMessages().size() > 0) {
                    conversation.getMessages().get(0).setLoadMoreFail(true);
                }
                //发送广播，说明加载失败
                sendHistoryNotifyBroadcast(context, otherPartyId, timeStamp, 0);
            }
        });
    }

    /**
     * The guard list is checked and changed here without a lock. The task GETs the organization
     * page for the party and, when "success" is true, copies organizationName and
     * organizationPhoto into the conversation. Any non-empty reply removes the id and ends the
     * task, even when "success" is false; only an empty reply or an exception leads to the
     * fallback.
     */
    public void loadCustomServiceInfo(final AppContext context, final long otherPartyId) {
        if (currentLoadInfoPeople.contains(otherPartyId)) {
            return;
        } else {
            currentLoadInfoPeople.add(otherPartyId);
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //1、拼装url
                    String url = com.veldelin.simpleness.http.UrlHelper.QRcodeNetSchool + otherPartyId;
                    //2、向服务器请求内容，并获得字符串返回值
                    String result = HttpHelper.doGet(context, url, false);
                    //3、返回结果不为空
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);        //先使用粗放的JSONObject解析
                        //数据返回成功，开始解析JsonObject
                        if (jsonObject.optBoolean("success", false)) {
                            String name = jsonObject.optString("organizationName");
                            String headUrl = jsonObject.optString("organizationPhoto");
                            //3.1设置数据模型类
                            Conversation conversationById = CustomerService.getConversationById(otherPartyId);
                            conversationById.setName(name);
                            conversationById.setPhotoUrl(headUrl);

                            //3.2用会话的副本替换列表中对应位置的会话
                            Conversation conversation = conversationById.cloneNew();
                            List<CommunicationMessage> communicationCustomServiceList = Communication.getInstance().getCommunicationMessage();
                            int position = Communication.getPositionById(otherPartyId);
                            communicationCustomServiceList.get(position).setConversation(conversation);

                            //发送广播：更新用户信息
                            Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
                            intent.putExtra("otherPartyId", otherPartyId);

                            context.sendBroadcast(intent);
                        }
                        //3.3移除请求列表
                        currentLoadInfoPeople.remove(otherPartyId);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取信息失败，可以尝试再次获取
                currentLoadInfoPeople.remove(otherPartyId);
                loadSomeOneInfo(context, otherPartyId);
            }
        });
    }

    /**
     * Posts newerId to the user-info URL and, when "success" is true, reads "username" and
     * "photourl" from the "data" object. It then updates the conversation, replaces the list entry
     * and broadcasts in the same way as loadCustomServiceInfo.
     */
    public void loadSomeOneInfo(final AppContext context, final long otherPartyId) {
        if (currentLoadInfoPeople.contains(otherPartyId)) {
            return;
        } else {
            currentLoadInfoPeople.add(otherPartyId);
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //2、向服务器请求内容，并获得字符串返回值
                HashMap<String, String> params = new HashMap<>();
                params.put("newerId", "" + otherPartyId);
                try {
                    String result = HttpHelper.doCookiePost(context, UrlHelper.getUserInfoById, params);
                    //3、返回结果不为空
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);        //先使用粗放的JSONObject解析
                        //数据返回成功，开始解析JsonObject
                        if (jsonObject.optBoolean("success", false)) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String headUrl = data.optString("photourl");
                            String name = data.optString("username");

                            //3.1设置数据模型类
                            Conversation conversationById = CustomerService.getConversationById(otherPartyId);
                            conversationById.setName(name);
                            conversationById.setPhotoUrl(headUrl);

                            //3.2用会话的副本替换列表中对应位置的会话
                            Conversation conversation = conversationById.cloneNew();
                            List<CommunicationMessage> communicationCustomServiceList = Communication.getInstance().getCommunicationMessage();
                            int position = Communication.getPositionById(otherPartyId);
                            communicationCustomServiceList.get(position).setConversation(conversation);

                            //发送广播：更新用户信息
                            Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
                            intent.putExtra("otherPartyId", otherPartyId);

                            context.sendBroadcast(intent);
                        }
                        //3.3移除请求列表
                        currentLoadInfoPeople.remove(otherPartyId);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取信息失败，可以尝试再次获取
                // The id leaves the request list, so a later call asks again; this one does not
                // resubmit itself. A missing "data" object throws inside the try, so it also
                // leads here.
                currentLoadInfoPeople.remove(otherPartyId);
            }
        });
    }

    /**
     * Runs on the caller's thread. It walks the messages from the end for the newest one whose
     * type is neither 1024 nor 701; for example, ids [100, 205, 210] with 210 of type 701 give
     * 205. If the list is empty or every message is skipped, msgId stays 0 and nothing is stored.
     */
    public void updateMsgReadStateArray(AppContext context, long otherPartyId, LongSparseArray<Map<String, String>> readStateArray) {
        List<Message> messages = CustomerService.getCustomServiceMsgsById(otherPartyId);
        //获取到本地的这个ID的最新的一个聊天记录（跳过类型1024和701的消息）
        long msgId = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getType() != 1024
                    && messages.get(i).getType() != 701) {
                msgId = messages.get(i).getId();
                break;
            }
        }
        if (msgId > 0) {
            Map<String, String> param = new HashMap<>();
            param.put("flag", "" + msgId);

            long missionOrgId = CustomerService.getInstance().getOrgId();
            // oId is the org id when it is positive, otherwise the party id; rId is always the
            // party id.
            if (missionOrgId > 0) {
                param.put("oId", "" + missionOrgId);
            } else {
                param.put("oId", "" + otherPartyId);
            }
            param.put("rId", "" + otherPartyId);

            // One entry per party: an existing key has its map replaced, and a new key is added.
            int index = readStateArray.indexOfKey(otherPartyId);
            if (index >= 0) {
                readStateArray.setValueAt(index, param);
            } else {
                readStateArray.append(otherPartyId, param);
            }

            //拼装成json数据，存储到本地
            JsonArray jsonElements = getInstance().getJsonElements(readStateArray);
            // The whole array, not just this party's entry, is saved under the account id followed
            // by "messageflag".
            SpUtils.getInstance(context).put(context.userInfo.accountId + "messageflag", jsonElements.toString());
        }
    }

    /**
     * @param role           是老师还是学生的角色
     * @param readStateArray 需要更新的数据集
     */
    public void updateMsgReadState(final AppContext context, final int role, final LongSparseArray<Map<String, String>> readStateArray) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //1、将明细数据拼装成JsonArray对象
                JsonArray jsonElements = getJsonElements(readStateArray);

                //2、向后台提交修改请求
                HashMap<String, String> params = new HashMap<>();
                params.put("role", "" + role);
                params.put("updateLocations", jsonElements.toString());
                try {
                    String result = HttpHelper.doCookiePost(context, UrlHelper.getUpdateMsgReadStateUrl, params);
                    AppLog.d("UpdateMsgReadStateResult", result);
                    //3、返回结果不为空
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);        //先使用粗放的JSONObject解析
                        if (jsonObject.optBoolean("success", false)) {
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    public JsonArray getJsonElements(LongSparseArray<Map<String, String>> readStateArray) {
        JsonArray jsonElements = new JsonArray();
        for (int i = 0; i < readStateArray.size(); i++) {
            JsonObject eachMsg = new JsonObject();
            eachMsg.addProperty("flag", readStateArray.valueAt(i).get("flag"));
            eachMsg.addProperty("oId", readStateArray.valueAt(i).get("oId"));
            eachMsg.addProperty("rId", readStateArray.valueAt(i).get("rId"));
            jsonElements.add(eachMsg);
        }
        return jsonElements;
    }

    /**
     * Called at the end of every history load, whether it worked or not. It clears the
     * conversation's need-first-load flag and releases the timestamp under the same lock that
     * loadMoreMsgsByTimeStamp uses, so a later load with that timestamp can run.
     */
    private void sendHistoryNotifyBroadcast(Context context, long otherPartyId, long timeStamp, int historyMsgsSize) {
        //不论是否获取数据，都说明是第一次加载了
        CustomerService.getConversationById(otherPartyId).setNeedLoadMsgFirst(false);
        //加载结束后移除即可
        synchronized (currentLoadMoreTimeFlags) {
            currentLoadMoreTimeFlags.remove(timeStamp);
        }
        Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY");
        intent.putExtra("otherPartyId", otherPartyId);
        intent.putExtra("historyMsgsSize", historyMsgsSize);

        context.sendBroadcast(intent);
    }

    /**
     * 由于当前的message与集合中的消息可能不一致。需要更新消息步骤如下：<br/>
     * 1、遍历本地集合中的消息，找到与当前消息ID一致的消息<br/>
     * 2、替换该消息<br/>
     * 3、发送UI刷新通知对话界面<br/>
     *
     * @param context
     * @param message
     * @param otherPartyId
     */
    private void notifyMessageStateUpdate(AppContext context, Message message, long otherPartyId) {
        // Only the first message with a matching id is replaced. If none matches, the list is left
        // as it is but the broadcast is still sent.
        List<Message> messages = CustomerService.getCustomServiceMsgsById(otherPartyId);
        //1、遍历
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == message.getId()) {
                messages.set(i, message);
                break;
            }
        }
        //3、发送UI刷新通知对话界面
        Intent intent = new Intent("ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE");
        intent.putExtra("otherPartyId", otherPartyId);
        context.sendBroadcast(intent);
        AppLog.d("notifyMessageStateUpdate", "上传成功，更新数据");
    }
}
