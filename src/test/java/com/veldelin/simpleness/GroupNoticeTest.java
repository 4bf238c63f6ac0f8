/*
 * Walks a group's notices through the chat menu. dave publishes after the title and content checks
 * refuse too-short text, sees the notice reach erin as a message and head the list, then deletes
 * it from its detail. alice opens a notice's detail both from a chat message and from the list,
 * without the publish or delete buttons. The server's groupNotices data for group 2001 shows what
 * was stored and removed.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.im.ui.ChatGroupActivity;
import com.im.ui.GroupNoticeActivity;
import com.im.ui.GroupNoticeDetailActivity;
import com.im.ui.NewGroupNoticeActivity;
import com.veldelin.cus.xyketang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** A group's notices: the list, publishing one (and its message to the group), its detail from the list or the chat, deleting it. */
public class GroupNoticeTest extends GroupTest {

	@Test
	public void aPublishedNoticeShowsInTheListAndReachesTheGroup() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		// GroupShareTest.menu opens the chat's menu item with this id.
		GroupShareTest.menu(chat, R.id.chat_group_notice);
		GroupNoticeActivity notices = next(GroupNoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.listview);
		// Two rows are the header and group 2001's one stored notice. That is why three follow
		// publishing and two follow the delete, when the server array is back to size 1.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		notices.findViewById(R.id.text_new).performClick();
		NewGroupNoticeActivity post = next(NewGroupNoticeActivity.class);
		((EditText) post.findViewById(R.id.title)).setText("考试");
		((EditText) post.findViewById(R.id.content)).setText("下周一上午九点在三楼教室期中考试，请带好文具。");
		// A two-character title, 考试, is refused with 标题字数不足. Then a five-character content, 下周一考试,
		// is refused with 内容字数不足. The six-character title and the longer content pass.
		post.findViewById(R.id.push).performClick();
		assertEquals("标题字数不足", toast());
		((EditText) post.findViewById(R.id.title)).setText("期中考试通知");
		((EditText) post.findViewById(R.id.content)).setText("下周一考试");
		post.findViewById(R.id.push).performClick();
		assertEquals("内容字数不足", toast());
		((EditText) post.findViewById(R.id.content)).setText("下周一上午九点在三楼教室期中考试，请带好文具。");
		post.findViewById(R.id.push).performClick();
		waitUntil(post::isFinishing);
		assertEquals("发布成功", toast());

		// the members get the notice as a message; the list shows it first
		waitUntil(() -> erin.received.size() == 1);
		JSONObject message = new JSONObject(erin.received.get(0));
		assertEquals(107, message.getInt("mTy"));
		assertEquals("期中考试通知", message.getString("nT"));
		// nId must equal the id of element 1 of the server's array for group 2001. That element is
		// the new notice, stored after the existing one, even though the list shows it first.
		assertEquals(StubServer.data.getAsJsonObject("groupNotices").getAsJsonArray("2001").get(1).getAsJsonObject().get("id").getAsString(),
				message.getString("nId"));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("期中考试通知", text(list.getAdapter().getView(1, null, list), R.id.title));

		// its detail, where the teacher deletes it
		list.performItemClick(null, 1, 0);
		GroupNoticeDetailActivity detail = next(GroupNoticeDetailActivity.class);
		assertEquals("下周一上午九点在三楼教室期中考试，请带好文具。", text(detail.getWindow().getDecorView(), R.id.content));
		detail.findViewById(R.id.delete).performClick();
		// dialog_right on the latest dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(1, StubServer.data.getAsJsonObject("groupNotices").getAsJsonArray("2001").size());
		waitUntil(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aStudentReadsNoticesButNeitherPublishesNorDeletes() throws Exception {
		Member dave = member(10004, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		// a notice in the chat opens its detail
		send(dave, 17, new JSONObject(body(107, 10004, "张老师", "2001", 0, "Java 入门第一讲本周六上午九点开始，请提前装好开发环境。"))
				.put("nId", "1").put("nT", "开课通知").put("gN", "Java 学习群").toString());
		// The notice message carries nId, nT and gN on top of body's fields. Tapping its row opens
		// the detail with nT as the title extra.
		waitUntil(() -> messages(chat).getAdapter().getCount() == 1);
		messages(chat).getAdapter().getView(0, null, messages(chat)).findViewById(R.id.chat_left_content).performClick();
		assertEquals("开课通知", next(GroupNoticeDetailActivity.class).getIntent().getStringExtra("title"));

		GroupShareTest.menu(chat, R.id.chat_group_notice);
		GroupNoticeActivity notices = next(GroupNoticeActivity.class);
		// Logged in as alice, the text_new publish button is hidden, and the detail below hides
		// delete.
		assertEquals(View.GONE, notices.findViewById(R.id.text_new).getVisibility());
		ListView list = (ListView) notices.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		GroupNoticeDetailActivity detail = next(GroupNoticeDetailActivity.class);
		assertEquals("开课通知", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, detail.findViewById(R.id.delete).getVisibility());
	}
}
