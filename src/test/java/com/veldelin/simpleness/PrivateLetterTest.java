/*
 * Opens the private-letter screen for a user and reads its two fragment pages, inbox at index 0
 * and outbox at index 1. Each test checks both the rows shown and the "letters" array in
 * StubServer.data, which holds each letter's unread users. Writing and replying go through
 * WriteAndReplyActivity. After a send the tests call the outbox fragment's onResume themselves,
 * and a reply's result is handed back to the detail screen by hand. Logging out and in as another
 * user shows a letter from the receiver's side.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.communication.PrivateLetterActivity;
import com.veldelin.simpleness.communication.PrivateLetterDetailActivity;
import com.veldelin.simpleness.communication.WriteAndReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Private letters: the inbox and outbox, reading, replying, writing and deleting. */
public class PrivateLetterTest extends MessagesBase {

	/**
	 * Logs in through MessagesBase, opens the messages tab and taps its letter entry.
	 */
	static PrivateLetterActivity letters(String user, String password) {
		MainActivity main = logInAndBuildTheList(user, password);
		messagesTab(main);
		main.getCurrentFragment().getView().findViewById(R.id.communicate_letter).performClick();
		return next(PrivateLetterActivity.class);
	}

	/** The inbox (0) or outbox (1) list, once loaded. */
	static RecyclerView box(PrivateLetterActivity letters, int box) {
		// Both pages must be attached before one is picked by index from getFragments.
		waitUntil(() -> letters.getSupportFragmentManager().getFragments().size() == 2);
		Fragment page = letters.getSupportFragmentManager().getFragments().get(box);
		RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
		// A page has no adapter until its list has loaded, so rows are read only after that.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	static String text(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static JsonObject letter(long id) {
		// Linear scan of the server's letters; returns null when no letter has this id.
		for (JsonElement l : StubServer.data.getAsJsonArray("letters"))
			if (l.getAsJsonObject().get("id").getAsLong() == id)
				return l.getAsJsonObject();
		return null;
	}

	static void fill(WriteAndReplyActivity form, String to, String title, String content) {
		// A null recipient means a reply. The reply screen fills in the recipient and title
		// itself, so only the content is set.
		if (to != null) {
			((EditText) form.findViewById(R.id.et_username)).setText(to);
			((EditText) form.findViewById(R.id.et_title)).setText(title);
		}
		((EditText) form.findViewById(R.id.et_content)).setText(content);
	}

	@Test
	public void aLetterIsReadAndAnswered() {
		PrivateLetterActivity letters = letters("alice", "123456");
		RecyclerView inbox = box(letters, 0);
		// The inbox tab's label carries its count.
		assertEquals("收件箱(1)", letters.inbox.getText().toString());
		assertEquals("作业提醒", text(inbox, 0, R.id.title));
		assertEquals("张老师", text(inbox, 0, R.id.name));
		row(inbox, 0).performClick();
		PrivateLetterDetailActivity letter = next(PrivateLetterDetailActivity.class);
		RecyclerView thread = (RecyclerView) letter.findViewById(R.id.recyclerview);
		waitUntil(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
		// Opening the letter removes alice from its unread list on the server.
		assertFalse(letter(7001).getAsJsonArray("unread").toString().contains("alice"));

		letter.findViewById(R.id.reply).performClick();
		WriteAndReplyActivity reply = next(WriteAndReplyActivity.class);
		assertEquals("Re:作业提醒", ((EditText) reply.findViewById(R.id.et_title)).getText().toString());
		assertEquals("dave", ((EditText) reply.findViewById(R.id.et_username)).getText().toString());
		fill(reply, null, null, "收到，周五前交。");
		reply.findViewById(R.id.drawable_right2).performClick();
		waitUntil(reply::isFinishing);
		assertEquals("发送成功", toast());
		// The detail screen started the reply for a result. Robolectric does not deliver it, so
		// RESULT_OK is passed back here and the thread reloads with the reply.
		shadowOf(letter).receiveResult(shadowOf(letter).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitUntil(() -> thread.getAdapter().getItemCount() == 2);
		// After the reply only dave has the letter unread.
		assertEquals("[\"dave\"]", letter(7001).getAsJsonArray("unread").toString());
	}

	@Test
	public void aLetterWrittenShowsInTheOutboxAndTheReceiversInbox() {
		PrivateLetterActivity letters = letters("alice", "123456");
		letters.findViewById(R.id.img).performClick();
		WriteAndReplyActivity write = next(WriteAndReplyActivity.class);
		TextView send = (TextView) write.findViewById(R.id.drawable_right2);
		// Content of spaces alone counts as empty and leaves the send button unclickable.
		fill(write, "erin", "周末一起复习", "   ");
		assertFalse(send.isClickable());
		fill(write, "erin", "周末一起复习", "周六上午图书馆见？");
		send.performClick();
		waitUntil(write::isFinishing);
		// Nothing else makes the outbox page reload after the writer closes, so its onResume is
		// called directly.
		letters.getSupportFragmentManager().getFragments().get(1).onResume();
		RecyclerView outbox = box(letters, 1);
		waitUntil(() -> outbox.getAdapter().getItemCount() == 3);
		// The newest letter is row 0. The name column shows the receiver's display name, not the
		// login.
		assertEquals("周末一起复习", text(outbox, 0, R.id.title));
		assertEquals("艾琳", text(outbox, 0, R.id.name));

		// Logs out through a settings screen built directly, which brings back the login screen.
		Robolectric.buildActivity(MySetActivitty.class).setup().get().findViewById(R.id.btn_logout).performClick();
		next(LoginActivity.class);
		RecyclerView inbox = box(letters("erin", "333333"), 0);
		assertEquals("周末一起复习", text(inbox, 0, R.id.title));
		assertEquals("爱丽丝", text(inbox, 0, R.id.name));
	}

	@Test
	public void aLetterDeletedLeavesTheInboxOnly() {
		PrivateLetterActivity letters = letters("alice", "123456");
		RecyclerView inbox = box(letters, 0);
		row(inbox, 1).performLongClick();
		// Item 0 of the long-click menu deletes the letter. The letter leaves the inbox, while
		// "请教问题" remains in the outbox.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> "删除成功".equals(toast()));
		waitUntil(() -> inbox.getAdapter().getItemCount() == 2);
		assertEquals("作业提醒", text(inbox, 0, R.id.title));
		assertEquals("请教问题", text(box(letters, 1), 0, R.id.title));
	}

	@Test
	public void aLetterWrittenFromAnEmptyOutboxShowsThere() {
		PrivateLetterActivity letters = letters("erin", "333333");
		waitUntil(() -> letters.getSupportFragmentManager().getFragments().size() == 2);
		View outbox = letters.getSupportFragmentManager().getFragments().get(1).getView();
		// erin starts with no sent letters, so the outbox shows its no-data view first.
		waitUntil(() -> outbox.findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
		letters.findViewById(R.id.img).performClick();
		WriteAndReplyActivity write = next(WriteAndReplyActivity.class);
		fill(write, "alice", "周末见", "周六上午图书馆见？");
		write.findViewById(R.id.drawable_right2).performClick();
		waitUntil(write::isFinishing);
		letters.getSupportFragmentManager().getFragments().get(1).onResume();
		assertEquals("周末见", text(box(letters, 1), 0, R.id.title));
	}
}
