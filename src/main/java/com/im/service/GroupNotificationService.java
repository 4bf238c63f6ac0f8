/*
 * Turns chat messages pushed by the native chat layer into one system notification that opens the
 * chat screen. onStartCommand sets the notification callback on the shared IM instance, creates
 * the reusable intent, builder and manager, and opens the group DAO for the current account. The
 * callback relies on those fields, so it can only show messages after the service has been
 * started. Every message reuses one notification id, so a new one replaces the last.
 */
package com.im.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.chatnetio;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;

/**
 * 群组消息通知
 */
public class GroupNotificationService extends Service {
	
	/**
	 * Stays 0 when no user is present at start, so the DAO then opens under groupList0.
	 */
	private int accountId;
	private IMDAO groupListDao;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder mBuilder;
	private PendingIntent pendingIntent;
	/**
	 * One intent object serves every notification; its extras are cleared and refilled for each
	 * message.
	 */
	private Intent openintent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Only connectivity changes are subscribed; the receiver is registered with this filter
		// and released in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		IM.getInstance().mChatJNI
		.setOnCallbackNotificationListener(mOnCallbackMsg);

		openintent = new Intent(GroupNotificationService.this,
				ChatGroupActivity.class);
		mBuilder = new NotificationCompat.Builder(
				GroupNotificationService.this);

		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		UserInfo userInfo = IM.getInstance().userInfo;
		if (userInfo != null) {
			accountId = userInfo.accountId;
		}
        // Keyed by account id, e.g. account 42 opens groupList42.
        groupListDao = IMDAO.getInstance("groupList" + accountId);

		registerReceiver(mReceiver, filter);
		return super.onStartCommand(intent, flags, startId);
	}

	private chatnetio.CallbackNotificationListener mOnCallbackMsg = new chatnetio.CallbackNotificationListener() {

		@Override
		public void onCallbackMsg(MsgBean msgBean) {

			// recvType 0 is handled as a group message and 1 as a direct one; any other value
			// leaves title and content null.
			int msgType = msgBean.getMsgType();
			int recvType = msgBean.getRecvType();

			String content = null;
			int icon = R.drawable.group_default;
			String senderName = null;
			if(recvType == 0){
				
				String groupId = msgBean.getRecvId();
				// Looks the group up through the user IM holds at callback time, while the extras
				// below use the DAO opened at start; an unknown group leaves the title null.
				GroupItem groupItem = IMDAO
						.getInstance("groupList" + IM.getInstance().userInfo.accountId)
						.queryGroupListItem(groupId);
				if(groupItem != null){
					senderName = groupItem.name;
				}
				if (msgType == MsgBean.MESSAGE_TYPE_COURSE) {
					
					// Group lines read sender name, colon, tag, e.g. a course message shows the
					// sender's name followed by :[课程]; reminders show only their content with the
					// notice icon.
					content = msgBean.getSenderName() + ":" + "[课程]";
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_TEST) {
					
					content = msgBean.getSenderName() + ":" + "[试卷]";
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_TEXT) {
					
					content = msgBean.getSenderName() + ":" + msgBean.getContent();
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_AUDIO) {
					
					content = msgBean.getSenderName() + ":" + "[语言]";
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_PIC) {
					
					content = msgBean.getSenderName() + ":" + "[图片]";
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_REMIND ) {
					content = msgBean.getContent();
					icon = R.drawable.notice;
				} else if (msgType == MsgBean.MESSAGE_TYPE_HOMEWORK ){
					content = msgBean.getSenderName() + ":" + "[作业]";
					icon = R.drawable.group_default;
				} else if (msgType == MsgBean.MESSAGE_TYPE_NOTICE ){
					content = msgBean.getSenderName() + ":" + "[公告]";
					icon = R.drawable.group_default;
				}
			}
			else if(recvType == 1){
				
				// The sender becomes the title here, so non-text tags keep only a leading colon,
				// e.g. :[图片], and text shows the raw content.
				senderName = msgBean.getSenderName();
				icon = R.drawable.numbers_default;
				if (msgType == MsgBean.MESSAGE_TYPE_COURSE) {
					
					content = ":" + "[课程]";
				} else if (msgType == MsgBean.MESSAGE_TYPE_TEST) {
					
					content = ":" + "[试卷]";
				} else if (msgType == MsgBean.MESSAGE_TYPE_TEXT) {
					
					content = msgBean.getContent();
				} else if (msgType == MsgBean.MESSAGE_TYPE_AUDIO) {
					
					content = ":" + "[语言]";
				} else if (msgType == MsgBean.MESSAGE_TYPE_PIC) {
					
					content = ":" + "[图片]";
				} else if (msgType == MsgBean.MESSAGE_TYPE_REMIND ) {
					content = msgBean.getContent();
					icon = R.drawable.notice;
				} else if (msgType == MsgBean.MESSAGE_TYPE_HOMEWORK ){
					content = ":" + "[作业]";
				} else if (msgType == MsgBean.MESSAGE_TYPE_NOTICE ){
					content = ":" + "[公告]";
				}
			}

			// Removing the previous message's extras first keeps, for example, a group description
			// off a direct-chat intent.
			openintent.removeExtra("gId");
			openintent.removeExtra("name");
			openintent.removeExtra("groupMemberName");
			openintent.removeExtra("description");
			openintent.removeExtra("recvType");

			// The old PendingIntent is cancelled because getActivity with the same request code
			// and flags 0 would otherwise return the existing one with its old extras.
			if (pendingIntent != null) {
				pendingIntent.cancel();
				pendingIntent = null;
			}
			if(recvType == 0){
				
				String gId = msgBean.getRecvId();
				openintent.putExtra("gId", gId);
				GroupItem gi = groupListDao.queryGroupListItem(gId);
				if (gi != null) {
					openintent.putExtra("name", gi.name);
					openintent.putExtra("groupMemberName",
							gi.groupMemberName);
					openintent.putExtra("description",
							gi.description);
				}
				openintent.putExtra("recvType", 0);
			} else if(recvType == 1){
				
				// The sender id goes under gId, and recvType 1 sets it apart from a group id.
				String senderId = msgBean.getSenderId()+"";
				openintent.putExtra("gId", senderId);
				openintent.putExtra("name", msgBean.getSenderName());
				openintent.putExtra("recvType", 1);
			}

			pendingIntent = PendingIntent.getActivity(
					GroupNotificationService.this, 0,openintent, 0);

			mBuilder.setContentTitle(senderName)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setTicker("有新消息")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setOngoing(false).setSmallIcon(icon);

			// The fixed id 3 makes each message replace the notification already shown instead of
			// adding another.
			notificationManager.notify(3, mBuilder.build());

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding this service throws, so it only runs through start commands.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onStartCommand.
		unregisterReceiver(mReceiver);
	}

}
