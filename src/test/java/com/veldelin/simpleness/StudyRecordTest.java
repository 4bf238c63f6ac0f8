/*
 * Logs in, opens the study history from the "myself" tab and waits for course 1001's row to show
 * lesson 第一讲 环境搭建 at 16%. Tapping the row opens that course's detail, and opening its 官方文档 lesson
 * starts WebActivity. Once a record with lessonId 505 is stored, a reopened history shows that
 * lesson at 33%.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.WebActivity;

import org.junit.Test;

/** The study history (StudyRecordActivity): a course a row with its last lesson; what is studied shows there. */
public class StudyRecordTest extends LearningTest {

	@Test
	public void aStudiedLessonShowsInTheHistory() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		// The record button exists only once the tab's content is built, so the click waits for
		// it.
		waitUntil(() -> main.findViewById(R.id.lne_learn_record) != null);
		main.findViewById(R.id.lne_learn_record).performClick();
		StudyRecordActivity history = next(StudyRecordActivity.class);
		View list = history.findViewById(R.id.xuexijilulist);
		waitUntil(() -> shows(list, "Java 入门") && shows(list, "第一讲 环境搭建") && shows(list, "完成:16%"));
		tapRow(list, "Java 入门");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		assertEquals("1001", detail.getIntent().getStringExtra("course_id"));
		tapRow(detail.findViewById(R.id.layout_parent), "官方文档");
		nextIntent(WebActivity.class);
		// Reopening the history before this record is stored would still show the first lesson and
		// 16%.
		waitUntil(() -> stored("studyRecords", "\"lessonId\":505"));
		main.findViewById(R.id.lne_learn_record).performClick();
		StudyRecordActivity again = next(StudyRecordActivity.class);
		waitUntil(() -> shows(again.findViewById(R.id.xuexijilulist), "官方文档") && shows(again.findViewById(R.id.xuexijilulist), "完成:33%"));
	}
}
