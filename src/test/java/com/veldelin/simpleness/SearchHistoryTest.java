/*
 * Exercises the search entry screen opened from the search hub. Typed and hot-word searches open
 * the result screen, each search is added to a history shown newest first, and the footer clears
 * that history. The member channel opens the same entry screen with its own hot words and history,
 * and its searches go to a web page instead of the result screen.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;

/** The search entry: the school's hot words, the user's searches newest first, clearing them. */
public class SearchHistoryTest extends AppTest {

	@Test
	public void searchesAreKeptNewestFirstAndCleared() {
		SearchActivity hub = SearchTest.searchHub();
		SearchHistoryActivity history = open(hub);
		GridView hot = hotWords(history);
		assertEquals(0, SearchTest.position(hot, "Java")); // the most searched first
		assertEquals(1, SearchTest.position(hot, "Python"));

		((EditText) history.findViewById(R.id.search_edit)).setText("数据分析");
		// A typed search starts the course result screen with the words as its key and closes the
		// entry screen, which is why the screen is reopened next.
		history.findViewById(R.id.search_btn).performClick();
		Intent typed = HomeTest.opened(SearchResultActivity.class);
		assertEquals("数据分析", typed.getStringExtra("search_key"));
		assertEquals("course", typed.getStringExtra("courseType"));
		assertTrue(history.isFinishing());
		history = open(hub);
		hot = hotWords(history);
		hot.performItemClick(null, SearchTest.position(hot, "Java"), 0);
		assertEquals("Java", HomeTest.opened(SearchResultActivity.class).getStringExtra("search_key"));

		history = open(hub);
		ListView searched = (ListView) history.findViewById(R.id.search_history_listView);
		// Two searches so far, with the later one, the hot word, on top.
		assertEquals(2, searched.getAdapter().getCount());
		assertEquals(0, SearchTest.position(searched, "Java"));
		assertEquals(1, SearchTest.position(searched, "数据分析"));
		// The footer clears the history and hides itself once the list is empty.
		history.findViewById(R.id.footview).performClick();
		assertEquals(0, ((ListView) history.findViewById(R.id.search_history_listView)).getAdapter().getCount());
		assertEquals(View.GONE, history.findViewById(R.id.footview).getVisibility());
	}

	@Test
	public void anEmptySearchIsNotSent() {
		SearchHistoryActivity history = open(SearchTest.searchHub());
		((EditText) history.findViewById(R.id.search_edit)).setText("   ");
		// Input made only of spaces counts as empty: it gives a toast and starts no new screen.
		history.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜索内容", toast());
		assertEquals(null, app().getNextStartedActivity());
	}

	@Test
	public void theMemberSearchHasItsOwnHotWordsAndHistory() throws Exception {
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "会员专区");
		WebActivity channel = next(WebActivity.class);
		channel.findViewById(R.id.vipSearchLayout).performClick();
		SearchHistoryActivity history = next(SearchHistoryActivity.class);
		GridView hot = hotWords(history);
		hot.performItemClick(null, SearchTest.position(hot, "Python"), 0);
		WebActivity found = next(WebActivity.class);
		// The result address is built by UrlHelper from the word and the channel key.
		assertEquals(UrlHelper.vipSearch("Python", "vipChannel"), found.getIntent().getStringExtra("webUrl"));
		assertTrue(Pages.html(WebTest.web(found.getcCurrentFragment())).contains("Python 数据分析"));
		// the member search stays open with the word in its own history
		ListView searched = (ListView) history.findViewById(R.id.search_history_listView);
		// Read from the same entry screen instance, without reopening it.
		assertEquals(0, SearchTest.position(searched, "Python"));
	}

	private static GridView hotWords(SearchHistoryActivity history) {
		GridView hot = (GridView) history.findViewById(R.id.gridView_hot);
		// Hot words arrive after the screen opens; the grid has no adapter until they do.
		waitUntil(() -> hot.getAdapter() != null);
		return hot;
	}

	/**
	 * Tapping the search field on the hub opens the entry screen.
	 */
	static SearchHistoryActivity open(SearchActivity hub) {
		hub.findViewById(R.id.search_key).performClick();
		return next(SearchHistoryActivity.class);
	}
}
