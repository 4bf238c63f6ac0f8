package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * A video lesson of a course's lesson list plays online through the local play server, on the fastest IDC line,
 * and its study time reaches the server and the study history.
 */
public class PlayTest extends LearningTest {

	@Test
	public void aVideoLessonPlaysOnTheFastestLineAndItsStudyTimeShowsInTheHistory() throws Exception {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		waitUntil(() -> !SpUtils.getInstance(main).get("idcParams", "").isEmpty());
		CourseDetailActivity detail = myCourse(main, "Java 入门");
		tapRow(detail.findViewById(R.id.layout_parent), "第一讲 环境搭建");
		// on mobile data the app asks first
		tapDialog("播放");
		Intent play = nextIntent(IJKPlayerActivity.class);
		assertEquals(ConstantUtils.PlayerWay.ONLINE_PLAY, play.getIntExtra("playerWay", -1));
		// the player's moving name runs for ever: frames come with the clock
		ShadowChoreographer.setPaused(true);
		// the player reads what its source answers
		List<String> sources = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String uri = ReflectionHelpers.getField(source, "dataSource");
			sources.add(uri + " " + head(uri));
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		ActivityController<IJKPlayerActivity> player = Robolectric.buildActivity(IJKPlayerActivity.class, play).setup();
		assertEquals("alice", ((TextView) player.get().findViewById(R.id.marquee)).getText().toString());

		// the speed test keeps the faster line and plays on from it
		String bgp = "127.0.0.1:" + line("bgp");
		waitUntil(() -> bgp.equals(SpUtils.getInstance(main).get("bestIDCUrl", "")) && sources.size() == 2);
		for (String source : sources)
			assertTrue(source, source.matches("http://127\\.0\\.0\\.1:\\d+/vod/501\\.mp4 ftyp"));
		JsonArray requests = StubServer.data.getAsJsonArray("mediaRequests");
		assertEquals("bgp", requests.get(requests.size() - 1).getAsJsonObject().get("idc").getAsString());

		// a minute of play, a second at a time (the study clock ticks each second)
		for (int second = 0; second < 60; second++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.pause().stop();
		JsonArray studied = StubServer.data.getAsJsonObject("studyRecords").getAsJsonArray("alice");
		waitUntil(() -> studied.size() == 2);
		assertEquals(501, studied.get(1).getAsJsonObject().get("lessonId").getAsInt());
		int seconds = studied.get(1).getAsJsonObject().get("seconds").getAsInt();
		assertTrue("studied " + seconds, seconds >= 60 && seconds < 70);
		// the study history adds it to the course's ten minutes studied before
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(R.id.lne_learn_record) != null);
		main.findViewById(R.id.lne_learn_record).performClick();
		StudyRecordActivity history = next(StudyRecordActivity.class);
		waitUntil(() -> ExamTest.shows(history.findViewById(R.id.xuexijilulist), "11分钟"));
	}

	@Test
	public void aLessonTheServerDoesNotKnowGivesTheCodesErrorAndAPaidCourseOnlyItsTrial() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		CourseInfo course = Lessons.course("1001", true);
		course.getCourseContentLists().add(Lessons.lesson(599, "已删除的一讲", "video"));
		VideoResult unknown = PlayUtils.playVideo(main, course, 6, false, null);
		assertEquals(PlayUtils.VIDEO_STATUS_ERROR_OTHER, unknown.getStatus());
		assertEquals("课件不存在", unknown.getVideo().getMessage());

		// alice has not bought course 1002: its free lesson plays as a trial, its other lesson neither as a trial nor
		// for a lesson list that takes the course as bought
		VideoResult trial = PlayUtils.playVideo(main, Lessons.course("1002", false), 0, true, null);
		assertEquals(PlayUtils.VIDEO_STATUS_NORMAL, trial.getStatus());
		assertTrue(trial.getVideo().getUri(), trial.getVideo().getUri().endsWith("/vod/511.mp4"));
		assertEquals(PlayUtils.VIDEO_STATUS_ERROR_OTHER, PlayUtils.playVideo(main, Lessons.course("1002", false), 1, true, null).getStatus());
		assertEquals(PlayUtils.VIDEO_STATUS_NEEDBUY, PlayUtils.playVideo(main, Lessons.course("1002", true), 1, false, null).getStatus());
	}

	/** The port of an IDC line's media server, as getAllIdcParams hands it out. */
	static int line(String idc) {
		JsonObject params = JsonParser.parseString(SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("idcParams", "")).getAsJsonObject();
		for (JsonElement e : params.getAsJsonObject("result").getAsJsonArray("list"))
			if (e.getAsJsonObject().get("idc").getAsString().equals(idc))
				return URI.create(e.getAsJsonObject().get("idcUrl").getAsString()).getPort();
		throw new AssertionError(idc);
	}

	/** The type of an mp4 file's first box, read from its source. */
	static String head(String uri) {
		try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri)) {
			byte[] box = in.readNBytes(8);
			return new String(box, 4, 4, "ISO-8859-1");
		} catch (Exception e) {
			return e.toString();
		}
	}
}
