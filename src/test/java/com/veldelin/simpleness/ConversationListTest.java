package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.customerservice.ConversationListActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;

import org.junit.Test;

/** J-49: the consulting centre and its conversation list, here of the school's service account, which talks to students. */
public class ConversationListTest extends MessagesBase {

	@Test
	public void theServiceAccountOpensAStudentsConversation() {
		MainActivity main = logInAndBuildTheList("kefu", "444444", 10006);
		messagesTab(main);
		main.getCurrentFragment().getView().findViewById(R.id.communicate_consult).performClick();
		MessageCenterActivity center = next(MessageCenterActivity.class);
		RecyclerView entries = (RecyclerView) center.findViewById(R.id.recyclerview);
		// the entry shows once the service connection is up
		waitUntil(() -> entries.getAdapter() != null);
		View consulting = row(entries, 0);
		assertEquals("点击查看您与学员的沟通记录", ((TextView) consulting.findViewById(R.id.recentMsg)).getText().toString());
		assertEquals("1", ((TextView) consulting.findViewById(R.id.num_redpoint)).getText().toString());
		consulting.performClick();

		ConversationListActivity conversations = next(ConversationListActivity.class);
		RecyclerView list = (RecyclerView) conversations.findViewById(R.id.recyclerview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("爱丽丝", name(list, 0));
		row(list, 0).performClick();
		assertEquals(10001, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));
	}
}
