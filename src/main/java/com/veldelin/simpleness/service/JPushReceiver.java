package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldelin.simpleness.activity.AlarmClockActivity;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush's broadcast for an opened notification. A pushed study alarm (its extras hold postId, title and time)
 * opens AlarmClockActivity, which rings; other pushes are read in the push inbox (NotificationCenterActivity).
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			if (!extras.has("time")) {
				return;
			}
			Intent alarm = new Intent(context, AlarmClockActivity.class);
			alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromPush", true);
			bundle.putString("postId", extras.optString("postId"));
			bundle.putString("title", extras.optString("title"));
			bundle.putString("time", extras.optString("time"));
			alarm.putExtras(bundle);
			context.startActivity(alarm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
