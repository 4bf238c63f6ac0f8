/*
 * Merges the conversation list returned by Communication with per-account flags read from a local
 * database, then orders that list for display. getCommunicationMessages reads the database rows,
 * drops customer-service and group entries marked deleted, and copies the top and do-not-disturb
 * flags onto the entries that remain. It also removes matching deleted conversations from the
 * CustomerService container. sortByTime orders entries newest first and then pulls top entries to
 * the front. getInstance must run before any database read, because the read takes the account id
 * from the context that getInstance stores.
 */
package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.customerservice.Message;
import com.veldelin.simpleness.utils.CommunicateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RefactoringDataUtils {

    /**
     * Replaced on every getInstance call, so database reads always use the most recently passed
     * context.
     */
    private AppContext appContext;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RefactoringDataUtils refactoringDataUtils;

    /**
     * Returns the one shared instance and overwrites its context on each call.
     */
    public static RefactoringDataUtils getInstance(AppContext appContext) {
        if (refactoringDataUtils == null) {
            refactoringDataUtils = new RefactoringDataUtils();
        }
        refactoringDataUtils.appContext = appContext;
        return refactoringDataUtils;
    }

    private List<CommunicationDatabaseBean> readDatabase() {
        // The DAO name is "communication" followed by the account id, so each account reads its
        // own rows.
        CommunicationDAO dao = CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId);
        List<CommunicationDatabaseBean> communicationDatabaseBeans = dao.queryDatabaseList();
        return communicationDatabaseBeans;
    }

    public List<CommunicationMessage> getCommunicationMessages() {
        CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId);
        List<CommunicationDatabaseBean> communicationDatabaseBeans = readDatabase();
        List<CommunicationMessage> communicationMessages = Communication.getInstance().getCommunicationMessage();

        // Both loops count down so that remove(m) only shifts entries that have already been
        // visited. For example, removing index 2 of three entries leaves indices 1 and 0 still to
        // be checked.
        for (int db = communicationDatabaseBeans.size() - 1; db >= 0; db--) {
            for (int m = communicationMessages.size() - 1; m >= 0; m--) {
                if (communicationMessages.get(m).getType() == CommunicateUtils.TYPE_CUSTOMSERVICE) {
                    if (communicationDatabaseBeans.get(db).getItemId() == communicationMessages.get(m).getConversation().getId()) {
                        // A deleted customer-service conversation is dropped only when it has no
                        // offline messages. Otherwise it stays and takes the stored flags.
                        if (communicationDatabaseBeans.get(db).getIsDelete() == 1
                                && communicationMessages.get(m).getConversation().getOfflineMessageNum() == 0) {
                            communicationMessages.remove(m);
                        } else {
                            communicationMessages.get(m).setIsTop(communicationDatabaseBeans.get(db).getIsTop());
                            communicationMessages.get(m).setIsDisturb(communicationDatabaseBeans.get(db).getIsDisturb());
                        }
                    }
                } else if (communicationMessages.get(m).getType() == CommunicateUtils.TYPE_GROUP) {
                    // The group id is a string parsed to long. A non-numeric id throws
                    // NumberFormatException out of this method.
                    if (communicationDatabaseBeans.get(db).getItemId() == Long.parseLong(communicationMessages.get(m).getGroupItem().id)) {
                        // Unlike customer-service entries, deleted groups are dropped whatever
                        // their unread state.
                        if (communicationDatabaseBeans.get(db).getIsDelete() == 1) {
                            communicationMessages.remove(m);
                        } else {
                            communicationMessages.get(m).setIsTop(communicationDatabaseBeans.get(db).getIsTop());
                            communicationMessages.get(m).setIsDisturb(communicationDatabaseBeans.get(db).getIsDisturb());
                        }
                    }
                }
            }
        }
        //删除容器中已标记删除且没有离线消息的会话
        for (int c = 0; c < communicationDatabaseBeans.size(); c++) {
            // The break after remove means at most one conversation is removed per database row,
            // and no index is used after the shift.
            for (int im = 0; im < CustomerService.getInstance().getConversations().size(); im++) {
                if (CustomerService.getInstance().getConversations().get(im).getId() == communicationDatabaseBeans.get(c).getItemId()
                        && communicationDatabaseBeans.get(c).getIsDelete() == 1
                        && CustomerService.getInstance().getConversations().get(im).getOfflineMessageNum() == 0) {
                    CustomerService.getInstance().getConversations().remove(im);
                    break;
                }
            }

        }
        return communicationMessages;
    }

    //按时间排序
    public void sortByTime(List<CommunicationMessage> communicationMessages) {
        // Orders entries newest first: lhs 200 against rhs 100 returns -1, and lhs 100 against rhs
        // 200 gives Long.compare(200, 100) = 1, so the newer entry comes first.
        Collections.sort(communicationMessages, new Comparator<CommunicationMessage>() {
            @Override
            public int compare(CommunicationMessage lhs, CommunicationMessage rhs) {
                if (getTime(lhs) - getTime(rhs) > 0)
                    return -1;
                return Long.compare(getTime(rhs), getTime(lhs));
            }
        });
        // Runs after the time sort, so top entries move to the front while keeping their time
        // order among themselves.
        sortByTop(communicationMessages);
    }

    /**
     * An empty customer-service conversation or an unknown type gets 0, which places it last in
     * sortByTime.
     */
    private long getTime(CommunicationMessage communicationMessage) {
        long time;
        switch (communicationMessage.getType()) {
            case CommunicateUtils.TYPE_NOTICE:
                time = communicationMessage.getNoticeEntity().getTime();
                break;
            case CommunicateUtils.TYPE_GROUP:
                time = communicationMessage.getGroupItem().time;
                break;
            case CommunicateUtils.TYPE_CUSTOMSERVICE:
                List<Message> messages = communicationMessage.getConversation().getMessages();
                if (messages.size() == 0) {
                    time = 0;
                    break;
                }
                time = messages.get(messages.size() - 1).getSendTime();
                break;
            default:
                time = 0;
                break;
        }
        return time;
    }

    private void sortByTop(List<CommunicationMessage> communicationMessages) {
        int topNum = 0;
        for (int i = 0; i < communicationMessages.size(); i++) {
            if (communicationMessages.get(i).getIsTop() == 1) {
                topNum++;
            }
        }
        if (topNum == 0)
            return;
        else {
            // Each pass moves the last remaining top entry to index 0, which preserves the time
            // order. For [A(top), B, C(top)], pass one gives [C, A, B] and pass two gives [A, C,
            // B].
            for (int i = 0; i < topNum; i++) {
                for (int b = communicationMessages.size() - 1; b >= 0; b--) {
                    if (communicationMessages.get(b).getIsTop() == 1) {
                        communicationMessages.add(0, communicationMessages.remove(b));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks for the first non-top entry i. If the entry at position has time 0, it moves to the
     * end. If its time is later than entry i's, it is removed and reinserted at i - 1. If the scan
     * reaches the last index, it moves to the end. getTimeByIndex(position) is evaluated again on
     * every iteration.
     */
    public void sortByCancelTop(int position) {
        List<CommunicationMessage> communicationMessages = Communication.getInstance().getCommunicationMessage();
        for (int i = 0; i < communicationMessages.size(); i++) {
            if (communicationMessages.get(i).getIsTop() == 0) {
                long a = getTimeByIndex(position);
                long b = getTimeByIndex(i);
                if (a == 0) {
                    communicationMessages.add(communicationMessages.remove(position));
                    break;
                } else {
                    if (a > b) {
                        communicationMessages.add(i - 1, communicationMessages.remove(position));
                        break;
                    } else if (i == communicationMessages.size() - 1) {
                        communicationMessages.add(communicationMessages.remove(position));
                    }
                }
            }
        }
    }

    /**
     * Reads by index from the list Communication returns. Unlike getTime, any type other than
     * customer service or group is read as a notice.
     */
    public long getTimeByIndex(int index) {
        List<CommunicationMessage> communicationMessages = Communication.getInstance().getCommunicationMessage();
        long time;
        if (communicationMessages.get(index).getType() == CommunicateUtils.TYPE_CUSTOMSERVICE) {
            List<Message> messages = communicationMessages.get(index).getConversation().getMessages();
            if (messages.size() == 0) {
                //会话中没有消息时返回0
                return 0;
            }
            time = messages.get(messages.size() - 1).getSendTime();

        } else if (communicationMessages.get(index).getType() == CommunicateUtils.TYPE_GROUP) {
            time = communicationMessages.get(index).getGroupItem().time;
        } else {
            time = communicationMessages.get(index).getNoticeEntity().getTime();
        }
        return time;
    }

}
