/*
 * Tests PaperDetailActivity reached from the exam hall. A free paper must start a new exam record
 * 9100 on the stub server, a paid paper must open the order with payGoodsType 3, and a bought
 * paper is answered. An open record 9002 is continued without using up the next record id. The
 * page must stop waiting for the customer service chat once it is destroyed. When bob buys another
 * school's paper, the app's dialogs lead to switching schools or to that school's chooser. open
 * and text are helpers that OrderTest also uses.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamHallTest.click;
import static com.veldelin.simpleness.ExamHallTest.openHall;
import static com.veldelin.simpleness.ExamHallTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.ConfirmInfoActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.activity.TestPaperListActivity;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PaperInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** A paper's detail page; a free paper starts an exam record, a paid one stays closed until bought. */
public class PaperDetailTest extends AppTest {

	@Test
	public void aFreePaperShowsItsQuestionTypesAndStartsANewExamRecord() {
		PaperDetailActivity detail = open("英语四级模拟卷");
		// The question types load in the background; the wait ends once 完形填空题 is shown.
		waitUntil(() -> shows(detail.getWindow().getDecorView(), "完形填空题"));
		assertTrue(shows(detail.getWindow().getDecorView(), "免费试卷"));
		assertTrue(shows(detail.getWindow().getDecorView(), "3题"));
		assertEquals("提问", text(detail, R.id.fourTab));
		assertEquals("立即答题", text(detail, R.id.textView_buyCourse));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		Intent exam = next(ExamDetailsActivity.class).getIntent();
		// 9100 is the stub server's next record id; the new record is stored under alice's
		// username.
		assertEquals(9100, exam.getIntExtra("recordId", 0));
		assertEquals("alice", StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9100").get("username").getAsString());
	}

	@Test
	public void aPaidPaperIsBoughtFirst() {
		PaperDetailActivity detail = open("Java 高级认证模拟卷");
		waitUntil(() -> "立即购买".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		Intent buy = next(ConfirmInfoActivity.class).getIntent();
		assertEquals(3, buy.getIntExtra("payGoodsType", 0));
		assertEquals(3002, ((PaperInfo) buy.getParcelableExtra("paperInfo")).getPaperId());
	}

	@Test
	public void aBoughtPaperIsAnswered() {
		com.google.gson.JsonArray bought = new com.google.gson.JsonArray();
		bought.add(3002);
		// Paper 3002 is marked bought for alice before the page opens, so the button reads 立即答题
		// instead of 立即购买.
		StubServer.data.getAsJsonObject("boughtPapers").add("alice", bought);
		PaperDetailActivity detail = open("Java 高级认证模拟卷");
		waitUntil(() -> "立即答题".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		assertEquals(9100, next(ExamDetailsActivity.class).getIntent().getIntExtra("recordId", 0));
		assertEquals(3002, StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9100").get("paperId").getAsInt());
	}

	@Test
	public void anOpenExamRecordIsContinued() {
		PaperDetailActivity detail = open("Java 基础测验");
		waitUntil(() -> "立即答题".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		assertEquals(9002, next(ExamDetailsActivity.class).getIntent().getIntExtra("recordId", 0));
		// The open record 9002 is reused, so the server's next id is still 9100.
		assertEquals(9100, StubServer.data.get("nextExamRecordId").getAsInt());
	}

	@Test
	public void theServiceTappedBeforeItsChatIsReadyIsNoLongerAwaitedOnceThePageCloses() {
		TestPaperListActivity hall = openHall();
		click((RecyclerView) hall.findViewById(R.id.test_list), "Java 基础测验");
		ActivityController<PaperDetailActivity> detail = GroupTest.nextScreen(PaperDetailActivity.class);
		// The chat client is marked uninitialized, so the tap below has to wait for an
		// initialization broadcast.
		CustomServiceChatClient.getInstance().setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
		detail.get().findViewById(R.id.layout_customService).performClick();
		assertTrue(awaitsTheServiceChat());
		// Destroying the page must drop its receiver for that broadcast.
		detail.pause().stop().destroy();
		assertFalse(awaitsTheServiceChat());
	}

	private static boolean awaitsTheServiceChat() {
		return listens(PaperDetailActivity.class, "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED");
	}

	@Test
	public void aPaperOfAnotherSchoolBoughtPointsToThatSchool() {
		boughtOfAnotherSchool();
		// Tapping 稍后 declines going to the other school; the next dialog's 确定 must send the
		// changenetschool broadcast.
		LearningTest.tapDialog("稍后");
		LearningTest.tapDialog("确定");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.veldelin.netSchool.changenetschool".equals(i.getAction())));
	}

	@Test
	public void goingOnToThatSchoolChoosesItOnce() {
		boughtOfAnotherSchool();
		// 立即前往 starts MyOnlineSchoolActivity, which is then built from that very intent.
		LearningTest.tapDialog("立即前往");
		ActivityController<MyOnlineSchoolActivity> chooser = Robolectric.buildActivity(MyOnlineSchoolActivity.class,
				LearningTest.nextIntent(MyOnlineSchoolActivity.class)).setup();
		// 明日职业学院 asks for a profile first
		PerfectInfoActivity form = next(PerfectInfoActivity.class);
		// The chooser sends the profile form the school with id 40001.
		assertEquals(40001, ((MyNetSchoolInfo) form.getIntent().getSerializableExtra("currentSelectNetschool")).getId());
		// backed out of the form, the chooser shows its list: the school is chosen once
		form.findViewById(R.id.drawable_left).performClick();
		// Restarting the chooser after the form has closed must show its grid rather than open the
		// form again.
		chooser.pause().stop().restart().resume();
		waitUntil(() -> chooser.get().findViewById(R.id.gridview).getVisibility() == View.VISIBLE);
	}

	/** bob buys 明日职业学院's paper from his favourites; the app offers to go to that school. */
	private static void boughtOfAnotherSchool() {
		CollectActivity favourites = LearningTest.fromMe("bob", "654321", R.id.lne_my_collect, CollectActivity.class);
		LearningTest.tapRow(favourites.findViewById(R.id.shoucangjialist), "Go 语言测验");
		PaperDetailActivity detail = next(PaperDetailActivity.class);
		waitUntil(() -> "立即购买".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		Intent buy = next(ConfirmInfoActivity.class).getIntent();
		// The paper belongs to school 40001, not to bob's current school.
		assertEquals(40001, ((PaperInfo) buy.getParcelableExtra("paperInfo")).getOrgId());
		// paid for: the order delivers the paper and the order screen reports the purchase (4000)
		com.google.gson.JsonArray bought = new com.google.gson.JsonArray();
		bought.add(3101);
		// The paper is recorded as bought before the result arrives, as a finished payment would
		// leave it.
		StubServer.data.getAsJsonObject("boughtPapers").add("bob", bought);
		// Result code 4000 is what the order screen reports after a purchase.
		shadowOf(detail).receiveResult(buy, 4000, null);
		// The dialog that offers to go to 明日职业学院 must be shown with its title visible.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dialog_text) != null
				&& ((TextView) d.findViewById(R.id.dialog_text)).getText().toString().contains("请前往网校机构:明日职业学院")
				&& d.findViewById(R.id.dialog_title).isShown()));
	}

	static PaperDetailActivity open(String paper) {
		TestPaperListActivity hall = openHall();
		click((RecyclerView) hall.findViewById(R.id.test_list), paper);
		return next(PaperDetailActivity.class);
	}

	static String text(PaperDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
