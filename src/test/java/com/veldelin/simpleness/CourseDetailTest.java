/*
 * Walks a course detail page end to end through Robolectric against the stub server, for free,
 * paid, live, password-protected and face-class courses. Each test reaches the page from
 * favourites, my courses or the home web pages. Because the page loads asynchronously, each test
 * waits on the buy button's label before acting. Results are checked on screen, in toasts and as
 * substrings of the stub server's stored JSON. Two tests change the static UrlHelper.netSchoolId
 * (one sets it to 0, the other lets it stay), and oneSchoolAgain restores it to 33414 after every
 * test.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veldelin.simpleness.activity.AllCommentActivity;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.activity.AnswerCardActivity;
import com.veldelin.simpleness.activity.AnswerResultActivity;
import com.veldelin.simpleness.activity.ConfirmInfoActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** A course's detail page: view it, enrol, sign up for a live course, favourite, share, open its lessons. */
public class CourseDetailTest extends LearningTest {

	@Test
	public void aFavouriteFreeCourseIsEnrolled() {
		CollectActivity favourites = fromMe("alice", "123456", R.id.lne_my_collect, CollectActivity.class);
		tapRow(favourites.findViewById(R.id.shoucangjialist), "Python 数据分析");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		// The buy button's label is the page's loaded state: 免费报名 for a free course not yet
		// joined, 已报名 once joined, 立即购买 for a paid one.
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("Python 数据分析", text(detail, R.id.title));
		// a video course's 详情 page has no face class's 提问
		assertFalse(shows(((FragmentPagerAdapter) detail.tabPagers.mViewPager.getAdapter()).getItem(1).getView(), "提问"));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		// Enrolling in a free course only needs the confirm dialog; the label and the stored
		// enrolment change after the server answers.
		tapDialog("确认");
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("报名成功", toast());
		// stored matches a substring of the stub data, so this checks that course 1003 was
		// appended to the end of the student's enrolments.
		assertTrue(stored("enrolments", "\"alice\":[1001,1004,1003]"));
		// no questions yet: the student comments offer to ask the first
		detail.findViewById(R.id.thirdTab).performClick();
		waitUntil(() -> shows(detail, "问大家（0）") && shows(detail, "提问"));
		find(detail.getWindow().getDecorView(), "提问").performClick();
		// The 提问 shortcut opens the full comment screen with isFromGoto set; the false default
		// only applies if the extra is missing.
		assertTrue(nextIntent(AllCommentActivity.class).getBooleanExtra("isFromGoto", false));
		// a paid course stays unbought: its button goes on to buying it
		detail.onBackPressed();
		tapRow(favourites.findViewById(R.id.shoucangjialist), "Java 高级编程");
		CourseDetailActivity paid = next(CourseDetailActivity.class);
		waitUntil(() -> "立即购买".equals(text(paid, R.id.textView_buyCourse)));
		paid.findViewById(R.id.layout_buyCourse).performClick();
		CourseInfo order = (CourseInfo) nextIntent(ConfirmInfoActivity.class).getParcelableExtra("courseInfo");
		assertEquals("1002", order.getId());
		// Opening the order screen stores nothing, so no enrolment for 1002 appears.
		assertFalse(stored("enrolments", "1002"));
	}

	@Test
	public void textLinkAndTestLessonsOpenTheirScreensAndTheTestIsAnsweredAsAnExam() {
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		tapItem(myCourses.findViewById(R.id.myCourse_recyclerView), "Java 入门");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		View lessons = detail.findViewById(R.id.layout_parent);
		// The lessons list mixes a text lesson, a link lesson and a test; each one opens a
		// different screen.
		tapRow(lessons, "课后阅读");
		Intent text = nextIntent(WebActivity.class);
		assertEquals("http://www.learnhub.example/wap/courseContent/text?id=504", text.getStringExtra("webUrl"));
		// The text lesson opens a content page built from its id, and the study record for lesson
		// 504 is written asynchronously.
		waitUntil(() -> stored("studyRecords", "\"lessonId\":504"));
		tapRow(lessons, "官方文档");
		assertEquals("http://www.learnhub.example/doc/java", nextIntent(WebActivity.class).getStringExtra("webUrl"));
		tapRow(lessons, "随堂测验");
		// the test is an exam record of the lesson's paper, started, answered and submitted as an exam
		ExamDetailsActivity exam = next(ExamDetailsActivity.class);
		// The lesson's test opens the ordinary exam screen, with paper type 2 passed as an extra.
		assertEquals(2, exam.getIntent().getIntExtra(ConstantUtils.examPaperType, 0));
		waitUntil(() -> "开始答题".equals(text(exam, R.id.start)));
		exam.findViewById(R.id.start).performClick();
		ExamTest.confirm("是否开始考试");
		AnswerActivity answer = next(AnswerActivity.class);
		// The pager gets its adapter only after the paper loads, so the wait checks for a non-null
		// adapter before reading the count of 7 pages.
		waitUntil(() -> answer.mViewPager.getAdapter() != null && answer.mViewPager.getAdapter().getCount() == 7);
		ExamTest.choose(answer, 0, 0);
		// Only question 0 is answered (option 0). Turning to page 6, the last of the seven, leads
		// on to the answer card and its submit button.
		ExamTest.turn(answer, 6);
		next(AnswerCardActivity.class).findViewById(R.id.btn_submit_exam).performClick();
		ExamTest.confirm("提交答案");
		AnswerResultActivity result = next(AnswerResultActivity.class);
		waitUntil(() -> ExamTest.shows(result.findViewById(R.id.list_type_score), "总分:100分"));
		// With one question answered, the result reads 10 points out of a total of 100.
		assertEquals("10分", text(result, R.id.txt_getScore));
		// The exam record is looked up by the recordId extra of the exam screen, and its lessonId
		// of 506 ties the submission to the lesson.
		JsonObject record = StubServer.data.getAsJsonObject("examRecords").getAsJsonObject(String.valueOf(exam.getIntent().getIntExtra("recordId", 0)));
		assertEquals(506, record.get("lessonId").getAsInt());
		assertTrue(record.has("submitTime"));
	}

	@Test
	public void aLiveCourseWithAPasswordTakesOnlyTheRightOne() {
		CollectActivity favourites = fromMe("alice", "123456", R.id.lne_my_collect, CollectActivity.class);
		tapRow(favourites.findViewById(R.id.shoucangjialist), "雅思冲刺直播班");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		tapDialog("报名");
		// Pressing 报名 before any password is typed only shows the toast asking for the course
		// password.
		assertEquals("请输入课程密码", toast());
		password("0000");
		// A wrong password brings up a dialog whose 重新输入 button reopens the password entry.
		tapDialog("重新输入");
		password("1234");
		// The right password appends course 1005 to the enrolments; the label only has to change
		// from 免费报名, since its new text is not checked.
		waitUntil(() -> stored("enrolments", "\"alice\":[1001,1004,1005]"));
		waitUntil(() -> !"免费报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("报名成功！", toast());
	}

	@Test
	public void aLiveCourseWithoutPasswordIsSignedUpAndItsFavouriteTakenOffAndBack() {
		CollectActivity favourites = fromMe("erin", "333333", R.id.lne_my_collect, CollectActivity.class);
		tapRow(favourites.findViewById(R.id.shoucangjialist), "英语口语直播课");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("已收藏", text(detail, R.id.textView_collect));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		// A live course without a password enrols at once on the click, with no dialog.
		waitUntil(() -> stored("enrolments", "\"erin\":[1001,1008,1004]"));
		waitUntil(() -> !"免费报名".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_collect).performClick();
		waitUntil(() -> "收藏".equals(text(detail, R.id.textView_collect)));
		// Taking the favourite off deletes its record; putting it back stores it again with
		// itemType 5 for item 1004.
		assertFalse(stored("favourites", "\"itemId\":1004"));
		detail.findViewById(R.id.layout_collect).performClick();
		waitUntil(() -> "已收藏".equals(text(detail, R.id.textView_collect)));
		assertTrue(stored("favourites", "{\"itemType\":5,\"itemId\":1004"));
	}

	@Test
	public void aFreeFaceClassIsJoinedOnItsSignUpPage() throws Exception {
		// The home fragment's web view leads to the face-class list, and from there to the course.
		Pages.click(WebTest.web(MainTest.main().getCurrentFragment()), "校内课");
		Pages.click(WebTest.web(next(WebActivity.class).getcCurrentFragment()), "Java 线下集训营");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		// no questions yet: 班级详情 offers to ask the first
		waitUntil(() -> shows(detail, "问大家（0）") && shows(detail, "提问"));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		WebActivity apply = next(WebActivity.class);
		// The sign-up page URL for course 1008 is the one UrlHelper.buyWriteInfoUrl builds.
		assertEquals(UrlHelper.buyWriteInfoUrl("1008"), apply.getIntent().getStringExtra("webUrl"));
		WebView page = WebTest.web(apply.getcCurrentFragment());
		assertTrue(Pages.html(page).contains("北京市朝阳区"));
		Pages.click(page, "确认报名");
		assertTrue(Pages.html(page).contains("报名成功"));
		// Confirming on the web page stores the enrolment, before the page hands control back to
		// the course.
		assertTrue(stored("enrolments", "\"alice\":[1001,1004,1008]"));
		// the page's way back to the course ends it as signed up
		Pages.click(page, "返回课程");
		assertTrue(apply.isFinishing());
		// Robolectric does not deliver activity results by itself, so the finishing page's result
		// code and intent are fed back into the detail screen here.
		shadowOf(detail).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		assertEquals("报名成功！", toast());
	}

	@Test
	public void aLiveCourseOfAnotherSchoolIsSignedUpAndTheAppLearnsOfTheNewSchool() {
		// Removing school 40001 from bob's schools before logging in makes the course's school one
		// the app does not yet know.
		StubServer.data.getAsJsonObject("users").getAsJsonObject("bob").getAsJsonArray("schools").remove(new JsonPrimitive(40001));
		logIn("bob", "654321");
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(R.id.lne_my_collect) != null);
		main.findViewById(R.id.lne_my_collect).performClick();
		tapRow(next(CollectActivity.class).findViewById(R.id.shoucangjialist), "Go 语言直播答疑");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "免费报名".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_buyCourse).performClick();
		// Bob had no enrolments, so the stored list holds only 1102.
		waitUntil(() -> stored("enrolments", "\"bob\":[1102]"));
		// the course is 明日职业学院's, not the school the app shows: the app's school-change broadcast goes out
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.veldelin.netSchool.changenetschool".equals(i.getAction())));
		// and bob is its student: the home page's school switch opens the chooser, which lists it
		main.findViewById(R.id.main_tab_home).performClick();
		main.findViewById(R.id.change_org).performClick();
		ViewGroup grid = (ViewGroup) next(MyOnlineSchoolActivity.class).findViewById(R.id.gridview);
		waitUntil(() -> shows(grid, "明日职业学院"));
	}

	@Test
	public void theShareLinkIsTheCoursePageOnTheSchoolsDomain() {
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		// the share entries show in the app for many schools
		UrlHelper.netSchoolId = 0;
		tapItem(myCourses.findViewById(R.id.myCourse_recyclerView), "Java 入门");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.layout_share).performClick();
		// The share action starts a system chooser rather than an app screen, so the next intent
		// is taken with no class check, and the real share intent is read from its EXTRA_INTENT.
		Intent chooser = nextIntent(null);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Java 入门", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text ends with the course link on a new line, after the message.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://xiaoyang.learnhub.example/kecheng/detail_1001"));
	}

	@After
	public void oneSchoolAgain() {
		// netSchoolId is static and the share test sets it to 0, so without this reset later tests
		// would run as the multi-school app.
		UrlHelper.netSchoolId = 33414;
	}

	/** Types the course password into the sign-up dialog and sends it. */
	private static void password(String password) {
		// The password dialog appears after the previous click is handled, so the helper waits for
		// its field before typing.
		waitUntil(() -> passwordField() != null);
		passwordField().setText(password);
		tapDialog("报名");
	}

	private static EditText passwordField() {
		// Looks only at dialogs still showing, because dismissed ones stay in ShadowDialog's list.
		// It returns null when none has the field, which keeps waitUntil polling.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.edt_pwd) != null)
				return (EditText) dialog.findViewById(R.id.edt_pwd);
		return null;
	}
}
