package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.im.IM;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.PrivateLetterActivity;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.communication.SystemMessageActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.customerservice.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J-47: the messages tab, one list of group chats, customer-service conversations and notices, and the entries above it. */
public class MessagesTest extends AppTest {

	/** The app keeps these in static fields from one test to the next; a logout clears them the same way. */
	@Before
	public void noMessagesYet() {
		CustomServiceChatClient.getInstance().close();
		Communication.clear();
		CustomerService.clear();
		CommunicationDAO.closeDAO();
	}

	@After
	public void closeTheServiceConnection() {
		CustomServiceChatClient.getInstance().close();
	}

	/**
	 * Logs in and lets the messages list be built: the login's customer-service start (CustomerServiceReceiver) and
	 * the group chats' start (IM.initService, issue 16's, here in its place with one recent group) each start
	 * RefactoringDataService, which Robolectric leaves to the test to run.
	 */
	static MainActivity logInAndBuildTheList(String user, String password, long accountId) {
		long t0 = System.currentTimeMillis();
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		System.out.println("T main " + (System.currentTimeMillis() - t0));
		IM.getInstance().userInfo.accountId = (int) accountId;
		GroupItem group = new GroupItem();
		group.id = "601";
		group.name = "Java 学习群";
		group.msgCount = 2;
		group.msgContent = "明天交作业";
		IMDAO.getInstance("groupList" + accountId).addGroupList(new ArrayList<>(java.util.Collections.singletonList(group)));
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
		System.out.println("T started " + (System.currentTimeMillis() - t0));
		waitUntil(() -> Communication.getInstance().isRefactComplet());
		System.out.println("T complete " + (System.currentTimeMillis() - t0));
		main.findViewById(R.id.main_tab_communicate).performClick();
		waitUntil(() -> main.getCurrentFragment().getView() != null);
		return main;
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

	@Test
	public void theListMergesGroupsServiceAndNoticesNewestFirstAndOpensEach() {
		MainActivity main = logInAndBuildTheList("alice", "123456", 10001);
		View tab = main.getCurrentFragment().getView();
		RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview);
		waitUntil(() -> list.getAdapter() != null);
		String[] names = new String[5];
		for (int i = 0; i < 5; i++)
			names[i] = name(list, i);
		assertEquals("[Java 学习群, 上课提醒, 答疑, 小样课堂, 开通提醒]", java.util.Arrays.toString(names));
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_system_count)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.communicate_letter_count)).getText().toString());

		row(list, 0).performClick();
		Intent chat = app().getNextStartedActivity();
		assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("601", chat.getStringExtra("gId"));
		row(list, 2).performClick();
		assertEquals("QA", next(SystemMessageActivity.class).getIntent().getStringExtra("type"));
		row(list, 3).performClick();
		assertEquals(33414, next(CustomServiceActivity.class).getIntent().getLongExtra("otherPartyId", 0));
		tab.findViewById(R.id.communicate_letter).performClick();
		next(PrivateLetterActivity.class);
		tab.findViewById(R.id.communicate_notification).performClick();
		next(NotificationCenterActivity.class);
		tab.findViewById(R.id.communicate_consult).performClick();
		next(MessageCenterActivity.class);
	}
}
