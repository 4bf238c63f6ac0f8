/*
 * Opens the favourites list from the Me page and checks its rows, opening a paper and a course
 * from it, taking items off on the course's page, by a long press and all at once, and the counts
 * shown for a paper and a package. After each change the stub server's stored favourites are
 * checked as well.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;

import org.junit.Test;

/** The favourites (CollectActivity): list, open, take one off here or on its page, clear them all. */
public class CollectTest extends LearningTest {

	@Test
	public void favouritesAreListedOpenedAndTakenOff() {
		CollectActivity favourites = fromMe("alice", "123456", R.id.lne_my_collect, CollectActivity.class);
		View list = favourites.findViewById(R.id.shoucangjialist);
		waitUntil(() -> shows(list, "Python 数据分析") && shows(list, "Java 高级编程") && shows(list, "雅思冲刺直播班") && shows(list, "Java 基础测验"));
		// The live course's row shows its live status 未开始.
		assertEquals("未开始", ((TextView) row((AdapterView<?>) list, "雅思冲刺直播班").findViewById(R.id.live_status)).getText().toString());
		tapRow(list, "Java 基础测验");
		PaperDetailActivity paper = next(PaperDetailActivity.class);
		// The paper's row opens its detail screen with the paper's id 3001.
		assertEquals(3001, paper.getIntent().getIntExtra("exam_paperId", 0));
		waitUntil(() -> "已收藏".equals(text(paper, R.id.textView_collect)));
		// taken off on the course's page, gone from the list when back
		tapRow(list, "Python 数据分析");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已收藏".equals(text(detail, R.id.textView_collect)));
		detail.findViewById(R.id.layout_collect).performClick();
		waitUntil(() -> "收藏".equals(text(detail, R.id.textView_collect)));
		detail.onBackPressed();
		// Screens built on their own don't pass results back to each other, so the course screen's
		// result is handed to the favourites screen by hand, which makes the list reload.
		shadowOf(favourites).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitUntil(() -> shows(list, "Java 高级编程") && !shows(list, "Python 数据分析"));
		// taken off here with a long press
		View row = row((AdapterView<?>) list, "Java 高级编程");
		int position = ((AdapterView<?>) list).getPositionForView(row);
		((AdapterView<?>) list).getOnItemLongClickListener().onItemLongClick((AdapterView<?>) list, row, position, position);
		tapDialog("确定");
		waitUntil(() -> !shows(list, "Java 高级编程"));
		// the paper's row, now the live course's reused one, shows no live status
		assertFalse(shows(row((AdapterView<?>) list, "Java 基础测验"), "未开始"));
		// On the server, item 1002 is gone while the item of type 5 with id 1005 stays.
		assertFalse(stored("favourites", "1002"));
		assertTrue(stored("favourites", "{\"itemType\":5,\"itemId\":1005"));
		// all at once
		favourites.findViewById(R.id.drawable_right2).performClick();
		tapDialog("确认");
		waitUntil(() -> shows(favourites, "暂时没有收藏"));
		// Clearing them all leaves the stub server with an empty list for alice.
		assertTrue(stored("favourites", "\"alice\":[]"));
	}

	@Test
	public void aPaperShowsItsQuestionsAndAPackageItsLessons() {
		// A favourite of type 1 with id 1007 is added to the stub data before the login, so the
		// list loads it along with the others.
		stub.server.StubServer.data.getAsJsonObject("favourites").getAsJsonArray("alice")
				.add(com.google.gson.JsonParser.parseString("{\"itemType\":1,\"itemId\":1007}"));
		View list = fromMe("alice", "123456", R.id.lne_my_collect, CollectActivity.class).findViewById(R.id.shoucangjialist);
		waitUntil(() -> shows(list, "Java 全栈套餐") && shows(list, "Java 基础测验"));
		assertEquals("6题", ((TextView) row((AdapterView<?>) list, "Java 基础测验").findViewById(R.id.count)).getText().toString());
		// The paper's row counts its questions (6题) and the package's row its lessons (8课时).
		assertEquals("8课时", ((TextView) row((AdapterView<?>) list, "Java 全栈套餐").findViewById(R.id.count)).getText().toString());
	}
}
