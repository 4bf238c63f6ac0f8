package com.im.db;

import com.im.IM;
import com.im.bean.MsgBean;

/**
 * 收到新消息后的数据库处理
 */
public class IMDbUtils {

    /**
     * Runs after the message itself is stored in its chat table. The conversation's entry in the
     * recent list ("recentlyList" + accountId, read by the group and recent-chat lists) gets one
     * more unread message, the message preview and its time; a missing entry is created with one
     * unread message. Group messages of groups not in the account's group list are left out.
     */
    public static void handleNewMsg(MsgBean msgBean) {
        IMDAO dao = IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
        // The recent list is keyed by the group id for group messages and by the sender otherwise.
        String groupId = msgBean.getRecvType() == 0 ? msgBean.getRecvId() : msgBean.getSenderId() + "";
        // -1 means no entry yet.
        int unread = dao.queryRecentlyItemMsgCount(groupId);
        dao.addRecentlyGroupItem(msgBean, Math.max(unread, 0) + 1);
    }
}
