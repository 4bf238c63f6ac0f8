package com.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.veldelin.cus.xyketang.R;
import com.im.IM;
import com.im.adapter.GroupRecentlyListAdapter;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.NotificationItem;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;
import com.im.ui.NotificationListActivity;
import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

/**
 * Recent conversations of the current account (table recentlyList + accountId): groups (type 1),
 * private chats (type 2) and the notification entry (type 3). Reloaded from the table when a chat
 * broadcasts a change, when offline messages have been fetched, when a live message arrives and
 * when the notification list deletes notifications.
 */
public class GroupRecentlyFragment extends Fragment {

    private Context context;
    private View recentlyView;
    private SingleLayoutListView recentlyListView;
    private RelativeLayout no_data_layout;
    private GroupRecentlyListAdapter adapter;
    private ArrayList<GroupItem> recentlyLists = new ArrayList<>();
    /**
     * Stays -1 while IM's user info is null; the list then stays empty.
     */
    private int accountId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldelin.netSchool.refreshRecentlyData");
        filter.addAction("com.veldelin.netSchool.updateRecentlyMsg");
        filter.addAction("com.veldelin.netSchool.offlineGro");
        filter.addAction("com.veldelin.netSchool.deleteAllNotification");
        filter.addAction("com.veldelin.netSchool.clearNotification");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recentlyView = inflater.inflate(R.layout.group_list_fragment, container, false);
        initView();
        getDataFromDB();
        return recentlyView;
    }

    private void initView() {
        recentlyListView = (SingleLayoutListView) recentlyView.findViewById(R.id.recent_listview);
        no_data_layout = (RelativeLayout) recentlyView.findViewById(R.id.rel_no_data);
        UserInfo accountInfo = IM.getInstance().userInfo;
        if (accountInfo == null) {
            return;
        }
        accountId = accountInfo.accountId;
        adapter = new GroupRecentlyListAdapter(context, recentlyLists, no_data_layout);
        recentlyListView.setAdapter(adapter);
        recentlyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list's pull header, so position 1 is recentlyLists index 0.
                GroupItem item = recentlyLists.get(position - 1);
                IMDAO.getInstance("recentlyList" + accountId).updateRecentlyGroupListMsgCount(item.id, 0, false, 0);
                getDataFromDB();
                openItem(context, item);
            }
        });
        // The native callback runs off the UI thread; the table is already updated when it fires.
        IM.getInstance().mChatJNI.setOnCallbackRecentlyListener(new chatnetio.CallbackRecentlyListener() {
            @Override
            public void onCallbackMsg(MsgBean msg) {
                recentlyListView.post(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromDB();
                    }
                });
            }
        });
    }

    private void getDataFromDB() {
        if (adapter == null) {
            return;
        }
        recentlyLists.clear();
        recentlyLists.addAll(IMDAO.getInstance("recentlyList" + accountId).queryRecentlyList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        IM.getInstance().mChatJNI.setOnCallbackRecentlyListener(null);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification list deleted all its rows, or one: the 通知 entry goes, or shows the newest left, read.
            String entry = Long.MAX_VALUE + "";
            IMDAO dao = IMDAO.getInstance("recentlyList" + accountId);
            if ("com.veldelin.netSchool.deleteAllNotification".equals(intent.getAction()) && accountId != -1) {
                dao.deleteGroupRecentlyItem(entry);
            } else if ("com.veldelin.netSchool.clearNotification".equals(intent.getAction()) && accountId != -1) {
                NotificationItem newest = IMDAO.getInstance("notification" + accountId).queryNotificationList(0, 1).get(0);
                dao.updateRecentlyGroupListMsgCount(entry, 0, true, newest.time);
                dao.updateRecentlyGroupListMsgmsgContent(entry, newest.content, 1);
            }
            getDataFromDB();
        }
    };

    /** Opens a recent entry: the notification list (type 3), a private chat (type 2) or a group chat. */
    public static void openItem(Context context, GroupItem item) {
        if (item.type == 3) {
            context.startActivity(new Intent(context, NotificationListActivity.class));
            return;
        }
        Intent intent = new Intent(context, ChatGroupActivity.class);
        intent.putExtra("gId", item.id);
        intent.putExtra("name", item.name);
        intent.putExtra("groupMemberName", item.groupMemberName);
        intent.putExtra("description", item.description);
        intent.putExtra("accountUpperLimit", item.accountUpperLimit);
        intent.putExtra("iconUrl", item.iconUrl);
        if (item.type == 2) {
            intent.putExtra("recvType", 1);
            intent.putExtra("MemberIterm", item);
        } else {
            intent.putExtra("GroupItem", item);
        }
        context.startActivity(intent);
    }
}
