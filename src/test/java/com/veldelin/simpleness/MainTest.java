/*
 * Drives the main screen a login opens, through Robolectric. main() logs in and takes the next
 * started MainActivity, and MyselfTest and NewsTest reuse it as their own start. The tests tap the
 * tab views, then check which page getCurrentFragment returns and that only that page is visible.
 * They rebuild the screen in landscape and check that the chosen tab and a single messages page
 * survive. The last test triggers the red-point dialog, a purchase mark and the unread broadcast,
 * then waits on the views these change.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.im.fragment.GroupFragment;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicateFragment;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.utils.RedPointUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen a login opens: its tabs, back to leave, and the broadcasts its parts send. */
public class MainTest extends AppTest {

	/**
	 * This must run before main(), because RedPointUtils.getInstance(app) returns whatever
	 * instance the static field already holds.
	 */
	@Before
	public void freshRedPoints() {
		// RedPointUtils keeps the first test's application in a static field
		ReflectionHelpers.setStaticField(RedPointUtils.class, "instance", null);
	}

	/**
	 * logIn and next come from AppTest, so the activity returned is the one the login screen
	 * started.
	 */
	static MainActivity main() {
		logIn("alice", "123456");
		return next(MainActivity.class);
	}

	@Test
	public void theTabsShowTheirPagesAndBackLeaves() {
		MainActivity main = main();
		// Home (WebFragment) is the page shown right after login.
		assertTrue(main.getCurrentFragment() instanceof WebFragment);
		// two taps in one turn of the main thread: the page left is hidden, one page shows
		main.findViewById(R.id.main_tab_myself).performClick();
		main.findViewById(R.id.main_tab_home).performClick();
		// A waitUntil that is true at once only lets the queued main-thread work run, so the
		// fragment transactions posted by the taps are committed before visibility is read.
		waitUntil(() -> true);
		// The fragment list can hold null slots, hence the null check below; each other page must
		// be visible exactly when it is the current one.
		for (Fragment page : main.getSupportFragmentManager().getFragments())
			if (page != null)
				assertEquals(page == main.getCurrentFragment(), page.isVisible());
		main.findViewById(R.id.main_tab_group).performClick();
		assertTrue(main.getCurrentFragment() instanceof GroupFragment);
		main.findViewById(R.id.main_tab_download).performClick();
		assertTrue(main.getCurrentFragment() instanceof DownloadFragment);
		main.findViewById(R.id.main_tab_myself).performClick();
		assertTrue(main.getCurrentFragment() instanceof MyselfFragment);
		main.findViewById(R.id.main_tab_home).performClick();
		assertTrue(main.getCurrentFragment() instanceof WebFragment);
		// Back is sent as a down then an up, and the activity is expected to be finishing once
		// both have been dispatched.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void afterATurnTheChosenTabShowsAlone() {
		logIn("alice", "123456");
		// GroupTest.nextScreen gives the controller rather than the activity, so that recreate()
		// can be driven below.
		ActivityController<MainActivity> controller = GroupTest.nextScreen(MainActivity.class);
		controller.get().findViewById(R.id.main_tab_download).performClick();
		// Switching the qualifiers to landscape and calling recreate() destroys and rebuilds the
		// activity as a rotation does, with its fragments restored from saved state.
		RuntimeEnvironment.setQualifiers("+land");
		MainActivity main = controller.recreate().get();
		waitUntil(() -> true);
		assertTrue(main.getCurrentFragment() instanceof DownloadFragment);
		// Exactly one CommunicateFragment must exist after recreation, so pages restored by the
		// system are not added a second time; this loop has no null check, so it expects no null
		// slots.
		int messages = 0;
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			assertEquals(page == main.getCurrentFragment(), page.isVisible());
			messages += page instanceof CommunicateFragment ? 1 : 0;
		}
		assertEquals(1, messages);
	}

	@Test
	public void theBroadcastsReachTheTabs() {
		MainActivity main = main();
		// The cast to AppContext is needed because the unread counts set below are fields of
		// AppContext.
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		PaperInfo paper = new PaperInfo();
		// The paper belongs to a school other than the login's, which is the case the comment
		// below describes.
		paper.setOrgId(40002);
		paper.setOrgName("启航外语");
		// bought in another school: the hint's OK marks the school switch (changenetschool)
		RedPointUtils.getInstance(app).setDialog(main, 2, null, paper);
		// The dialog's right button is the OK; pressing it is what makes the home page show the
		// change-school entry and its red point.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		waitUntil(() -> true);
		// The cast holds only because home is still the current tab at this point.
		WebFragment home = (WebFragment) main.getCurrentFragment();
		assertEquals(View.VISIBLE, home.layout_changeorg.getVisibility());
		assertEquals(View.VISIBLE, home.red_point_changeorg.getVisibility());
		// bought in this school: the Me tab's red point (myslfebuttonredpoint), gone once the tab is opened
		View myselfPoint = main.findViewById(R.id.red_point_myself);
		// The point starts hidden, so the VISIBLE awaited below can only come from
		// saveMyselfRedPoint.
		assertEquals(View.GONE, myselfPoint.getVisibility());
		RedPointUtils.getInstance(app).saveMyselfRedPoint(null, paper);
		// The point is shown asynchronously, so the test waits rather than asserting at once.
		waitUntil(() -> myselfPoint.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_tab_myself).performClick();
		assertEquals(View.GONE, myselfPoint.getVisibility());
		// Opening the tab does two things: it hides the view and it clears the stored "mytab"
		// flag.
		assertFalse(RedPointUtils.getInstance(app).isShowRedPoint("mytab"));
		// unread messages (updateNotificationUnreadCount)
		app.customerServiceUnreadCount = 2;
		app.studyGroupUnreadCount = 1;
		app.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
		TextView unread = (TextView) main.findViewById(R.id.txt_communicate_unread);
		waitUntil(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("3", unread.getText().toString());
	}
}
