/*
 * Tests the step-through paper player and its answer list, both built directly with Robolectric.
 * Paper 3001 is fetched through the app's own HTTP helper and parsed by JsonParse into the
 * TestPaper the player expects. The test steps through the questions, submits, and checks the
 * answer list. Paper 3002 then checks that a paper with single-choice questions only reaches 提交
 * after its second question.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamTest.lay;
import static com.veldelin.simpleness.OldExerciseTest.check;
import static com.veldelin.simpleness.OldExerciseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.exercise.AnswersListActivity;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity_Playing;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The step-through paper player and its answer list (manifest entries; nothing in the app starts them). */
public class PaperPlayerTest extends AppTest {

	@Test
	public void eachQuestionIsAnsweredInTurnAndTheListShowsTheChoicesBesideTheAnswers() throws Exception {
		logIn("alice", "123456");
		next(MainActivity.class);
		// the paper as its caller would hand it over: the older paper format, parsed by the app
		HashMap<String, String> params = new HashMap<>();
		params.put("epId", "3001");
		// The post is made after logging in, so it runs in alice's session.
		TestPaper paper = JsonParse.CourseTestInfoJson(HttpHelper.doCookiePost(RuntimeEnvironment.getApplication(), UrlHelper.exerciseTestUrl, params));
		MultiplechoiceActivity_Playing player = Robolectric.buildActivity(MultiplechoiceActivity_Playing.class,
				new Intent().putExtra("testPaper", paper).putExtra("canSkipTest", false)).setup().get();
		// canSkipTest false hides the skip button.
		assertEquals(View.GONE, player.findViewById(R.id.skip).getVisibility());
		assertEquals("问题1(单选题):", text(player, R.id.textView_questionType));
		assertEquals("Java 源文件的扩展名是？", text(player, R.id.title));
		player.findViewById(R.id.nextExercise).performClick();
		// Next with no option ticked stays on question 1.
		assertEquals("问题1(单选题):", text(player, R.id.textView_questionType));
		check(player, 0);
		player.findViewById(R.id.nextExercise).performClick();
		check(player, 0);
		player.findViewById(R.id.nextExercise).performClick();
		assertEquals("问题3(多选题):", text(player, R.id.textView_questionType));
		check(player, 0, 2);
		player.findViewById(R.id.nextExercise).performClick();
		check(player, 1);
		// On the last question the next button reads 提交 and submits the paper.
		assertEquals("提交", text(player, R.id.nextExercise));
		player.findViewById(R.id.nextExercise).performClick();

		AnswersListActivity answers = next(AnswersListActivity.class);
		ListView list = (ListView) answers.findViewById(R.id.listView_answers);
		lay(list);
		// The answer list has one row per question, four in all.
		assertEquals(4, list.getAdapter().getCount());
		View second = list.getChildAt(1);
		assertEquals("B", ((android.widget.TextView) second.findViewById(R.id.correctOption)).getText().toString());
		ListView options = (ListView) second.findViewById(R.id.listView_choiceContent);
		lay(options);
		// Option A, ticked for the second question, shows as checked next to the correct answer B.
		assertTrue(((CheckBox) options.getChildAt(0).findViewById(R.id.optionCheckBox)).isChecked());

		// a paper of single-choice questions alone: its multiple-choice and judge sections come empty
		params.put("epId", "3002");
		paper = JsonParse.CourseTestInfoJson(HttpHelper.doCookiePost(RuntimeEnvironment.getApplication(), UrlHelper.exerciseTestUrl, params));
		player = Robolectric.buildActivity(MultiplechoiceActivity_Playing.class,
				new Intent().putExtra("testPaper", paper).putExtra("canSkipTest", true)).setup().get();
		assertEquals("哪个关键字保证变量对所有线程可见？", text(player, R.id.title));
		check(player, 1);
		player.findViewById(R.id.nextExercise).performClick();
		// The second question is already the last one, so the button reads 提交.
		assertEquals("提交", text(player, R.id.nextExercise));
	}
}
