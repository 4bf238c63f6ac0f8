package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** Page views: each screen and tab shown is counted on the statistics host under its page name. */
public class StatisticsTest extends AppTest {

	@Before
	public void freshStatistics() {
		// StatisticsPVAndUVUtil keeps the first test's application in a static field
		ReflectionHelpers.setStaticField(StatisticsPVAndUVUtil.class, "instance", null);
	}

	@Test
	public void shownScreensAndTabsAreCounted() {
		MainActivity main = MainTest.main();
		waitUntil(() -> StubServer.data.has("pageViews") && views(StubServer.data.getAsJsonObject("pageViews"), "index") == 1);
		assertEquals(1, views(StubServer.data.getAsJsonObject("pageViews"), "login"));
		// with the app's version and source, and who saw it: the login page before the login, the home page alice
		JsonObject index = StubServer.data.getAsJsonObject("pageViews").getAsJsonObject("index");
		assertEquals("{\"1.0\":1}", index.get("versions").toString());
		assertEquals("android_wangxiao", index.get("source").getAsString());
		assertEquals("[\"alice\"]", index.get("visitors").toString());
		assertFalse(StubServer.data.getAsJsonObject("pageViews").getAsJsonObject("login").get("visitors").toString().contains("alice"));
		main.findViewById(R.id.main_tab_myself).performClick();
		waitUntil(() -> views(StubServer.data.getAsJsonObject("pageViews"), "accountCenter") == 1);
		main.findViewById(R.id.main_tab_home).performClick();
		waitUntil(() -> views(StubServer.data.getAsJsonObject("pageViews"), "index") == 2);
		SearchTest.searchHubOf(main);
		waitUntil(() -> views(StubServer.data.getAsJsonObject("pageViews"), "search") == 1);
		// the main screen itself is not a page
		assertFalse(StubServer.data.getAsJsonObject("pageViews").has("null"));
	}

	private static int views(JsonObject views, String page) {
		return views.has(page) ? views.getAsJsonObject(page).get("views").getAsInt() : 0;
	}
}
