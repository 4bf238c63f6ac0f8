package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;

import org.junit.Test;

/** J-19: a course's detail page: view it, enrol, sign up for a live course, favourite, share, open its lessons. */
public class CourseDetailTest extends LearningTest {

	@Test
	public void aFavouriteFreeCourseIsEnrolled() {
		CollectActivity favourites = fromMe("alice", "123456", R.id.lne_my_collect, CollectActivity.class);
		tapRow(favourites.findViewById(R.id.shoucangjialist), "Python 数据分析");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("Python 数据分析", text(detail, R.id.title));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		tapDialog("确认");
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("报名成功", toast());
		assertTrue(stored("enrolments", "\"alice\":[1001,1004,1003]"));
	}
}
