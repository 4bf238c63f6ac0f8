package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;

import org.junit.Test;

/** J-18: the live course list: the school's live courses, all of them still to be held, and one opened. */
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

	private static View page(LiveCoursesActivity live, int index) {
		for (Fragment f : live.getSupportFragmentManager().getFragments())
			if (f != null && f.getView() != null && ((ViewPager) live.findViewById(R.id.viewpager)).getAdapter() != null
					&& f == ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) live.findViewById(R.id.viewpager)).getAdapter()).getItem(index))
				return f.getView();
		return null;
	}

	private static int rows(View page) {
		if (page == null)
			return -1;
		ListView list = (ListView) page.findViewById(R.id.custom_course_class_list);
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
