package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The live course list: the school's live courses, all of them still to be held, and one opened. */
public class LiveCoursesTest extends AppTest {

	@Test
	public void unfinishedLiveCoursesAreShownAndOpen() throws Exception {
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "直播课程");
		LiveCoursesActivity live = next(LiveCoursesActivity.class);
		ViewPager pages = (ViewPager) live.findViewById(R.id.viewpager);
		// every live course still has classes to come: the list turns to its "in progress" page
		waitUntil(() -> pages.getCurrentItem() == 1 && rows(page(live, 1)) == 3);
		ListView unfinished = (ListView) page(live, 1).findViewById(R.id.custom_course_class_list);
		unfinished.performItemClick(null, 1, 0);
		Intent detail = HomeTest.opened(CourseDetailActivity.class);
		assertEquals("1004", detail.getStringExtra("course_id"));
		assertTrue(detail.getBooleanExtra("isLive", false));

		live.findViewById(R.id.txt_over).performClick();
		waitUntil(() -> page(live, 2) != null && page(live, 2).findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void afterATurnOfflineTheNoNetworkStateShowsAndTheListsComeBackWithTheNetwork() throws Exception {
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "直播课程");
		ActivityController<LiveCoursesActivity> controller = GroupTest.nextScreen(LiveCoursesActivity.class);
		waitUntil(() -> rows(page(controller.get(), 1)) == 3);
		// turned with the network on: the three pages show their courses as before
		RuntimeEnvironment.setQualifiers("+land");
		LiveCoursesActivity turned = controller.recreate().get();
		waitUntil(() -> rows(page(turned, 0)) == 3 && rows(page(turned, 1)) == 3);
		turned.findViewById(R.id.txt_over).performClick();
		waitUntil(() -> page(turned, 2) != null && page(turned, 2).findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);

		// the network goes and the phone turns back
		ConnectivityManager manager = (ConnectivityManager) turned.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		network.setActiveNetworkInfo(null);
		RuntimeEnvironment.setQualifiers("+port");
		LiveCoursesActivity offline = controller.recreate().get();
		waitUntil(() -> page(offline, 0) != null);
		assertEquals(View.VISIBLE, page(offline, 0).findViewById(R.id.lne_no_network).getVisibility());
		assertEquals(View.GONE, page(offline, 0).findViewById(R.id.swipeRefreshLayout).getVisibility());

		// back online, 进行中 loads and shows its courses
		network.setActiveNetworkInfo(mobile);
		offline.findViewById(R.id.txt_living).performClick();
		waitUntil(() -> rows(page(offline, 1)) == 3);
	}

	/** The page that the pager shows at that place: the fragment it has put there, after a turn the one the system kept. */
	private static View page(LiveCoursesActivity live, int index) {
		Fragment f = live.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
		return f == null ? null : f.getView();
	}

	private static int rows(View page) {
		if (page == null)
			return -1;
		ListView list = (ListView) page.findViewById(R.id.custom_course_class_list);
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
