/*
 * Drives one exercise through the UI. It opens the hub with ExercisesHubTest's helpers, taps the
 * first exercise row, starts the paper from its detail screen, then works in AnswerActivity's
 * pager through ExamTest's turn, page and choose helpers. Media info for the listening question's
 * audio URI is registered with ShadowMediaPlayer before that page is turned to. Each page's
 * correct answer, chosen letter and analysis are then read back through text.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.ExamTest.choose;
import static com.veldelin.simpleness.ExamTest.page;
import static com.veldelin.simpleness.ExamTest.shows;
import static com.veldelin.simpleness.ExamTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.server.StubServer;

/** Answering in an exercise: a listening question with its audio, and a cloze test, each showing its answer and analysis. */
public class ExerciseTest extends AppTest {

	@Test
	public void anExercisePlaysItsListeningAndShowsEachAnswerWithItsAnalysis() {
		ExercisesActivity hub = ExercisesHubTest.openHub();
		ListView exercises = ExercisesHubTest.list(hub, 0);
		waitUntil(() -> shows(exercises, "英语四级模拟卷"));
		// Position 1 is the row carrying the exercise; the same tap in ExercisesHubTest yields
		// record 9001, whose start time is checked below.
		exercises.performItemClick(null, 1, 0);
		ExamDetailsActivity details = next(ExamDetailsActivity.class);
		waitUntil(() -> "开始答题".equals(((TextView) details.findViewById(R.id.start)).getText().toString()));
		details.findViewById(R.id.start).performClick();
		AnswerActivity answer = next(AnswerActivity.class);
		// Five pages must be built first. The following wait then checks that the server data for
		// record 9001 gained a startTime, which shows that starting the paper reached the server.
		waitUntil(() -> answer.mViewPager.getAdapter() != null && answer.mViewPager.getAdapter().getCount() == 5);
		waitUntil(() -> StubServer.data.getAsJsonObject("examRecords").getAsJsonObject("9001").has("startTime"));

		// The exact URI string must match the one the page plays, because ShadowMediaPlayer looks
		// up media info by data source. Here it is given a 1000 ms duration.
		String audio = "http://www.learnhub.example/exam/audio/300311.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(audio)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		turn(answer, 0);
		View listening = page(answer, 0).getView();
		assertEquals(View.VISIBLE, listening.findViewById(R.id.frame_audio).getVisibility());
		listening.findViewById(R.id.frame_audio).performClick();
		// Playback is detected through the resource the audio icon's drawable was created from,
		// since the shadow player makes no sound.
		waitUntil(() -> shadowOf(((ImageView) listening.findViewById(R.id.img_audio)).getDrawable()).getCreatedFromResId() == R.drawable.onplay_auto_exam);
		// Choosing option index 1 on page 0 is reported below as 您选择：B, while the correct answer
		// shown is C.
		choose(answer, 0, 1);
		assertEquals(View.GONE, listening.findViewById(R.id.lne_analysis).getVisibility());
		listening.findViewById(R.id.txt_analysis).performClick();
		assertEquals(View.VISIBLE, listening.findViewById(R.id.lne_analysis).getVisibility());
		assertEquals("C", text(listening, R.id.mathview_answer));
		assertEquals("您选择：B", text(listening, R.id.txt_select_answer));
		assertTrue(text(listening, R.id.webview_answer_analysis).contains("Let's see a film"));

		// Page 2 is the cloze test. The activity shows its passage in insideView with handles
		// visible, and its gap is answered from the page's own list_exercise list, position 1
		// giving B.
		turn(answer, 2);
		assertEquals(View.VISIBLE, answer.handles.getVisibility());
		assertTrue(answer.insideView.getText().toString().contains("Tom __1__ a student."));
		View gap = page(answer, 2).getView();
		((ListView) gap.findViewById(R.id.list_exercise)).performItemClick(null, 1, 0);
		gap.findViewById(R.id.txt_analysis).performClick();
		assertEquals("B", text(gap, R.id.mathview_answer));
		assertEquals("您选择：B", text(gap, R.id.txt_select_answer));
		assertTrue(text(gap, R.id.webview_answer_analysis).contains("第三人称单数"));
	}

	/**
	 * Casts whatever view the id finds to TextView, so mathview_answer and webview_answer_analysis
	 * must be TextViews for these reads to work; getText is turned into a String for equals and
	 * contains.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
