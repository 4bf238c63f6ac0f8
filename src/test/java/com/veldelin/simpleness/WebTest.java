/*
 * Follows links through WebActivity pages that start from the main screen's web page. At each step
 * it checks the URL the page loads, the pageType or webUrl it was started with, or the HTML it
 * shows. One path goes from 资讯 through the category drawer's titles and subtitles to the posts of
 * category 621 and then a post. The other goes from 会员专区 to the member and hot course lists and
 * the annual membership, which opens PayActivity.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Test;

/** Web pages in WebActivity: the school's information, its drawer of titles, a title's posts and a post. */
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
		// Position 2 is the third title, 招生简章, whose subtitles then fill the expandable list.
		titles.performItemClick(null, 2, 0);
		ExpandableListView subtitles = (ExpandableListView) info.findViewById(R.id.expand_list);
		waitUntil(() -> subtitles.getExpandableListAdapter() != null);
		assertEquals(3, subtitles.getExpandableListAdapter().getGroupCount()); // 全部, 春季招生, 秋季招生
		// With every group collapsed, flat position 1 is the second group, 春季招生; the test expects
		// its click to open the posts of category 621.
		subtitles.performItemClick(null, 1, 1);

		WebActivity list = next(WebActivity.class);
		WebView listPage = web(list.getcCurrentFragment());
		assertEquals(UrlHelper.getInfolist("33414", "621"), shadowOf(listPage).getLastLoadedUrl());
		Pages.click(listPage, "2027 春季班招生");
		WebActivity post = next(WebActivity.class);
		assertEquals(WebFragmentUtils.INFORMATION_DETAIL, post.getIntent().getIntExtra("pageType", 0));
		assertTrue(Pages.html(web(post.getcCurrentFragment())).contains("春季班 3 月开课"));
	}

	@Test
	public void theMemberChannelListsMemberAndHotCoursesAndSellsTheMembership() throws Exception {
		Pages.click(web(MainTest.main().getCurrentFragment()), "会员专区");
		WebView channel = web(next(WebActivity.class).getcCurrentFragment());
		Pages.click(channel, "尊享课程");
		WebActivity member = next(WebActivity.class);
		assertEquals(UrlHelper.memberCourse, member.getIntent().getStringExtra("webUrl"));
		String courses = Pages.html(web(member.getcCurrentFragment()));
		assertTrue(courses.contains("Java 入门") && courses.contains("英语口语直播课"));
		// The channel page's WebView is clicked again after member pages were opened from it,
		// since its activity is still there to click.
		Pages.click(channel, "常搜课程");
		String hot = Pages.html(web(next(WebActivity.class).getcCurrentFragment()));
		assertTrue(hot.indexOf("Python 数据分析") >= 0 && hot.indexOf("Python 数据分析") < hot.indexOf("Java 入门")); // most students first
		Pages.click(channel, "开通会员");
		WebActivity buy = next(WebActivity.class);
		assertEquals(WebFragmentUtils.VIP_BUY_PAGE, buy.getIntent().getIntExtra("pageType", 0));
		// The plan's name alone, without its price or length, becomes the payment dialog's title.
		Pages.click(web(buy.getcCurrentFragment()), "年度会员 ¥198 365天");
		PayActivity pay = next(PayActivity.class);
		assertEquals("年度会员", ((TextView) pay.findViewById(R.id.dialog_msg_title)).getText().toString());
	}

	/**
	 * This gives the WebView behind the fragment's mXwalkView, the one shadowOf reads loaded URLs
	 * from; the argument must be a WebFragment or the cast throws.
	 */
	static WebView web(Object fragment) {
		return Pages.webView(((WebFragment) fragment).mXwalkView);
	}
}
