package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.PrivateLetterActivity;
import com.veldelin.simpleness.communication.SystemMessageActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** J-47: the messages tab, one list of group chats, customer-service conversations and notices, and the entries above it. */
public class MessagesTest extends MessagesBase {

	@Test
	public void theListMergesGroupsServiceAndNoticesNewestFirstAndOpensEach() {
		MainActivity main = logInAndBuildTheList("alice", "123456", 10001);
		RecyclerView list = messagesTab(main);
		View tab = main.getCurrentFragment().getView();
		waitUntil(() -> list.getAdapter() != null);
		String[] names = new String[5];
		for (int i = 0; i < 5; i++)
			names[i] = name(list, i);
		assertEquals("[Java 学习群, 上课提醒, 答疑, 小样课堂, 开通提醒]", Arrays.toString(names));
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_system_count)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_letter_count)).getText().toString());

		row(list, 0).performClick();
		Intent chat = app().getNextStartedActivity();
		assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2001", chat.getStringExtra("gId"));
		row(list, 2).performClick();
		assertEquals("QA", next(SystemMessageActivity.class).getIntent().getStringExtra("type"));
		row(list, 3).performClick();
		assertEquals(33414, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));
		tab.findViewById(R.id.communicate_letter).performClick();
		next(PrivateLetterActivity.class);
		tab.findViewById(R.id.communicate_notification).performClick();
		next(NotificationCenterActivity.class);
		tab.findViewById(R.id.communicate_consult).performClick();
		next(MessageCenterActivity.class);
	}

	@Test
	public void aDeletedEntryLeavesTheListAndStaysDeleted() {
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456", 10001));
		row(list, 3).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("开通提醒", name(list, 3));
		assertTrue(CommunicationDAO.getInstance((AppContext) RuntimeEnvironment.getApplication(), "communication10001").queryIsItemDelete(33414));
	}
}
