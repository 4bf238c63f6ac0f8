/*
 * Tests the live classroom that a student enters from a live course's screen: the whiteboard's PPT
 * page and strokes, chat with a second member, gifts and the balance, a raised hand taken up by
 * voice, a refused microphone, the teacher ending the class, and which courses let the user in.
 * The enter helper first moves the course's first class time around the current time, follows the
 * screens up to the classroom and keeps the room's address, which member then uses to join a
 * second client to the same room. Each teacher action goes through the stub server's HTTP hook in
 * teacher, which ChatRoomTest also calls.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.LiveDetailActivity;
import com.veldelin.live.WhiteBoardView;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

/** Attending a live class, entered from a live course's screen. */
public class ClassroomTest extends LearningTest {

	/**
	 * The class time id: sent to the teacher hook as text, checked as the gift's classTimeId and
	 * parsed to an int for member's room number.
	 */
	private static final String ROOM = "701";
	/**
	 * Set by enter from the classroom's intent; member reads it, so a test must call enter before
	 * member.
	 */
	private IdcInfo idc;

	@Test
	public void aStudentEntersTheClassAndTalksWithTheRoom() throws Exception {
		LiveDetailActivity live = enter();
		assertEquals("第一次课 自我介绍", text(live, R.id.tv_title));
		// The count before anyone else joins; each join raises it by one and each leave lowers it.
		assertEquals("在线：2", text(live, R.id.tv_onlineCount));
		// the teacher shows the first page of his PPT, fetched from the document server, with his strokes on it
		WhiteBoardView board = (WhiteBoardView) live.findViewById(R.id.whiteBoardView);
		waitUntil(() -> board.isCurrentPPTLoadOver);
		// The stored value for page key 5001 has the form md5_page, so the part before the first
		// underscore is the document's md5: a value "abc_3" gives "abc", and the next line then
		// expects "abc_3".
		String md5 = SpUtils.getInstance(live).get("5001", "").split("_")[0];
		assertEquals(md5 + "_3", SpUtils.getInstance(live).get("5001", ""));
		assertTrue(new File(Zhiboxy.PPT_SAVE_DIR + md5, "5001_3.jpeg").isFile());
		assertEquals(2, board.getAllPathsByPptPagination(5001, 1).size()); // his pen and his stroke
		// Drawing the board onto an offscreen bitmap runs its drawing with the loaded page and
		// strokes; the step passes as long as nothing throws.
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));

		List<String> heard = new CopyOnWriteArrayList<>();
		Zhiboxy erin = member("erin", 10005, "艾琳", heard);
		waitUntil(() -> shows(live, "艾琳已进入课堂") && "在线：3".equals(text(live, R.id.tv_onlineCount)));
		say(live, "大家好");
		// The member hears the user's text as the "txt" field of a packet whose code is 807.
		waitUntil(() -> heard.stream().anyMatch(p -> p.startsWith("807 ") && p.contains("\"txt\":\"大家好\"")));
		assertTrue(shows(live, "大家好"));
		erin.sendMessage("你好，爱丽丝");
		waitUntil(() -> shows(live, "你好，爱丽丝"));
		erin.closeServer();
		waitUntil(() -> "在线：2".equals(text(live, R.id.tv_onlineCount)));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		LiveDetailActivity live = enter();
		List<String> heard = new CopyOnWriteArrayList<>();
		// The member joins and leaves at once, so the room has been joined once without anyone
		// staying to hear.
		member("erin", 10005, "艾琳", heard).closeServer();
		say(live, "");
		assertEquals("消息不能为空", toast());
		assertFalse(heard.stream().anyMatch(p -> p.startsWith("807 ")));
	}

	@Test
	public void aGiftGoesToTheRoomAndOneBeyondTheBalanceLeadsToRecharge() throws Exception {
		LiveDetailActivity live = enter();
		List<String> heard = new CopyOnWriteArrayList<>();
		member("erin", 10005, "艾琳", heard);
		// the teacher in the room takes gifts: the button opens the gift panel
		waitUntil(() -> live.findViewById(R.id.btn_sendGift).getAlpha() == 1f);
		live.findViewById(R.id.btn_sendGift).performClick();
		View panel = live.findViewById(R.id.giftLayout);
		// The gift grid is the first GridView found anywhere under the panel, polled until one
		// exists.
		GridView page = waitFor(() -> find(panel, GridView.class));
		waitUntil(() -> page.getChildCount() == 8);
		page.getChildAt(0).performClick(); // 掌声, free
		panel.findViewById(R.id.send_gift).performClick();
		// The stub server records each gift sent in liveGiftsSent, so the count of sent gifts can
		// be read there.
		waitUntil(() -> StubServer.data.getAsJsonArray("liveGiftsSent").size() == 1);
		JsonObject sent = StubServer.data.getAsJsonArray("liveGiftsSent").get(0).getAsJsonObject();
		assertEquals(1, sent.get("giftId").getAsInt());
		assertEquals(ROOM, sent.get("classTimeId").getAsString());
		assertEquals("10004", sent.get("receiverId").getAsString());
		// The free gift leaves the balance at 100.0.
		waitUntil(() -> "100.0".equals(((TextView) panel.findViewById(R.id.balance)).getText().toString()));
		waitUntil(() -> heard.stream().anyMatch(p -> p.startsWith("836 ") && p.contains("\"giftid\":1")));

		page.getChildAt(7).performClick(); // 火箭, 1000 元
		panel.findViewById(R.id.send_gift).performClick();
		// The toast is set on the click itself, so it is read without waiting.
		assertEquals("余额不足", toast());
		Intent recharge = app().getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(4, recharge.getIntExtra("payGoodsType", 0));
		// The gift beyond the balance opens PayActivity with payGoodsType 4 and records nothing:
		// the list still holds only the free gift.
		assertEquals(1, StubServer.data.getAsJsonArray("liveGiftsSent").size());
	}

	@Test
	public void aRaisedHandInvitedByTheTeacherSpeaksByVoice() throws Exception {
		LiveDetailActivity live = enter();
		HandsUpTintImageButton hand = (HandsUpTintImageButton) live.findViewById(R.id.btn_raiseHands);
		// The hand can be raised once its state is 1, the state it returns to after the call ends.
		waitUntil(() -> hand.getState() == 1);
		hand.performClick();
		assertEquals("已举手，等待老师同意", toast());
		// The hook call is repeated until the server answers true.
		waitUntil(() -> teacher(ROOM, "invite", "10001"));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectVoice).performClick();
		waitUntil(() -> live.findViewById(R.id.layout_linkMic).getVisibility() == View.VISIBLE);
		// Choosing voice closes the invitation dialog and shows the link-mic layout.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		live.findViewById(R.id.btn_endLinkMic).performClick();
		waitUntil(() -> live.findViewById(R.id.layout_linkMic).getVisibility() == View.GONE && hand.getState() == 1);
	}

	@Test
	public void aRefusedMicrophoneSendsTheStudentToTheAppsSettings() throws Exception {
		// Denying here overrides the grant from the common setup, before the classroom starts.
		app().denyPermissions(Manifest.permission.RECORD_AUDIO);
		LiveDetailActivity live = enter();
		HandsUpTintImageButton hand = (HandsUpTintImageButton) live.findViewById(R.id.btn_raiseHands);
		waitUntil(() -> hand.getState() == 1);
		hand.performClick();
		waitUntil(() -> teacher(ROOM, "invite", "10001"));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectVoice).performClick();
		// the system asks, and the student refuses
		live.onRequestPermissionsResult(shadowOf(live).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
		// The dialog's right button leads to the system's details page for this app's package.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		Intent settings = shadowOf(live).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + live.getPackageName(), settings.getDataString());
	}

	@Test
	public void theClassEndsWhenTheTeacherEndsIt() throws Exception {
		LiveDetailActivity live = enter();
		assertTrue(teacher(ROOM, "end", "0"));
		waitUntil(live::isFinishing);
		// Ending the class finishes the screen with RESULT_FAILED and the tip 课堂已结束！.
		assertEquals(LiveDetailActivity.RESULT_FAILED, shadowOf(live).getResultCode());
		assertEquals("课堂已结束！", shadowOf(live).getResultIntent().getStringExtra("tips"));
	}

	@Test
	public void onlyWhoMayStudyTheCourseEntersItsClass() {
		logIn("alice", "123456");
		next(MainActivity.class);
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		waitUntil(() -> app.userInfo != null);
		// Course 721 is refused with the purchase message; 711 is refused as well.
		IdcInfo paid = PlayUtils.getCDNInfo(app, 721);
		assertFalse(paid.success);
		assertEquals("请先购买该课程", paid.message);
		assertFalse(PlayUtils.getCDNInfo(app, 711).success);
	}

	/** Alice enters class 701 of her live course 1004, on now, from the course's screen, as she taps it in my courses. */
	private LiveDetailActivity enter() {
		// The first class time of course 1004 in the stub's data is rewritten to span from an hour
		// before to an hour after now, so the course's screen offers to enter the class.
		JsonObject time = StubServer.data.getAsJsonObject("courses").getAsJsonObject("1004").getAsJsonArray("classTimes").get(0).getAsJsonObject();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		time.addProperty("start", format.format(new Date(System.currentTimeMillis() - 3600000)));
		time.addProperty("end", format.format(new Date(System.currentTimeMillis() + 3600000)));
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		myCourses.findViewById(R.id.course_live).performClick();
		// After the live tab is chosen, its list is the view of the second fragment (index 1).
		View lives = myCourses.getSupportFragmentManager().getFragments().get(1).getView();
		waitUntil(() -> shows(lives, "英语口语直播课"));
		tapItem(lives.findViewById(R.id.myCourse_recyclerView), "英语口语直播课");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "进入课堂".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		// on mobile data the app asks first
		tapDialog("继续");
		LiveDetailActivity live = next(LiveDetailActivity.class);
		idc = (IdcInfo) live.getIntent().getSerializableExtra("live_info");
		// The classroom is returned only once its loading layout is gone.
		waitUntil(() -> live.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return live;
	}

	/** Another student in the same room, through the classroom library as the app uses it. */
	private Zhiboxy member(String username, int id, String screenName, List<String> heard) {
		Zhiboxy member = new Zhiboxy();
		member.setOnReceiveListener((code, body) -> heard.add(code + " " + body));
		// Joins the classroom's chat server and port from idc with the room parsed from ROOM; the
		// call must return 0.
		assertEquals(0, member.openServer(idc.chatserver, idc.chatPort, 33414, Integer.parseInt(ROOM), id, 1, 2, username,
				screenName, 0, 90, 0, Zhiboxy.callBackMethodName));
		// member returns only after a packet starting with 803 {"ret":1 has arrived, so the tests'
		// waits that follow start from a joined member.
		waitUntil(() -> heard.stream().anyMatch(p -> p.startsWith("803 {\"ret\":1")));
		return member;
	}

	/**
	 * The input layout is opened first so the text box can be filled and sent.
	 */
	private static void say(LiveDetailActivity live, String text) {
		live.findViewById(R.id.btn_showEditLayout).performClick();
		((EditText) live.findViewById(R.id.et_message)).setText(text);
		live.findViewById(R.id.btn_sendMsg).performClick();
	}

	/** What the teacher of a live class does on his PC client: the live servers' test hook (act invite or end). */
	static boolean teacher(String classTimeId, String act, String value) {
		try {
			URLConnection c = new URL("http://127.0.0.1:" + Integer.getInteger("stub.port", 18080)
					+ "/admin/live/teacher?room=" + classTimeId + "&act=" + act + "&value=" + value).openConnection();
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("true");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first: the view itself if it matches, otherwise the first match in child order, or
	 * null when none exists.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The supplier runs once more after the wait, so it must still give a non-null value then.
	 */
	private static <T> T waitFor(java.util.function.Supplier<T> value) {
		waitUntil(() -> value.get() != null);
		return value.get();
	}
}
