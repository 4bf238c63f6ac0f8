package com.veldelin.simpleness;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.im.IM;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
	}

	/**
	 * Logs in and lets the messages list be built: the login's customer-service start (CustomerServiceReceiver) and
	 * the group chats' start (the IM's, from the main screen) each start RefactoringDataService, which Robolectric
	 * leaves to the test to run. A user in groups has the group part started by the IM's room service once it has
	 * fetched the offline messages; these tests don't run that service, so the group part is started here, with one
	 * recent chat of group 2001 (one of the server's, so the IM's start keeps it), once the IM has the user.
	 */
	static MainActivity logInAndBuildTheList(String user, String password, long accountId) {
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		waitUntil(() -> IM.getInstance().userInfo.accountId == accountId);
		GroupItem group = new GroupItem();
		group.id = "2001";
		group.name = "Java 学习群";
		group.msgCount = 2;
		group.msgContent = "明天交作业";
		IMDAO.getInstance("groupList" + accountId).addGroupList(new ArrayList<>(Collections.singletonList(group)));
		IMDAO.getInstance("recentlyList" + accountId).addRecentlyGroupItem(group, 1);
		List<Intent> refactoring = new ArrayList<>();
		waitUntil(() -> {
			for (Intent i = app().getNextStartedService(); i != null; i = app().getNextStartedService())
				if (i.getComponent().getClassName().equals(RefactoringDataService.class.getName()))
					refactoring.add(i);
			return !refactoring.isEmpty();
		});
		refactoring.add(new Intent(RuntimeEnvironment.getApplication(), RefactoringDataService.class)
				.putExtra("refatoringdata_type", "refatoringdata_group"));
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
