package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.im.IM;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;
import com.im.ui.NotificationListActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/** What a group tells one member: a homework reminder to the notification list, a change of role. */
public class GroupNotificationTest extends GroupTest {

	@Test
	public void aHomeworkReminderGoesToTheNotificationList() throws Exception {
		Member dave = member(10004, 2001);
		MainActivity main = logInToGroups("alice", "123456", 10001);
		send(dave, 11, notice(2, "请及时提交作业第一周作业"));
		waitUntil(() -> IMDAO.getInstance("notification10001").queryNotificationList(0, 12).size() == 1);
		// not in the group's chat, but as the recent chats' notification entry
		assertTrue(history(10001, "2001").isEmpty());
		main.findViewById(R.id.main_tab_group).performClick();
		ListView recent = recentList(main);
		waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 3);
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals("通知", text(row, R.id.titleName));
		assertEquals("请及时提交作业第一周作业", text(row, R.id.detail));
		recent.performItemClick(null, 1, 0);
		NotificationListActivity notifications = next(NotificationListActivity.class);
		ListView list = (ListView) notifications.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("Java 学习群", text(item, R.id.titleName));
		assertEquals("请及时提交作业第一周作业", text(item, R.id.content));
		assertEquals("张老师", text(item, R.id.person));
		// a new one shows in the open list; deleting it leaves the older one's text on the entry, read
		send(dave, 12, notice(2, "周五前提交第二周作业"));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.move_delete).performClick();
		waitUntil(() -> "请及时提交作业第一周作业".equals(text(recent.getAdapter().getView(1, null, recent), R.id.detail)));
		assertEquals(View.GONE, recent.getAdapter().getView(1, null, recent).findViewById(R.id.num_redpoint).getVisibility());
		// deleting the last one closes the list, and the entry leaves the recent chats
		list.getAdapter().getView(1, null, list).findViewById(R.id.move_delete).performClick();
		assertTrue(IMDAO.getInstance("notification10001").queryNotificationList(0, 12).isEmpty());
		assertTrue(notifications.isFinishing());
		waitUntil(() -> recent.getAdapter().getCount() == 2);
	}

	@Test
	public void aMemberMadeManagerGetsTheTeachersButtons() throws Exception {
		Member dave = member(10004, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		assertEquals(View.GONE, chat.mFaceRelativeLayout.tvClass.getVisibility());
		chat.mFaceRelativeLayout.chatAdd.performClick();
		send(dave, 12, notice(0, ""));
		waitUntil(() -> IM.getInstance().roleMap.get("2001") == 4);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		assertEquals(View.VISIBLE, chat.mFaceRelativeLayout.tvClass.getVisibility());
		send(dave, 13, notice(1, ""));
		waitUntil(() -> IM.getInstance().roleMap.get("2001") == 3);
	}

	/** What a teacher's phone sends one member for the group: 109 with the group as its sender. */
	private static String notice(int type, String content) throws Exception {
		return new JSONObject(body(109, 2001, "张老师", "10001", 1, content)).put("nTy", type).put("gN", "Java 学习群").toString();
	}
}
