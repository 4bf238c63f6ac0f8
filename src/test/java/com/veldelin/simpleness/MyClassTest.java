/*
 * Opens my classes from the me page through LearningTest.fromMePage and checks its pager: one page
 * lists the joined camp and another shows the empty-state text. The face tab's row opens
 * CourseDetailActivity for course 1008, whose buy button then reads 已报名.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MyClassActivity;

import org.junit.Test;

/** My classes (MyClassActivity), reached from the me page: the classes the user has joined, by kind. */
public class MyClassTest extends LearningTest {

	@Test
	public void theJoinedClassesAreListedByKind() throws Exception {
		MyClassActivity classes = fromMePage("erin", "333333", "{\"pageIndex\":202}", MyClassActivity.class);
		View pages = classes.findViewById(R.id.viewpager);
		waitUntil(() -> shows(pages, "Java 线下集训营") && shows(pages, "暂时没有报班课程,快去报名吧!"));
		classes.findViewById(R.id.class_face).performClick();
		tapRow(pages, "Java 线下集训营");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		assertEquals("1008", detail.getIntent().getStringExtra("course_id"));
		// The detail screen fills in its buy button asynchronously, so the test waits for the
		// text.
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
	}
}
