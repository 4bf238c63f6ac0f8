/*
 * Opens a category from the home page's web page, then checks that a leaf sub-category lists only
 * its own courses and that the 全部 row lists the courses of every sub-category. The list, the
 * courses and their titles come from the stub server's data.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;

import org.junit.Test;

import java.util.Arrays;

/** A category of the home page: its sub-categories, each showing its own courses. */
public class CategoryTest extends AppTest {

	@Test
	public void aCategoryShowsItsOwnCourses() throws Exception {
		// The category is clicked by its text inside the web page of the main screen's current
		// fragment.
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "编程开发");
		CourseCategoryListActivity categories = next(CourseCategoryListActivity.class);
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 3); // 全部, Java, Python
		assertEquals("编程开发", ((TextView) categories.findViewById(org.xwalk.core.R.id.title)).getText().toString());

		list.performItemClick(null, SearchTest.position(list, "Java"), 0);
		Intent java = app().peekNextStartedActivity();
		// The extra defaults to true here, so the check fails both when it is missing and when it
		// is true.
		assertFalse(java.getBooleanExtra("hasChild", true));
		SearchResultActivity javaCourses = next(SearchResultActivity.class);
		waitUntil(() -> !SearchResultTest.titles(javaCourses).isEmpty());
		assertEquals(Arrays.asList("Java 入门", "Java 高级编程"), SearchResultTest.titles(javaCourses));
		// The result screen's search box keeps at most 100 characters.
		typePastTheCap((EditText) javaCourses.findViewById(R.id.search_edit), 100);

		list.performItemClick(null, SearchTest.position(list, "全部"), 0);
		SearchResultActivity all = next(SearchResultActivity.class);
		waitUntil(() -> !SearchResultTest.titles(all).isEmpty());
		// 全部 gathers the courses of both sub-categories, Java's two and Python's one.
		assertEquals(Arrays.asList("Java 入门", "Java 高级编程", "Python 数据分析"), SearchResultTest.titles(all));
	}
}
