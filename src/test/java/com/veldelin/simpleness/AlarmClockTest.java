package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.WebActivity;

import org.junit.Test;

/** J-32: the study alarm (AlarmClockActivity) that the me page rings: its reminder, the post behind it, back into the app. */
public class AlarmClockTest extends LearningTest {

	@Test
	public void theAlarmShowsItsReminderAndOpensItsPost() throws Exception {
		AlarmClockActivity alarm = fromMePage("alice", "123456",
				"{\"pageIndex\":208,\"data\":{\"postId\":\"88\",\"title\":\"今晚八点复习 Java\",\"time\":\"20:00\"}}", AlarmClockActivity.class);
		assertEquals("学习闹钟", text(alarm, R.id.title));
		assertEquals("今晚八点复习 Java", text(alarm, R.id.txt_notice_content));
		assertEquals("闹钟：20:00", text(alarm, R.id.txt_alarm_date));
		alarm.findViewById(R.id.btn_look_detail).performClick();
		Intent post = nextIntent(WebActivity.class);
		assertEquals("http://www.learnhub.example/wap/wangxiao/infoDetail?postId=88", post.getStringExtra("webUrl"));
		assertEquals(113, post.getIntExtra("pageType", 0));
		// the app is running, so back only closes the alarm
		alarm.findViewById(R.id.drawable_left).performClick();
		assertEquals(true, alarm.isFinishing());
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void anAlarmWithoutPostHasNothingToOpen() throws Exception {
		AlarmClockActivity alarm = fromMePage("alice", "123456",
				"{\"pageIndex\":208,\"data\":{\"title\":\"背单词\",\"time\":\"07:30\"}}", AlarmClockActivity.class);
		assertEquals(View.GONE, alarm.findViewById(R.id.btn_look_detail).getVisibility());
	}
}
