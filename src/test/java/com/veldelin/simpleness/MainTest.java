package com.veldelin.simpleness;

import static org.junit.Assert.assertTrue;

import com.im.fragment.GroupFragment;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's tabs: the school's home page first, then the tab the user or the app picks. */
public class MainTest extends AppTest {

	@Test
	public void theTabsShowTheirPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.getCurrentFragment() instanceof WebFragment);
		main.findViewById(R.id.main_tab_group).performClick();
		assertTrue(main.getCurrentFragment() instanceof GroupFragment);
		main.findViewById(R.id.main_tab_download).performClick();
		assertTrue(main.getCurrentFragment() instanceof DownloadFragment);
		main.clickMyselfTab();
		assertTrue(main.getCurrentFragment() instanceof MyselfFragment);
		main.findViewById(R.id.main_tab_home).performClick();
		assertTrue(main.getCurrentFragment() instanceof WebFragment);
	}
}
