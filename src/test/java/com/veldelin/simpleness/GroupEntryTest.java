/*
 * Covers entry points the app does not start itself. GroupFragmentActivity is built directly and
 * its GroupFragment taken from fl_layout, both online and with no active network.
 * GroupNotificationService is created and started, and a group message must yield a notification
 * that opens that group's chat. A logout must make the server stop counting alice's joins.
 * groupList reaches the groups list inside GroupFragment's child fragments.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.im.fragment.GroupFragment;
import com.im.fragment.GroupListFragment;
import com.im.service.GroupNotificationService;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.GroupFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.GroupChatServer;

/** What the manifest declares and nothing in the app starts: the groups screen of its own and the new-message
 * notifications; and a logout closes the IM. */
public class GroupEntryTest extends GroupTest {

	@Test
	public void theGroupsScreenListsTheGroupsAndOpensOne() {
		logInToGroups("alice", "123456", 10001);
		GroupFragmentActivity screen = Robolectric.buildActivity(GroupFragmentActivity.class).setup().get();
		GroupFragment groups = (GroupFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_layout);
		ListView list = groupList(groups);
		assertEquals("Java 学习群", text(list.getAdapter().getView(1, null, list), R.id.titleName));
		assertEquals("英语角", text(list.getAdapter().getView(2, null, list), R.id.titleName));
		list.performItemClick(null, 2, 0);
		// Row 2 is the second group, 英语角, whose chat opens with gId 2002.
		assertEquals("2002", next(ChatGroupActivity.class).gId);
		groups.getView().findViewById(R.id.back).performClick();
		// The fragment's back button finishes its host activity.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void offlineTheGroupsScreenListsTheStoredGroups() {
		logInToGroups("alice", "123456", 10001);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the screen loads offline. Java 学习群 still showing means the
		// groups come from what was stored at login.
		shadowOf(manager).setActiveNetworkInfo(null);
		GroupFragmentActivity screen = Robolectric.buildActivity(GroupFragmentActivity.class).setup().get();
		ListView list = groupList((GroupFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_layout));
		assertEquals("Java 学习群", text(list.getAdapter().getView(1, null, list), R.id.titleName));
	}

	@Test
	public void aNewMessageIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
		Member erin = member(10005, 2001);
		logInToGroups("alice", "123456", 10001);
		// startCommand(0, 1) delivers flags 0 and start id 1 to the service.
		Robolectric.buildService(GroupNotificationService.class).create().startCommand(0, 1);
		send(erin, 14, body(101, 10005, "艾琳", "2001", 0, "明天见"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// the login's waiting service messages may be notified too: the group's is the one titled with its name
		Notification[] notification = new Notification[1];
		// The one-element array lets the lambda hand out its match, since a captured local must be
		// effectively final. String.valueOf turns a null title into the text null, so such a
		// notification is skipped instead of throwing.
		waitUntil(() -> (notification[0] = shadowOf(manager).getAllNotifications().stream()
				.filter(n -> "Java 学习群".equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().orElse(null)) != null);
		assertEquals("艾琳:明天见", shadowOf(notification[0]).getContentText().toString());
		// getSavedIntent returns the Intent the PendingIntent was made from, so its target
		// activity and gId extra can be checked.
		Intent open = shadowOf(notification[0].contentIntent).getSavedIntent();
		assertEquals(ChatGroupActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2001", open.getStringExtra("gId"));
	}

	@Test
	public void aLogoutClosesTheIM() {
		logInToGroups("alice", "123456", 10001);
		assertTrue(GroupChatServer.joined(10001, "2001"));
		logOut();
		// The test waits until room 2001 is left, after which 2002 must not be joined either.
		waitUntil(() -> !GroupChatServer.joined(10001, "2001"));
		assertFalse(GroupChatServer.joined(10001, "2002"));
	}

	/** The groups tab's list, once it shows alice's three groups below its header row. */
	private static ListView groupList(GroupFragment groups) {
		// Tapping tv_class shows the groups list. The child fragments are searched again on every
		// check, because GroupListFragment and its view may only exist later. Four rows means the
		// header plus the three groups.
		groups.getView().findViewById(R.id.tv_class).performClick();
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			for (Fragment f : groups.getChildFragmentManager().getFragments())
				if (f instanceof GroupListFragment && f.getView() != null)
					list[0] = (ListView) f.getView().findViewById(R.id.recent_listview);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 4;
		});
		return list[0];
	}
}
