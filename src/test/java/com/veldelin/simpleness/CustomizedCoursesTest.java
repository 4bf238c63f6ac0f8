package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.CustomerSearchResultActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.OpenCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The courses the school opens (CustomizedCoursesActivity, its categories and its search); the open course list. */
public class CustomizedCoursesTest extends LearningTest {

	@Test
	public void theOpenedCoursesAreListedByCategoryAndSearched() throws Exception {
		CustomizedCoursesActivity opened = fromMePage("alice", "123456", "{\"pageIndex\":117}", CustomizedCoursesActivity.class);
		View pages = opened.findViewById(R.id.viewpager);
		waitUntil(() -> shows(pages, "Java 入门") && shows(pages, "Python 数据分析"));
		assertEquals("学习进度:16%", ((TextView) find(pages, "学习进度:")).getText().toString());
		// the category drawer: a top category, then one of its own
		opened.findViewById(R.id.lne_img_screen).performClick();
		// Robolectric draws nothing, so the drawer's slide-in (run from drawing) is ended here
		((DrawerLayout) opened.findViewById(R.id.drawerlayout)).openDrawer(Gravity.END, false);
		tapRow(opened.findViewById(R.id.frist_class_list), "编程开发");
		View subcategories = opened.findViewById(R.id.expand_list);
		waitUntil(() -> shows(subcategories, "Python"));
		tapRow(subcategories, "Python");
		waitUntil(() -> shows(pages, "Python 数据分析") && !shows(pages, "Java 入门"));
		// the search opens its results
		opened.findViewById(R.id.lne_img_seach).performClick();
		EditText search = (EditText) opened.findViewById(R.id.edt_search);
		typePastTheCap(search, 50);
		search.setText("Java");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CustomerSearchResultActivity results = next(CustomerSearchResultActivity.class);
		tapRow(results.findViewById(R.id.list), "Java 入门");
		assertEquals("1001", nextIntent(CourseDetailActivity.class).getStringExtra("course_id"));
		// a search that finds nothing says so
		results.findViewById(R.id.txt_key).performClick();
		typePastTheCap((EditText) results.findViewById(R.id.edt_search), 50);
		((EditText) results.findViewById(R.id.edt_search)).setText("量子力学");
		((EditText) results.findViewById(R.id.edt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> shows(results, "没有符合条件的课程~"));
	}

	@Test
	public void theOpenCourseListLeadsToTheSchoolsCourses() {
		logIn("alice", "123456");
		next(MainActivity.class);
		// no screen of the app opens it: from its manifest entry
		OpenCourseActivity open = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
		tapRow(open.findViewById(R.id.listview), "小样课堂开放课程");
		Intent intent = nextIntent(CustomizedCoursesActivity.class);
		assertEquals("33414", intent.getStringExtra("orgId"));
		assertEquals("小样课堂开放课程", intent.getStringExtra("title"));
	}
}
