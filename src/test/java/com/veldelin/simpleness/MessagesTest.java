/*
 * Tests the messages tab on the list that MessagesBase.logInAndBuildTheList builds: after a login,
 * with the group's offline message fetched and the data services run, the list holds five entries.
 * Each test then drives outside parties through stub links (the customer-service side kefu, and
 * the group members dave and erin) to send messages. It then waits until the list order, row
 * texts, per-row red points and the main screen's unread badge reflect those messages. A deletion
 * is made by long-pressing a row and picking the dialog's first item, and it is checked in the
 * per-user CommunicationDAO. The @After closes every stub link a test may have opened.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.im.IM;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.PrivateLetterActivity;
import com.veldelin.simpleness.communication.SystemMessageActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stub.server.CustomServiceServer;
import stub.server.GroupChatServer;
import stub.service.CustomServiceLink;
import stub.veldelin.VeldeLin;

/** The messages tab, one list of group chats, customer-service conversations and notices, and the entries above it. */
public class MessagesTest extends MessagesBase {

	/**
	 * JUnit builds a new instance for each test, so each test gets fresh stub endpoints.
	 */
	private final CustomServiceTest.OtherSide kefu = new CustomServiceTest.OtherSide();
	private final GroupTest.Member dave = new GroupTest.Member();
	private final GroupTest.Member erin = new GroupTest.Member();

	@After
	public void serviceLeaves() {
		CustomServiceLink.close(kefu);
		VeldeLin.closeServer(dave);
		VeldeLin.closeServer(erin);
	}

	/** dave, the teacher, in both his groups' rooms, as alice is. */
	private void daveJoins() throws Exception {
		// dave connects to the group-chat stub server as user 10004.
		VeldeLin.openServer(dave, "127.0.0.1", GroupChatServer.port(), 10004, "msg", "net", "sent");
		VeldeLin.prejoinRoom(dave, 2001);
		VeldeLin.prejoinRoom(dave, 2002);
		VeldeLin.joinRoom(dave);
		// The test waits until both dave (10004) and the logged-in user (10001) are in room 2002,
		// so that a message sent next is delivered rather than lost.
		waitUntil(() -> GroupChatServer.joined(10004, "2002") && GroupChatServer.joined(10001, "2002"));
	}

	@Test
	public void theListMergesGroupsServiceAndNoticesNewestFirstAndOpensEach() {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		RecyclerView list = messagesTab(main);
		View tab = main.getCurrentFragment().getView();
		TextView badge = (TextView) main.findViewById(R.id.txt_communicate_unread);
		waitUntil(() -> list.getAdapter() != null);
		String[] names = new String[5];
		for (int i = 0; i < 5; i++)
			names[i] = name(list, i);
		// These are the five entries the login builds, in the order the list sorts them.
		assertEquals("[Java 学习群, 上课提醒, 答疑, 小样课堂, 开通提醒]", Arrays.toString(names));
		// The system-message and letter counters above the list each show one unread.
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_system_count)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_letter_count)).getText().toString());

		row(list, 0).performClick();
		// ChatGroupActivity belongs to the IM library, so the test reads the started intent
		// instead of taking the activity with next().
		Intent chat = app().getNextStartedActivity();
		assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2001", chat.getStringExtra("gId"));
		row(list, 2).performClick();
		// The 答疑 entry opens SystemMessageActivity with the type "QA".
		assertEquals("QA", next(SystemMessageActivity.class).getIntent().getStringExtra("type"));
		row(list, 3).performClick();
		// The service row opens the chat with otherPartyId 33414, the same id kefu uses in the
		// deletion tests.
		assertEquals(33414, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));
		// read: back on the main screen, the service's answer is no longer counted (nor the group's and 答疑's, opened
		// before it): the system message, the letter and 上课提醒 are left
		Instrumentation phone = InstrumentationRegistry.getInstrumentation();
		// The pause and resume make the main screen recount; without them, the row and the badge
		// would keep their old counts.
		phone.callActivityOnPause(main);
		phone.callActivityOnResume(main);
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.num_redpoint).getVisibility());
		assertEquals("3", badge.getText().toString());
		// Each entry above the list opens its own screen, and next() fails if a different activity
		// was started.
		tab.findViewById(R.id.communicate_letter).performClick();
		next(PrivateLetterActivity.class);
		tab.findViewById(R.id.communicate_notification).performClick();
		next(NotificationCenterActivity.class);
		tab.findViewById(R.id.communicate_consult).performClick();
		next(MessageCenterActivity.class);
	}

	@Test
	public void aDeletedEntryLeavesTheListAndStaysDeleted() throws Exception {
		// The service side connects and reaches state 2 before the login, so it is already up when
		// the list is built.
		CustomServiceLink.open(kefu, "127.0.0.1", CustomServiceServer.port(), 33414, 10006, "客服", 2, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> kefu.state == 2);
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456"));
		// The long press on row 3, the service chat, opens the delete dialog.
		row(list, 3).performLongClick();
		// before 删除 is chosen, the service writes: alice's one service chat comes to the top of the list
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		kefu.say(33414, 10001, "新的直播课开放报名了");
		waitUntil(() -> "小样课堂".equals(name(list, 0)));
		// Item 0 deletes the row that was long-pressed, even though that chat has since moved to
		// the top: afterwards 小样课堂 is gone and id 33414 is marked deleted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("[Java 学习群, 上课提醒, 答疑, 开通提醒]", Arrays.toString(new String[] {name(list, 0), name(list, 1), name(list, 2), name(list, 3)}));
		// The deletion is stored in the user's own table, "communication10001", so it lasts beyond
		// the list on screen.
		assertTrue(CommunicationDAO.getInstance((AppContext) RuntimeEnvironment.getApplication(), "communication10001").queryIsItemDelete(33414));
	}

	@Test
	public void aDeletedServiceChatComesBackWhenTheServiceWritesAgain() throws Exception {
		CustomServiceLink.open(kefu, "127.0.0.1", CustomServiceServer.port(), 33414, 10006, "客服", 2, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> kefu.state == 2);
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456"));
		row(list, 3).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> list.getAdapter().getItemCount() == 4);
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		kefu.say(33414, 10001, "新的直播课开放报名了");
		// The deleted chat comes back as a fifth entry, placed at the top.
		waitUntil(() -> list.getAdapter().getItemCount() == 5 && "小样课堂".equals(name(list, 0)));
		assertEquals("新的直播课开放报名了", ((TextView) row(list, 0).findViewById(R.id.recentMsg)).getText().toString());
		// back on top, undeleted: the answer that came while alice was away, still unread, and the new one
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.num_redpoint)).getText().toString());
		// A new message clears the stored deleted flag as well as showing the entry again.
		assertFalse(CommunicationDAO.getInstance((AppContext) RuntimeEnvironment.getApplication(), "communication10001").queryIsItemDelete(33414));
	}

	@Test
	public void aGroupMessageUpdatesTheGroupsEntryAndTheBadge() throws Exception {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		TextView badge = (TextView) main.findViewById(R.id.txt_communicate_unread);
		// counted from the login on: the group's and the service's messages, the notices, the system message and the letter
		waitUntil(() -> "6".equals(badge.getText().toString()));
		daveJoins();
		// 英语角 had no entry yet; it comes in while the tab was never opened
		GroupTest.send(dave, 1, GroupTest.body(101, 10004, "张老师", "2002", 0, "今晚练口语"));
		// One new group message raises the badge from 6 to 7, even though the tab was never
		// opened.
		waitUntil(() -> "7".equals(badge.getText().toString()));
		RecyclerView list = messagesTab(main);
		// A newly created entry goes to the top.
		assertEquals("英语角", name(list, 0));
		// the Java group's comes up above it
		GroupTest.send(dave, 2, GroupTest.body(101, 10004, "张老师", "2001", 0, "作业改好了"));
		// The second message, to 2001, moves the Java group above 英语角, newest first.
		waitUntil(() -> "Java 学习群".equals(name(list, 0)) && "英语角".equals(name(list, 1)));
		assertEquals("张老师:作业改好了", ((TextView) row(list, 0).findViewById(R.id.recentMsg)).getText().toString());
		// Two unread: the offline message fetched at login and this one.
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.num_redpoint)).getText().toString());
		assertEquals("8", badge.getText().toString());
		main.findViewById(R.id.main_tab_download).performClick();
		// Switching to another tab leaves the badge unchanged.
		assertEquals("8", badge.getText().toString());
	}

	@Test
	public void aPrivateChatsEntryComesInAndTakesItsNewMessages() throws Exception {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		RecyclerView list = messagesTab(main);
		// erin connects as 10005 without prejoining a room, and the test waits for her status to
		// reach 1 before she sends.
		VeldeLin.openServer(erin, "127.0.0.1", GroupChatServer.port(), 10005, "msg", "net", "sent");
		VeldeLin.joinRoom(erin);
		waitUntil(() -> erin.status == 1);
		// The message is addressed to the user id "10001" instead of a group id, and it shows up
		// as an entry named after the sender.
		GroupTest.send(erin, 1, GroupTest.body(101, 10005, "艾琳", "10001", 1, "作业做完了吗"));
		waitUntil(() -> "艾琳".equals(name(list, 0)));
		GroupTest.send(erin, 2, GroupTest.body(101, 10005, "艾琳", "10001", 1, "明天见"));
		waitUntil(() -> "明天见".equals(((TextView) row(list, 0).findViewById(R.id.recentMsg)).getText().toString()));
		assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.num_redpoint)).getText().toString());
		// Six entries: the five built at login plus one for 艾琳, which takes both of her messages.
		assertEquals(6, list.getAdapter().getItemCount());
		// The badge reads 8: the 6 counted at login plus erin's 2.
		assertEquals("8", ((TextView) main.findViewById(R.id.txt_communicate_unread)).getText().toString());
	}

	@Test
	public void aHomeworkReminderComesToTheNoticeEntryWhileOtherGroupNoticesStayOut() throws Exception {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		TextView badge = (TextView) main.findViewById(R.id.txt_communicate_unread);
		waitUntil(() -> "6".equals(badge.getText().toString()));
		RecyclerView list = messagesTab(main);
		daveJoins();
		// made a manager: no entry
		GroupTest.send(dave, 1, new JSONObject(GroupTest.body(109, 2001, "张老师", "10001", 1, "")).put("nTy", 1).toString());
		// The test waits until the IM records role 3 for group 2001, so the reminder below is
		// handled after the role change.
		waitUntil(() -> Integer.valueOf(3).equals(IM.getInstance().roleMap.get("2001")));
		GroupTest.send(dave, 2, new JSONObject(GroupTest.body(109, 2001, "张老师", "10001", 1, "请及时提交作业第一周作业")).put("nTy", 2).put("gN", "Java 学习群").toString());
		// The reminder shows under an entry named 通知, at the top.
		waitUntil(() -> "通知".equals(name(list, 0)));
		assertEquals("请及时提交作业第一周作业", ((TextView) row(list, 0).findViewById(R.id.recentMsg)).getText().toString());
		// Six entries: five plus 通知, so the manager notice added none.
		assertEquals(6, list.getAdapter().getItemCount());
		// The badge reads 7: the 6 from login plus the reminder alone.
		assertEquals("7", badge.getText().toString());
	}

	@Test
	public void aDeletedGroupEntryComesBackUndeletedWithAMessage() throws Exception {
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456"));
		// Row 0, the Java group, is the one long-pressed and deleted.
		row(list, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> list.getAdapter().getItemCount() == 4);
		daveJoins();
		GroupTest.send(dave, 1, GroupTest.body(101, 10004, "张老师", "2001", 0, "作业改好了"));
		waitUntil(() -> "Java 学习群".equals(name(list, 0)));
		// The group's new message clears its stored deleted flag.
		assertFalse(CommunicationDAO.getInstance((AppContext) RuntimeEnvironment.getApplication(), "communication10001").queryIsItemDelete(2001));
	}
}
