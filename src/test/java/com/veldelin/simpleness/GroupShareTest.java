/*
 * Checks the owner's sharing flow in group 2001: dave opens the chat's add panel, picks a course
 * or a paper on a picker screen, and the picker's result is handed back to the chat as the system
 * would, after which the chat sends it to the group. erin joins first as a Member client, so her
 * received list shows in order what went out. The shared items are then read back from the group's
 * course and paper screens, and each opens its detail screen. The second test walks the course
 * picker's category menu down to a third-level category.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.ui.ChatGroupActivity;
import com.im.ui.CourseListActivity;
import com.im.ui.ExaminationPaperListActivity;
import com.im.ui.GroupCourseActivity;
import com.im.ui.GroupPaperActivity;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.ThirdF;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A teacher shares a course and a paper of the group's class, the course picker's categories; the group's courses and papers. */
public class GroupShareTest extends GroupTest {

	@Test
	public void aSharedCourseAndPaperReachTheMembersAndListInTheGroup() throws Exception {
		Member erin = member(10005, 2001);
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		// The add panel offers the course button to the owner.
		chat.mFaceRelativeLayout.tvClass.performClick();
		CourseListActivity courses = next(CourseListActivity.class);
		ListView list = (ListView) courses.findViewById(R.id.search_result_list);
		// the courses of the group's class, 1001-1003, below the list's header row
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Position 2 is the second course, 1002.
		list.performItemClick(null, 2, 0);
		returnResult(chat, courses);
		waitUntil(() -> erin.received.size() == 1);
		JSONObject course = new JSONObject(erin.received.get(0));
		// A shared course goes out as message type 105, with its id in cId, its name as content
		// and its price as the string "199".
		assertEquals(105, course.getInt("mTy"));
		assertEquals("1002", course.getString("cId"));
		assertEquals("Java 高级编程", course.getString("content"));
		assertEquals("199", course.getString("cP"));

		chat.mFaceRelativeLayout.chatAdd.performClick();
		chat.mFaceRelativeLayout.tvTeastpaper.performClick();
		ExaminationPaperListActivity papers = next(ExaminationPaperListActivity.class);
		typePastTheCap((EditText) papers.findViewById(R.id.search_edit), 100);
		ListView paperList = (ListView) papers.findViewById(R.id.search_result_list);
		// Position 1 below picks paper 3001, of type 1.
		waitUntil(() -> paperList.getAdapter() != null && paperList.getAdapter().getCount() == 3);
		paperList.performItemClick(null, 1, 0);
		returnResult(chat, papers);
		waitUntil(() -> erin.received.size() == 2);
		JSONObject paper = new JSONObject(erin.received.get(1));
		assertEquals(106, paper.getInt("mTy"));
		assertEquals("3001", paper.getString("tId"));
		// The paper type sent here reappears as examPaperType when the group's paper list opens
		// it.
		assertEquals(1, paper.getInt("tT"));

		// the group's courses and papers, from its chat history; each opens its own screen
		menu(chat, R.id.chat_group_course);
		GroupCourseActivity groupCourses = next(GroupCourseActivity.class);
		ListView sharedCourses = (ListView) groupCourses.findViewById(R.id.listview);
		waitUntil(() -> sharedCourses.getAdapter() != null && sharedCourses.getAdapter().getCount() > 0);
		// ListView positions count header views first, so the header count is the first real row's
		// position.
		sharedCourses.performItemClick(null, headers(sharedCourses), 0);
		assertEquals("1002", next(CourseDetailActivity.class).getIntent().getStringExtra("course_id"));
		menu(chat, R.id.chat_group_testpaper);
		GroupPaperActivity groupPapers = next(GroupPaperActivity.class);
		ListView sharedPapers = (ListView) groupPapers.findViewById(R.id.listview);
		waitUntil(() -> sharedPapers.getAdapter() != null && sharedPapers.getAdapter().getCount() > 0);
		sharedPapers.performItemClick(null, headers(sharedPapers), 0);
		Intent exam = next(ExamDetailsActivity.class).getIntent();
		assertEquals("3001", exam.getStringExtra("paperId"));
		assertEquals(1, exam.getIntExtra("examPaperType", 0));
	}

	@Test
	public void theCoursePickerFiltersByTheSchoolsCategories() {
		ChatGroupActivity chat = openChat(logInToGroups("dave", "222222", 10004), 1);
		chat.mFaceRelativeLayout.chatAdd.performClick();
		chat.mFaceRelativeLayout.tvClass.performClick();
		CourseListActivity courses = next(CourseListActivity.class);
		typePastTheCap((EditText) courses.findViewById(R.id.search_edit), 100);
		courses.findViewById(R.id.menu).performClick();
		// 全部, then the top categories; one with categories of its own opens them
		ListView top = (ListView) courses.findViewById(R.id.frist_class_list);
		// Three rows: 全部 at 0, then the two top categories, with 编程开发 at 1.
		waitUntil(() -> top.getAdapter() != null && top.getAdapter().getCount() == 3);
		assertEquals("编程开发", ((Category) top.getAdapter().getItem(1)).categoryName);
		top.performItemClick(null, 1, 0);
		ExpandableListView second = (ExpandableListView) courses.findViewById(R.id.expand_list);
		waitUntil(() -> second.getVisibility() == View.VISIBLE);
		assertEquals("编程开发", ((TextView) courses.findViewById(R.id.screen_title)).getText().toString());
		// 编程开发 has three subcategories, with Python at index 2.
		assertEquals(3, second.getExpandableListAdapter().getGroupCount());
		assertEquals("Python", ((ThirdF) second.getExpandableListAdapter().getGroup(2)).categoryName);
		// Python lists the class's one Python course below the list's header row
		second.performItemClick(null, 2, 0);
		ListView list = (ListView) courses.findViewById(R.id.search_result_list);
		// Two rows: the header and the class's one Python course.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(SearchTest.shows(list.getAdapter().getView(1, null, list), "Python 数据分析"));
	}

	/** The picked item goes back to the chat as the system returns a result. */
	private static void returnResult(ChatGroupActivity chat, Activity picker) {
		// Takes the request the chat started, which receiveResult needs in order to match the
		// result to it.
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Passes the picker's own result intent back, as the system would once the picker
		// finishes.
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** The chat's top-right menu. */
	static void menu(ChatGroupActivity chat, int item) {
		chat.findViewById(R.id.chat_group_about).performClick();
		// The menu is a PopupWindow, so it is found through the application's shadow rather than
		// the chat's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	private static int headers(ListView list) {
		// Header views come before adapter rows in ListView positions.
		return list.getHeaderViewsCount();
	}
}
