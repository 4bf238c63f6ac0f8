package com.veldelin.simpleness;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.im.service.JoinRoomService;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.utils.ExitAppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stub.server.GroupChatServer;
import stub.veldelin.VeldeLin;

/** The messages tests' start: a login, the messages list built as the app builds it, the messages tab. */
abstract class MessagesBase extends AppTest {

	/** The app keeps these in static fields from one test to the next; a logout clears them the same way. */
	@Before
	public void noMessagesYet() {
		// the screens of earlier tests, never closed, are still in the app's own list of open screens
		ExitAppUtils.getInstance().clearAllActivity();
		CustomServiceChatClient.getInstance().close();
		Communication.clear();
		CustomerService.clear();
		CommunicationDAO.closeDAO();
	}

	/** Later tests of other jobs find no customer-service chat still open (a message would ring there) nor its connection. */
	@After
	public void closeTheServiceConnection() {
		ExitAppUtils.getInstance().clearAllActivity();
		CustomServiceChatClient.getInstance().close();
		if (joinRoom != null)
			joinRoom.destroy();
		joinRoom = null;
	}

	/** The room service the IM started, run as the system runs it. */
	private static ServiceController<JoinRoomService> joinRoom;

	/**
	 * Logs in and lets the messages list be built: the login's customer-service start (CustomerServiceReceiver) and
	 * the group chats' start each start RefactoringDataService, which Robolectric leaves to the test to run. The IM
	 * starts the group part at once for a user in no group; for a member, its room service does, once it has fetched
	 * the offline messages, here the teacher's to group 2001, posted while the user was away.
	 */
	static MainActivity logInAndBuildTheList(String user, String password) {
		try {
			GroupTest.Member dave = new GroupTest.Member();
			VeldeLin.openServer(dave, "127.0.0.1", GroupChatServer.port(), 10004, "msg", "net", "sent");
			VeldeLin.prejoinRoom(dave, 2001);
			VeldeLin.joinRoom(dave);
			waitUntil(() -> GroupChatServer.joined(10004, "2001"));
			GroupTest.send(dave, 1, GroupTest.body(101, 10004, "张老师", "2001", 0, "明天交作业"));
			VeldeLin.closeServer(dave);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		List<Intent> refactoring = new ArrayList<>();
		waitUntil(() -> {
			for (Intent i = app().getNextStartedService(); i != null; i = app().getNextStartedService())
				if (i.getComponent().getClassName().equals(RefactoringDataService.class.getName()))
					refactoring.add(i);
				else if (i.getComponent().getClassName().equals(JoinRoomService.class.getName())) {
					joinRoom = Robolectric.buildService(JoinRoomService.class, i).create().startCommand(0, 1);
					GroupTest.networkUp();
				}
			return refactoring.stream().map(i -> i.getStringExtra("refatoringdata_type")).distinct().count() == 2;
		});
		for (Intent i : refactoring)
			Robolectric.buildService(RefactoringDataService.class, i).create().startCommand(0, 1);
		waitUntil(() -> Communication.getInstance().isRefactComplet());
		return main;
	}

	/** Opens the messages tab; its list. */
	static RecyclerView messagesTab(MainActivity main) {
		main.findViewById(R.id.main_tab_communicate).performClick();
		waitUntil(() -> main.getCurrentFragment().getView() != null);
		return (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recyclerview);
	}

	/** The row at a position of the list, scrolled into view. */
	static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String name(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
	}
}
