/*
 * Exercises a course's question-and-answer screens through Robolectric against the stub server.
 * The questions helper walks from my courses to a joined course's third tab. It waits for reviews
 * and an existing question, then opens the full list. The tests post, reply and delete through the
 * input box and send button. Each change is checked on screen and in the stub server's stored
 * questions. The paper test skips the course page and builds the thread screen directly from
 * hand-made extras.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.im.bean.FirstLayerComment;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AllCommentActivity;
import com.veldelin.simpleness.activity.CommentDetailActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;

import org.junit.Test;

/** The questions and answers of a course (AllCommentActivity, CommentDetailActivity): list, ask, reply, delete. */
public class CourseQuestionsTest extends LearningTest {

	/** From my courses to a course's student comments, then its questions. */
	private static AllCommentActivity questions() {
		// Every test that uses this helper starts with a fresh login as the enrolled student.
		MyCourseActivity myCourses = fromMe("alice", "123456", R.id.lne_open_course, MyCourseActivity.class);
		tapItem(myCourses.findViewById(R.id.myCourse_recyclerView), "Java 入门");
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		detail.findViewById(R.id.thirdTab).performClick();
		// The tab's reviews and its questions load separately, so the helper waits for both before
		// opening the full list.
		waitUntil(() -> shows(detail, "学员评价") && shows(detail, "讲得清楚"));
		waitUntil(() -> shows(detail, "学完入门课之后学什么？"));
		detail.findViewById(R.id.comment_all_layout).performClick();
		return next(AllCommentActivity.class);
	}

	@Test
	public void aQuestionIsAskedAnsweredAndDeleted() {
		AllCommentActivity questions = questions();
		View list = questions.findViewById(R.id.listView_courseComment);
		waitUntil(() -> shows(list, "第二讲的练习在哪里下载？") && shows(list, "在讲义 PDF 的最后一页。"));
		// A lone space counts as empty: nothing is posted and only the toast appears.
		send(questions, " ");
		assertEquals("内容不能为空~", toast());
		send(questions, "怎样配置 JDK？");
		waitUntil(() -> "发布成功！".equals(toast()) && shows(list, "怎样配置 JDK？"));
		assertTrue(stored("questions", "\"username\":\"alice\",\"content\":\"怎样配置 JDK？\""));
		// another's question takes a reply
		tapItem(list, "第二讲的练习在哪里下载？");
		// Tapping someone else's question sets the reply target to that author's masked name.
		assertEquals("回复艾*:", text(questions, R.id.textView_replyName));
		send(questions, "谢谢老师");
		waitUntil(() -> shows(list, "谢谢老师"));
		// The reply is stored with the stub record id 720 and the student as author.
		assertTrue(stored("questions", "{\"id\":720,\"username\":\"alice\",\"content\":\"谢谢老师\""));
		// one's own reply and question can be deleted
		tapItem(list, "谢谢老师");
		// Deleting one's own reply needs only the confirm dialog. One's own question first offers
		// 删除, then asks for confirmation.
		tapDialog("确定");
		waitUntil(() -> !shows(list, "谢谢老师"));
		tapItem(list, "怎样配置 JDK？");
		tapDialog("删除");
		tapDialog("确定");
		waitUntil(() -> "删除成功！".equals(toast()) && !shows(list, "怎样配置 JDK？"));
		assertFalse(stored("questions", "JDK"));
		// Deleting the question also removes the reply posted earlier, so neither text is left in
		// the stub data.
		assertFalse(stored("questions", "谢谢老师"));
	}

	@Test
	public void aLongThreadOpensOnItsOwnAndTakesReplies() {
		AllCommentActivity questions = questions();
		View list = questions.findViewById(R.id.listView_courseComment);
		// nine replies show, then eighteen, then the thread on its own
		tapItem(list, "更多9条回复...");
		tapItem(list, "查看全部");
		CommentDetailActivity thread = next(CommentDetailActivity.class);
		// The thread screen receives the whole question, 19 replies included, as a serializable
		// extra, rather than reloading it before the reply.
		assertEquals(19, ((FirstLayerComment) thread.getIntent().getSerializableExtra("comment")).getSecondLayerComments().size());
		// In the thread screen, the reply target defaults to the question's author.
		assertEquals("回复鲍*:", text(thread, R.id.textView_replyName));
		((EditText) thread.findViewById(R.id.editText_content)).setText("我也想知道");
		thread.findViewById(R.id.send).performClick();
		View replies = thread.findViewById(R.id.listView_courseComment);
		waitUntil(() -> "发布成功！".equals(toast()));
		assertTrue(stored("questions", "\"content\":\"我也想知道\""));
		// the thread as the server has it now, the new reply last
		tapItem(replies, "我也想知道");
		// The student's own reply in the thread is deleted with a single confirmation.
		tapDialog("确定");
		waitUntil(() -> "删除成功！".equals(toast()) && !shows(replies, "我也想知道"));
		assertFalse(stored("questions", "我也想知道"));
	}

	@Test
	public void aPapersThreadLoadsFromThePapersQuestions() {
		logIn("alice", "123456");
		next(MainActivity.class);
		// A paper's question is built by hand with an empty reply list, matching what the paper's
		// questions page passes in.
		FirstLayerComment question = new FirstLayerComment();
		question.setId(603);
		question.setContent("第 3 题的答案是不是有误？");
		question.setOnlineQAUserScreenName("e***n");
		question.setSecondLayerComments(new java.util.ArrayList<>());
		// as the paper detail's questions page opens it
		CommentDetailActivity thread = org.robolectric.Robolectric.buildActivity(CommentDetailActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("comment", question)
						.putExtra("id", "3001").putExtra("orgId", 33414L).putExtra("start", 0).putExtra("type", "exam")).setup().get();
		((EditText) thread.findViewById(R.id.editText_content)).setText("是有误，已更正");
		thread.findViewById(R.id.send).performClick();
		waitUntil(() -> shows(thread.findViewById(R.id.listView_courseComment), "是有误，已更正"));
	}

	/**
	 * Sets the text and clicks send; any validation and the toast come from the activity.
	 */
	private static void send(AllCommentActivity questions, String content) {
		((EditText) questions.findViewById(R.id.editText_content)).setText(content);
		questions.findViewById(R.id.send).performClick();
	}
}
