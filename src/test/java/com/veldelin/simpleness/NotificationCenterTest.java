/*
 * Drives the push inbox end to end: alice logs in and opens the messages tab, the test waits for
 * the unread red point, then opens the inbox and checks its first and third titles. Tapping the
 * first push must start the course screen for course 1002 and count one click for push P501 on the
 * stub server. Going back and returning the inbox's result to the main screen must clear the
 * point.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;

import org.junit.Test;

import stub.server.StubServer;

/** The push inbox, opened from the messages tab, and its red point. */
public class NotificationCenterTest extends MessagesBase {

	@Test
	public void unreadPushesShowARedPointUntilTheInboxIsSeen() {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		messagesTab(main);
		View tab = main.getCurrentFragment().getView();
		View point = tab.findViewById(R.id.communicate_notification_point);
		// The point appears only after the pushes arrive in the background, so the test polls for
		// it instead of asserting at once.
		waitUntil(() -> point.getVisibility() == View.VISIBLE);

		tab.findViewById(R.id.communicate_notification).performClick();
		NotificationCenterActivity inbox = next(NotificationCenterActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.notification_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		assertEquals("新课上线", title(list, 0));
		assertEquals("口语课提醒", title(list, 2));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent course = app().getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("1002", course.getStringExtra("course_id"));
		waitUntil(() -> StubServer.data.has("pushClicks"));
		assertEquals(1, StubServer.data.getAsJsonObject("pushClicks").get("P501").getAsInt());

		inbox.onBackPressed();
		// The inbox's result is handed to the main screen by hand with request code 6, as if the
		// inbox had returned it; the point clears only after that.
		shadowOf(main).receiveResult(new Intent(main, NotificationCenterActivity.class), 6, null);
		waitUntil(() -> point.getVisibility() != View.VISIBLE);
	}

	static String title(ListView list, int position) {
		// The row is built through the adapter's getView with no recycled view, so a title can be
		// read even for a row that is not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notification_title)).getText().toString();
	}
}
