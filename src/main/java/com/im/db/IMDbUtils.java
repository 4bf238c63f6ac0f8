package com.im.db;

import android.content.Intent;

import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.NotificationItem;

/**
 * 收到新消息后的数据库处理
 */
public class IMDbUtils {

    /**
     * Runs after the message itself is stored in its chat table. The conversation's entry in the
     * recent list ("recentlyList" + accountId) gets one more unread message, the preview and the
     * time. A group's notice to one member (109 sent privately with the group as sender) changes
     * that member's role in the group (noticeType 0 made manager, 1 no longer) or, for a homework
     * reminder (2, which the chat does not show), goes to the notification list and its entry in
     * the recent list.
     */
    public static void handleNewMsg(MsgBean msgBean) {
        int accountId = IM.getInstance().userInfo.accountId;
        IMDAO dao = IMDAO.getInstance("recentlyList" + accountId);
        if (msgBean.getMsgType() != MsgBean.MESSAGE_TYPE_REMIND || msgBean.getRecvType() != 1) {
            dao.addRecentlyGroupItem(msgBean, -1);
            return;
        }
        String groupId = msgBean.getSenderId() + "";
        if (msgBean.getNoticeType() == 0) {
            IM.getInstance().roleMap.put(groupId, 4);
        } else if (msgBean.getNoticeType() == 1) {
            IM.getInstance().roleMap.put(groupId, 3);
        } else if (msgBean.getNoticeType() == 2) {
            IMDAO.getInstance("notification" + accountId).saveNotificationItem(new NotificationItem(msgBean.getGroupName(),
                    msgBean.getContent(), msgBean.getSenderName(), msgBean.getMsgTime(), msgBean.getNoticeType(), msgBean.getSenderIcon()));
            // an open notification list reloads on it
            IM.getInstance().getAppContext().sendBroadcast(new Intent("com.veldelin.im.updateMsg"));
            String entry = Long.MAX_VALUE + "";
            int unread = dao.queryRecentlyItemMsgCount(entry);
            if (unread < 0) {
                GroupItem item = new GroupItem();
                item.id = entry;
                item.name = "通知";
                item.msgCount = 1;
                item.msgContent = msgBean.getContent();
                item.time = msgBean.getMsgTime();
                dao.addRecentlyGroupItem(item, 3);
            } else {
                dao.updateRecentlyGroupListMsgCount(entry, unread + 1, true, msgBean.getMsgTime());
                dao.updateRecentlyGroupListMsgmsgContent(entry, msgBean.getContent(), 1);
            }
        }
    }
}
