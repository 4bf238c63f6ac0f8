package com.veldelin.simpleness;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.fragment.GroupFragment;
import com.im.fragment.GroupListFragment;
import com.im.fragment.GroupRecentlyFragment;
import com.im.service.JoinRoomService;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MySetActivitty;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.GroupChatServer;
import stub.veldelin.VeldeLin;

/** Study groups (com.im): a login starts the IM, whose services the system runs; group 2001 holds dave (owner), alice and erin. */
public abstract class GroupTest extends AppTest {

	@After
	public void closeIM() {
		if (joinRoom != null)
			joinRoom.destroy();
		joinRoom = null;
		VeldeLin.closeServer(IM.getInstance().mChatJNI);
		for (Member m : members)
			VeldeLin.closeServer(m);
	}

	private final List<Member> members = new ArrayList<>();

	/** The room service the IM started, run as the system runs it. */
	protected static ServiceController<JoinRoomService> joinRoom;

	/** Logs in; the main screen starts the IM, which joins the rooms of the user's groups through the service it starts. */
	protected static MainActivity logInToGroups(String user, String password, int accountId) {
		return logInToGroups(loginScreen(), user, password, accountId);
	}

	protected static MainActivity logInToGroups(LoginActivity login, String user, String password, int accountId) {
		logIn(login, user, password);
		MainActivity main = next(MainActivity.class);
		Intent join = startedService(JoinRoomService.class);
		joinRoom = Robolectric.buildService(JoinRoomService.class, join).create().startCommand(0, 1);
		waitUntil(() -> IM.getInstance().mChatJNI.status == 1 && GroupChatServer.joined(accountId, "2001"));
		return main;
	}

	/** Logs out in the settings; the IM closes (and the system stops the room service it stopped). */
	protected static LoginActivity logOut() {
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		LoginActivity login = next(LoginActivity.class);
		waitUntil(() -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		if (joinRoom != null)
			joinRoom.destroy();
		joinRoom = null;
		return login;
	}

	/** The phone's network comes (back) up. */
	protected static void networkUp() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The messages kept on the phone for the account's chat with the group or person, oldest first. */
	protected static ArrayList<MsgBean> history(int accountId, String id) {
		return IMDAO.getInstance(IM.getInstance().roomDB).queryMsg("chat" + accountId + id, null, null, null, null, null, "_id DESC", "0,50");
	}

	/** The next service of that class the app has started (others it started before are passed over), with those extras. */
	protected static Intent startedService(Class<?> type, String... extras) {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			for (Intent i = app().getNextStartedService(); i != null; i = app().getNextStartedService())
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())
						&& java.util.Arrays.stream(extras).allMatch(i::hasExtra)) {
					found[0] = i;
					return true;
				}
			return false;
		});
		return found[0];
	}

	/** Opens the groups tab, its list of groups, and the group at that row (1 is the first). */
	protected static void openGroup(MainActivity main, int row) {
		main.findViewById(R.id.main_tab_group).performClick();
		waitUntil(() -> main.getCurrentFragment() instanceof GroupFragment && main.getCurrentFragment().getView() != null);
		GroupFragment groups = (GroupFragment) main.getCurrentFragment();
		groups.getView().findViewById(R.id.tv_class).performClick();
		waitUntil(() -> list(groups) != null && list(groups).getAdapter() != null && list(groups).getAdapter().getCount() > row);
		list(groups).performItemClick(null, row, 0);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row (or button) that shows the text, as a finger on it would. */
	protected static void tap(View root, String text) {
		View found = find(root, text);
		if (found == null)
			throw new AssertionError("no " + text);
		while (!found.hasOnClickListeners())
			found = (View) found.getParent();
		found.performClick();
	}

	/** Taps the list row that shows the text. */
	protected static void tapRow(View root, String text) {
		View row = find(root, text);
		if (row == null)
			throw new AssertionError("no " + text);
		while (!(row.getParent() instanceof android.widget.AdapterView))
			row = (View) row.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The first view of that type in the tree. */
	protected static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses the dialog's OK button. */
	protected static void confirm() {
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
	}

	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The recent chats of the groups tab (its first page). */
	protected static ListView recentList(MainActivity main) {
		waitUntil(() -> main.getCurrentFragment() instanceof GroupFragment && main.getCurrentFragment().getView() != null);
		ListView[] found = new ListView[1];
		waitUntil(() -> {
			for (Fragment f : main.getCurrentFragment().getChildFragmentManager().getFragments())
				if (f instanceof GroupRecentlyFragment && f.getView() != null)
					found[0] = (ListView) f.getView().findViewById(R.id.recent_listview);
			return found[0] != null;
		});
		return found[0];
	}

	private static ListView list(GroupFragment groups) {
		for (Fragment f : groups.getChildFragmentManager().getFragments())
			if (f instanceof GroupListFragment && f.getView() != null)
				return (ListView) f.getView().findViewById(R.id.recent_listview);
		return null;
	}

	/** Like next(), with the screen's controller, to end the screen as the system does once it has finished. */
	protected static <T extends android.app.Activity> ActivityController<T> nextScreen(Class<T> type) {
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent intent = app().getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the chat of the group at that row of the groups tab (1: group 2001). */
	protected static ChatGroupActivity openChat(MainActivity main, int row) {
		openGroup(main, row);
		return next(ChatGroupActivity.class);
	}

	/** Types the text and sends it. */
	protected static void send(ChatGroupActivity chat, String text) {
		chat.mFaceRelativeLayout.et_sendmessage.setText(text);
		chat.mFaceRelativeLayout.sendMsg.performClick();
	}

	/** What the chat shows. */
	protected static ListView messages(ChatGroupActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_listview);
	}

	protected static MsgBean message(ChatGroupActivity chat, int i) {
		return (MsgBean) messages(chat).getAdapter().getItem(i);
	}

	/** A message as another member's phone builds it. */
	protected static String body(int type, int sender, String senderName, String to, int recvType, String content) throws Exception {
		return new JSONObject().put("sId", sender).put("sN", senderName).put("mTy", type).put("mTi", System.currentTimeMillis())
				.put("rId", to).put("rT", recvType).put("content", content).toString();
	}

	/** Sends from that member: the send type is the message type, +11 to a person. */
	protected static void send(Member m, int msgId, String body) throws Exception {
		JSONObject json = new JSONObject(body);
		int type = json.getInt("mTy") + (json.getInt("rT") == 1 ? 11 : 0);
		VeldeLin.sendMsg(m, type, msgId, Long.parseLong(json.getString("rId")), body, body.getBytes("UTF-8").length);
		waitUntil(() -> m.sent.containsKey(msgId));
	}

	/** Another member on a phone of their own: a client of the chat server through the same stand-in the app uses. */
	protected Member member(int accountId, long... rooms) throws Exception {
		Member m = new Member();
		members.add(m);
		VeldeLin.openServer(m, "127.0.0.1", GroupChatServer.port(), accountId, "msg", "net", "sent");
		for (long room : rooms)
			VeldeLin.prejoinRoom(m, room);
		VeldeLin.joinRoom(m);
		waitUntil(() -> m.status == 1 && (rooms.length == 0 || GroupChatServer.joined(accountId, "" + rooms[0])));
		return m;
	}

	public static class Member {
		public volatile int status;
		public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		public final Map<Integer, Integer> sent = Collections.synchronizedMap(new HashMap<Integer, Integer>());

		public void msg(int id, int length, String content) {
			received.add(content);
		}

		public void net(int status) {
			this.status = status;
		}

		public void sent(int msgId, int ret) {
			sent.put(msgId, ret);
		}
	}
}
