/*
 * Checks the course result screen, reached from a typed search or from the home page's all-courses
 * link. The tests check which titles it lists, how sorting reorders them, how the footer loads
 * further pages and what it says when nothing matches. results and titles are helpers that other
 * test classes call as well; titles reads only the course rows, skipping the list's header and
 * footer.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.utils.DialogUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** Search results: the courses whose names hold the typed words, sorted, page by page, each opening its detail. */
public class SearchResultTest extends AppTest {

	@Test
	public void aSearchListsTheCoursesNamedSoAndOpensOne() throws Exception {
		// Lower case still matches the capitalised course name.
		SearchResultActivity result = results("python 数据");
		assertEquals(Arrays.asList("Python 数据分析"), titles(result));
		// sorted anew, it is still one search
		result.findViewById(R.id.sort).performClick();
		// The sort menu is a popup window; the latest one shown holds the option tapped here.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.peopleair).performClick();
		waitUntil(DialogUtils::isDissMissLoading);
		ListView list = (ListView) result.findViewById(R.id.search_result_list);
		// Position 1 is the first course row, since the list has a header.
		list.performItemClick(null, 1, 0);
		assertEquals("1003", HomeTest.opened(CourseDetailActivity.class).getStringExtra("course_id"));
		// the search is counted for the school's hot words
		assertEquals(1, StubServer.data.getAsJsonObject("searchCounts").getAsJsonObject("33414").get("python 数据").getAsInt());
	}

	@Test
	public void allCoursesPageOnAndSort() throws Exception {
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "全部课程");
		SearchResultActivity result = next(SearchResultActivity.class);
		// Six courses make a full first page.
		waitUntil(() -> titles(result).size() == 6);
		// a full first page keeps the footer: the next page is empty
		ListView list = (ListView) result.findViewById(R.id.search_result_list);
		// The last adapter item is the footer. Clicking it asks for the next page, which is empty,
		// so the toast reports that loading is done and the count stays at 6.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> "加载完成".equals(toast()));
		assertEquals(6, titles(result).size());
		result.findViewById(R.id.sort).performClick();
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.peopleair).performClick();
		// Sorting reloads from the first page, so the wait is on the new head of the list.
		waitUntil(() -> titles(result).get(0).equals("Python 数据分析"));
		assertEquals(Arrays.asList("Python 数据分析", "Java 入门", "Java 高级编程", "英语口语直播课", "雅思冲刺直播班", "英语直播精品课"),
				titles(result));
		// the re-sorted first page pages on again
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void aSearchWithoutMatchSaysSo() {
		SearchHistoryActivity history = SearchHistoryTest.open(SearchTest.searchHub());
		((EditText) history.findViewById(R.id.search_edit)).setText("zzz");
		history.findViewById(R.id.search_btn).performClick();
		SearchResultActivity result = next(SearchResultActivity.class);
		// results cannot be used here, since it waits for a non-empty list.
		waitUntil(() -> LearningTest.shows(result, "没有符合条件的课程~"));
	}

	/** Searches the words on the search entry screen. */
	static SearchResultActivity results(String words) {
		SearchHistoryActivity history = SearchHistoryTest.open(SearchTest.searchHub());
		((EditText) history.findViewById(R.id.search_edit)).setText(words);
		history.findViewById(R.id.search_btn).performClick();
		SearchResultActivity result = next(SearchResultActivity.class);
		// Waits for at least one title, so callers must search for words that match something.
		waitUntil(() -> !titles(result).isEmpty());
		return result;
	}

	/** The titles the result list shows. */
	static List<String> titles(android.app.Activity result) {
		ListAdapter list = ((ListView) result.findViewById(R.id.search_result_list)).getAdapter();
		// With no adapter yet, the result is an empty list; otherwise the header and footer
		// wrapper is unwrapped so that only course rows are counted.
		ListAdapter rows = list == null ? null : ((HeaderViewListAdapter) list).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			titles.add(((TextView) rows.getView(i, null, null).findViewById(R.id.title)).getText().toString());
		return titles;
	}
}
