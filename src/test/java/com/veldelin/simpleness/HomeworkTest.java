/*
 * Drives the group homework screens end to end against the stub server. A teacher releases
 * homework from the group chat, a student opens and submits an answer, and the teacher grades one
 * answer and reminds a member who has not submitted. A timed release is held until its hour. Each
 * test taps views as a user would and waits on the UI or on StubServer.data, then checks the
 * records the server kept and the messages other members received. The private helpers read the
 * server's groupWorks and groupWorkAnswers arrays and walk the teacher's path to the list of
 * finished answers; cursorUnderTheSecondTab replays the tab cursor's animation to its end.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.im.fragment.CommentDetailsFragment;
import com.im.fragment.CompleteDetailsFragment;
import com.im.service.TimeTaskService;
import com.im.ui.ChatGroupActivity;
import com.im.ui.HomeworkDetailsActivity;
import com.im.ui.ManageWorkListActivity;
import com.im.ui.ReleaseHomeworkActivity;
import com.im.ui.StudentFinishWorkActivity;
import com.im.ui.StudentWorkListActivity;
import com.im.view.HomeworkEditText;
import com.veldelin.cus.xyketang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import stub.server.StubServer;

/** Homework: the teacher publishes, the student does and submits it, the teacher grades and reminds. */
@Config(qualifiers = "w360dp")
public class HomeworkTest extends GroupTest {

	/**
	 * The release is refused while the title is empty, so content alone is sent first and the test
	 * waits for the toast that asks for a title; then the title is filled and the release sent
	 * again, and the screen finishing marks success.
	 */
	@Test
	public void aTeacherPublishesHomeworkToTheGroup() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		chat.mFaceRelativeLayout.tvHomework.performClick();
		ReleaseHomeworkActivity release = next(ReleaseHomeworkActivity.class);
		// The content box is built inside homework_content_layout after the screen starts, so the
		// test waits for it before typing.
		waitUntil(() -> content(release.findViewById(R.id.homework_content_layout)) != null);
		content(release.findViewById(R.id.homework_content_layout)).setText("读第二章并完成课后习题。");
		release.findViewById(R.id.homework_release).performClick();
		confirm();
		waitUntil(() -> "标题不能为空！".equals(toast()));
		((EditText) release.findViewById(R.id.homework_title)).setText("第二周作业");
		release.findViewById(R.id.homework_release).performClick();
		confirm();
		waitUntil(release::isFinishing);

		// work fails the test with an AssertionError instead of returning null when no homework
		// has this title.
		JsonObject work = work("第二周作业");
		assertTrue(work.get("posted").getAsBoolean());
		assertTrue(work.get("content").getAsString().contains("读第二章并完成课后习题。"));
		// answers counts the groupWorkAnswers entries with this workId, so the release must have
		// created exactly two.
		assertEquals(2, answers(work.get("id").getAsInt()));
		// the group gets it as a message
		waitUntil(() -> erin.received.size() == 1);
		// The member's first received message is parsed as JSON; tId carries the work's id as a
		// string, which ties the chat message to the homework record.
		JSONObject message = new JSONObject(erin.received.get(0));
		assertEquals(108, message.getInt("mTy"));
		assertEquals(work.get("id").getAsString(), message.getString("tId"));

		// the teacher's list of homework
		GroupShareTest.menu(chat, R.id.chat_group_homework);
		ManageWorkListActivity list = next(ManageWorkListActivity.class);
		waitUntil(() -> find(list.getWindow().getDecorView(), "第二周作业") != null);
		list.findViewById(R.id.all_homework).performClick();
		// After the all_homework tap, only the cursor's end position is checked here, not the
		// list's rows.
		cursorUnderTheSecondTab(list);
	}

	@Test
	public void aStudentDoesAndSubmitsHomework() {
		ChatGroupActivity chat = openChat(logInToGroups("alice", "123456", 10001), 1);
		GroupShareTest.menu(chat, R.id.chat_group_homework);
		StudentWorkListActivity list = next(StudentWorkListActivity.class);
		waitUntil(() -> find(list.getWindow().getDecorView(), "第一周作业") != null);
		list.findViewById(R.id.all_homework).performClick();
		cursorUnderTheSecondTab(list);
		tapRow(list.getWindow().getDecorView(), "第一周作业");
		HomeworkDetailsActivity detail = next(HomeworkDetailsActivity.class);
		waitUntil(() -> detail.findViewById(R.id.btn_jump).getVisibility() == View.VISIBLE);
		// Before submitting, answer 1 has status 2; the submit below must move it to 3 and store
		// the typed text in its content.
		assertEquals(2, answer(1).get("status").getAsInt());
		detail.findViewById(R.id.btn_jump).performClick();
		cursorUnderTheSecondTab(detail);
		// fragment takes the first CompleteDetailsFragment whose view exists, so it is looked up
		// only after btn_jump has switched the page.
		CompleteDetailsFragment answer = fragment(detail, CompleteDetailsFragment.class);
		content(answer.getView()).setText("public class Hello { }");
		answer.getView().findViewById(R.id.homework_release_bottom).performClick();
		confirm();
		waitUntil(() -> answer(1).get("status").getAsInt() == 3);
		assertTrue(answer(1).get("content").getAsString().contains("public class Hello { }"));

		// the teacher finds it among the finished ones, to grade
		detail.finish();
		chat.finish();
		// finished walks from the teacher's chat to the list of who has finished this title; the
		// student must then appear there.
		StudentFinishWorkActivity done = finished(openChat(logInToGroups(logOut(), "dave", "222222", 10004), 1), "第一周作业");
		waitUntil(() -> find(done.getWindow().getDecorView(), "爱丽丝") != null);
	}

	@Test
	public void aTeacherGradesASubmissionAndRemindsTheOthers() throws Exception {
		Member alice = member(10001);
		StudentFinishWorkActivity done = finished(openChat(logInToGroups("dave", "222222", 10004), 1), "第一周作业");
		View page = done.getWindow().getDecorView();

		// erin's submission, graded
		waitUntil(() -> find(page, "艾琳") != null);
		tapRow(page, "艾琳");
		HomeworkDetailsActivity detail = next(HomeworkDetailsActivity.class);
		// The test waits on isShown rather than on visibility alone, so a button inside a hidden
		// parent does not count.
		waitUntil(() -> detail.findViewById(R.id.btn_jump).isShown());
		detail.findViewById(R.id.btn_jump).performClick();
		((EditText) detail.findViewById(R.id.input_score)).setText("95");
		CommentDetailsFragment comment = fragment(detail, CommentDetailsFragment.class);
		content(comment.getView()).setText("写得很好");
		comment.getView().findViewById(R.id.homework_release_bottom).performClick();
		confirm();
		// Grading sends the score and the comment together; the server record must hold both and
		// reach status 4.
		waitUntil(() -> answer(2).get("status").getAsInt() == 4);
		assertEquals("95", answer(2).get("score").getAsString());
		assertTrue(answer(2).get("comment").getAsString().contains("写得很好"));

		// alice has not submitted: a reminder, also sent to her as a message
		done.findViewById(R.id.not_completed).performClick();
		cursorUnderTheSecondTab(done);
		waitUntil(() -> find(page, "爱丽丝") != null);
		tapRow(page, "爱丽丝");
		// Tapping the row in the not-completed tab sets remind on the answer, and member 10001
		// gets exactly one message whose content ends with the work's title.
		waitUntil(() -> answer(1).get("remind").getAsBoolean());
		waitUntil(() -> alice.received.size() == 1);
		JSONObject reminder = new JSONObject(alice.received.get(0));
		assertEquals(109, reminder.getInt("mTy"));
		assertEquals(2, reminder.getInt("nTy"));
		assertTrue(reminder.getString("content").endsWith("第一周作业"));
	}

	@Test
	public void timedHomeworkIsHeldUntilItsTime() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		chat.mFaceRelativeLayout.tvHomework.performClick();
		ReleaseHomeworkActivity release = next(ReleaseHomeworkActivity.class);
		waitUntil(() -> content(release.findViewById(R.id.homework_content_layout)) != null);
		((EditText) release.findViewById(R.id.homework_title)).setText("周末作业");
		content(release.findViewById(R.id.homework_content_layout)).setText("预习第三章。");
		// to be published tomorrow at this time
		release.findViewById(R.id.timed_release).performClick();
		// The timed_release tap opens a popup window; its content view holds the date picker and a
		// confirming button, each found as the first view of its type.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Adding one day rolls over month and year ends, e.g. 31 December becomes 1 January of the
		// next year. Calendar and DatePicker.updateDate both count months from zero, so MONTH
		// passes straight through.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		first(picker, DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		first(picker, Button.class).performClick();
		release.findViewById(R.id.homework_release).performClick();
		confirm();
		waitUntil(release::isFinishing);
		JsonObject work = work("周末作业");
		// Only the date changes and the time of day stays now, so the publish time lies about 24
		// hours ahead; the 23-hour bound leaves an hour of slack.
		assertTrue(work.get("publishTime").getAsLong() > System.currentTimeMillis() + 23 * 3600 * 1000L);

		// the members' phones hold it until then, as the teacher's does
		waitUntil(() -> erin.received.size() == 1);
		JSONObject message = new JSONObject(erin.received.get(0));
		assertEquals(1, message.getInt("tH"));
		assertEquals(work.get("publishTime").getAsLong(), message.getLong("mTi"));
		// Robolectric does not run started services by itself, so the intent the app used to start
		// TimeTaskService, carrying a msgBean, is replayed on a service built here.
		Intent timed = startedService(TimeTaskService.class, "msgBean");
		Robolectric.buildService(TimeTaskService.class, timed).create().startCommand(0, 1);
		// Until the time comes, account 10004's history holds the message only under timetask and
		// not in group 2001's history.
		assertEquals(1, history(10004, "timetask").size());
		assertTrue(history(10004, "2001").isEmpty());
		// Idling the main looper for a day and a minute runs the delayed task past the publish
		// time, which moves the message from timetask into the group's history.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1).plusMinutes(1));
		assertEquals("周末作业", history(10004, "2001").get(0).getContent());
		assertTrue(history(10004, "timetask").isEmpty());
	}

	/** The teacher's way from the chat to who has finished the homework. */
	private static StudentFinishWorkActivity finished(ChatGroupActivity chat, String title) {
		GroupShareTest.menu(chat, R.id.chat_group_homework);
		ManageWorkListActivity list = next(ManageWorkListActivity.class);
		waitUntil(() -> find(list.getWindow().getDecorView(), title) != null);
		tapRow(list.getWindow().getDecorView(), title);
		ReleaseHomeworkActivity work = next(ReleaseHomeworkActivity.class);
		// The button must be both present and shown, since findViewById also returns views that
		// are still hidden.
		waitUntil(() -> work.findViewById(R.id.homework_release_bottom) != null
				&& work.findViewById(R.id.homework_release_bottom).isShown());
		work.findViewById(R.id.homework_release_bottom).performClick();
		return next(StudentFinishWorkActivity.class);
	}

	/** The cursor under a page's two tabs has slid to the second, half the screen's width on. */
	private static void cursorUnderTheSecondTab(Activity page) {
		// The cursor's animation is evaluated directly instead of waiting for it to play.
		Animation slide = page.findViewById(R.id.cursor).getAnimation();
		Transformation end = new Transformation();
		// With start time 0, asking for the transformation at the animation's duration yields its
		// final state; initialize must come first, and the sizes of 1 only affect values given
		// relative to a size.
		slide.setStartTime(0);
		slide.initialize(1, 1, 1, 1);
		slide.getTransformation(slide.getDuration(), end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		// MTRANS_X is the horizontal translation, and it must equal half the display width within
		// one pixel, e.g. 360 for a display 720 px wide.
		assertEquals(page.getResources().getDisplayMetrics().widthPixels / 2f, matrix[Matrix.MTRANS_X], 1);
	}

	/** The text box of a homework's content. */
	private static HomeworkEditText content(View root) {
		// Either lookup may find nothing while the layout is still being built, so null passes
		// through instead of throwing, and callers wait for a non-null result.
		View group = root == null ? null : root.findViewById(R.id.homework_content);
		return group == null ? null : first(group, HomeworkEditText.class);
	}

	/**
	 * Fragments without a created view are skipped; the first match in the manager's list wins,
	 * and no match fails the test.
	 */
	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.getView() != null)
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static JsonObject work(String title) {
		for (JsonElement w : StubServer.data.getAsJsonArray("groupWorks"))
			if (w.getAsJsonObject().get("title").getAsString().equals(title))
				return w.getAsJsonObject();
		throw new AssertionError("no " + title);
	}

	/**
	 * Gives 0 when no answer has this workId.
	 */
	private static int answers(int workId) {
		int n = 0;
		for (JsonElement a : StubServer.data.getAsJsonArray("groupWorkAnswers"))
			if (a.getAsJsonObject().get("workId").getAsInt() == workId)
				n++;
		return n;
	}

	/**
	 * Matches an answer by its own id, not by workId; no match fails the test.
	 */
	private static JsonObject answer(int id) {
		for (JsonElement a : StubServer.data.getAsJsonArray("groupWorkAnswers"))
			if (a.getAsJsonObject().get("id").getAsInt() == id)
				return a.getAsJsonObject();
		throw new AssertionError("no answer " + id);
	}
}
