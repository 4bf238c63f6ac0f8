package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;

import android.content.Intent;
import android.view.View;

import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.utils.ConstantUtils;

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

	@Test
	public void textLinkAndTestLessonsOpenTheirScreens() {
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		tapItem(myCourses.findViewById(R.id.myCourse_recyclerView), "Java 入门");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		View lessons = detail.findViewById(R.id.layout_parent);
		tapRow(lessons, "课后阅读");
		Intent text = nextIntent(WebActivity.class);
		assertEquals("http://www.learnhub.example/wap/courseContent/text?id=504", text.getStringExtra("webUrl"));
		waitUntil(() -> stored("studyRecords", "\"lessonId\":504"));
		tapRow(lessons, "官方文档");
		assertEquals("http://www.learnhub.example/doc/java", nextIntent(WebActivity.class).getStringExtra("webUrl"));
		tapRow(lessons, "随堂测验");
		Intent exam = nextIntent(ExamDetailsActivity.class);
		assertEquals(2, exam.getIntExtra(ConstantUtils.examPaperType, 0));
		assertTrue(stored("courseTests", "\"paperId\":3001"));
	}
}
