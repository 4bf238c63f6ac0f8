/*
 * Shows the shared message list held by the Communication singleton, with badges for system
 * messages and private letters and a dot for the notification centre. onCreateView wires the list,
 * a broadcast receiver and an IM group-message callback. refresh() redraws the list, writes every
 * unread total into appContext and then broadcasts updateNotificationUnreadCount, which
 * MainActivity reads. Incoming IM messages put their entry back through
 * Communication.insertNewCommunicationMessage, taps open the matching chat, service or notice
 * page, and long presses delete an entry. onDestroyView removes the receiver and the IM callback.
 */
package com.veldelin.simpleness.communication;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;
import com.veldelin.simpleness.utils.CommunicateUtils;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.fragment.GroupRecentlyFragment;
import com.im.utils.SpUtils;

import org.json.JSONObject;

/**
 * 消息: 群聊、客服会话、消息通知合成的列表（RefactoringDataService 整理好后显示），上方是系统消息、私信、通知中心和在线咨询
 */
public class CommunicateFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the notification centre; onActivityResult also needs the result code 6.
	 */
	private static final int NOTIFICATION_CENTER = 6;

	private AppContext appContext;
	private RecyclerView recyclerView;
	private CommunicateRecyclerViewAdapter adapter;
	private TextView systemCount, letterCount, notificationPoint;
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = (AppContext) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_communicate, container, false);
		view.findViewById(R.id.communicate_system).setOnClickListener(this);
		view.findViewById(R.id.communicate_letter).setOnClickListener(this);
		view.findViewById(R.id.communicate_notification).setOnClickListener(this);
		view.findViewById(R.id.communicate_consult).setOnClickListener(this);
		systemCount = (TextView) view.findViewById(R.id.communicate_system_count);
		letterCount = (TextView) view.findViewById(R.id.communicate_letter_count);
		notificationPoint = (TextView) view.findViewById(R.id.communicate_notification_point);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter is attached to the RecyclerView only on the first refresh(), so the list
		// shows nothing until then.
		adapter = new CommunicateRecyclerViewAdapter(appContext);
		adapter.setOnItemClickListener(new CommunicateRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void OnItemClick(int position) {
				// Positions index Communication's shared list directly, so adapter rows must
				// follow that list's order.
				openItem(Communication.getInstance().getCommunicationMessage().get(position));
			}
		});
		adapter.setOnItemLongClickListener(new CommunicateRecyclerViewAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClickListener(int position) {
				showDeleteDialog(position);
				return true;
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// refresh() itself sends this action, so handling it here only updates the dot and
				// does not call refresh(), which avoids an endless broadcast loop.
				if ("com.veldelin.netSchool.updateNotificationUnreadCount".equals(intent.getAction())) {
					notificationPoint.setVisibility(appContext.isThereUnreadNotification ? View.VISIBLE : View.INVISIBLE);
				} else {
					// Any other action, such as a finished list rebuild or a customer-service
					// message or user update, leads to a full refresh.
					refresh();
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.veldelin.netSchool.refactcomplet");
		filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
		filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
		filter.addAction("com.veldelin.netSchool.updateNotificationUnreadCount");
		getActivity().registerReceiver(receiver, filter);
		// 群里或私聊来了新消息（最近聊天表已由收消息的代码更新, 私聊以对方id为键; 私发的群通知109不是聊天, 只有作业提醒(2)记在"通知"一项, 键为Long.MAX_VALUE）: 列表里这一项取表里的最后一条和未读数,
		// 移到置顶项之下(没有就加入, 删过的标记为未删除); 列表建好前不动它(建时从表里取)
		IM.getInstance().mChatJNI.setOnCallbackCommunicationGroupMsgListener(new chatnetio.CallbackCommunicationGroupMsgListener() {
			@Override
			public void onCallbackMsg(final MsgBean msgBean) {
				// Posted to the RecyclerView, so the list and the views change on the main thread.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						// For example, a group message (recvType 0) looks up recvId, a private
						// message looks up the sender id, and a reminder with noticeType 2 looks
						// up the text of Long.MAX_VALUE, while other reminders look up nothing.
						boolean notice = msgBean.getRecvType() != 0 && msgBean.getMsgType() == MsgBean.MESSAGE_TYPE_REMIND;
						GroupItem item = Communication.getInstance().isGropDataComplet() && (!notice || msgBean.getNoticeType() == 2) ? IMDAO.getInstance("recentlyList" + appContext.userInfo.accountId)
								.queryRecentlyItem(msgBean.getRecvType() == 0 ? msgBean.getRecvId() : notice ? Long.MAX_VALUE + "" : msgBean.getSenderId() + "") : null;
						if (item != null) {
							CommunicationDAO dao = CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId);
							// An entry the user deleted earlier is marked undeleted, so the new
							// message brings it back.
							if (dao.queryIsItemDelete(Long.parseLong(item.id)))
								dao.updateIsDelete(Long.parseLong(item.id), 0, CommunicateUtils.TYPE_GROUP);
							// A new entry takes the top and do-not-disturb flags from the table
							// row, while an entry already in the list is reused as it is, the last
							// match winning.
							CommunicationMessage message = new CommunicationMessage();
							message.setIsTop(item.setTop);
							message.setIsDisturb(item.setDisturb);
							for (CommunicationMessage m : Communication.getInstance().getCommunicationMessage()) {
								if (m.getType() == CommunicateUtils.TYPE_GROUP && m.getGroupItem().id.equals(item.id)) {
									message = m;
								}
							}
							// Removed first so that re-inserting it does not duplicate it.
							// Removing a fresh object that is not in the list does nothing.
							Communication.getInstance().getCommunicationMessage().remove(message);
							message.setType(CommunicateUtils.TYPE_GROUP);
							message.setGroupItem(item);
							Communication.insertNewCommunicationMessage(message);
						}
						// Runs even when no entry changed, so the totals stay current.
						refresh();
					}
				});
			}
		});
		checkNotificationRedPoint();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到主页面时(如看过一个客服会话)重算列表和未读数
		if (Communication.getInstance().isRefactComplet()) {
			refresh();
		}
	}

	/**
	 * 通知中心的小红点: 本帐号的推送记录（last/now）没有时先建一条
	 */
	private void checkNotificationRedPoint() {
		// Without a login there is no account id, so no record is created and no red point is
		// checked.
		if (!appContext.isLogin()) {
			return;
		}
		String key = appContext.userInfo.accountId + "";
		// The record key is the bare account id, so account 1024 uses the key "1024". It starts
		// with last and now both false.
		if (SpUtils.getInstance(appContext).get(key, "").equals("")) {
			try {
				JSONObject json = new JSONObject();
				json.put("last", false);
				json.put("now", false);
				SpUtils.getInstance(appContext).put(key, json.toString());
			} catch (Exception e) {
			}
		}
		LoginActivity.initRedPoint(appContext, appContext.userInfo.accountId);
	}

	private void refresh() {
		if (recyclerView.getAdapter() == null) {
			// This is the only place the adapter is attached.
			recyclerView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		int customService = 0, group = 0, notice = 0;
		for (CommunicationMessage message : Communication.getInstance().getCommunicationMessage()) {
			switch (message.getType()) {
			case CommunicateUtils.TYPE_GROUP:
				// Muted groups (getIsDisturb() == 1) add nothing; groups with 3 and 5 unread, the
				// second muted, give group = 3.
				group += message.getIsDisturb() == 1 ? 0 : message.getGroupItem().msgCount;
				break;
			case CommunicateUtils.TYPE_CUSTOMSERVICE:
				customService += message.getConversation().getOfflineMessageNum();
				break;
			case CommunicateUtils.TYPE_NOTICE:
				notice += message.getNoticeEntity().getUnReadCount();
				break;
			}
		}
		setCount(systemCount, Communication.getInstance().getUnReadSystemCount());
		setCount(letterCount, Communication.getInstance().getUnReadMessageCount());
		notificationPoint.setVisibility(appContext.isThereUnreadNotification ? View.VISIBLE : View.INVISIBLE);
		appContext.customerServiceUnreadCount = customService;
		appContext.studyGroupUnreadCount = group;
		// Adds the system and letter counts to the per-type notice counts, so 2 notices, 1 system
		// message and 4 letters give 7.
		appContext.communicationNoticeUnreadCount = notice + Communication.getInstance().getUnReadSystemCount()
				+ Communication.getInstance().getUnReadMessageCount();
		// MainActivity's receiver redraws its message-tab badge from these totals.
		appContext.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
	}

	private void setCount(TextView view, int count) {
		// For example, 99 shows "99+" and 5 shows "5". INVISIBLE keeps the badge's space in the
		// layout.
		view.setText(count >= 99 ? "99+" : count + "");
		view.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void openItem(CommunicationMessage message) {
		switch (message.getType()) {
		case CommunicateUtils.TYPE_GROUP:
			GroupItem item = message.getGroupItem();
			// Zeroed in memory and in the recent-chat table before opening, so the badge drops at
			// once.
			item.msgCount = 0;
			IMDAO.getInstance("recentlyList" + appContext.userInfo.accountId).updateRecentlyGroupListMsgCount(item.id, 0, false, 0);
			GroupRecentlyFragment.openItem(getActivity(), item);
			break;
		case CommunicateUtils.TYPE_CUSTOMSERVICE:
			startActivity(new Intent(getActivity(), CustomServiceActivity.class).putExtra("otherPartyId", message.getConversation().getId()));
			break;
		case CommunicateUtils.TYPE_NOTICE:
			// 打开后这类通知都已读
			message.getNoticeEntity().setUnReadCount(0);
			startActivity(new Intent(getActivity(), SystemMessageActivity.class).putExtra("type", message.getNoticeEntity().getEventType()));
			break;
		}
		// Recounts the totals with the cleared count.
		refresh();
	}

	private void showDeleteDialog(final int position) {
		// 长按的那一项(消息通知不能长按); 选"删除"前列表可能已变了顺序
		final CommunicationMessage message = Communication.getInstance().getCommunicationMessage().get(position);
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removal is by object rather than by position, so the long-pressed entry is the
				// one removed.
				Communication.getInstance().getCommunicationMessage().remove(message);
				long id = message.getType() == CommunicateUtils.TYPE_GROUP ? Long.parseLong(message.getGroupItem().id) : message.getConversation().getId();
				// The delete flag 1 is stored per account with the entry's type, and a later group
				// message resets it to 0 in the IM callback.
				CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId).updateIsDelete(id, 1, message.getType());
				refresh();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.communicate_system:
			// Zeroed before opening, so the refresh that follows hides the badge at once.
			Communication.getInstance().setUnReadSystemCount(0);
			startActivity(new Intent(getActivity(), SystemMessageActivity.class).putExtra("type", "systemMessage"));
			refresh();
			break;
		case R.id.communicate_letter:
			// These pages do not refresh on click, and the counts are recomputed in onResume on
			// return.
			startActivity(new Intent(getActivity(), PrivateLetterActivity.class));
			break;
		case R.id.communicate_notification:
			startActivityForResult(new Intent(getActivity(), NotificationCenterActivity.class), NOTIFICATION_CENTER);
			break;
		case R.id.communicate_consult:
			startActivity(new Intent(getActivity(), MessageCenterActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 看过通知中心后重新查一次是否还有未读推送
		if (requestCode == NOTIFICATION_CENTER && resultCode == 6) {
			checkNotificationRedPoint();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each view lifetime has exactly one
		// receiver.
		getActivity().unregisterReceiver(receiver);
		// Clears the IM callback, so a message that arrives after the view is gone does not touch
		// its RecyclerView.
		IM.getInstance().mChatJNI.setOnCallbackCommunicationGroupMsgListener(null);
	}
}
