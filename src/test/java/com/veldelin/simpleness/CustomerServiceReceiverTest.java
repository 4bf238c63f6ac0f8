/*
 * Checks the customer-service connection a login opens, with Robolectric and the stub chat server.
 * It covers the notifications for incoming messages, the reconnect after the server drops the
 * client, and the close on logout. Peers are OtherSide clients that connect, wait for state 2 and
 * then send. Notifications are read from the shadow NotificationManager under id 1, and cancelAll
 * clears them between steps so each check sees only new ones. The @After method closes all three
 * peer links.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.CustomServiceServer;
import stub.service.CustomServiceLink;

/** The customer-service connection a login opens, a lost server reopens and a logout closes, and the notifications of its messages. */
public class CustomerServiceReceiverTest extends MessagesBase {

	/**
	 * The service account's peer, used in the student-side test.
	 */
	private final CustomServiceTest.OtherSide kefu = new CustomServiceTest.OtherSide();

	/**
	 * Student peers, used in the service-side test.
	 */
	private final CustomServiceTest.OtherSide alice = new CustomServiceTest.OtherSide();
	private final CustomServiceTest.OtherSide erin = new CustomServiceTest.OtherSide();

	@After
	public void othersLeave() {
		CustomServiceLink.close(kefu);
		CustomServiceLink.close(alice);
		CustomServiceLink.close(erin);
	}

	@Test
	public void serviceMessagesAreNotifiedUnlessTheMessagesTabShowsThem() throws Exception {
		MainActivity main = logInAndBuildTheList("alice", "123456");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// the answer that came while alice was away
		Notification offline = shadowOf(notifications).getNotification(1);
		// The message waiting at login already has a notification by the time the list is built.
		assertEquals("您咨询的网校有新消息，快去查看吧~", shadowOf(offline).getContentText().toString());
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		// Clears earlier notifications so the next check under id 1 can only come from the live
		// message.
		notifications.cancelAll();

		CustomServiceLink.open(kefu, "127.0.0.1", CustomServiceServer.port(), 33414, 10006, "客服", 2, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> kefu.state == 2);
		kefu.say(33414, 10001, "还在吗？");
		waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
		Notification live = shadowOf(notifications).getNotification(1);
		notifications.cancelAll();
		messagesTab(main);
		kefu.say(33414, 10001, "有问题随时问我");
		// Waiting until four messages are kept for 33414 proves the second reply arrived while the
		// messages tab was showing. So a null notification means it was suppressed, not still
		// pending.
		waitUntil(() -> CustomerService.getCustomServiceMsgsById(33414).size() == 4);
		assertNull(shadowOf(notifications).getNotification(1));

		// the notification opens the chat with the school
		live.contentIntent.send();
		assertEquals(33414, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));

		// a lost connection is reported, and the library connects again
		CustomServiceServer.disconnect(0, 10001);
		// Initialization state 198 follows the server-side disconnect, and the client returns to
		// 200 without help from the test.
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 198);
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		assertTrue(CustomServiceServer.online(0, 10001));

		// a logout closes the connection
		Robolectric.buildActivity(MySetActivitty.class).setup().get().findViewById(R.id.btn_logout).performClick();
		waitUntil(() -> !CustomServiceServer.online(0, 10001));
		// After logout the client stays at 198, and the service reports no successful connection.
		assertEquals(198, CustomServiceChatClient.getInstance().getInitializationState());
		assertFalse(CustomerService.getInstance().isSuccess());
	}

	@Test
	public void theNotificationOfSeveralStudentsOpensTheMessagesTab() throws Exception {
		MainActivity main = logInAndBuildTheList("kefu", "444444");
		// Switching to another tab means the messages tab is not showing, so incoming student
		// messages get notified.
		main.findViewById(R.id.main_tab_download).performClick();
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.cancelAll();
		for (CustomServiceTest.OtherSide student : new CustomServiceTest.OtherSide[] {alice, erin}) {
			// Each student connects under org 0 with their own user id, kind 1.
			long id = student == alice ? 10001 : 10005;
			CustomServiceLink.open(student, "127.0.0.1", CustomServiceServer.port(), 0, id, "", 1, "onReceiveMsg", "onNetStateChange");
			waitUntil(() -> student.state == 2);
			student.say(id, 33414, "老师在吗？");
			// The loop waits until this student's last kept message is the one just sent, before
			// the next student connects.
			waitUntil(() -> CustomerService.getCustomServiceMsgsById(id).size() > 0
					&& "老师在吗？".equals(CustomerService.getCustomServiceMsgsById(id).get(CustomerService.getCustomServiceMsgsById(id).size() - 1).getContent()));
		}
		// the notification is posted after the message is kept: wait until it stands for erin too
		waitUntil(() -> shadowOf(notifications).getNotification(1) != null && shadowOf(shadowOf(notifications)
				.getNotification(1).contentIntent).getSavedIntent().getLongExtra("otherPartyId", 0) == 10005);
		Notification notification = shadowOf(notifications).getNotification(1);
		// With more than one student writing, the text tells the service account to reply.
		assertEquals("您的网校有新的咨询消息，快去回复吧~", shadowOf(notification).getContentText().toString());
		notification.contentIntent.send();
		// Opening the notification switches the main screen to the communicate tab.
		waitUntil(() -> main.position_change == MainActivity.TAB_COMMUNICATE);
	}
}
