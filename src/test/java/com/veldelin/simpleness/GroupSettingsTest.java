/*
 * Drives group 2001's settings screens end to end: each test logs in through logInToGroups, opens
 * the group's chat, reaches the settings screen through the chat's top-right menu, and then checks
 * both what the screens show and what the phone or the server holds afterwards. Phone-side state
 * is read from the IMDAO tables and the chat history, and server-side state from group 2001's JSON
 * through group() and member(). Other members join as Member clients, and their received list
 * keeps, in order, what the server relayed to them, so the tests wait on its size before reading
 * any entry.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;
import com.im.ui.AddGroupManagerActivity;
import com.im.ui.ChatGroupActivity;
import com.im.ui.GroupInformationActivity;
import com.im.ui.GroupIntroduceActivity;
import com.im.ui.GroupMembersActivity;
import com.im.ui.ModifyGroupNameActivity;
import com.im.ui.PersonnerInforActivity;
import com.im.ui.SetGroupManagerActivity;
import com.veldelin.cus.xyketang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Group settings, its introduction, members and managers, a member's profile, one's name in the group. */
public class GroupSettingsTest extends GroupTest {

	@Test
	public void aMemberPinsMutesAndClearsTheChatAndReadsTheIntroduction() {
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		send(chat, "收到");
		// Waits until the one sent message is stored with message id 0, so the clear below starts
		// from exactly one stored row.
		waitUntil(() -> history(10001, "2001").size() == 1 && history(10001, "2001").get(0).getMsgId() == 0);
		GroupInformationActivity settings = settings(chat);
		// alice is not the owner, so the group-number row stays hidden.
		assertFalse(settings.findViewById(R.id.g_number).isShown());
		((CheckBox) settings.findViewById(R.id.msg_top_checkbox)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.msg_disturb_checkbox)).setChecked(true);
		// Checking the boxes writes straight to the recent-chats table, named recentlyList plus
		// the account id, with 1 for on; no save step is needed.
		GroupItem recent = IMDAO.getInstance("recentlyList10001").queryRecentlyItem("2001");
		assertEquals(1, recent.setTop);
		assertEquals(1, recent.setDisturb);

		settings.findViewById(R.id.group_clear).performClick();
		// Clearing asks first; dialog_right is the confirm button, and the stored history and the
		// open chat's list empty only after it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertTrue(history(10001, "2001").isEmpty());
		waitUntil(() -> messages(chat).getAdapter().getCount() == 0);

		settings.findViewById(R.id.group_intreduce).performClick();
		GroupIntroduceActivity introduction = next(GroupIntroduceActivity.class);
		EditText text = (EditText) introduction.findViewById(R.id.edit_introduce);
		// The introduction loads asynchronously, so the test waits for its text; edit_start stays
		// hidden for a member who is not the owner.
		waitUntil(() -> text.getText().toString().equals("Java 入门课程的学习群，课后答疑与作业都在这里。"));
		assertEquals(View.GONE, introduction.findViewById(R.id.edit_start).getVisibility());
	}

	@Test
	public void theOwnerEditsTheIntroductionAndChoosesManagers() throws Exception {
		// erin joins before the owner logs in, so she is in the room when the manager changes are
		// sent.
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		GroupInformationActivity settings = settings(chat);
		settings.findViewById(R.id.group_intreduce).performClick();
		GroupIntroduceActivity introduction = next(GroupIntroduceActivity.class);
		EditText text = (EditText) introduction.findViewById(R.id.edit_introduce);
		// Waits for the loaded introduction before editing, so the text typed below is not
		// replaced by the loaded one.
		waitUntil(() -> text.getText().length() > 1);
		introduction.findViewById(R.id.edit_start).performClick();
		text.setText("每周三晚上答疑。");
		introduction.findViewById(R.id.edit_ok).performClick();
		waitUntil(() -> "修改成功".equals(toast()));
		// The server's stored description and the result handed back to settings both carry the
		// new text.
		assertEquals("每周三晚上答疑。", group().get("description").getAsString());
		assertEquals("每周三晚上答疑。", shadowOf(introduction).getResultIntent().getStringExtra("description"));

		// the members: the owner among the managers, the others by their initial; another member's profile
		settings.findViewById(R.id.group_member).performClick();
		GroupMembersActivity members = next(GroupMembersActivity.class);
		View list = members.findViewById(R.id.indexable);
		waitUntil(() -> find(list, "张老师") != null);
		assertNotNull(find(list, "管理员"));
		// Rows scrolled out of view are not children of the RecyclerView, and find() only walks
		// attached views, so alice's row needs this scroll.
		scrollToEnd(list);
		assertNotNull(find(list, "爱丽丝"));
		tap(list, "艾琳");
		PersonnerInforActivity profile = next(PersonnerInforActivity.class);
		assertEquals(10005, profile.getIntent().getIntExtra("accountId", 0));
		waitUntil(() -> "艾琳".equals(text(profile.getWindow().getDecorView(), R.id.tv_name)));

		// erin becomes a manager; the group and erin are told
		members.findViewById(R.id.set_manager).performClick();
		SetGroupManagerActivity managers = next(SetGroupManagerActivity.class);
		ListView managerList = (ListView) managers.findViewById(R.id.lv_manager);
		// One row before any change, the owner; after erin is added it becomes two.
		waitUntil(() -> managerList.getAdapter() != null && managerList.getAdapter().getCount() == 1);
		managers.findViewById(R.id.add).performClick();
		// nextScreen keeps the controller, so the finished screen can be destroyed below.
		ActivityController<AddGroupManagerActivity> adding = nextScreen(AddGroupManagerActivity.class);
		AddGroupManagerActivity add = adding.get();
		View candidates = add.findViewById(R.id.indexable);
		waitUntil(() -> find(candidates, "爱丽丝") != null);
		scrollToEnd(candidates);
		// The owner is not offered as a candidate.
		assertNull(find(candidates, "张老师"));
		tap(candidates, "艾琳");
		waitUntil(add::isFinishing);
		assertEquals(4, member(10005).get("role").getAsInt());
		// erin gets two messages: the group's announcement at index 0, then a notice sent to her
		// alone (rT 1) with nTy 0.
		waitUntil(() -> erin.received.size() == 2);
		assertEquals("张老师将艾琳设置为管理员", new JSONObject(erin.received.get(0)).getString("content"));
		JSONObject toErin = new JSONObject(erin.received.get(1));
		assertEquals(1, toErin.getInt("rT"));
		assertEquals(0, toErin.getInt("nTy"));
		// the finished screen goes; the list of managers reloads
		adding.destroy();
		waitUntil(() -> managerList.getAdapter().getCount() == 2);

		// and no longer
		managerList.getAdapter().getView(1, null, managerList).findViewById(R.id.delete).performClick();
		// Removing a manager asks first, like clearing the chat.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		waitUntil(() -> member(10005).get("role").getAsInt() == 3);
		// Two more messages follow, making four: the announcement at index 2 and the nTy 1 notice
		// at index 3.
		waitUntil(() -> erin.received.size() == 4);
		assertEquals("张老师已取消艾琳的管理员身份", new JSONObject(erin.received.get(2)).getString("content"));
		assertEquals(1, new JSONObject(erin.received.get(3)).getInt("nTy"));
	}

	@Test
	public void aMemberRenamesThemselfInTheGroup() {
		logInToGroups("alice", "123456", 10001);
		Intent intent = new Intent().putExtra("gId", "2001").putExtra("groupMemberName", "爱丽丝");
		// Built directly with the gId and groupMemberName extras it reads, without going through
		// the settings screen.
		ModifyGroupNameActivity rename = Robolectric.buildActivity(ModifyGroupNameActivity.class, intent).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.edit_name);
		name.setText("1号");
		rename.findViewById(R.id.finish).performClick();
		// A name that starts with a digit is refused with a toast, and the screen stays open for
		// the next try.
		assertEquals("昵称不能以数字开头", toast());
		name.setText("小爱");
		rename.findViewById(R.id.finish).performClick();
		waitUntil(rename::isFinishing);
		assertEquals("小爱", member(10001).get("memberName").getAsString());
		assertEquals("小爱", shadowOf(rename).getResultIntent().getStringExtra("groupMemberName"));
	}

	/** Scrolls the A-Z list to its end, as a finger does. */
	private static void scrollToEnd(View indexable) {
		// The A-Z list's first child is its RecyclerView.
		RecyclerView rows = (RecyclerView) ((ViewGroup) indexable).getChildAt(0);
		// Scrolls to the last index, so the list needs at least one item.
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		// Layout is done once the last attached child is the adapter's last position.
		waitUntil(() -> rows.getChildCount() > 0 && rows.getChildAdapterPosition(rows.getChildAt(rows.getChildCount() - 1))
				== rows.getAdapter().getItemCount() - 1);
	}

	static GroupInformationActivity settings(ChatGroupActivity chat) {
		// Shares the menu helper with GroupShareTest; the chat_group_data entry opens the
		// settings.
		GroupShareTest.menu(chat, R.id.chat_group_data);
		return next(GroupInformationActivity.class);
	}

	private static JsonObject group() {
		return StubServer.data.getAsJsonObject("groups").getAsJsonObject("2001");
	}

	/**
	 * Linear search of the stored members; returns null when no member has that account id.
	 */
	private static JsonObject member(int accountId) {
		for (com.google.gson.JsonElement m : group().getAsJsonArray("members"))
			if (m.getAsJsonObject().get("accountId").getAsInt() == accountId)
				return m.getAsJsonObject();
		return null;
	}
}
