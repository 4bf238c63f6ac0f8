package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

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

	private static ArrayList<MsgBean> history(int accountId, String groupId) {
		return IMDAO.getInstance(IM.getInstance().roomDB).queryMsg("chat" + accountId + groupId, null, null, null, null, null, "_id DESC", "0,50");
	}
}
