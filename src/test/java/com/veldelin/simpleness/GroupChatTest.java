/*
 * Tests chatting against GroupChatServer. member makes another user whose received list gathers
 * the JSON strings reaching them, and send(member, id, body) makes that user send. history,
 * messages and message read stored rows and the open chat's list. A row's message id is the send
 * state watched throughout: 0 once sent, 1 once failed. Several tests wrap StubServer's im/upload
 * route to count, delay, refuse or throw, always restoring the route from uploadRoute in finally.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.im.IM;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;
import com.im.ui.PicActivity;
import com.im.utils.MyAudioManager;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import stub.server.GroupChatServer;
import stub.server.StubServer;

/** The IM start, the groups tab, recent chats and the chat of a group or person. */
public class GroupChatTest extends GroupTest {

	@Test
	public void aTextReachesTheOtherMembersAndStaysInTheHistory() throws Exception {
		// erin, user 10005 in group 2001, is the receiving side of alice's texts here.
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		assertEquals("2001", chat.gId);
		send(chat, "大家好");
		waitUntil(() -> erin.received.size() == 1);
		JSONObject text = new JSONObject(erin.received.get(0));
		assertEquals("大家好", text.getString("content"));
		assertEquals(10001, text.getInt("sId"));
		// The delivered JSON carries the text in content, alice's id in sId and 101 in mTy, the
		// type the text tests expect.
		assertEquals(101, text.getInt("mTy"));
		// sent: the row's message id becomes 0
		waitUntil(() -> history(10001, "2001").size() == 1 && history(10001, "2001").get(0).getMsgId() == 0);

		// The body arguments read as type 101, sender 10005 with its display name, group 2001 and
		// 0 for a group send; the private tests pass 1 and a user id instead. The message id 7 is
		// what erin.sent is later checked under.
		send(erin, 7, body(101, 10005, "艾琳", "2001", 0, "你好"));
		// shown in the open chat, and kept
		waitUntil(() -> messages(chat).getAdapter().getCount() == 2);
		assertEquals("你好", message(chat, 1).getContent());
		assertEquals("你好", history(10001, "2001").get(1).getContent());
		assertEquals(Integer.valueOf(1), erin.sent.get(7));
	}

	@Test
	public void theRoomsAreJoinedAgainWhenTheConnectionComesBack() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		// Waiting for status 0 first matters. Otherwise a status of 1 could be read before the
		// drop took effect, and the join check below would prove nothing about rejoining.
		GroupChatServer.drop(10001);
		waitUntil(() -> IM.getInstance().mChatJNI.status == 0);
		waitUntil(() -> IM.getInstance().mChatJNI.status == 1 && GroupChatServer.joined(10001, "2001"));
		send(erin, 15, body(101, 10005, "艾琳", "2001", 0, "还在吗"));
		waitUntil(() -> messages(chat).getAdapter().getCount() == 1);
		assertEquals("还在吗", message(chat, 0).getContent());
	}

	@Test
	public void anEmptyTextIsNotSentAndAStudentHasNoTeachersButtons() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		// An empty text must leave no row in the chat, nothing in alice's history and nothing at
		// erin. The immediately met wait goes through the test's waiting helper once before these
		// are checked.
		send(chat, "");
		waitUntil(() -> true);
		assertEquals(0, messages(chat).getAdapter().getCount());
		assertTrue(history(10001, "2001").isEmpty());
		assertTrue(erin.received.isEmpty());
		// Opening the add panel as alice shows none of the class, test paper or homework entries,
		// which the test name ties to a student account.
		chat.mFaceRelativeLayout.chatAdd.performClick();
		assertEquals(View.GONE, chat.mFaceRelativeLayout.tvClass.getVisibility());
		assertEquals(View.GONE, chat.mFaceRelativeLayout.tvTeastpaper.getVisibility());
		assertEquals(View.GONE, chat.mFaceRelativeLayout.tvHomework.getVisibility());
	}

	@Test
	public void theFacePanelPagesThroughAllHundredFaces() {
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		chat.mFaceRelativeLayout.findViewById(R.id.btn_face).performClick();
		// Opening the face panel must give its ViewPager five pages.
		assertEquals(5, ((ViewPager) chat.mFaceRelativeLayout.findViewById(R.id.vp_contains)).getAdapter().getCount());
	}

	@Test
	public void aMemberWhoWasAwayGetsTheTextWhenBackOnline() {
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		send(chat, "周六上课别迟到");
		waitUntil(() -> history(10001, "2001").size() == 1 && history(10001, "2001").get(0).getMsgId() == 0);
		// Finishing alice's chat before the logout leaves her sent text only in her own history
		// and with the server, which has to hold it for erin.
		chat.finish();

		// erin logs in on the same phone; once its network is up, what was kept for her arrives
		MainActivity main = logInToGroups(logOut(), "erin", "333333", 10005);
		// logOut's result is passed straight into logInToGroups with erin's login and id 10005, so
		// the same app now runs as erin.
		main.findViewById(R.id.main_tab_group).performClick();
		ListView recent = recentList(main);
		waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2);
		// The kept text only arrives after networkUp. It is then found in erin's own history under
		// group 2001, with alice's id 10001 as sender, while alice's history still has it.
		networkUp();
		waitUntil(() -> history(10005, "2001").size() == 1);
		assertEquals("周六上课别迟到", history(10005, "2001").get(0).getContent());
		assertEquals(10001, history(10005, "2001").get(0).getSenderId());
		assertEquals("周六上课别迟到", history(10001, "2001").get(0).getContent());
		// the recent chats show the group with one unread message; it opens the chat with the history
		waitUntil(() -> recent.getAdapter().getCount() == 3);
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals("Java 学习群", text(row, R.id.titleName));
		assertEquals("1", text(row, R.id.num_redpoint));
		assertEquals("爱丽丝:周六上课别迟到", text(row, R.id.detail));
		recent.performItemClick(null, 1, 0);
		ChatGroupActivity erinsChat = next(ChatGroupActivity.class);
		assertEquals("周六上课别迟到", message(erinsChat, 0).getContent());
	}

	@Test
	public void aPrivateTextOpensAChatWithItsSender() throws Exception {
		Member erin = member(10005);
		MainActivity main = logInToGroups("alice", "123456", 10001);
		// Receiver kind 1 with receiver 10001 makes this a private text to alice. It is stored
		// under the sender's id 10005 rather than a group id.
		send(erin, 8, body(101, 10005, "艾琳", "10001", 1, "作业做完了吗"));
		waitUntil(() -> history(10001, "10005").size() == 1);
		main.findViewById(R.id.main_tab_group).performClick();
		ListView recent = recentList(main);
		waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 3);
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals("艾琳", text(row, R.id.titleName));
		assertEquals("作业做完了吗", text(row, R.id.detail));
		assertEquals("1", text(row, R.id.num_redpoint));
		recent.performItemClick(null, 1, 0);
		ChatGroupActivity chat = next(ChatGroupActivity.class);
		// recvType 1 marks the opened chat as private, so the reply goes out with rT 1 and rId set
		// to erin's id.
		assertEquals(1, chat.recvType);
		assertEquals("作业做完了吗", message(chat, 0).getContent());
		send(chat, "做完了");
		waitUntil(() -> erin.received.size() == 1);
		JSONObject reply = new JSONObject(erin.received.get(0));
		assertEquals("做完了", reply.getString("content"));
		assertEquals(1, reply.getInt("rT"));
		assertEquals("10005", reply.getString("rId"));
	}

	@Test
	public void aPrivateTextToSomeoneAwayArrivesWhenBackOnline() throws Exception {
		Member erin = member(10005);
		// erin sends before alice logs in, so the text has to wait for alice's network to come up
		// after her login.
		send(erin, 16, body(101, 10005, "艾琳", "10001", 1, "明早七点集合"));
		logInToGroups("alice", "123456", 10001);
		networkUp();
		// the chat client stores the message, then its recent chat
		waitUntil(() -> IMDAO.getInstance("recentlyList10001").queryRecentlyItem("10005") != null);
		// The recent item exists only after the message row has been stored, so the history needs
		// no further wait. msgCount 1 is the single unread private text.
		assertEquals("明早七点集合", history(10001, "10005").get(0).getContent());
		assertEquals(1, IMDAO.getInstance("recentlyList10001").queryRecentlyItem("10005").msgCount);
	}

	@Test
	public void aVoiceAndAPictureAreUploadedAndSent() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		// hold to talk for 3 s; the phone's microphone fills the recorder's file
		View talk = holdToTalk(chat);
		// a slow network: the first upload takes 1 s, every later one 2.5 s; the voice's row is drawn again meanwhile
		StubServer.Handler upload = uploadRoute();
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		StubServer.route("im", "/upload", r -> {
			// Object.wait throws IllegalMonitorStateException unless the thread holds
			// StubServer.class's monitor, so this handler relies on being called while that lock
			// is held. The first call waits 1000 ms and each later call 2500 ms.
			StubServer.class.wait(uploads.incrementAndGet() > 1 ? 2500 : 1000); // the server's lock is free meanwhile
			return upload.handle(r);
		});
		try {
			// Releasing the button that holdToTalk left pressed ends the 3 s recording and starts
			// its upload.
			talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			waitUntil(() -> messages(chat).getAdapter().getCount() == 1);
			// while it uploads the row shows its spinner, not the 发送 button
			View sending = messages(chat).getAdapter().getView(0, null, messages(chat));
			assertEquals(View.VISIBLE, sending.findViewById(R.id.chat_right_sending).getVisibility());
			assertEquals(View.GONE, sending.findViewById(R.id.chat_send_fail).getVisibility());
			waitUntil(() -> erin.received.size() == 1);
			// After the voice reaches erin, three more seconds pass. That is longer than the 2.5 s
			// a second upload would take, so an upload repeated by redrawing the row would have
			// delivered a second message before the count is checked.
			long later = System.currentTimeMillis() + 3000;
			waitUntil(() -> System.currentTimeMillis() > later);
		} finally {
			StubServer.route("im", "/upload", upload);
		}
		assertEquals(1, erin.received.size());
		JSONObject voice = new JSONObject(erin.received.get(0));
		assertEquals(102, voice.getInt("mTy"));
		// aL is parsed as a float and truncated, so any 3.x passes, matching the 3 s the button
		// was held.
		assertEquals(3, (int) Float.parseFloat(voice.getString("aL")));
		assertTrue(voice.getString("content").startsWith("http://im.learnhub.example/files/10001_"));
		assertTrue(StubServer.data.getAsJsonObject("imFiles").has(voice.getString("content").replaceAll(".*/", "")));

		pickPhoto(chat);
		waitUntil(() -> erin.received.size() == 2);
		JSONObject picture = new JSONObject(erin.received.get(1));
		assertEquals(104, picture.getInt("mTy"));
		assertTrue(picture.getString("content").startsWith("http://im.learnhub.example/files/10001_"));

		// erin's picture opens full screen
		send(erin, 9, new JSONObject(body(104, 10005, "艾琳", "2001", 0, picture.getString("content"))).toString());
		waitUntil(() -> messages(chat).getAdapter().getCount() == 3);
		View row = messages(chat).getAdapter().getView(2, null, messages(chat));
		row.findViewById(R.id.chat_left_content).performClick();
		Intent viewer = next(PicActivity.class).getIntent();
		assertEquals(picture.getString("content"), viewer.getStringExtra("url"));
	}

	@Test
	public void aPictureWhoseUploadFailsIsMarkedFailedAndSentAgainOnlyWhenTapped() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		// the upload server refuses the first upload and fails the second (HTTP 500)
		StubServer.Handler upload = uploadRoute();
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		// The first upload gets a JSON failure and the second throws. From the third on, the
		// server's own route answers, so the picture is delivered on the third attempt.
		StubServer.route("im", "/upload", r -> {
			if (uploads.incrementAndGet() == 1)
				return StubServer.Response.json("{\"success\":false,\"message\":\"上传失败\"}");
			if (uploads.get() == 2)
				throw new java.io.IOException("disk full");
			return upload.handle(r);
		});
		try {
			pickPhoto(chat);
			String photo = history(10001, "2001").get(0).getContent();
			for (int failed = 1; failed <= 2; failed++) {
				// n copies the loop counter because the lambda can only capture an effectively
				// final local.
				int n = failed;
				// On pass n the test waits for upload n to have failed and row 0 to read 1. After
				// 1.5 s the count must still be n, and only the tap on 发送 starts attempt n+1;
				// passes 1 and 2 lead to the third, successful upload.
				waitUntil(() -> uploads.get() == n && history(10001, "2001").get(0).getMsgId() == 1);
				// nothing went out, the row keeps its picture and shows 发送; drawing it again uploads nothing
				View row = messages(chat).getAdapter().getView(0, null, messages(chat));
				// A null convertView makes the adapter inflate a fresh row, so the visibilities
				// come from the stored message rather than a recycled view.
				assertEquals(View.GONE, row.findViewById(R.id.chat_right_sending).getVisibility());
				assertEquals(View.VISIBLE, row.findViewById(R.id.chat_send_fail).getVisibility());
				assertEquals(photo, history(10001, "2001").get(0).getContent());
				long later = System.currentTimeMillis() + 1500;
				waitUntil(() -> System.currentTimeMillis() > later);
				assertEquals(n, uploads.get());
				assertTrue(erin.received.isEmpty());
				row.findViewById(R.id.chat_send_fail).performClick();
			}
			waitUntil(() -> erin.received.size() == 1);
		} finally {
			StubServer.route("im", "/upload", upload);
		}
		JSONObject picture = new JSONObject(erin.received.get(0));
		assertEquals(104, picture.getInt("mTy"));
		assertTrue(picture.getString("content").startsWith("http://im.learnhub.example/files/10001_"));
		// Only after that third upload succeeds does the row's id turn 0.
		waitUntil(() -> history(10001, "2001").get(0).getMsgId() == 0);
	}

	@Test
	public void aPictureHandedOverAgainWhileItsSlowUploadFailsIsUploadedOnce() throws Exception {
		Member dave = member(10004, 2001);
		// Here erin, 10005, sends to group 2001 and dave, 10004, receives.
		ChatGroupActivity chat = openChat(logInToGroups("erin", "333333", 10005), 1);
		// the first upload fails after 1 s (HTTP 500); she writes a text meanwhile, and the picture's row is drawn again
		StubServer.Handler upload = uploadRoute();
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		// Any upload after the first goes to the server's route. The final count of 1 therefore
		// shows the picture was never handed to the uploader again after its failure.
		StubServer.route("im", "/upload", r -> {
			if (uploads.incrementAndGet() > 1)
				return upload.handle(r);
			StubServer.class.wait(1000);
			throw new java.io.IOException("timed out");
		});
		try {
			pickPhoto(chat);
			waitUntil(() -> uploads.get() == 1);
			// The text is sent while the picture's upload is still pending. The 2.5 s wait covers
			// the 1 s failure and leaves time for a second upload to appear.
			send(chat, "图片马上到");
			long later = System.currentTimeMillis() + 2500;
			waitUntil(() -> System.currentTimeMillis() > later);
		} finally {
			StubServer.route("im", "/upload", upload);
		}
		// it was not uploaded again: the members have the text only, and her row shows it failed
		assertEquals(1, uploads.get());
		// dave gets exactly one message, the text of type 101, and history row 0, the picture
		// picked first, ends with id 1 for a failed send.
		assertEquals(1, dave.received.size());
		assertEquals(101, new JSONObject(dave.received.get(0)).getInt("mTy"));
		waitUntil(() -> history(10005, "2001").get(0).getMsgId() == 1);
	}

	@Test
	public void aVoiceStillUploadingWhenTheChatIsReopenedIsUploadedAndSentOnce() throws Exception {
		Member dave = member(10004, 2001);
		MainActivity main = logInToGroups("erin", "333333", 10005);
		openGroup(main, 1);
		// nextScreen hands back the ActivityController, so the test can pause, stop and destroy
		// this first chat itself.
		ActivityController<ChatGroupActivity> chat = nextScreen(ChatGroupActivity.class);
		View talk = holdToTalk(chat.get());
		// uploads wait until the chat has been left and opened again
		StubServer.Handler upload = uploadRoute();
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		java.util.concurrent.atomic.AtomicBoolean reopened = new java.util.concurrent.atomic.AtomicBoolean();
		// Each upload counts itself, then polls the flag every 100 ms. The voice's upload thus
		// stays pending while the first chat is destroyed and another is opened.
		StubServer.route("im", "/upload", r -> {
			uploads.incrementAndGet();
			while (!reopened.get())
				StubServer.class.wait(100); // the server's lock is free meanwhile
			return upload.handle(r);
		});
		ChatGroupActivity again;
		try {
			talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			waitUntil(() -> uploads.get() == 1);
			chat.pause().stop().destroy();
			again = openChat(main, 1);
			// getChildCount counts the row views the new chat's list has laid out, so the voice's
			// row is on screen before its upload is let finish.
			waitUntil(() -> messages(again).getChildCount() == 1);
			reopened.set(true);
			waitUntil(() -> dave.received.size() == 1 && history(10005, "2001").get(0).getMsgId() == 0);
		} finally {
			// Setting the flag again in finally releases a blocked upload thread if a wait above
			// fails.
			reopened.set(true);
			StubServer.route("im", "/upload", upload);
		}
		assertEquals(1, uploads.get());
		assertEquals(1, dave.received.size());
		// her voice keeps the server's address, and plays from the recording kept under its name
		assertEquals(new JSONObject(dave.received.get(0)).getString("content"), history(10005, "2001").get(0).getContent());
		// The voice row must reach id 0 in the new chat before its content is tapped to play.
		waitUntil(() -> message(again, 0).getMsgId() == 0);
		messages(again).getAdapter().getView(0, null, messages(again)).findViewById(R.id.chat_right_content).performClick();
		// toast() is null when nothing was toasted. Any toast shown must not be the 音频获取失败 failure
		// to fetch the audio.
		assertTrue(toast() == null || !toast().contains("音频获取失败"));
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnMessagesState() throws Exception {
		ChatGroupActivity chat = openChat(logInToGroups("erin", "333333", 10005), 1);
		// the first picture's upload is refused; the second's takes 1 s
		StubServer.Handler upload = uploadRoute();
		java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
		// Upload 1 is refused at once, and upload 2 waits 1 s before the server's route handles
		// it.
		StubServer.route("im", "/upload", r -> {
			if (uploads.incrementAndGet() == 1)
				return StubServer.Response.json("{\"success\":false,\"message\":\"上传失败\"}");
			StubServer.class.wait(1000);
			return upload.handle(r);
		});
		try {
			pickPhoto(chat);
			waitUntil(() -> history(10005, "2001").get(0).getMsgId() == 1);
			pickPhoto(chat);
			waitUntil(() -> uploads.get() == 2);
			// the second is sent; the chat's polls are held (its looper is not run) until its row is reused
			int second = history(10005, "2001").get(1).getMsgId();
			// Thread.sleep keeps the main looper from running while the IM's callbackSendMsgMap is
			// polled for a value of 1 under the second picture's id. The loop gives up after 10 s,
			// even if that value never appears.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
					&& !Integer.valueOf(1).equals(IM.getInstance().callbackSendMsgMap.get(second)); )
				Thread.sleep(20);
		} finally {
			StubServer.route("im", "/upload", upload);
		}
		// the failed picture's row, reused for the one sending: the spinner, no 发送
		ListView list = messages(chat);
		// The view built fresh for row 0, the failed picture, is then passed as convertView for
		// row 1. The adapter must reset the spinner and 发送 from message 1 alone.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_right_sending).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.chat_send_fail).getVisibility());
		// reused again for the failed one: the other's result does not draw on it
		list.getAdapter().getView(0, row, list);
		// The view is bound back to row 0 before the second send is let finish and reaches id 0. A
		// late result for message 1 must not switch the view away from message 0's failure.
		waitUntil(() -> history(10005, "2001").get(1).getMsgId() == 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_send_fail).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.chat_right_sending).getVisibility());
	}

	/** Holds the talk button for 3 s; the phone's microphone fills the recorder's file. Returns the button, still held. */
	private static View holdToTalk(ChatGroupActivity chat) throws Exception {
		// The recorder's path is only read after ACTION_DOWN starts recording. The file gets the
		// AMR header and a 3000 ms media info so the recording can be prepared and played. idleFor
		// advances Robolectric's main looper clock by 3 s, running what is scheduled in that time.
		chat.mFaceRelativeLayout.findViewById(R.id.btn_voice).performClick();
		View talk = chat.mFaceRelativeLayout.chatAudio;
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		String recording = MyAudioManager.getInstance(null).getCurrentPath();
		Files.write(new File(recording).toPath(), "#!AMR\n voice".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return talk;
	}

	/** The stub server's own upload route, which a test wraps and puts back. */
	private static StubServer.Handler uploadRoute() {
		// Reads StubServer's private static routes map by reflection. Its keys join the host and
		// path, as in im/upload.
		return ReflectionHelpers.<java.util.Map<String, StubServer.Handler>>getStaticField(StubServer.class, "routes").get("im/upload");
	}

	/** Picks a photo in the gallery. */
	private static void pickPhoto(ChatGroupActivity chat) throws Exception {
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		// An 8×8 bitmap is saved as a JPEG in the chat's cache dir. PhotoInfo's photoPath is set
		// by reflection, and the file goes straight to the chat's GalleryFinal callback, so no
		// picker screen is involved.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		PhotoInfo picked = new PhotoInfo();
		ReflectionHelpers.setField(picked, "photoPath", photo.getAbsolutePath());
		GalleryFinal.OnHanlderResultCallback gallery = ReflectionHelpers.getField(chat, "onHanlderResultCallback");
		gallery.onHanlderSuccess(1000, Collections.singletonList(picked));
	}
}
