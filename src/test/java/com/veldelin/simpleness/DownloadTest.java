/*
 * Runs the offline download flow against the stub server and checks each stage in the DownloadDao
 * rows, the downloads tab and the files on storage. A lesson is queued either from a course's
 * download picker or by writing a DownloadTask and DownloadItem straight into the database.
 * Started services are only recorded, so waitFor feeds each DownloadService start intent to one
 * ServiceController kept in the service field, and any wait that needs the download to move must
 * use waitFor rather than waitUntil. The row and item helpers read the first child of the first
 * group and the first courseware of course 10001 for school 33414, so the tests rely on a single
 * queued lesson.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.DialogActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PDFActivity;
import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Offline downloads and the download engine behind them: lessons queued from the download picker of a
 * course's screen are downloaded by DownloadService through PlayerServer, shown with their progress in the downloads
 * tab, paused, resumed, played and deleted there. Robolectric runs no service by itself: the test runs DownloadService
 * each time the app starts it.
 */
public class DownloadTest extends LearningTest {

	/**
	 * Null in each fresh test instance until waitFor sees the first DownloadService start. Every
	 * later start intent goes to this same controller and not to a new instance, so the tests wait
	 * for it to be non-null to know the download has begun.
	 */
	private ServiceController<DownloadService> service;

	@Test
	public void aQueuedLessonDownloadsPausesResumesPlaysAndIsDeleted() throws Exception {
		MainActivity main = onWifi();
		CourseDetailActivity detail = myCourse(main, "Java 入门");
		// The download button opens the picker inside the course screen's own window, so pick
		// searches the decor view for the picker's list and confirm button.
		detail.findViewById(R.id.layout_download).performClick();
		pick(detail.getWindow().getDecorView());
		assertEquals("已经缓存到下载列表", toast());
		// Queuing only starts the service; no bytes move until waitFor runs that start.
		waitFor(() -> service != null);
		main.findViewById(R.id.main_tab_download).performClick();
		// Idling the main looper lets the tab switch and list binding finish before the adapter
		// and rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.download_list);
		DownloadListAdapter downloads = (DownloadListAdapter) list.getExpandableListAdapter();
		DownloadDao dao = new DownloadDao(main);

		// some progress shows, then the row's tap pauses the download where it is
		waitFor(() -> ((ProgressBar) row(list, 0).findViewById(R.id.download_progress)).getProgress() > 0);
		// Tapping a running download's row pauses it; the DAO then records status 2.
		row(list, 0).performClick();
		DownloadItem paused = item(dao);
		assertEquals(2, paused.getDownloadStatu());
		File file = new File(paused.getFilePath());
		long done = paused.getDoneSize();
		// The partial file holds at least the recorded done bytes and stays under 600000 bytes, so
		// the pause stopped part way through the file.
		assertTrue(done > 0 && file.length() >= done && file.length() < 600000);
		assertEquals("已暂停", ((TextView) row(list, 0).findViewById(R.id.current_speed)).getText().toString());

		// tapped again it goes on from there to the end
		long kept = file.length();
		// The file length is captured before resuming so that the range check names the exact
		// offset: a 200000-byte partial file must be continued with a request for bytes=200000-.
		row(list, 0).performClick();
		// Status 4 is what the DAO holds once the download has finished.
		waitFor(() -> item(dao).getDownloadStatu() == 4);
		assertTrue(requested("bytes=" + kept + "-"));
		// The whole video is fetched afresh from the stub's bgp line and compared byte for byte,
		// so a resume that skipped or repeated bytes fails here.
		try (InputStream served = new URL("http://127.0.0.1:" + PlayTest.line("bgp") + "/vod/501.mp4").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		assertEquals("下载完成", ((TextView) row(list, 0).findViewById(R.id.current_speed)).getText().toString());

		// the finished lesson plays from its file
		List<String> sources = new ArrayList<>();
		// Frame callbacks stop running on their own, so the player screen does not render while it
		// is inspected.
		ShadowChoreographer.setPaused(true);
		// Each data source the player opens is recorded with what PlayTest.head reads from it, and
		// preparation is answered with a 600000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String uri = ReflectionHelpers.getField(source, "dataSource");
			sources.add(uri + " " + PlayTest.head(uri));
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		row(list, 0).performClick();
		waitFor(() -> app().peekNextStartedActivity() != null);
		IJKPlayerActivity player = next(IJKPlayerActivity.class);
		assertEquals(ConstantUtils.PlayerWay.LOCAL_PLAY, player.getIntent().getIntExtra("playerWay", -1));
		// ftyp is the MP4 box type at the head of the file, so this shows that the player opened
		// the downloaded file's path.
		assertEquals(file.getPath() + " ftyp", sources.get(0));
		// a downloaded lesson may play faster
		ListView speeds = (ListView) player.findViewById(R.id.speed_list_layout);
		// Choosing item 2 of the speed list sets the 1.5x rate, which the toast confirms.
		speeds.performItemClick(speeds.getAdapter().getView(2, null, speeds), 2, 2);
		assertEquals("1.5倍播放", toast());
		player.finish();

		// a long press deletes it from the list, the database and the storage
		row(list, 0).performLongClick();
		// The dialog's right button confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		// The deletion is checked in four places: the adapter's list, the empty view, the database
		// and the file.
		assertTrue(downloads.itemList.isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
		assertTrue(dao.getCourseInfos("10001", "33414").isEmpty());
		assertFalse(file.exists());
	}

	@Test
	public void aLessonTheServerDoesNotKnowFailsInTheList() {
		MainActivity main = onWifi();
		CourseInfo course = Lessons.course("1001", true);
		// The unknown lesson 599 is put first, so the picker's first row, which pick chooses, is
		// the lesson the server cannot serve.
		course.getCourseContentLists().add(0, Lessons.lesson(599, "已删除的一讲", "video"));
		queue(main, course);
		waitFor(() -> service != null);
		main.findViewById(R.id.main_tab_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.download_list);
		DownloadDao dao = new DownloadDao(main);
		// The failed status 3 and the server's error toast are awaited together, because the toast
		// may come after the status.
		waitFor(() -> item(dao).getDownloadStatu() == 3 && "课件不存在".equals(toast()));
		// The row shows why it failed, here the step of fetching the address.
		assertEquals("取地址失败", ((TextView) row(list, 0).findViewById(R.id.error_reason)).getText().toString());
	}

	@Test
	public void onMobileDataAnUnfinishedDownloadGoesOnWhenTheUserSaysSoAndItsPdfOpens() {
		// a PDF lesson queued in an earlier session, not downloaded yet
		SpUtils.getInstance(RuntimeEnvironment.getApplication()).put("netschoolId", "33414");
		// The preferences and database are seeded as an earlier session would leave them, so the
		// unfinished download exists before login.
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
		// The download lives under netschool on external storage, named by the MD5 of 10001_503;
		// the PDF screen is later checked against this exact path.
		String path = Environment.getExternalStorageDirectory().getPath() + "/netschool/" + MD5Util.getMD5("10001_503");
		dao.addCourseInfo(Collections.singletonList(new DownloadTask(10001, 33414, "Java 入门", "nc", 1001, 1001, "", 0, true)));
		dao.addCoursewareInfo(Collections.singletonList(new DownloadItem(10001, 33414, 503, "讲义 PDF", 0, 0, 1, 1001, path, 0, -1, 1, false, 0, 0)));

		// the phone is on mobile data: the login asks over the main screen (the last started comes first)
		logIn("alice", "123456");
		// waitUntil is used here, not waitFor, because the download should only run after the user
		// answers the dialog.
		waitUntil(() -> app().peekNextStartedActivity() != null
				&& app().peekNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName()));
		MainActivity main = next(MainActivity.class);
		DialogActivity ask = next(DialogActivity.class);
		assertEquals("继续下载", ((TextView) ask.findViewById(R.id.dialog_right)).getText().toString());
		// Choosing to continue lets the download go on, and waitFor then runs the service until
		// the item reaches status 4.
		ask.findViewById(R.id.dialog_right).performClick();
		waitFor(() -> item(dao).getDownloadStatu() == 4);

		main.findViewById(R.id.main_tab_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the finished PDF row opens PDFActivity on the local file instead of the player.
		row((ExpandableListView) main.findViewById(R.id.download_list), 0).performClick();
		waitFor(() -> app().peekNextStartedActivity() != null);
		PDFActivity pdf = next(PDFActivity.class);
		assertEquals(path, pdf.getIntent().getStringExtra("pdfPath"));
		assertEquals("讲义 PDF", ((TextView) pdf.findViewById(R.id.title)).getText().toString());
		// The page counter reaching 1/3 shows that the downloaded file was read and rendered.
		waitUntil(() -> "1/3".equals(text(pdf, R.id.pdf_tv_num)));
	}

	/** alice's main screen, with the phone on Wi-Fi */
	private MainActivity onWifi() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network's type name is overwritten by reflection to WIFI; the mobile-data
		// test skips this, so there the app sees the default network.
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
		return main;
	}

	/** The download picker of the course's video and PDF lessons, as the course screen's download button opens it. */
	private static void queue(MainActivity main, CourseInfo course) {
		List<CourseContent> lessons = new ArrayList<>();
		// Only lesson types 1 and 2 go to the picker, the video and PDF lessons this test can
		// download.
		for (CourseContent lesson : course.getCourseContentLists())
			if (lesson.getLessonType() == 1 || lesson.getLessonType() == 2)
				lessons.add(lesson);
		// downlaodCourse builds the picker into a new RelativeLayout that no screen shows, and
		// pick then finds the picker's views inside it.
		RelativeLayout layout = new RelativeLayout(main);
		CourseUtils.downlaodCourse(main, layout, course, lessons, 10001);
		pick(layout);
	}

	/** The picker's first lesson chosen and the download confirmed. */
	private static void pick(View screen) {
		ListView picker = screen.findViewById(R.id.courselist);
		// The first row is built afresh from the adapter and clicked, which chooses that lesson
		// before the confirm button is pressed.
		picker.getAdapter().getView(0, null, picker).performClick();
		screen.findViewById(R.id.quedingxiazai).performClick();
	}

	private static View row(ExpandableListView list, int child) {
		// With no view to reuse, the adapter builds a new view for the child of group 0, so each
		// call shows the adapter's current data and its clicks reach the row's own listeners.
		return list.getExpandableListAdapter().getChildView(0, child, false, null, list);
	}

	private static DownloadItem item(DownloadDao dao) {
		// The row is read again from the database on each call, so polling loops see status
		// changes as the service writes them.
		return dao.getCoursewareInfos("10001", dao.getCourseInfos("10001", "33414")).get(0).get(0);
	}

	private static boolean requested(String range) {
		for (JsonElement e : StubServer.data.getAsJsonArray("mediaRequests"))
			if (!e.getAsJsonObject().get("range").isJsonNull() && e.getAsJsonObject().get("range").getAsString().equals(range))
				return true;
		return false;
	}

	/** Waits, running DownloadService whenever the app starts it. */
	private void waitFor(BooleanSupplier condition) {
		waitUntil(() -> {
			// Every pending start intent is drained on each poll, so repeated starts, such as
			// pause and resume taps, are all delivered in order.
			for (Intent start = app().getNextStartedService(); start != null; start = app().getNextStartedService()) {
				// Starts of other services are taken off the queue and ignored.
				if (!DownloadService.class.getName().equals(start.getComponent().getClassName()))
					continue;
				if (service == null)
					service = Robolectric.buildService(DownloadService.class, start).create();
				// Each intent is delivered with flags 0 and start id 1.
				service.withIntent(start).startCommand(0, 1);
			}
			// The condition is checked only after the pending starts have been handled, so it sees
			// their effects.
			return condition.getAsBoolean();
		});
	}
}
