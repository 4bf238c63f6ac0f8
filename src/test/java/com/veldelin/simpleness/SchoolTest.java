/*
 * Runs the school chooser that appears after login when the build serves several schools. chooser
 * logs in and waits for the grid of school tiles plus the scan tile. Tests then tap a tile, read
 * through sp the preferences the choice wrote, or check which screen came next. Setup switches the
 * static school id to multi-school mode for each test, and teardown switches it back so other test
 * classes see the fixed id.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** Choosing a school in the multi-school build (UrlHelper.netSchoolId 0): bob has three schools, alice one. */
public class SchoolTest extends AppTest {

	/** SpUtils keeps the first test's preferences in a static field: each test starts empty. */
	@Before
	public void multiSchoolBuild() {
		// The value 0 selects multi-school mode, in which login leads to the chooser instead of a
		// fixed school.
		UrlHelper.netSchoolId = 0;
	}

	@After
	public void ownBuild() {
		// Restores the fixed school id 33414, the same id the single-school account is put into
		// below.
		UrlHelper.netSchoolId = 33414;
	}

	@Test
	public void withSeveralSchoolsTheChooserListsThemAndTheChosenOneOpens() throws Exception {
		// Four tiles: three schools and the scan tile.
		GridView grid = chooser("bob", "654321", 4);
		assertEquals(Arrays.asList("小样课堂", "明日职业学院", "启航外语", "扫一扫进入网校"), names(grid));
		// Position and id 2 pick the third tile, the school with id 40002.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		MainActivity main = next(MainActivity.class);
		assertEquals("40002", sp("netschoolId"));
		assertEquals("启航外语", sp("companyName"));
		// the school's own courses: on its home page, and its categories and courses to guess in the search hub
		String home = Pages.html(WebTest.web(main.getCurrentFragment()));
		assertTrue(home.contains("日语五十音") && home.contains("小语种"));
		assertFalse(home.contains("Java 入门") || home.contains("编程开发"));
		ViewPager pager = (ViewPager) SearchTest.searchHubOf(main).findViewById(R.id.search_viewpager);
		// The search hub's first page is a fragment, so this waits until it has a view before
		// reading its category grid.
		waitUntil(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		View courses = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		GridView categories = (GridView) courses.findViewById(R.id.gridView_course_category);
		waitUntil(() -> categories.getAdapter() != null);
		assertEquals(Arrays.asList("小语种", "日语"), names(categories, R.id.category));
		assertEquals("日语五十音", ((TextView) courses.findViewById(R.id.title1)).getText().toString());
	}

	@Test
	public void aSchoolThatAsksForAProfileOpensItsForm() {
		GridView grid = chooser("bob", "654321", 4);
		// The second tile's school asks for a profile, so a three-row form opens instead of the
		// home screen; its optional field is marked in the hint.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ListView rows = (ListView) next(PerfectInfoActivity.class).findViewById(R.id.list);
		assertEquals(3, rows.getCount());
		assertEquals("真实姓名", ((TextView) rows.getChildAt(0).findViewById(R.id.edt_value)).getHint().toString());
		assertEquals("学历", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
		assertEquals("身份证号(非必填)", ((TextView) rows.getChildAt(2).findViewById(R.id.edt_value)).getHint().toString());
	}

	@Test
	public void withOneSchoolTheAppGoesStraightOn() {
		logIn("alice", "123456");
		next(MainActivity.class);
		// With one school there is no chooser, and that school's id is saved directly.
		assertEquals("33414", sp("netschoolId"));
	}

	@Test
	public void aSchoolThatDroppedTheUserIsNamedOnTheChooser() {
		// bob chose 启航外语 last time; it has dropped him since
		SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
		// Preferences are set as if the three-school account had chosen school 40002 before.
		// Removing that school from the stub then leaves two schools and the scan tile.
		sp.put("accountId", "10002");
		sp.put("netschoolId", "40002");
		sp.put("companyName", "启航外语");
		StubServer.data.getAsJsonObject("users").getAsJsonObject("bob").getAsJsonArray("schools").remove(new JsonPrimitive(40002));
		GridView grid = chooser("bob", "654321", 3);
		MyOnlineSchoolActivity chooser = (MyOnlineSchoolActivity) grid.getContext();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.hints).getVisibility());
		assertEquals("启航外语已经取消你的学员资格", ((TextView) chooser.findViewById(R.id.netschool_not_exist)).getText().toString());
	}

	@Test
	public void switchingAccountsLogsOut() {
		MyOnlineSchoolActivity chooser = (MyOnlineSchoolActivity) chooser("bob", "654321", 4).getContext();
		// Switching accounts clears the saved password and the in-memory user, and the login
		// screen opens.
		chooser.findViewById(R.id.drawable_right1).performClick();
		next(LoginActivity.class);
		assertEquals("", sp("password"));
		assertNull(((AppContext) chooser.getApplication()).userInfo);
	}

	/** Logs in and waits until the chooser shows the given number of tiles (the schools and the scan tile). */
	private static GridView chooser(String user, String password, int tiles) {
		logIn(user, password);
		GridView grid = (GridView) next(MyOnlineSchoolActivity.class).findViewById(R.id.gridview);
		// Waits on laid-out children rather than the adapter count, so tiles exist before tests
		// click them through getChildAt.
		waitUntil(() -> grid.getChildCount() == tiles);
		return grid;
	}
	private static List<String> names(GridView grid) {
		return names(grid, R.id.netschool_name);
	}

	private static List<String> names(GridView grid, int id) {
		List<String> names = new ArrayList<>();
		// Builds each row view from the adapter instead of reading children, so tiles that are not
		// laid out are counted too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(id)).getText().toString());
		return names;
	}

	private static String sp(String key) {
		// An absent key reads as an empty string.
		return SpUtils.getInstance(RuntimeEnvironment.getApplication()).get(key, "");
	}
}
