/*
 * Checks the notice lists reached from the messages tab against the stub server's data. The class
 * reminders, the tab's second row, open a list of two notices. The later notice names a live
 * course and opens course 1004's detail with isLive set. Long-pressing the earlier one and
 * deleting it through the popup removes notice 9003 from the server data. The system messages
 * button opens its own list, whose first row starts WebActivity on a fixed page URL.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.communication.SystemMessageActivity;

import org.junit.Test;

import stub.server.StubServer;

/** The notices of one type (class reminders, answers, ...) and the system messages, from the messages tab. */
public class SystemMessageTest extends MessagesBase {

	@Test
	public void theClassRemindersListOldestFirstOpenTheirCourseAndDelete() {
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456"));
		assertEquals("上课提醒", name(list, 1));
		row(list, 1).performClick();
		SystemMessageActivity reminders = next(SystemMessageActivity.class);
		assertEquals("上课提醒", ((TextView) reminders.findViewById(R.id.title)).getText().toString());
		RecyclerView rows = (RecyclerView) reminders.findViewById(R.id.recyclerview);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("直播课《英语口语直播课》今晚19:00开课", content(rows, 1));
		// This checks the server's copy, not the row: notice 9002 counts as read once its list has
		// loaded.
		assertTrue(notice(9002).get("read").getAsBoolean());

		row(rows, 1).performClick();
		// Robolectric only records the started intent here, so the test reads its target and
		// extras instead of waiting for the activity.
		Intent course = app().getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("1004", course.getStringExtra("course_id"));
		assertTrue(course.getBooleanExtra("isLive", false));

		row(rows, 0).performLongClick();
		// The delete button sits in the popup that the long press showed, not in the activity's
		// views.
		app().getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		// Deletion ends with this toast, so the counts below are read only after it.
		waitUntil(() -> "删除成功".equals(toast()));
		assertEquals(1, rows.getAdapter().getItemCount());
		assertEquals(null, notice(9003));
	}

	@Test
	public void aSystemMessageOpensItsPage() {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		messagesTab(main);
		main.getCurrentFragment().getView().findViewById(R.id.communicate_system).performClick();
		SystemMessageActivity messages = next(SystemMessageActivity.class);
		assertEquals("系统消息", ((TextView) messages.findViewById(R.id.title)).getText().toString());
		RecyclerView rows = (RecyclerView) messages.findViewById(R.id.recyclerview);
		waitUntil(() -> rows.getAdapter() != null);
		row(rows, 0).performClick();
		Intent page = app().getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.learnhub.example/wap/myMembers", page.getStringExtra("webUrl"));
	}

	static String content(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.content)).getText().toString();
	}

	/**
	 * This scans noticeTips in order and gives null when no entry has that id, which is how the
	 * test sees a deleted notice.
	 */
	static com.google.gson.JsonObject notice(int id) {
		for (JsonElement n : StubServer.data.getAsJsonArray("noticeTips"))
			if (n.getAsJsonObject().get("id").getAsInt() == id)
				return n.getAsJsonObject();
		return null;
	}
}
