/*
 * Reaches the exam hall through the home page's web link, filters its paper list by category and
 * by search, and opens a paper's detail. The static helpers are shared with other tests: shows
 * lays out any RecyclerView it meets at 480 by 4000 so that every row exists as a child, and
 * position and click depend on that so they can find a row by its text.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.activity.TestPaperListActivity;
import com.veldelin.simpleness.fragment.WebFragment;

import org.junit.Test;

/** The exam hall, reached from the school's home page (ablejump 108): its papers, categories and search. */
public class ExamHallTest extends AppTest {

	@Test
	public void theHomePageOpensTheHallWhoseCategoriesAndSearchFilterThePapers() {
		TestPaperListActivity hall = openHall();
		RecyclerView list = (RecyclerView) hall.findViewById(R.id.test_list);
		// The list starts with three papers, one free and one at 49.00.
		waitUntil(() -> list.getAdapter().getItemCount() == 3);
		assertTrue(shows(list, "免费") && shows(list, "49.00"));

		hall.findViewById(R.id.test_category).performClick();
		RecyclerView categories = (RecyclerView) app().getLatestPopupWindow().getContentView().findViewById(R.id.paper_category_list);
		// A parent category is tapped first so its children, such as the English one, appear in
		// the same popup list.
		click(categories, "外语学习");
		click(categories, "英语");
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
		assertTrue(shows(list, "英语四级模拟卷"));
		assertEquals("英语", ((TextView) hall.findViewById(R.id.txt_category)).getText().toString());

		hall.findViewById(R.id.test_category).performClick();
		click(categories, "编程开发");
		// The all entry of the programming group widens the list again to that group's two papers.
		click(categories, "全部");
		waitUntil(() -> list.getAdapter().getItemCount() == 2 && shows(list, "Java 高级认证模拟卷"));
		typePastTheCap((EditText) hall.findViewById(R.id.search_edit), 100);
		((EditText) hall.findViewById(R.id.search_edit)).setText("高级");
		hall.findViewById(R.id.search_btn).performClick();
		// Searching opens a new list screen whose title is the query.
		TestPaperListActivity results = next(TestPaperListActivity.class);
		RecyclerView found = (RecyclerView) results.findViewById(R.id.test_list);
		waitUntil(() -> found.getAdapter().getItemCount() == 1);
		assertEquals("高级", ((TextView) results.findViewById(R.id.title)).getText().toString());
		found.getChildAt(0).performClick();
		// The paper found by the search is 3002.
		assertEquals(3002, next(PaperDetailActivity.class).getIntent().getIntExtra("exam_paperId", 0));
	}

	/** Logs in as alice and follows the home page's link to the exam hall. */
	static TestPaperListActivity openHall() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		WebView page = (WebView) ((WebFragment) main.getCurrentFragment()).mXwalkView.getChildAt(0);
		// The home page's link is driven through the WebView's client with an ablejump URL whose
		// pageIndex 108 leads to the exam hall.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ablejump/?{\"pageIndex\":108}");
		return next(TestPaperListActivity.class);
	}

	static void click(RecyclerView list, String text) {
		waitUntil(() -> shows(list, text));
		// position returns -1 for text that is not shown; the wait before it makes sure the row is
		// there.
		list.getChildAt(position(list, text)).performClick();
	}

	static int position(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return i;
		return -1;
	}

	static boolean shows(View view, String text) {
		if (view instanceof RecyclerView) {
			// all rows, as on a screen tall enough for them
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 4000);
		}
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().contains(text);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}
}
