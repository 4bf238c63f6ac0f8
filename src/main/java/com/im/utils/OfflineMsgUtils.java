/*
 * Fetches messages received while offline through cookie-based HTTP GETs and files them in the
 * local chat database. getPersonOffline and getOfflineGroup fetch summaries, for one-to-one chats
 * and for each group id. dealPersonMsg and dealGroupMsg then fetch the full lists for those
 * summaries and store each message not sent by the current account in a per-chat table. They also
 * update the recent-chats list from each chat's final entry and return the collected ids. Every
 * call blocks until its requests return.
 */
package com.im.utils;

import android.content.Intent;
import android.util.Log;

import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.GroupOfflineBean;
import com.im.bean.MsgBean;
import com.im.bean.OffineRecentlyPersonalBean;
import com.im.bean.OfflineRecentlyGroupBean;
import com.im.bean.PersonalOfflineBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.service.TimeTaskService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgUtils {
    /**
     * Returns null for a null response, a response whose success flag is not true, or JSON that
     * fails to parse.
     */
    public static OffineRecentlyPersonalBean getPersonOffline() {
        OffineRecentlyPersonalBean bean = null;
        String offlineList = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getOfflineNumAndList());
        Log.d("TAG", "个人离线条目及最后一条消息" + offlineList);
        if (offlineList != null) {
            try {
                JSONObject jsonObject = new JSONObject(offlineList);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    bean = new Gson().fromJson(offlineList, OffineRecentlyPersonalBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Sends one request per group id, in list order. A failing group is caught and skipped, so the
     * result may be shorter than the input or empty.
     */
    public static ArrayList<OfflineRecentlyGroupBean> getOfflineGroup(ArrayList<String> group) {
        ArrayList<OfflineRecentlyGroupBean> list = new ArrayList<>();
        for (int i = 0; i < group.size(); i++) {
            String offlineGroup = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getRecentlyMsgUrl(group.get(i)));
            if (offlineGroup != null) {
                try {
                    JSONObject jsonObject = new JSONObject(offlineGroup);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        AppLog.d("TAG", "群离线条目及最后一条消息" + offlineGroup);
                        OfflineRecentlyGroupBean bean = new Gson().fromJson(offlineGroup, OfflineRecentlyGroupBean.class);
                        // A summary with no last message is dropped. A missing message_notice
                        // throws, is caught below, and skips only this group.
                        if (bean.message_notice.message != null) {
                            list.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * For each kept summary, requests the group's messages using its rcvId, 0 and its
     * messageCount. Any exception skips only that group.
     */
    public static ArrayList<Integer> dealGroupMsg(ArrayList<OfflineRecentlyGroupBean> offlineGroupList) {
        ArrayList<Integer> noticeId = new ArrayList<>();
        for (int i = 0; i < offlineGroupList.size(); i++) {
            try {
                OfflineRecentlyGroupBean offlineRecentlyGroupBean = offlineGroupList.get(i);
                String offlineGroup = HttpHelper.doCookieGet(IM.getInstance().getAppContext(),
                        UrlHelper.getGroupOfflineMessage(offlineRecentlyGroupBean.message_notice.rcvId + "", 0, offlineRecentlyGroupBean.message_notice.messageCount));
                JSONObject object = new JSONObject(offlineGroup);
                boolean isSuccess = object.optBoolean("success");
                if (isSuccess) {
                    Gson gson = new Gson();
                    GroupOfflineBean groupOfflineBean = gson.fromJson(offlineGroup, GroupOfflineBean.class);
                    ArrayList<GroupOfflineBean.MessageGroupEntity.MsgGroupEntity> msgGroups = groupOfflineBean.getMessage_group().getList();
                    // The table name is "chat" followed by the account id and the group rcvId, so
                    // account 42 and group 7 give "chat427".
                    String tableName = "chat" + IM.getInstance().getAppContext().userInfo.accountId + offlineGroupList.get(i).message_notice.rcvId;
                    IMDAO.openOrCreateDB(tableName);
                    for (int j = 0; j < msgGroups.size(); j++) {
                        // The rcvId of every entry is collected, including entries later skipped
                        // as the user's own.
                        noticeId.add(Integer.valueOf(msgGroups.get(j).getRcvId()));
                        String body = msgGroups.get(j).getBody();
                        Gson gson2 = new Gson();
                        MsgBean msgBean = gson2.fromJson(body, MsgBean.class);
                        if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {
                            // 定时作业交给定时服务处理,其余消息直接入库
                            if ((msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_HOMEWORK || msgBean.getMsgType() == MsgBean.MESSAGE_1V1_HOMEWORK) && msgBean.getTimeHomework() == 1) {
                                long endTime = msgBean.getMsgTime();
                                Intent intent = new Intent(IM.getInstance().getAppContext(), TimeTaskService.class);
                                intent.putExtra("msgBean", msgBean);
                                IM.getInstance().getAppContext().startService(intent);

                            } else {
                                // Stored messages take the server's receive time in milliseconds,
                                // replacing the sender's msgTime.
                                msgBean.setMsgTime(msgGroups.get(j).getTime().getTime());
                                IMDAO.getInstance(IM.getInstance().roomDB).addMsg(msgBean, tableName);
                            }
                            // The recent list is updated only when the final entry comes from
                            // someone else, and the count passed is the full list size, own
                            // messages included. For example, 5 entries whose last is the user's
                            // own produce no update for that group.
                            if (j == msgGroups.size() - 1) {
                                IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId).addRecentlyGroupItem(msgBean, msgGroups.size());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return noticeId;
    }

    /**
     * The table is opened before the request, so it exists even when the fetch fails. Each chat's
     * errors are caught separately, so one bad chat does not stop the loop.
     */
    public static ArrayList<Integer> dealPersonMsg(ArrayList<OffineRecentlyPersonalBean.DtoEntity.DTOListEntity> dtoListEntity) {
        ArrayList<Integer> senderId = new ArrayList<>();
        for (int i = 0; i < dtoListEntity.size(); i++) {
            String tableName = "chat" + IM.getInstance().userInfo.accountId + dtoListEntity.get(i).senderId;
            IMDAO.openOrCreateDB(tableName);
            try {
                OffineRecentlyPersonalBean.DtoEntity.DTOListEntity dtoList = dtoListEntity.get(i);
                String offlinePerson = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getOfflinePersonalMsg(dtoList.senderId));
                if (offlinePerson != null) {
                    JSONObject object = new JSONObject(offlinePerson);
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        PersonalOfflineBean bean = new Gson().fromJson(offlinePerson, PersonalOfflineBean.class);
                        // Success is checked twice: once on the raw JSON and once on the parsed
                        // bean.
                        if (bean != null && bean.isSuccess()) {
                            if (bean.getDto() != null && !bean.getDto().getList().isEmpty()) {
                                ArrayList<PersonalOfflineBean.DtoEntity.PersonalOfflineEntity> personalOfflineEntities = bean.getDto().getList();
                                for (int j = 0; j < personalOfflineEntities.size(); j++) {
                                    // The senderId is added before the body check, so entries with
                                    // a null body still count.
                                    senderId.add(Integer.valueOf(personalOfflineEntities.get(j).getSenderId()));
                                    String body = personalOfflineEntities.get(j).getBody();
                                    if (body != null) {
                                        Gson gson2 = new Gson();
                                        MsgBean msgBean = gson2.fromJson(body, MsgBean.class);
                                        if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {
                                            msgBean.setMsgTime(personalOfflineEntities.get(j).getTime().getTime());
                                            IMDAO.getInstance(IM.getInstance().roomDB).addMsg(msgBean, tableName);
                                            if (j == personalOfflineEntities.size() - 1) {
                                                // As in dealGroupMsg, the recent item comes from the
                                                // last entry only when it is from someone else, with
                                                // the full entry count.
                                                IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId).addRecentlyGroupItem(msgBean, personalOfflineEntities.size());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return senderId;
    }
}
