/*
 * Walks one practice round through a question bank. The test opens the bank from the exercise hub,
 * starts it, answers four of five questions while skipping the third, reaches the answer card,
 * hands the paper in and reads the result grid. It then checks what the stub server kept per
 * question, and that the bank detail screen still open beneath refreshes its wrong, done and
 * completion counts.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamTest.cell;
import static com.veldelin.simpleness.ExamTest.choose;
import static com.veldelin.simpleness.ExamTest.confirm;
import static com.veldelin.simpleness.ExamTest.shows;
import static com.veldelin.simpleness.ExamTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.activity.AnswerCardActivity;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Stream;

import stub.server.StubServer;

/** Practising from a question bank: its detail, drawn questions, the answer card and the result. */
public class QuestionBankTest extends AppTest {

	@Test
	public void aBankHandsOutItsQuestionsAndKeepsWhatWasAnsweredRight() {
		ExercisesActivity hub = ExercisesHubTest.openHub();
		hub.findViewById(R.id.exercise_rb_bank).performClick();
		ListView banks = ExercisesHubTest.list(hub, 2);
		waitUntil(() -> shows(banks, "Java 基础题库"));
		banks.performItemClick(null, 1, 0);
		BankDetailActivity bank = next(BankDetailActivity.class);
		ListView types = (ListView) bank.findViewById(R.id.bank_info_list);
		waitUntil(() -> shows(types, "2.判断题"));
		assertTrue(shows(types, "3/3道"));
		assertEquals("5道", text(bank, R.id.item_question_total));
		assertEquals(View.GONE, bank.findViewById(R.id.bank_resultbtn).getVisibility());
		bank.findViewById(R.id.bank_beginbtn).performClick();

		AnswerActivity answer = next(AnswerActivity.class);
		// There are six pages for the five questions; turning to the last one, index 5, opens the
		// answer card.
		waitUntil(() -> answer.mViewPager.getAdapter() != null && answer.mViewPager.getAdapter().getCount() == 6);
		// The arguments are the page index, then the option index; page 2 is left unanswered.
		choose(answer, 0, 1);
		choose(answer, 1, 0);
		choose(answer, 3, 1);
		choose(answer, 4, 0);
		turn(answer, 5);
		AnswerCardActivity card = next(AnswerCardActivity.class);
		assertTrue(shows(card.findViewById(R.id.listView), "2.是非题"));
		// each answer is posted as its page is left; the paper is handed in once they are in
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Keys are the zero-based page indices as strings; the skipped index 2 is not awaited,
		// since it was never answered.
		waitUntil(() -> Stream.of("0", "1", "3", "4").allMatch(
				i -> app.answerQuestion.get(i) != null && app.answerQuestion.get(i).submitState == ConstantUtils.submitSuccess));
		card.findViewById(R.id.btn_submit_exam).performClick();
		confirm("提交答案");

		AnswerCardActivity result = next(AnswerCardActivity.class);
		waitUntil(() -> cell(result, "5") != null);
		assertEquals("答案解析", ((TextView) result.findViewById(R.id.title)).getText().toString());
		// Cell labels are one-based. Cell 1 is page 0, answered right; cell 2 is page 1, answered
		// wrong; cell 3 is the skipped page, also marked wrong.
		assertEquals(R.drawable.bg_right_exercise_list_option, shadowOf(cell(result, "1").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_wrong_exercise_list_option, shadowOf(cell(result, "2").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_wrong_exercise_list_option, shadowOf(cell(result, "3").getBackground()).getCreatedFromResId());
		JsonObject answered = StubServer.data.getAsJsonObject("bankAnswers").getAsJsonObject("8001");
		// Only the four answered questions are stored, each mapped to whether it was right.
		assertEquals(4, answered.size());
		assertTrue(answered.get("700101").getAsBoolean() && !answered.get("700102").getAsBoolean());
		// The detail screen opened earlier updates itself. Four of five answered gives 80%, and
		// only the one answered wrongly counts as an error, not the skipped one.
		waitUntil(() -> "1道".equals(text(bank, R.id.item_question_error)));
		assertEquals("4道", text(bank, R.id.item_question_already));
		assertEquals("80%", text(bank, R.id.item_question_completion));
	}

	static String text(BankDetailActivity bank, int id) {
		return ((TextView) bank.findViewById(id)).getText().toString();
	}
}
