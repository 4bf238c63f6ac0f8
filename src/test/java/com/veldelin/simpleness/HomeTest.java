/*
 * Checks that the main screen's first tab loads the school's home page with the login's session,
 * and that tapping its links opens native screens with the expected extras. Each tap is checked
 * through opened(), which takes the next started activity and asserts its class, so the checks
 * must follow the order in which the taps start screens.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.RecommendCourseActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;

/** The school's home page in the main screen's first tab; its links and script calls open native screens. */
public class HomeTest extends AppTest {

	@Test
	public void theHomePageOpensItsLinksAsScreens() throws Exception {
		MainActivity main = MainTest.main();
		WebFragment home = (WebFragment) main.getCurrentFragment();
		WebView web = Pages.webView(home.mXwalkView);
		// The page loaded must be the URL UrlHelper builds for that argument.
		assertEquals(UrlHelper.getHomeWAPUrl("33414"), shadowOf(web).getLastLoadedUrl());
		// the login's session reaches the page
		assertTrue(Pages.html(web).contains("欢迎, 爱丽丝"));

		Pages.click(web, "热门课程");
		assertEquals(1, opened(RecommendCourseActivity.class).getIntExtra("recommendType", 0));
		// This link goes through the page's appMethod.appJump script call, not a plain link.
		Pages.click(web, "直播课程"); // appMethod.appJump
		assertEquals(1, opened(LiveCoursesActivity.class).getIntExtra("liveTag", 0));
		Pages.click(web, "Java 入门");
		assertEquals("1001", opened(CourseDetailActivity.class).getStringExtra("course_id"));
		Pages.click(web, "英语口语直播课");
		Intent live = opened(CourseDetailActivity.class);
		assertEquals("1004", live.getStringExtra("course_id"));
		// A live course opens the same detail screen as other courses, told apart by the isLive
		// extra.
		assertTrue(live.getBooleanExtra("isLive", false));
		Pages.click(web, "Java 课程");
		assertEquals("11", opened(SearchResultActivity.class).getStringExtra("categoryId"));
		// 我的 switches the main screen's tab instead of starting a screen, so opened() is not used.
		Pages.click(web, "我的");
		assertTrue(main.getCurrentFragment() instanceof MyselfFragment);
		// Going back to the home tab makes the home fragment's view the one shown again for the
		// search button.
		main.findViewById(R.id.main_tab_home).performClick();

		home.getView().findViewById(R.id.web_search).performClick();
		opened(SearchActivity.class);
	}

	static Intent opened(Class<?> screen) {
		// Each call takes one started activity off the queue, so a screen that was never checked
		// would shift every later check.
		Intent intent = app().getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
