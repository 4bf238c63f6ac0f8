/*
 * Drives the search hub in Robolectric: a click on the home fragment's search box opens
 * SearchActivity, and tab() reads a page of its two-page pager once that page's fragment has a
 * view. position() and shows() find grid rows by the text they show, building each adapter row and
 * walking its view tree. Each test clicks a category or a guessed course and checks the extras of
 * the activity that starts against the stub server's data. The last two tests skip the login or
 * change the stub server's searchSettings, then check that the second tab still shows.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.utils.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.StubServer;

/** The search hub from the home page's search box: the school's tabs, their categories and courses to guess. */
public class SearchTest extends AppTest {

	/**
	 * Starts from a logged-in main screen built by MainTest and takes the same search-box click a
	 * user would.
	 */
	static SearchActivity searchHub() {
		return searchHubOf(MainTest.main());
	}

	static SearchActivity searchHubOf(MainActivity main) {
		// The search box is in the current fragment's view, not the activity's own layout, so it
		// is looked up there; the click starts SearchActivity, which next() then returns.
		main.getCurrentFragment().getView().findViewById(R.id.web_search).performClick();
		return next(SearchActivity.class);
	}

	@Test
	public void theCourseTabOpensCategoriesAndCourses() {
		SearchActivity search = searchHub();
		View courses = tab(search, 0);
		GridView categories = (GridView) courses.findViewById(R.id.gridView_course_category);
		// The grid has no adapter until the categories are in, so no row could be looked up before
		// this.
		waitUntil(() -> categories.getAdapter() != null);
		// a category without sub-categories opens its courses, one with them the category list
		categories.performItemClick(null, position(categories, "Java"), 0);
		// The click's activity may start later, so the test waits before HomeTest.opened reads it.
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent java = HomeTest.opened(SearchResultActivity.class);
		assertEquals("11", java.getStringExtra("categoryId"));
		assertEquals("course", java.getStringExtra("courseType"));
		assertFalse(java.getBooleanExtra("hasChild", true));
		categories.performItemClick(null, position(categories, "编程开发"), 0);
		waitUntil(() -> app().peekNextStartedActivity() != null);
		assertEquals("1", HomeTest.opened(CourseCategoryListActivity.class).getStringExtra("categoryId"));
		// the courses to guess are the hot ones
		assertEquals("Java 入门", ((TextView) courses.findViewById(R.id.title1)).getText().toString());
		assertEquals("Python 数据分析", ((TextView) courses.findViewById(R.id.title2)).getText().toString());
		courses.findViewById(R.id.iterm2).performClick();
		assertEquals("1003", HomeTest.opened(CourseDetailActivity.class).getStringExtra("course_id"));
	}

	@Test
	public void theClassTabOpensItsCategoriesAndClasses() {
		SearchActivity search = searchHub();
		search.findViewById(R.id.tv_class).performClick();
		View classes = tab(search, 1);
		GridView categories = (GridView) classes.findViewById(R.id.gridView_course_category);
		waitUntil(() -> categories.getAdapter() != null);
		assertEquals(1, categories.getAdapter().getCount()); // Java: the package and the face-to-face class
		categories.performItemClick(null, 0, 0);
		Intent java = HomeTest.opened(SearchResultActivity.class);
		assertEquals("allpackage", java.getStringExtra("courseType"));
		assertEquals("11", java.getStringExtra("categoryId"));
		assertEquals("Java 全栈套餐", ((TextView) classes.findViewById(R.id.title1)).getText().toString());
		classes.findViewById(R.id.iterm2).performClick();
		assertEquals("1008", HomeTest.opened(CourseDetailActivity.class).getStringExtra("course_id"));
	}

	@Test
	public void withNoOneLoggedInTheHubShowsItsCourseAndClassTabs() {
		// as the system brings the hub back after the app was closed
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.VISIBLE, tab(search, 1).getVisibility());
	}

	@Test
	public void aSchoolWithoutTabsSetOpensTheHubAndARefreshShowsBothTabs() {
		JsonObject settings = StubServer.data.getAsJsonObject("searchSettings");
		// Removing this school's entry means the hub opens with no tab settings for it.
		settings.remove("33414");
		SearchActivity search = searchHub();
		waitUntil(DialogUtils::isDissMissLoading);
		// set since, without a tab value: the school's refresh shows both tabs
		settings.add("33414", new JsonObject());
		// The refresh broadcast makes the open hub reload the school's settings, which are now an
		// empty object.
		search.sendBroadcast(new Intent("com.veldelin.netSchool.refreshOrg"));
		assertEquals(View.VISIBLE, tab(search, 1).getVisibility());
	}

	/** The page of the hub's pager, once the school's tabs are in. */
	private static View tab(SearchActivity search, int index) {
		// Waits until the adapter reports two pages and the requested page's fragment has a view,
		// because getView() is null until then.
		ViewPager pager = (ViewPager) search.findViewById(R.id.search_viewpager);
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
				&& ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** The position of the list's row that shows text. */
	static int position(AdapterView<?> list, String text) {
		// Each row is built fresh with getView(i, null, list) rather than read from the screen, so
		// rows scrolled out of sight are found too; the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shows(list.getAdapter().getView(i, null, list), text))
				return i;
		// The failure names the missing text rather than letting the test click a wrong position.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Depth-first search: a TextView matches only on its exact text, a ViewGroup matches if any
	 * descendant does, and any other view or an empty group gives false.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		// The instanceof check in the loop condition stops the loop at once for a view that is not
		// a group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}
}
