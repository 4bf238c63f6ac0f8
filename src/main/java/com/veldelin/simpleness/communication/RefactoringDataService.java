/*
 * Builds the merged conversation list kept in the Communication singleton from three sources:
 * customer-service conversations, the account's recent groups in the local IM database and notices
 * fetched from the server. Each start command adds one local source, chosen by the
 * "refatoringdata_type" extra, and marks it complete in Communication, and the second source to
 * finish triggers requestListData. That method appends the notices once, sorts the messages
 * through RefactoringDataUtils, broadcasts the result and stops the service. The completion flags
 * in Communication keep repeated start commands from adding the same entries twice.
 */
package com.veldelin.simpleness.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;

import java.util.ArrayList;

/**
 * 重构聊天界面数据
 *
 */
public class RefactoringDataService extends Service {
    private AppContext appContext;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        // Work is done only with an intent and a logged-in user; any type other than the group
        // value loads the customer-service conversations.
        if (intent != null) {
            appContext = (AppContext) getApplication();
            String type = intent.getStringExtra("refatoringdata_type");
            if (appContext.userInfo != null) {
                if (type.equals("refatoringdata_group")) {//群组
                    getGroupData();
                } else {//客服通知
                    getCustomServiceData();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getCustomServiceData() {
        //客服数据
        if (!Communication.getInstance().isCustomServiceComplet()) {
            // Each conversation is added through cloneNew as a TYPE_CUSTOMSERVICE entry.
            for (int i = 0; i < CustomerService.getInstance().getConversations().size(); i++) {
                CommunicationMessage communicationMessage = new CommunicationMessage();
                communicationMessage.setType(CommunicateUtils.TYPE_CUSTOMSERVICE);
                communicationMessage.setConversation(CustomerService.getInstance().getConversations().get(i).cloneNew());
                Communication.getInstance().getCommunicationMessage().add(communicationMessage);
            }
            // Marking this source done before the check lets either this call or the later group
            // call see both sources complete and start requestListData.
            Communication.getInstance().setCustomServiceComplet(true);
            if (Communication.getInstance().isCustomServiceComplet()&&Communication.getInstance().isGropDataComplet()){
                requestListData();
            }
        }
    }

    private void getGroupData() {
        //群组数据
        if (!Communication.getInstance().isGropDataComplet()) {
            // Recent groups come from a database named per account, "recentlyList" followed by the
            // account id; each entry keeps the group's top and do-not-disturb flags.
            ArrayList<GroupItem> groupItems = IMDAO.getInstance("recentlyList" + appContext.userInfo.accountId).queryRecentlyList();
            if (groupItems != null) {
                for (int i = 0; i < groupItems.size(); i++) {
                    CommunicationMessage communicationMessage = new CommunicationMessage();
                    communicationMessage.setType(CommunicateUtils.TYPE_GROUP);
                    communicationMessage.setGroupItem(groupItems.get(i));
                    communicationMessage.setIsTop(groupItems.get(i).setTop);
                    communicationMessage.setIsDisturb(groupItems.get(i).setDisturb);
                    Communication.getInstance().getCommunicationMessage().add(communicationMessage);
                }
            }
            // A null result still marks the group source complete, so the notice request is not
            // held back.
            Communication.getInstance().setGropDataComplet(true);
            if (Communication.getInstance().isCustomServiceComplet()&&Communication.getInstance().isGropDataComplet()){
                requestListData();
            }
        }
    }

    private void requestListData() {
        //通知数据
        if (Communication.getInstance().isInitNoticeList()){
            return;
        }

        ThreadPoolUtil.getInstance().execute( new Runnable() {
            @Override
            public void run() {
                try {
                    String url = UrlHelper.getCommunicationList;
                    String response = HttpHelper.doCookieGet(appContext, url);
                    CommunicationListEntity entity = JsonParse.getCommunicationListEntity(response);
                    // A failed response adds no notices and leaves the flag unset, so a later call
                    // fetches again; the list is still sorted and the broadcast still sent with
                    // that entity.
                    if (entity.isSuccess()) {
                        Communication.getInstance().setUnReadMessageCount(entity.getUnReadMessageCount());
                        Communication.getInstance().setUnReadSystemCount(entity.getUnReadSystemCount());
                        for (int i = 0; i < entity.getNotices().size(); i++) {
                            CommunicationMessage communicationMessage = new CommunicationMessage();
                            communicationMessage.setType(CommunicateUtils.TYPE_NOTICE);
                            // Notice entries are neither pinned nor muted.
                            communicationMessage.setIsTop(0);
                            communicationMessage.setIsDisturb(0);
                            communicationMessage.setNoticeEntity(entity.getNotices().get(i));
                            Communication.getInstance().getCommunicationMessage().add(communicationMessage);
                        }
                        Communication.getInstance().setInitNoticeList(true);
                    }
                    // Sorting runs after all three sources have been added, so receivers of the
                    // broadcast see the list in order.
                    RefactoringDataUtils.getInstance(appContext).sortByTime(RefactoringDataUtils.getInstance(appContext).getCommunicationMessages());

                    Intent intent = new Intent();
                    // Receivers of this action get the parsed entity under "bean";
                    // setRefactComplet is called only after the broadcast.
                    intent.setAction("com.veldelin.netSchool.refactcomplet");
                    intent.putExtra("bean", entity);
                    appContext.sendBroadcast(intent);
                    Communication.getInstance().setRefactComplet(true);
                    // The service stops after the broadcast. An exception skips the broadcast,
                    // but the service is still stopped.
                    RefactoringDataService.this.stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    RefactoringDataService.this.stopSelf();
                }
            }
        });
    }
}
