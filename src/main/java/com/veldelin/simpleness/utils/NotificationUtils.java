/*
 * Posts the customer-service new-message notification. Its text depends on whether CustomerService
 * reports a positive org id, and the caller supplies the count plus the tap and dismiss intents.
 * The notification id is fixed, so each call replaces the previous notification instead of adding
 * another.
 */
package com.veldelin.simpleness.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.customerservice.CustomerService;

public class NotificationUtils {

	/**
	 * 获取系统消息管理器
	 */
	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void sendNotification(Context context,
			PendingIntent contentIntent, int number, PendingIntent deleteIntent) {

		NotificationManager mNotificationManager = getNotificationManager(context);

		// The text picks one message when getOrgId() is above zero and another otherwise.
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// 设置通知的标题，内容
		builder.setContentTitle(
				context.getResources().getString(com.tencent.livesdk.R.string.app_name) + "-在线客服")
				.setContentText(
						CustomerService.getInstance().getOrgId() > 0 ? "您的网校有新的咨询消息，快去回复吧~"
								: "您咨询的网校有新消息，快去查看吧~")
				.setNumber(number)
				.setSmallIcon(R.drawable.notification_small_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.messagecenter_custom_default))
				.setAutoCancel(false)
				.setShowWhen(true)
				// 设置提示音，指示灯
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setDefaults(Notification.DEFAULT_ALL);
		
		// Only on API 21 and later is a full-screen request added, and it has a null
		// PendingIntent.
		if(Build.VERSION.SDK_INT >= 21){
			builder.setFullScreenIntent(null, true);
		}
		
		// 使用build方法构建出通知对象,使用NotificationManager发送通知
		Notification mNotification = builder.build();
		// Fixed id 1 means a later call updates this same notification.
		mNotificationManager.notify(1, mNotification);
	}

}
