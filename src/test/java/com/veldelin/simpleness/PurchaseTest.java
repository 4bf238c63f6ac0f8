package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PurchaseCourseActivity;
import com.veldelin.simpleness.activity.PurchasePaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.StubServer;

/** Purchased courses and purchased papers; no screen of the app opens them: from their manifest entries. */
public class PurchaseTest extends LearningTest {

	@Test
	public void theUsersCoursesAreListedByProgress() {
		logIn("alice", "123456");
		next(MainActivity.class);
		PurchaseCourseActivity bought = Robolectric.buildActivity(PurchaseCourseActivity.class).setup().get();
		View pages = bought.findViewById(R.id.viewpager);
		waitUntil(() -> shows(pages, "Java 入门") && shows(pages, "暂时没有已购课程,快去购买吧!"));
		// one lesson of six studied
		assertEquals("学习进度:16%", ((TextView) find(pages, "学习进度:")).getText().toString());
		tapRow(pages, "Java 入门");
		assertEquals("1001", nextIntent(CourseDetailActivity.class).getStringExtra("course_id"));
		// the tab of the page on screen is marked from the start, and the mark follows a tap
		TextView notFinished = (TextView) bought.findViewById(R.id.course_not_finished), all = (TextView) bought.findViewById(R.id.course_all);
		int blue = bought.getColor(R.color.theme_blue);
		assertEquals(blue, notFinished.getCurrentTextColor());
		all.performClick();
		assertEquals(blue, all.getCurrentTextColor());
		assertEquals(bought.getColor(R.color.font_other_color), notFinished.getCurrentTextColor());
	}

	@Test
	public void aPaidPaperIsListed() {
		logIn("alice", "123456");
		next(MainActivity.class);
		// paid for as an order does once its payment comes in
		JsonArray papers = new JsonArray();
		papers.add(3002);
		StubServer.data.getAsJsonObject("boughtPapers").add("alice", papers);
		PurchasePaperActivity bought = Robolectric.buildActivity(PurchasePaperActivity.class).setup().get();
		tapRow(bought.findViewById(R.id.viewpager), "Java 高级认证模拟卷");
		assertEquals("2题", ((TextView) find(bought.findViewById(R.id.viewpager), "题")).getText().toString());
		// with the exam record the paper comes with
		assertEquals(9100, nextIntent(ExamDetailsActivity.class).getIntExtra("recordId", 0));
	}
}
