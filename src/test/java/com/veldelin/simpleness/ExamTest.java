/*
 * Starts an exam from a paper's detail screen and answers its single-choice, multiple-choice,
 * fill-in and essay questions on AnswerActivity's pager. It then submits from the answer card and
 * checks the scored result, the analysis grid and the review page, along with what the stub server
 * stored. One test also takes a photo answer through TakePhoteActivity and the camera intent,
 * delivering each activity result by hand. startExam waits for the seven pages; choose, fill and
 * blanks turn to a page and wait for its fragment view before reading the question's list. lay
 * gives lists a 480 by 4000 layout so that all their rows exist as children, and shows, cell and
 * dialog depend on it.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.ui.PicActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.activity.AnswerCardActivity;
import com.veldelin.simpleness.activity.AnswerResultActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.activity.TakePhoteActivity;
import com.veldelin.simpleness.adapter.TopicAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.StubServer;

/**
 * An exam record's detail and start, answering each type of question, the answer card and
 * submitting, the scored result and its analysis.
 */
public class ExamTest extends AppTest {

	@Test
	public void anExamIsAnsweredSubmittedScoredAndAnalysed() {
		AnswerActivity answer = startExam(true);
		choose(answer, 0, 0);
		choose(answer, 1, 0);
		// Page 2 takes several options: A and C.
		choose(answer, 2, 0, 2);
		choose(answer, 3, 0);
		fill(answer, 4, "int", "float");
		fill(answer, 5, "JDK 还含有开发工具");
		// Turning to the last page, 6, opens the answer card.
		turn(answer, 6);

		AnswerCardActivity card = next(AnswerCardActivity.class);
		assertTrue(shows(card.findViewById(R.id.listView), "4.填空题（总分：20分)"));
		card.findViewById(R.id.btn_submit_exam).performClick();
		confirm("提交答案");
		AnswerResultActivity result = next(AnswerResultActivity.class);
		waitUntil(() -> shows(result.findViewById(R.id.list_type_score), "总分:100分"));
		View scores = result.findViewById(R.id.list_type_score);
		assertEquals("50分", ((TextView) result.findViewById(R.id.txt_getScore)).getText().toString());
		// Scores are shown per question type as earned over possible points, here 10 of 20 for
		// both single-choice and fill-in questions.
		assertTrue(shows(scores, "单选题：") && shows(scores, "10/20") && shows(scores, "填空题：") && shows(scores, "10/20"));
		JsonObject record = StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9002");
		assertTrue(record.has("submitTime"));
		// The multiple-choice answer is stored as its zero-based option indexes joined by a comma:
		// A and C give 0,2.
		assertEquals("0,2", record.getAsJsonObject("answers").get("3001210").getAsString());

		result.findViewById(R.id.btn_answer_analysis).performClick();
		AnswerCardActivity analysis = next(AnswerCardActivity.class);
		waitUntil(() -> cell(analysis, "2") != null);
		// The analysis grid colours question 1 as right and question 2 as wrong by their
		// background resources.
		assertEquals(R.drawable.bg_right_exercise_list_option, shadowOf(cell(analysis, "1").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_wrong_exercise_list_option, shadowOf(cell(analysis, "2").getBackground()).getCreatedFromResId());
		// Tapping a question's cell in the analysis opens the review pager at that question's
		// page, 1 for question 2.
		cell(analysis, "2").performClick();
		AnswerActivity review = next(AnswerActivity.class);
		waitUntil(() -> page(review, 1) != null && page(review, 1).getView() != null);
		assertEquals(1, review.mViewPager.getCurrentItem());
		View question = page(review, 1).getView();
		assertTrue(shows(question, "您选择：A"));
		assertEquals("B", ((TextView) question.findViewById(R.id.mathview_answer)).getText().toString());
	}

	@Test
	public void aSubmittedExamOpensItsResult() {
		PaperDetailActivity detail = PaperDetailTest.open("Java 基础测验");
		// The stub record is marked submitted before the detail screen loads it, so the exam's
		// start button offers the result instead.
		StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9002").addProperty("submitTime", "2026-09-02 09:00");
		waitUntil(() -> "立即答题".equals(PaperDetailTest.text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		ExamDetailsActivity details = next(ExamDetailsActivity.class);
		waitUntil(() -> "答题结果".equals(((TextView) details.findViewById(R.id.start)).getText().toString()));
		details.findViewById(R.id.start).performClick();
		AnswerResultActivity result = next(AnswerResultActivity.class);
		waitUntil(() -> shows(result.findViewById(R.id.list_type_score), "总分:100分"));
		assertEquals("0分", ((TextView) result.findViewById(R.id.txt_getScore)).getText().toString());
	}

	@Test
	public void aBlankIsAnsweredWithAPhotoOfTheWork() throws Exception {
		AnswerActivity answer = startExam(false);
		ListView list = blanks(answer);
		// Row 0 of the blanks list is not a blank, so row 1 is the first blank's photo button.
		list.getChildAt(1).findViewById(R.id.img_take_photo).performClick();
		// The request is peeked, not taken, so its intent can be handed back to the answer screen
		// together with the result.
		ShadowActivity.IntentForResult photoRequest = shadowOf(answer).peekNextStartedActivityForResult();
		TakePhoteActivity take = next(TakePhoteActivity.class);
		take.findViewById(R.id.take_photo).performClick();
		Intent camera = app().getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where it was asked to
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Once it has the camera's result, the photo screen finishes with its own result.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(take.isFinishing());
		// The photo screen's result is passed back to the answer screen, since the test must
		// deliver results between activities itself.
		shadowOf(answer).receiveResult(photoRequest.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		// The upload is stored under the record and question ids joined by an underscore.
		waitUntil(() -> StubServer.data.has("answerPictures") && StubServer.data.getAsJsonObject("answerPictures").has("9002_3001410"));
		// The list is laid out again so that the row now shows the picture.
		lay(list);
		View picture = list.getChildAt(1).findViewById(R.id.img_answer);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		assertTrue(next(PicActivity.class).getIntent().getStringExtra("file").endsWith("3001410_0"));
		((EditText) list.getChildAt(2).findViewById(R.id.edt_blank_answer)).setText("double");

		turn(answer, 6);
		AnswerCardActivity card = next(AnswerCardActivity.class);
		card.findViewById(R.id.btn_submit_exam).performClick();
		confirm("提交答案");
		AnswerResultActivity result = next(AnswerResultActivity.class);
		waitUntil(() -> shows(result.findViewById(R.id.list_type_score), "总分:100分"));
		assertEquals("10分", ((TextView) result.findViewById(R.id.txt_getScore)).getText().toString());
		// The photographed blank's stored answer is the key of the uploaded picture.
		assertEquals("9002_3001410", StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9002")
				.getAsJsonObject("answers").get("3001410").getAsString());
	}

	@Test
	public void theCameraAllowedOnlyWhenAskedOpensForTheBlankThatAskedForIt() {
		// The camera permission is denied at first, so the tap must ask for it.
		app().denyPermissions(Manifest.permission.CAMERA);
		AnswerActivity answer = startExam(false);
		ListView list = blanks(answer);
		list.getChildAt(2).findViewById(R.id.img_take_photo).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(answer).getLastRequestedPermission();
		// Granting is simulated by calling the activity's callback with the request's own code and
		// permissions.
		answer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// the second blank's photo is named for its slot, 1
		assertTrue(next(TakePhoteActivity.class).getIntent().getStringExtra("fileName").endsWith("_1"));
	}

	@Test
	public void aPaperNamedByItsIdOpensTheUsersOwnRecordOfIt() {
		logIn("alice", "123456");
		next(com.veldelin.simpleness.activity.MainActivity.class);
		// as a study group's paper opens it: the paper's id and whether it is an exercise (1) or an exam (2)
		ExamDetailsActivity exercise = org.robolectric.Robolectric.buildActivity(ExamDetailsActivity.class, new Intent()
				.putExtra("paperId", "3003").putExtra(com.veldelin.simpleness.utils.ConstantUtils.examPaperType, 1)).setup().get();
		waitUntil(() -> "开始答题".equals(((TextView) exercise.findViewById(R.id.start)).getText().toString()));
		exercise.findViewById(R.id.start).performClick();
		// The exercise opens the user's existing record 9001 without asking.
		assertEquals(9001, next(AnswerActivity.class).getIntent().getIntExtra("recordId", 0));
		ExamDetailsActivity exam = org.robolectric.Robolectric.buildActivity(ExamDetailsActivity.class, new Intent()
				.putExtra("paperId", "3003").putExtra(com.veldelin.simpleness.utils.ConstantUtils.examPaperType, 2)).setup().get();
		waitUntil(() -> "开始答题".equals(((TextView) exam.findViewById(R.id.start)).getText().toString()));
		exam.findViewById(R.id.start).performClick();
		// The exam asks before starting, then opens a new record, 9100, created for the logged-in
		// user.
		confirm("是否开始考试");
		assertEquals(9100, next(AnswerActivity.class).getIntent().getIntExtra("recordId", 0));
		assertEquals("alice", StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9100").get("username").getAsString());
	}

	/** Opens alice's exam record of "Java 基础测验" from the exam hall and starts it. */
	static AnswerActivity startExam(boolean checkDetails) {
		PaperDetailActivity detail = PaperDetailTest.open("Java 基础测验");
		waitUntil(() -> "立即答题".equals(PaperDetailTest.text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		ExamDetailsActivity details = next(ExamDetailsActivity.class);
		waitUntil(() -> "开始答题".equals(((TextView) details.findViewById(R.id.start)).getText().toString()));
		if (checkDetails) {
			ListView types = (ListView) details.findViewById(R.id.listView);
			// The detail lists six question types with the paper's total score and time.
			assertEquals(6, types.getAdapter().getCount());
			assertTrue(shows(types, "填空题") && shows(types, "问答题") && shows(types, "(总分100分    答题时间30分钟)"));
			// a row that the list hands on to another question shows that question
			View reused = types.getAdapter().getView(2, types.getAdapter().getView(1, null, types), types);
			assertEquals(((TextView) types.getAdapter().getView(2, null, types).findViewById(R.id.question_type)).getText().toString(),
					((TextView) reused.findViewById(R.id.question_type)).getText().toString());
		}
		details.findViewById(R.id.start).performClick();
		confirm("是否开始考试");
		AnswerActivity answer = next(AnswerActivity.class);
		// There are seven pages: the questions, then the last page that opens the answer card.
		waitUntil(() -> answer.mViewPager.getAdapter() != null && answer.mViewPager.getAdapter().getCount() == 7);
		return answer;
	}

	/** Taps the options (0 = A) of the question on the given page, after turning to it, as a finger does: on the row's text. */
	static void choose(AnswerActivity answer, int position, int... options) {
		turn(answer, position);
		ListView list = (ListView) page(answer, position).getView().findViewById(R.id.list_exercise);
		for (int option : options) {
			lay(list);
			// Row 0 comes before the options, so option k is child k+1 less the first visible
			// position; option C with the list at the top is child 3.
			View row = list.getChildAt(option + 1 - list.getFirstVisiblePosition());
			// The touch lands at the middle of the row in the list's coordinates, on the row's
			// text.
			float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long down = SystemClock.uptimeMillis();
			// A down and an up event 50 ms apart make a tap through the list's own touch handling,
			// not a direct click call.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
			// Idling 200 ms lets the click that the list posts after the tap run before the next
			// option is touched.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** Writes the blanks of the question on the given page, after turning to it. */
	static void fill(AnswerActivity answer, int position, String... blanks) {
		turn(answer, position);
		ListView list = (ListView) page(answer, position).getView().findViewById(R.id.list_exercise);
		lay(list);
		for (int i = 0; i < blanks.length; i++)
			((EditText) list.getChildAt(i + 1).findViewById(R.id.edt_blank_answer)).setText(blanks[i]);
	}

	static void turn(AnswerActivity answer, int position) {
		if (answer.mViewPager.getCurrentItem() != position)
			answer.mViewPager.setCurrentItem(position);
		// The last page is not waited on for a view, because turning to it opens the answer card.
		waitUntil(() -> position == answer.mViewPager.getAdapter().getCount() - 1
				|| page(answer, position) != null && page(answer, position).getView() != null);
	}

	static Fragment page(AnswerActivity answer, int position) {
		// The adapter's own fragment list is read, so a page that has not been created yet gives a
		// fragment whose view is still null.
		return ((TopicAdapter) answer.mViewPager.getAdapter()).fragmentList.get(position);
	}

	/** The answer card's cell of a question number. */
	static TextView cell(Activity card, String number) {
		ListView list = (ListView) card.findViewById(R.id.listView);
		lay(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a grid are skipped.
			GridView grid = (GridView) list.getChildAt(i).findViewById(R.id.listview_item_gridview);
			if (grid == null)
				continue;
			lay(grid);
			for (int j = 0; j < grid.getChildCount(); j++)
				if (shows(grid.getChildAt(j), number) && ((TextView) grid.getChildAt(j).findViewById(R.id.gridview_item_button)).getText().toString().equals(number))
					return (TextView) grid.getChildAt(j).findViewById(R.id.gridview_item_button);
		}
		return null;
	}

	/** Lays a list out as on a screen tall enough for all its rows. */
	/** The fill-in-the-blank question's list of blanks (page 4), laid out. */
	static ListView blanks(AnswerActivity answer) {
		// Page 4 is the fill-in question.
		turn(answer, 4);
		ListView list = (ListView) page(answer, 4).getView().findViewById(R.id.list_exercise);
		lay(list);
		return list;
	}

	static void lay(AbsListView list) {
		// The exact 480 by 4000 size lets the list create a child for every row, so getChildAt can
		// reach rows that an ordinary screen would scroll away.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Answers "是" in the shown dialog that asks the question. */
	static void confirm(String question) {
		waitUntil(() -> dialog(question) != null);
		// The dialog's right button is the one that answers yes.
		dialog(question).findViewById(R.id.dialog_right).performClick();
	}

	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && shows(d.getWindow().getDecorView(), text))
				return d;
		return null;
	}

	static boolean shows(View view, String text) {
		// Lists are laid out before they are searched, so their rows exist as children.
		if (view instanceof AbsListView)
			lay((AbsListView) view);
		if (view instanceof ViewGroup) {
			// ViewGroups recurse through this method rather than ExamHallTest's, so lists nested
			// inside other views are laid out too.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
			return false;
		}
		// Only views that are not groups reach ExamHallTest.shows, which compares TextView text.
		return ExamHallTest.shows(view, text);
	}
}
