package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import stub.server.StubServer;

/**
 * The study alarm: set on the school's alarm list (the me page's 校内课闹钟), rung by its push (AlarmClockActivity
 * opened by the JPush receiver), its reminder, the post behind it, back into the app.
 */
public class AlarmClockTest extends LearningTest {

	@Test
	public void anAlarmSetOnTheListRingsWhenItsPushIsOpened() throws Exception {
		WebView list = alarmList("alice", "123456");
		Pages.submit(list, "title", "今晚八点复习 Java", "time", "20:00", "postId", "802");
		assertTrue(Pages.html(list).contains("20:00 今晚八点复习 Java"));
		assertTrue(Pages.html(list).contains("07:30 背单词"));
		JsonArray alarms = StubServer.data.getAsJsonArray("alarms");
		assertEquals(2, alarms.size());

		// JPush is not here: the test plays its part, the broadcast of the opened notification with the pushed alarm
		JsonObject stored = alarms.get(1).getAsJsonObject(), pushed = new JsonObject();
		for (String field : new String[] {"postId", "title", "time"})
			pushed.add(field, stored.get(field));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(RuntimeEnvironment.getApplication().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, pushed.toString()));
		AlarmClockActivity alarm = next(AlarmClockActivity.class);
		assertTrue(ringer(alarm).isPlaying());
		assertEquals("学习闹钟", text(alarm, R.id.title));
		assertEquals("今晚八点复习 Java", text(alarm, R.id.txt_notice_content));
		assertEquals("闹钟：20:00", text(alarm, R.id.txt_alarm_date));
		alarm.findViewById(R.id.btn_look_detail).performClick();
		assertNull(ringer(alarm));
		Intent post = nextIntent(WebActivity.class);
		assertEquals("http://www.learnhub.example/wap/wangxiao/infoDetail?postId=802", post.getStringExtra("webUrl"));
		assertEquals(113, post.getIntExtra("pageType", 0));
		// the app is running, so back only closes the alarm
		alarm.findViewById(R.id.drawable_left).performClick();
		assertEquals(true, alarm.isFinishing());
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void anAlarmOpenedOnTheListIsSilentAndWithoutPostHasNothingToOpen() throws Exception {
		Pages.click(alarmList("alice", "123456"), "07:30 背单词");
		AlarmClockActivity alarm = next(AlarmClockActivity.class);
		assertNull(ringer(alarm));
		assertEquals("背单词", text(alarm, R.id.txt_notice_content));
		assertEquals(View.GONE, alarm.findViewById(R.id.btn_look_detail).getVisibility());
		assertFalse(alarm.isFinishing());
	}

	/** Logs in and opens the school's alarm list from the me page, as a user taps it there. */
	private static WebView alarmList(String user, String password) throws Exception {
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(R.id.webView) != null);
		Pages.click((WebView) main.findViewById(R.id.webView), "校内课闹钟");
		return WebTest.web(next(WebActivity.class).getcCurrentFragment());
	}

	private static MediaPlayer ringer(AlarmClockActivity alarm) {
		return ReflectionHelpers.getField(alarm, "mp");
	}
}
