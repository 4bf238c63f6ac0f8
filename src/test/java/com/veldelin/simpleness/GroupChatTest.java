package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.im.bean.MsgBean;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.veldelin.VeldeLin;

/** I-01..I-05, I-08, I-10: the IM start, the groups tab and a group's chat. */
public class GroupChatTest extends GroupTest {

	@Test
	public void aTextReachesTheOtherMembersAndStaysInTheHistory() throws Exception {
		Member erin = member(10005, 2001);
		MainActivity main = logInToGroups("alice", "123456", 10001);
		openGroup(main, 1);
		ChatGroupActivity chat = next(ChatGroupActivity.class);
		assertEquals("2001", chat.gId);
		chat.mFaceRelativeLayout.et_sendmessage.setText("大家好");
		chat.mFaceRelativeLayout.sendMsg.performClick();
		waitUntil(() -> erin.received.size() == 1);
		JSONObject text = new JSONObject(erin.received.get(0));
		assertEquals("大家好", text.getString("content"));
		assertEquals(10001, text.getInt("sId"));
		assertEquals(101, text.getInt("mTy"));
		// sent: the row's message id becomes 0
		waitUntil(() -> history(10001, "2001").size() == 1 && history(10001, "2001").get(0).getMsgId() == 0);

		String reply = new JSONObject().put("sId", 10005).put("sN", "艾琳").put("mTy", 101).put("mTi", System.currentTimeMillis())
				.put("rId", "2001").put("rT", 0).put("content", "你好").toString();
		VeldeLin.sendMsg(erin, 101, 7, 2001, reply, reply.getBytes("UTF-8").length);
		// shown in the open chat, and kept
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("你好", ((MsgBean) list.getAdapter().getItem(1)).getContent());
		assertEquals("你好", history(10001, "2001").get(1).getContent());
		assertEquals(Integer.valueOf(1), erin.sent.get(7));
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		Member erin = member(10005, 2001);
		MainActivity main = logInToGroups("alice", "123456", 10001);
		openGroup(main, 1);
		ChatGroupActivity chat = next(ChatGroupActivity.class);
		chat.mFaceRelativeLayout.et_sendmessage.setText("");
		chat.mFaceRelativeLayout.sendMsg.performClick();
		waitUntil(() -> true);
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter().getCount());
		assertTrue(history(10001, "2001").isEmpty());
		assertTrue(erin.received.isEmpty());
	}

	@Test
	public void aMemberWhoWasAwayGetsTheTextWhenBackOnline() {
		MainActivity main = logInToGroups("alice", "123456", 10001);
		openGroup(main, 1);
		ChatGroupActivity chat = next(ChatGroupActivity.class);
		chat.mFaceRelativeLayout.et_sendmessage.setText("周六上课别迟到");
		chat.mFaceRelativeLayout.sendMsg.performClick();
		waitUntil(() -> history(10001, "2001").size() == 1 && history(10001, "2001").get(0).getMsgId() == 0);
		chat.finish();

		// erin logs in on the same phone; once its network is up, what was kept for her arrives
		main = logInToGroups(logOut(), "erin", "333333", 10005);
		networkUp();
		waitUntil(() -> history(10005, "2001").size() == 1);
		assertEquals("周六上课别迟到", history(10005, "2001").get(0).getContent());
		assertEquals(10001, history(10005, "2001").get(0).getSenderId());
		assertEquals("周六上课别迟到", history(10001, "2001").get(0).getContent());
		// the recent chats show the group with one unread message; it opens the chat with the history
		main.findViewById(R.id.main_tab_group).performClick();
		ListView recent = recentList(main);
		waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 3);
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals("Java 学习群", text(row, R.id.titleName));
		assertEquals("1", text(row, R.id.num_redpoint));
		assertEquals("爱丽丝:周六上课别迟到", text(row, R.id.detail));
		recent.performItemClick(null, 1, 0);
		ChatGroupActivity erinsChat = next(ChatGroupActivity.class);
		ListView list = (ListView) erinsChat.findViewById(R.id.chat_listview);
		assertEquals("周六上课别迟到", ((MsgBean) list.getAdapter().getItem(0)).getContent());
	}
}
