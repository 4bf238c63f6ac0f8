/*
 * Chats with the school's customer service from the student side, through Robolectric. The service
 * account is simulated by OtherSide, a second client on the customer-service stub server. Its
 * callbacks collect what it receives and track its link state, and its say method sends a JSON
 * message back. The test opens the chat screen by hand from the next started intent, sends and
 * receives, then destroys the screen and checks the read flags in the stub server's data. The
 * @After method closes the service link.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.im.view.FaceRelativeLayout;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.CustomServiceServer;
import stub.server.StubServer;
import stub.service.CustomServiceLink;

/** Chatting with the school's customer service from the messages tab. */
public class CustomServiceTest extends MessagesBase {

	/** The other end of a chat (the service account, or a student), as its own app would hold it: a second client of the customer-service server. */
	public static class OtherSide {
		/**
		 * The link calls back on its own thread while the test reads, hence a copy-on-write list
		 * and a volatile state. The state starts at -1, before any callback.
		 */
		final List<JsonObject> received = new CopyOnWriteArrayList<>();
		volatile int state = -1;

		/**
		 * Only the message body is kept, parsed as a JSON object; the ids, code and type arguments
		 * are ignored.
		 */
		public void onReceiveMsg(long sid, long rcode, int type, String msg) {
			received.add(JsonParser.parseString(msg).getAsJsonObject());
		}

		public void onNetStateChange(int state) {
			this.state = state;
		}

		/**
		 * The message carries sender, receiver, timestamp, type 1 and the text, under the keys the
		 * server relays.
		 */
		void say(long from, long to, String text) {
			JsonObject m = new JsonObject();
			m.addProperty("sid", from);
			m.addProperty("rid", to);
			m.addProperty("ts", System.currentTimeMillis());
			m.addProperty("tp", 1);
			m.addProperty("ct", text);
			CustomServiceLink.send(this, m.toString());
		}
	}

	private final OtherSide kefu = new OtherSide();

	@After
	public void serviceLeaves() {
		CustomServiceLink.close(kefu);
	}

	@Test
	public void aMessageToTheServiceIsAnsweredInTheChat() throws Exception {
		// The service account connects as org 33414, user 10006, kind 2, and must reach state 2
		// before the student logs in.
		CustomServiceLink.open(kefu, "127.0.0.1", CustomServiceServer.port(), 33414, 10006, "客服", 2, "onReceiveMsg", "onNetStateChange");
		waitUntil(() -> kefu.state == 2);
		RecyclerView list = messagesTab(logInAndBuildTheList("alice", "123456"));
		// In the student's list, row 3 is the customer-service entry; clicking it only starts an
		// intent, which open() turns into an activity.
		row(list, 3).performClick();
		ActivityController<CustomServiceActivity> controller = open();
		CustomServiceActivity chat = controller.get();
		assertEquals("小样课堂", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		waitUntil(() -> CustomServiceChatClient.getInstance().getInitializationState() == 200);
		FaceRelativeLayout input = (FaceRelativeLayout) chat.findViewById(R.id.FaceRelativeLayout);
		input.sendMsg.performClick();
		// An empty input shows the toast and sends nothing, so the service still has no messages.
		assertEquals("消息不能为空", toast());

		input.et_sendmessage.setText("我想咨询直播课");
		input.sendMsg.performClick();
		waitUntil(() -> kefu.received.size() == 1);
		// The message reaches the service from sender 10001, the logged-in student.
		assertEquals(10001, kefu.received.get(0).get("sid").getAsLong());
		assertEquals("我想咨询直播课", kefu.received.get(0).get("ct").getAsString());
		kefu.say(33414, 10001, "直播课每周三晚上七点");
		RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msgRecyclerView);
		// The reply is shown as the last row; the student's own message sits at row 2.
		waitUntil(() -> "直播课每周三晚上七点".equals(text(messages, messages.getAdapter().getItemCount() - 1)));
		assertEquals("我想咨询直播课", text(messages, 2));

		// leaving the chat tells the server what was read
		controller.pause().stop().destroy();
		// Destroying the chat makes the app report what was read, and the test polls until no
		// stored message to 10001 is left unread.
		waitUntil(() -> {
			for (JsonElement m : StubServer.data.getAsJsonArray("serviceChat"))
				if (m.getAsJsonObject().get("receiver").getAsLong() == 10001 && !m.getAsJsonObject().get("read").getAsBoolean())
					return false;
			return true;
		});
		// what alice wrote the service has not read yet
		assertEquals(false, StubServer.data.getAsJsonArray("serviceChat").get(1).getAsJsonObject().get("read").getAsBoolean());
		// an answer to a closed chat is unread in the list, the chat on top since alice wrote, until the chat is opened
		kefu.say(33414, 10001, "还有别的问题吗？");
		// The top conversation object is taken before the reply arrives, and its offline count is
		// then watched until it reaches 1.
		CommunicationMessage top = Communication.getInstance().getCommunicationMessage().get(0);
		waitUntil(() -> top.getConversation().getOfflineMessageNum() == 1);
		row(list, 0).performClick();
		open();
		assertEquals(0, top.getConversation().getOfflineMessageNum());
	}

	/**
	 * Robolectric records started activities without creating them, so this checks that the next
	 * intent targets the chat screen and builds it with setup.
	 */
	static ActivityController<CustomServiceActivity> open() {
		Intent intent = app().getNextStartedActivity();
		assertEquals(CustomServiceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CustomServiceActivity.class, intent).setup();
	}

	/**
	 * Reads the content text of the row at the given position; the row must already be laid out.
	 */
	static String text(RecyclerView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.content)).getText().toString();
	}
}
