/*
 * Checks my courses through LearningTest helpers. fromMe logs in and opens the screen from the me
 * page; each tab button then selects a page, and page() reads that page as the fragment at the
 * same index. The second test drives the search box and the filter panel, and checks that the
 * first page switches between the course and the empty-list text.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.Test;

/** My courses, four tabs (video, live, papers, face-to-face) and the menu's search and filters. */
public class MyCourseTest extends LearningTest {

	@Test
	public void theFourTabsListTheUsersCourses() {
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		// The video page lists the course together with its progress text.
		waitUntil(() -> shows(page(myCourses, 0), "Java 入门") && shows(page(myCourses, 0), "已学16%"));
		myCourses.findViewById(R.id.course_live).performClick();
		waitUntil(() -> shows(page(myCourses, 1), "英语口语直播课"));
		tapItem(page(myCourses, 1).findViewById(R.id.myCourse_recyclerView), "英语口语直播课");
		// The live course opens its details with isLive set to true.
		Intent live = nextIntent(CourseDetailActivity.class);
		assertEquals("1004", live.getStringExtra("course_id"));
		assertTrue(live.getBooleanExtra("isLive", false));
		myCourses.findViewById(R.id.course_exam).performClick();
		// the user's exam records and question banks
		waitUntil(() -> shows(page(myCourses, 2), "英语四级模拟卷") && shows(page(myCourses, 2), "Java 基础题库"));
		// Tapping an exam record opens ExamDetailsActivity, carrying the record id and the paper
		// type.
		tapItem(page(myCourses, 2).findViewById(R.id.myCourse_recyclerView), "Java 基础测验");
		Intent exam = nextIntent(ExamDetailsActivity.class);
		assertEquals(9002, exam.getIntExtra("recordId", 0));
		assertEquals(2, exam.getIntExtra(ConstantUtils.examPaperType, 0));
		myCourses.findViewById(R.id.course_face).performClick();
		waitUntil(() -> shows(page(myCourses, 3), "没有面授班，看看其他类型课程吧。"));
	}

	@Test
	public void theMenusSearchAndFiltersNarrowTheList() {
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		waitUntil(() -> shows(page(myCourses, 0), "Java 入门"));
		myCourses.findViewById(R.id.search_view).performClick();
		EditText search = (EditText) myCourses.findViewById(R.id.course_search);
		search.setText("Python");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No course matches "Python", so the empty text is shown.
		waitUntil(() -> shows(page(myCourses, 0), "没有符合条件的课程~"));
		myCourses.findViewById(R.id.search_view).performClick();
		// Cancelling the search brings the full list back.
		myCourses.findViewById(R.id.course_cancel).performClick();
		waitUntil(() -> shows(page(myCourses, 0), "Java 入门"));
		// "Charge" empties the list and "free" restores it, so the only course listed is a free
		// one.
		filter(myCourses, R.id.filter_price_charge);
		waitUntil(() -> shows(page(myCourses, 0), "没有符合条件的课程~"));
		filter(myCourses, R.id.filter_price_free);
		waitUntil(() -> shows(page(myCourses, 0), "Java 入门"));
		// The already-learned filter empties the list.
		filter(myCourses, R.id.filter_progress_already);
		waitUntil(() -> shows(page(myCourses, 0), "没有符合条件的课程~"));
	}

	/** Opens the menu's filter panel, picks the choice and confirms it. */
	private static void filter(MyCourseActivity myCourses, int choice) {
		// The filter panel opens from the menu's screen_view, and the choice takes effect only on
		// filter_confirm.
		myCourses.findViewById(R.id.screen_view).performClick();
		myCourses.findViewById(choice).performClick();
		myCourses.findViewById(R.id.filter_confirm).performClick();
	}

	/** The tab's page (its fragment's view) in the pager. */
	private static View page(MyCourseActivity myCourses, int tab) {
		// This relies on the manager's fragment order matching the tab order, with the page
		// already added; otherwise get throws or returns the wrong page.
		return myCourses.getSupportFragmentManager().getFragments().get(tab).getView();
	}
}
