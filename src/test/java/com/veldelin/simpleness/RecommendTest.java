/*
 * Opens the hot and the newest course lists from links on the home page and checks the order of
 * their titles against the stub data.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.RecommendCourseActivity;

import org.junit.Test;

import java.util.Arrays;

/** The home page's recommended lists: hot courses by students, the newest first. */
public class RecommendTest extends AppTest {

	@Test
	public void hotAndNewestCoursesAreListedInTheirOrder() throws Exception {
		WebView home = WebTest.web(MainTest.main().getCurrentFragment());
		Pages.click(home, "热门课程");
		RecommendCourseActivity hot = next(RecommendCourseActivity.class);
		assertEquals("热门课程", ((TextView) hot.findViewById(org.xwalk.core.R.id.title)).getText().toString());
		waitUntil(() -> !SearchResultTest.titles(hot).isEmpty());
		assertEquals(Arrays.asList("Python 数据分析", "Java 入门", "Java 高级编程", "英语口语直播课", "雅思冲刺直播班", "英语直播精品课"), SearchResultTest.titles(hot));
		((ListView) hot.findViewById(R.id.search_result_list)).performItemClick(null, 1, 0);
		// The list has a header row, so position 1 is the first course, which opens as course
		// 1003.
		assertEquals("1003", HomeTest.opened(CourseDetailActivity.class).getStringExtra("course_id"));

		Pages.click(home, "最新课程");
		RecommendCourseActivity newest = next(RecommendCourseActivity.class);
		waitUntil(() -> !SearchResultTest.titles(newest).isEmpty());
		// Only the head of the newest list is checked: the course listed last among the hot ones
		// comes first here.
		assertEquals("英语直播精品课", SearchResultTest.titles(newest).get(0));
	}
}
