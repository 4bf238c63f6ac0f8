/*
 * Exercises the older exercise screens, which the tests build directly with Robolectric. The first
 * test opens the exercise list and taps a paper in its record list to reach the exam detail
 * screen. The second seeds the phone's exercise database with a practised paper 3001 through
 * storePractisedPaper, then reviews that paper and restarts it. It answers single, multiple and
 * judge questions, jumps through the answer card, submits, and checks the scores. The helpers
 * check and text are also used by PaperPlayerTest.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamTest.confirm;
import static com.veldelin.simpleness.ExamTest.lay;
import static com.veldelin.simpleness.ExamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.old_AnswerCardActivity;
import com.veldelin.simpleness.exercise.old_AnswerCard_AnswersActivity;
import com.veldelin.simpleness.exercise.old_AnswersActivity;
import com.veldelin.simpleness.exercise.old_MultiplechoiceActivity;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

/** The older exercise screens, reached from their manifest entries (nothing in the app starts them). */
public class OldExerciseTest extends AppTest {

	@Test
	public void theOldExerciseListOpensTheRecordsOfExercisesAndExams() {
		logIn("alice", "123456");
		next(MainActivity.class);
		ExerciseActivity list = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		// The list's pages load from the server in the background; page returns null until a page
		// shows the paper, so the wait polls it.
		waitUntil(() -> page(list, "英语四级模拟卷") != null && page(list, "Java 基础测验") != null);
		list.findViewById(R.id.exam_paper).performClick();
		// Position 1 is clicked with no row view; the list's listener gets only the position. The
		// record behind it must open ExamDetailsActivity with record 9002 and paper type 2.
		page(list, "Java 基础测验").performItemClick(null, 1, 0);
		Intent exam = next(ExamDetailsActivity.class).getIntent();
		assertEquals(9002, exam.getIntExtra("recordId", 0));
		assertEquals(2, exam.getIntExtra(ConstantUtils.examPaperType, 0));
	}

	@Test
	public void aPaperPractisedBeforeIsReviewedPractisedAgainAndScoredOnThePhone() {
		logIn("alice", "123456");
		next(MainActivity.class);
		storePractisedPaper();
		// the phone's database knows which of the paper's question types it keeps
		assertTrue(DatabaseUtil.getInstance(RuntimeEnvironment.getApplication()).tabbleIsExist("3001", "1"));
		// The seeding loop stops before i = 4, so no table exists for question type 4.
		assertFalse(DatabaseUtil.getInstance(RuntimeEnvironment.getApplication()).tabbleIsExist("3001", "4"));
		old_AnswersActivity review = Robolectric.buildActivity(old_AnswersActivity.class, new Intent().putExtra("PaperId", "3001")).setup().get();
		// storePractisedPaper stored 125 s, which the review screen shows in whole minutes as 2分钟.
		assertEquals("2分钟", text(review, R.id.exerciseUsedTime));
		assertEquals("1.Java 是哪一年发布的？", text(review, R.id.title));
		review.findViewById(R.id.restartExercise).performClick();
		// Confirming clears the stored record and opens the practice screen on the paper again.
		confirm("点击后记录将被清除，确认重新练习?");

		old_MultiplechoiceActivity practice = next(old_MultiplechoiceActivity.class);
		assertEquals("1.Java 源文件的扩展名是？", text(practice, R.id.title));
		// After the restart the paper holds four questions, not the single question seeded in the
		// database.
		assertEquals("（全部题目1/4）", text(practice, R.id.textView_questionNum));
		check(practice, 0);
		practice.findViewById(R.id.nextExercise).performClick();
		check(practice, 0);
		practice.findViewById(R.id.nextExercise).performClick();
		assertEquals("二、多选题（1题）", text(practice, R.id.textView_questionType));
		check(practice, 0, 2);
		// This opens the answer card instead of moving to the next question.
		practice.findViewById(R.id.all_okbtn).performClick();

		old_AnswerCardActivity card = next(old_AnswerCardActivity.class);
		GridView judge = (GridView) card.findViewById(R.id.gridView3);
		// The grid is laid out first so that its cells exist as children.
		lay(judge);
		// The cell at index 1 of the first grid was answered above, so it is drawn with circle1.
		TextView answered = (TextView) ((GridView) card.findViewById(R.id.gridView1)).getChildAt(1).findViewById(R.id.textView_number);
		assertEquals(R.drawable.circle1, shadowOf(answered.getBackground()).getCreatedFromResId());
		// Tapping a card cell returns to the player on that question; here it is the judge
		// question.
		judge.getChildAt(0).findViewById(R.id.textView_number).performClick();
		practice = next(old_MultiplechoiceActivity.class);
		assertEquals("三、判断题（1题）", text(practice, R.id.textView_questionType));
		check(practice, 0);
		practice.findViewById(R.id.submit).performClick();
		confirm("交卷后会对试卷判分,是否提交试卷?");

		review = next(old_AnswersActivity.class);
		// The phone scores the paper at 40.0 of 50.00. The card below credits 10.0 for one right
		// single-choice answer and 20.0 for the multiple-choice answer.
		assertEquals("40.0分(满分50.00分)", text(review, R.id.exerciseScore));
		review.findViewById(R.id.all_okbtn).performClick();
		old_AnswerCard_AnswersActivity scores = next(old_AnswerCard_AnswersActivity.class);
		assertEquals("(您共答对1题，得分10.0分)", text(scores, R.id.score_danxuan));
		assertEquals("(您共答对1题，得分20.0分)", text(scores, R.id.score_duoxuan));
	}

	/** What an earlier practice of paper 3001 left in the phone's exercise database: one question, answered in 125 s. */
	static void storePractisedPaper() {
		DatabaseUtil.setInstance();
		DatabaseUtil db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
		ExercisesName paper = new ExercisesName();
		paper.setPaperid("3001");
		paper.setPapername("Java 基础测验");
		paper.setReadcount("1");
		// This registers paper 3001 with a read count of 1.
		db.Exercises(paper);
		// The loop creates tables 3001_1 to 3001_3, so tabbleIsExist finds types 1 to 3.
		for (int i = 1; i < 4; i++)
			db.createExercise("3001_" + i);
		ExercisesContent question = new ExercisesContent();
		question.setQuestionContent("Java 是哪一年发布的？");
		question.setScore("10");
		question.setAnswer("1");
		question.setAnalysis("1995 年发布。");
		LinkedHashMap<String, String> options = new LinkedHashMap<>();
		options.put("0", "1991");
		options.put("1", "1995");
		question.setOptionContent(options);
		// The single question, Java 是哪一年发布的？, is stored under paper 3001; the review screen shows
		// it as question 1.
		db.createExercisesContent("3001", question, 0, 1, "选择题");
		db.Exercises(1, 0, 0, "3001");
		ExercisesName time = new ExercisesName();
		time.setUsetime("125");
		// The 125 s used time is what the review screen later shows as 2分钟.
		db.updateExercisesTime(time, "3001");
	}

	/** The list of the old exercise list's page that shows the paper. */
	static ListView page(ExerciseActivity list, String paper) {
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.viewpager);
		// Only the pager's attached pages are searched, so a page that is not yet built yields
		// null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.custom_course_class_list);
			if (shows(l, paper))
				return l;
		}
		return null;
	}

	/** Ticks the options (0 = A) of the question on screen. */
	static void check(Activity practice, int... options) {
		ListView list = (ListView) practice.findViewById(R.id.listView_choiceContent);
		for (int option : options) {
			// The list is laid out again before each tick so that the row to tick exists as a
			// child.
			lay(list);
			((CheckBox) list.getChildAt(option).findViewById(R.id.optionCheckBox)).setChecked(true);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
