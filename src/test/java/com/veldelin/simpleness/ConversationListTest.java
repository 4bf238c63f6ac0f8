/*
 * Drives the consulting centre as the service account ("kefu") through Robolectric. It logs in,
 * opens the messages tab and checks the conversation list against the stub servers. Students are
 * simulated by OtherSide clients opened on the customer-service stub server, and each waits for
 * state 2 before it speaks. Before a student connects, the app's own chat client must report
 * initialization state 200. The @After method closes both student links, so a later test starts
 * with no connected peers.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.customerservice.ConversationListActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stub.server.CustomServiceServer;
import stub.service.CustomServiceLink;

/** The consulting centre and its conversation list, here of the school's service account, which talks to students. */
public class ConversationListTest extends MessagesBase {

	@Test
	public void theServiceAccountOpensAStudentsConversation() {
		MainActivity main = logInAndBuildTheList("kefu", "444444");
		messagesTab(main);
		main.getCurrentFragment().getView().findViewById(R.id.communicate_consult).performClick();
		MessageCenterActivity center = next(MessageCenterActivity.class);
		RecyclerView entries = (RecyclerView) center.findViewById(R.id.recyclerview);
		// the entry shows once the service connection is up
		waitUntil(() -> entries.getAdapter() != null);
		View consulting = row(entries, 0);
		assertEquals("点击查看您与学员的沟通记录", ((TextView) consulting.findViewById(R.id.recentMsg)).getText().toString());
		// The badge on the consulting entry holds the unread count from the stub data, here one.
		assertEquals("1", ((TextView) consulting.findViewById(R.id.num_redpoint)).getText().toString());
		consulting.performClick();

		ConversationListActivity conversations = next(ConversationListActivity.class);
		RecyclerView list = (RecyclerView) conversations.findViewById(R.id.recyclerview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("爱丽丝", name(list, 0));
		row(list, 0).performClick();
		// The row hands the student's id to the chat screen as otherPartyId; the 0 passed to
		// getLongExtra is only the fallback for a missing extra.
		assertEquals(10001, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));
	}

	@Test
	public void aStudentsMessageBringsTheirConversationToTheTop() throws Exception {
		RecyclerView list = messagesTab(logInAndBuildTheList("kefu", "444444"));
		// Before any new message the stub data gives two conversations, 爱丽丝 above 艾琳.
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("[爱丽丝, 艾琳]", Arrays.toString(new String[] {name(list, 0), name(list, 1)}));
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		// The student joins as a second client under org 0, user 10005 and kind 1, with its
		// callback methods named by string.
		CustomServiceLink.open(erin, "127.0.0.1", CustomServiceServer.port(), 0, 10005, "艾琳", 1, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> erin.state == 2);
		erin.say(10005, 33414, "发票开好了吗？");
		// Delivery happens off the test thread, so the test polls until 艾琳 has moved from row 1 to
		// row 0.
		waitUntil(() -> "艾琳".equals(name(list, 0)));
		assertEquals("爱丽丝", name(list, 1));
		assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.num_redpoint)).getText().toString());
	}

	@Test
	public void aNewStudentShowsInAnEmptiedList() throws Exception {
		RecyclerView list = messagesTab(logInAndBuildTheList("kefu", "444444"));
		// Each pass long-clicks row 0 and picks the dialog's first item, removing one
		// conversation. Row 0 is tapped every time because the remaining row shifts up, and two
		// passes empty the two-entry list.
		for (int i = 0; i < 2; i++) {
			row(list, 0).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		waitUntil(() -> list.getAdapter().getItemCount() == 0);
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		// The display name passed here is empty, yet the row later reads 卡罗尔, so the list does not
		// take the name from this argument.
		CustomServiceLink.open(carol, "127.0.0.1", CustomServiceServer.port(), 0, 10003, "", 1, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> carol.state == 2);
		carol.say(10003, 33414, "怎么报名直播课？");
		waitUntil(() -> list.getAdapter().getItemCount() == 1 && "卡罗尔".equals(name(list, 0)));
	}

	/**
	 * These are fields rather than locals so that studentsLeave can close them, whether or not the
	 * test opened them.
	 */
	private final CustomServiceTest.OtherSide erin = new CustomServiceTest.OtherSide(), carol = new CustomServiceTest.OtherSide();

	@After
	public void studentsLeave() {
		CustomServiceLink.close(erin);
		CustomServiceLink.close(carol);
	}
}
