package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Test;

/** J-11: web pages in WebActivity: the school's information, its drawer of titles, a title's posts and a post. */
public class WebTest extends AppTest {

	@Test
	public void theInformationDrawerLeadsToATitlesPostsAndAPost() throws Exception {
		Pages.click(web(MainTest.main().getCurrentFragment()), "资讯");
		WebActivity info = next(WebActivity.class);
		assertEquals(UrlHelper.getInformation("33414"), shadowOf(web(info.getcCurrentFragment())).getLastLoadedUrl());
		info.findViewById(R.id.category_list).performClick();
		ListView titles = (ListView) info.findViewById(R.id.frist_class_list);
		waitUntil(() -> titles.getAdapter() != null);
		assertEquals(3, titles.getAdapter().getCount()); // 全部, 学校新闻, 招生简章
		titles.performItemClick(null, 2, 0);
		ExpandableListView subtitles = (ExpandableListView) info.findViewById(R.id.expand_list);
		waitUntil(() -> subtitles.getExpandableListAdapter() != null);
		assertEquals(3, subtitles.getExpandableListAdapter().getGroupCount()); // 全部, 春季招生, 秋季招生
		subtitles.performItemClick(null, 1, 1);

		WebActivity list = next(WebActivity.class);
		WebView listPage = web(list.getcCurrentFragment());
		assertEquals(UrlHelper.getInfolist("33414", "621"), shadowOf(listPage).getLastLoadedUrl());
		Pages.click(listPage, "2027 春季班招生");
		WebActivity post = next(WebActivity.class);
		assertEquals(WebFragmentUtils.INFORMATION_DETAIL, post.getIntent().getIntExtra("pageType", 0));
		assertTrue(Pages.html(web(post.getcCurrentFragment())).contains("春季班 3 月开课"));
	}

	static WebView web(Object fragment) {
		return Pages.webView(((WebFragment) fragment).mXwalkView);
	}
}
