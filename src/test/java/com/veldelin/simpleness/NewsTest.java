/*
 * Builds the news screens directly with Robolectric, after MainTest.main() has logged in and
 * stored the school. The first test checks list paging: it loads more by tapping the footer, ends
 * the paging, then pulls to refresh. It then opens a post and fetches its attachment from the
 * download intent's address. The other tests cover a school with no posts, an unknown post id, and
 * BrowerActivity's address and back button.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BrowerActivity;
import com.veldelin.simpleness.activity.NewsInfoListActivity;
import com.veldelin.simpleness.activity.NewsInfoListDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The school's news list and a post with its attachment, and the plain browser, from their manifest entries. */
public class NewsTest extends AppTest {

	@Test
	public void newsAreListedNewestFirstAndAPostShowsItsAttachment() throws Exception {
		MainTest.main(); // the school of the login
		NewsInfoListActivity news = Robolectric.buildActivity(NewsInfoListActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.news);
		// A count above 2 means the first page has arrived.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// A newer post comes before an older one, as the test's name states.
		assertEquals(1, SearchTest.position(list, "小样课堂寒假安排"));
		assertEquals(3, SearchTest.position(list, "2027 春季班招生"));
		// a full page of 10 keeps the footer, whose tap brings the other 4, down to post 14
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 16);
		assertEquals(14, SearchTest.position(list, "学习周报 第1期"));
		// the last page ends the paging; back at the top, a pull to refresh brings page one back with it
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The toast 加载完成 reports that no more pages remain.
		waitUntil(() -> "加载完成".equals(toast()));
		// The list is scrolled back to the top so the drag below counts as a pull to refresh.
		list.scrollListBy(-list.getHeight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		// The refresh reloads only page one, so the count falls back to 12, the same as after the
		// first load.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Position 1 is 小样课堂寒假安排, as asserted above.
		list.performItemClick(null, 1, 0);

		NewsInfoListDetailActivity post = next(NewsInfoListDetailActivity.class);
		// The title view's id comes from the xwalk library's R.
		TextView title = (TextView) post.findViewById(org.xwalk.core.R.id.title);
		waitUntil(() -> "小样课堂寒假安排".equals(title.getText().toString()));
		assertEquals("2026-12-10", ((TextView) post.findViewById(R.id.time)).getText().toString());
		assertTrue(((TextView) post.findViewById(R.id.web_detail)).getText().toString().contains("直播课照常进行"));
		ListView files = (ListView) post.findViewById(R.id.ads_listview);
		View file = files.getAdapter().getView(0, null, files);
		assertEquals("寒假校历.txt", ((TextView) file.findViewById(org.xwalk.core.R.id.title)).getText().toString());
		file.findViewById(R.id.save).performClick();
		// Save starts an activity whose data is the file's address; the test downloads from that
		// address itself.
		Intent download = app().getNextStartedActivity();
		try (InputStream in = new URL(download.getData().toString()).openStream()) {
			assertEquals("2027-01-20 寒假开始", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aSchoolWithoutPostsSaysSo() {
		MainTest.main();
		// The stored school id is replaced after the login, so the list loads for school 40002
		// instead.
		SpUtils.getInstance(RuntimeEnvironment.getApplication()).put("netschoolId", "40002");
		NewsInfoListActivity news = Robolectric.buildActivity(NewsInfoListActivity.class).setup().get();
		waitUntil(() -> news.findViewById(R.id.news).getVisibility() == View.GONE);
		assertTrue(LearningTest.shows(news, "这里什么都没有"));
	}

	@Test
	public void anUnknownPostSaysSo() {
		MainTest.main();
		Robolectric.buildActivity(NewsInfoListDetailActivity.class, new Intent().putExtra("postId", "999")).setup();
		// An unknown post id is reported only by a toast.
		waitUntil(() -> "资讯不存在".equals(toast()));
	}

	@Test
	public void theBrowserShowsItsAddressAndItsBackButtonLeaves() throws Exception {
		String address = "http://www.learnhub.example/wap/postDetail?postId=802";
		// The browser takes its address from the "URL" extra and needs no login.
		BrowerActivity browser = Robolectric.buildActivity(BrowerActivity.class, new Intent().putExtra("URL", address)).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView1);
		assertEquals(address, shadowOf(web).getLastLoadedUrl());
		assertTrue(Pages.html(web).contains("第二讲 变量与类型 已上线"));
		// drawable_left is the screen's back button and finishes the activity.
		browser.findViewById(R.id.drawable_left).performClick();
		assertTrue(browser.isFinishing());
	}
}
