/*
 * Tests the chat room screen with a second member who joins through the same chat client the app
 * uses. Each test calls open, which logs in, fetches the room's address from the live server and
 * starts the screen; join must come after open because it reads the address that open stores. The
 * tests cover relayed messages and the online count, a malformed message, the class's end, leaving
 * when the screen is destroyed, an empty message, and listening to the network again after a
 * return from the background.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.WebchatClient;
import com.veldelin.simpleness.activity.LiveCourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CDNInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older live chat room, opened from its manifest entry with the room's address (UrlHelper.getCDNInfo). */
public class ChatRoomTest extends AppTest {

	/**
	 * Set by open and read by join, so the second member reaches the same chat server, port and
	 * room as the screen.
	 */
	private CDNInfo cdn;

	@Test
	public void theRoomRelaysMessagesCountsWhoIsOnlineAndEnds() throws Exception {
		LiveCourseDetailActivity room = open().get();
		// The count is 1 while the logged-in user is alone in the room.
		waitUntil(() -> "在线人数:1".equals(text(room, R.id.onlineCount)));
		List<String> heard = new CopyOnWriteArrayList<>();
		WebchatClient erin = join(heard);
		waitUntil(() -> "在线人数:2".equals(text(room, R.id.onlineCount)));

		((EditText) room.findViewById(R.id.editText_content)).setText("大家好");
		room.findViewById(R.id.send).performClick();
		waitUntil(() -> "爱丽丝:大家好".equals(row(room, 0)));
		// The second member hears the message in its wire form, with the text URL-encoded as UTF-8
		// after the sender's name.
		String sent = "1|4|爱丽丝|" + URLEncoder.encode("大家好", "UTF-8");
		waitUntil(() -> heard.contains(sent));
		// a message that comes with too few fields is reported, and the room goes on hearing
		erin.send("1|||");
		waitUntil(() -> "收到错误格式消息，消息内容为1|||".equals(toast()));
		erin.send("1|4|艾琳|" + URLEncoder.encode("你好", "UTF-8"));
		// Her message becomes the second row, after the user's own at row 0.
		waitUntil(() -> "艾琳:你好".equals(row(room, 1)));
		erin.close();
		waitUntil(() -> "在线人数:1".equals(text(room, R.id.onlineCount)));
		// The hook returns true once the live server has ended room 701, and the screen then shows
		// its end-of-class tip.
		assertTrue(ClassroomTest.teacher("701", "end", "0"));
		waitUntil(() -> "已到下课时间".equals(text(room, R.id.tip)));
	}

	@Test
	public void aRoomClosedOtherwiseThanByBackLeavesTheChat() {
		ActivityController<LiveCourseDetailActivity> room = open();
		List<String> heard = new CopyOnWriteArrayList<>();
		WebchatClient erin = join(heard);
		waitUntil(() -> "在线人数:2".equals(text(room.get(), R.id.onlineCount)));
		// The screen is torn down without a back press, so the member must still receive that
		// exact leave line.
		room.pause().stop().destroy();
		waitUntil(() -> heard.contains("202|0|system|1"));
		erin.close();
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		LiveCourseDetailActivity room = open().get();
		((EditText) room.findViewById(R.id.editText_content)).setText("  ");
		// Text of only spaces counts as empty: a toast appears and the chat list keeps no rows.
		room.findViewById(R.id.send).performClick();
		assertEquals("消息不能为空", toast());
		assertEquals(0, ((RecyclerView) room.findViewById(R.id.recyclerView_chat)).getAdapter().getItemCount());
	}

	@Test
	public void backFromTheBackgroundTheRoomListensToTheNetworkAgain() {
		ActivityController<LiveCourseDetailActivity> room = open();
		// After a full pause, stop, restart and resume cycle, a receiver whose class is nested in
		// the screen's class must be registered again for connectivity changes.
		room.pause().stop().restart().start().resume();
		assertTrue(listens(LiveCourseDetailActivity.class, ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Alice opens the chat room of class 701 of her live course with the address the live server gives. */
	private ActivityController<LiveCourseDetailActivity> open() {
		logIn("alice", "123456");
		next(MainActivity.class);
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// The live server is only asked once the login has filled userInfo.
		waitUntil(() -> app.userInfo != null);
		// A blocking GET on the test thread with the app's cookies; Gson turns the answer into the
		// room's address.
		cdn = new Gson().fromJson(HttpHelper.doCookieGet(app, UrlHelper.getCDNInfo(701L)), CDNInfo.class);
		assertTrue(cdn.success);
		Intent intent = new Intent(app, LiveCourseDetailActivity.class).putExtra("live_info", cdn);
		return Robolectric.buildActivity(LiveCourseDetailActivity.class, intent).setup();
	}

	/** 艾琳 joins the room with a client of her own, which keeps what she hears. */
	private WebchatClient join(List<String> heard) {
		WebchatClient erin = new WebchatClient();
		erin.setOnNetStateChangeListener(state -> { });
		erin.setOnReceiveMsgListener((type, msg) -> heard.add(msg));
		// The call must return 0; the id and screen name are the second member's own.
		assertEquals(0, erin.open(cdn.chatserver, cdn.chatPort, cdn.roomId, 10005, "艾琳", 0, "onReceiveMsg", "onNetStateChange"));
		return erin;
	}

	private static String text(LiveCourseDetailActivity room, int id) {
		return ((TextView) room.findViewById(id)).getText().toString();
	}

	/** The text of the chat list's row at position, "" while it isn't laid out. */
	private static String row(LiveCourseDetailActivity room, int position) {
		RecyclerView list = (RecyclerView) room.findViewById(R.id.recyclerView_chat);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		// A row that isn't laid out yet gives "", so waitUntil keeps polling instead of failing on
		// a null holder.
		return holder == null ? "" : ((TextView) holder.itemView).getText().toString();
	}
}
