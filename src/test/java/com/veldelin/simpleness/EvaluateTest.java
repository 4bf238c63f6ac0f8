/*
 * Rates a finished course from the my-courses list, checks that an empty review is refused and
 * what the stub server stores, then adds a follow-up review through the same screen and checks how
 * the list's action changes after each step.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.ReleaseEvaluateActivity;

import org.junit.Test;

/** A finished course is rated from my courses (ReleaseEvaluateActivity), then rated once more. */
public class EvaluateTest extends LearningTest {

	@Test
	public void aFinishedCourseIsRatedThenFollowedUp() {
		MyCourseActivity myCourses = fromMe("erin", "333333", R.id.lne_open_course, MyCourseActivity.class);
		View list = myCourses.findViewById(R.id.myCourse_recyclerView);
		tapItem(list, "评价");
		ReleaseEvaluateActivity rate = next(ReleaseEvaluateActivity.class);
		assertEquals("Java 入门", text(rate, R.id.courseware_title));
		// The three rating rows come from the server, so the test waits for them before
		// submitting.
		waitUntil(() -> shows(rate, "课程内容") && shows(rate, "讲师水平") && shows(rate, "服务质量"));
		rate.findViewById(R.id.drawable_right2).performClick();
		assertEquals("评价内容不能为空", toast());
		// The empty review is refused on the device, and nothing is stored for this user.
		assertFalse(stored("evaluations", "erin"));
		((EditText) rate.findViewById(R.id.course_idea)).setText("例子很多，很实用");
		rate.findViewById(R.id.drawable_right2).performClick();
		waitUntil(rate::isFinishing);
		assertEquals("评价成功", toast());
		// No stars were touched, so the stored record carries the default 5 for the overall score
		// and for each of the three items.
		assertTrue(stored("evaluations", "\"username\":\"erin\",\"score\":5,\"items\":{\"1\":5,\"2\":5,\"3\":5},\"content\":\"例子很多，很实用\""));
		// After the first review the list item's action changes to the follow-up one.
		waitUntil(() -> shows(list, "追加评价"));
		tapItem(list, "追加评价");
		ReleaseEvaluateActivity followUp = next(ReleaseEvaluateActivity.class);
		assertEquals("追评", text(followUp, R.id.title));
		((EditText) followUp.findViewById(R.id.course_idea)).setText("第二遍看又有收获");
		followUp.findViewById(R.id.drawable_right2).performClick();
		waitUntil(followUp::isFinishing);
		// The follow-up is stored under second in the same evaluation record.
		assertTrue(stored("evaluations", "\"second\":{\"content\":\"第二遍看又有收获\""));
		waitUntil(() -> shows(list, "查看评价"));
	}
}
