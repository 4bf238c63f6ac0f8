/*
 * Checks the hub's three pages in turn: exercises, exams with the complete and uncomplete filter
 * from the img_operate popup, and question banks. Each row must open its detail screen with the
 * asserted extras. openHub logs in and builds the hub directly, and list fetches a page's
 * ListView. Both helpers are reused by ExerciseTest.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The exercises, exams and question banks hub (its manifest entry; nothing in the app starts it). */
public class ExercisesHubTest extends AppTest {

	@Test
	public void theHubListsTheUsersExercisesExamsAndBanks() {
		ExercisesActivity hub = openHub();
		ListView exercises = list(hub, 0);
		waitUntil(() -> shows(exercises, "英语四级模拟卷"));
		exercises.performItemClick(null, 1, 0);
		Intent exercise = next(ExamDetailsActivity.class).getIntent();
		assertEquals(9001, exercise.getIntExtra("recordId", 0));
		// The exercise and the exam open the same ExamDetailsActivity and differ only by record id
		// and paper type: 9001 with type 1 here, 9002 with type 2 below.
		assertEquals(1, exercise.getIntExtra(ConstantUtils.examPaperType, 0));

		hub.findViewById(R.id.exercise_rb_exam).performClick();
		ListView exams = list(hub, 1);
		waitUntil(() -> shows(exams, "Java 基础测验"));
		assertEquals(View.VISIBLE, hub.img_operate.getVisibility());
		hub.img_operate.performClick();
		// The filter menu is the latest PopupWindow. Choosing complete leaves the exams page with
		// its list hidden, and uncomplete brings the Java 基础测验 row back before it is tapped.
		app().getLatestPopupWindow().getContentView().findViewById(R.id.complete).performClick();
		waitUntil(() -> list(hub, 1).getVisibility() == View.GONE);
		hub.img_operate.performClick();
		app().getLatestPopupWindow().getContentView().findViewById(R.id.uncomplete).performClick();
		waitUntil(() -> shows(list(hub, 1), "Java 基础测验"));
		list(hub, 1).performItemClick(null, 1, 0);
		Intent exam = next(ExamDetailsActivity.class).getIntent();
		assertEquals(9002, exam.getIntExtra("recordId", 0));
		assertEquals(2, exam.getIntExtra(ConstantUtils.examPaperType, 0));

		hub.findViewById(R.id.exercise_rb_bank).performClick();
		ListView banks = list(hub, 2);
		waitUntil(() -> shows(banks, "英语词汇题库（已结束）"));
		// Row 2 is the ended bank. Tapping it only shows the 题库已过期 toast and starts no activity,
		// whereas row 1 opens BankDetailActivity with its BankInfoEntity parcelled under
		// bankEntity.
		banks.performItemClick(null, 2, 0);
		assertEquals("题库已过期", toast());
		assertNull(app().getNextStartedActivity());
		banks.performItemClick(null, 1, 0);
		BankInfoEntity bank = next(BankDetailActivity.class).getIntent().getParcelableExtra("bankEntity");
		assertEquals(8001, bank.getDistributeId());
	}

	static ExercisesActivity openHub() {
		logIn("alice", "123456");
		// The login is expected to start MainActivity. The hub is then built straight through
		// Robolectric, as the class comment says nothing in the app starts it.
		next(MainActivity.class);
		return Robolectric.buildActivity(ExercisesActivity.class).setup().get();
	}

	/** The list of the hub's page (0 exercises, 1 exams, 2 question banks). */
	static ListView list(ExercisesActivity hub, int page) {
		// android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives each page's
		// fragment. A page's fragment is only added once the pager has created that page, hence
		// the wait before looking it up again.
		waitUntil(() -> hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page) != null);
		return (ListView) hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
				.getView().findViewById(R.id.custom_course_class_list);
	}
}
