/*
 * Tests the app's background services by building them with Robolectric and cancelling their Timer
 * fields, so that real timer threads cannot fire while a test runs. tick() then runs one pass of a
 * named TimerTask field synchronously. started() drains the app's queue of started or stopped
 * intents until one names the wanted component. The tests change the stub server's session,
 * process list or user data, tick once, and check what the app stored, broadcast, started or
 * stopped. session() finds the server-side session through the JSESSIONID in the app's cookie, so
 * the tests can edit it directly.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.NotificationService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

import stub.server.StubServer;

/**
 * Background jobs: keep-alive and kick detection, the ":push" watchdog, offline play-authority
 * sync, the school's start picture. Their timers are java.util.Timer threads on the wall clock, which the
 * looper clock does not drive: a test takes the service's own TimerTask and runs one tick of it.
 */
public class ServicesTest extends AppTest {

	private final AppContext appContext = (AppContext) RuntimeEnvironment.getApplication();
	@Test
	public void theKeepAliveCallKeepsTheSessionAlive() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		JsonObject session = session();
		// 1000 * 1000 ms puts the last contact about 16.7 minutes in the past, so any later
		// timestamp proves the keep-alive call reached the server.
		long idle = System.currentTimeMillis() - 1000 * 1000;
		session.addProperty("lastSeen", idle);
		// Only keepTask runs here; the session-check task is left alone.
		tick(checkOnline().get(), "keepTask");
		assertTrue(session.get("lastSeen").getAsLong() > idle);
		assertEquals("active", session.get("status").getAsString());
	}

	@Test
	public void anExpiredSessionIsRenewedWithTheStoredLogin() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		ServiceController<CheckOnlineService> service = checkOnline();
		JsonObject expired = session();
		expired.addProperty("status", "overdue");
		// The session-check task is the one that sees the overdue status and renews the login.
		tick(service.get(), "task");
		// Compared by reference: a renewed login gives a new cookie, so session() resolves to a
		// different JsonObject.
		waitUntil(() -> session() != expired);
		// Waits for the renewed login to start CheckOnlineService again, skipping any other
		// started service.
		started(app()::getNextStartedService, CheckOnlineService.class);
		service.destroy();
		assertEquals("alice", session().get("username").getAsString());
		assertEquals("active", session().get("status").getAsString());
		assertTrue(appContext.isLogin());
	}

	@Test
	public void aSessionEndedElsewhereLogsTheUserOut() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		// A status of "out" is what the session check treats as the user being logged in
		// elsewhere.
		session().addProperty("status", "out");
		tick(checkOnline().get(), "task");
		Intent login = started(app()::getNextStartedActivity, LoginActivity.class);
		assertTrue(login.getBooleanExtra("isOut", false));
		assertTrue(login.getBooleanExtra("clearUserInfo", false));
		// The default "?" tells a missing key from one set to "", so this proves the password was
		// overwritten with an empty string.
		assertEquals("", SpUtils.getInstance(appContext).get("password", "?"));
		// The default true means a false result can only come from a stored false.
		assertFalse(SpUtils.getInstance(appContext).get("isLogin", true));
	}

	@Test
	public void theWatchdogStopsTheAppsServicesOnceTheMainProcessIsGone() {
		// Creating CheckOnlineService starts the watchdog, and its own timers are cancelled at
		// once so that they do not tick during the test.
		stopTimers(Robolectric.buildService(CheckOnlineService.class).create().get(), "timer", "keepTimer");
		Intent start = started(app()::getNextStartedService, NotificationService.class);
		ServiceController<NotificationService> watchdog = Robolectric.buildService(NotificationService.class, start).create()
				.startCommand(0, 1);
		stopTimers(watchdog.get(), "timer");
		// With the default process list the main process is still there, so a tick stops no
		// service.
		tick(watchdog.get(), "task");
		assertNull(app().getNextStoppedService());

		// only the watchdog's own process is left
		ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
		// Only the ":push" process is listed, so the watchdog sees the main process as gone.
		push.processName = "com.veldelin.cus.xyketang:push";
		shadowOf((ActivityManager) watchdog.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));
		SecurityManager system = System.getSecurityManager();
		// The replacement manager turns System.exit into a SecurityException so the test JVM
		// survives; checkPermission allows everything else, including restoring the old manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tick(watchdog.get(), "task");
			fail("the watchdog went on after its process should have ended");
		} catch (SecurityException exit) {
			// The exception's message carries the exit status, so this proves exit(0) was called.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restoring the old manager here keeps the exit hook out of every later test, whether
			// the tick threw or not.
			System.setSecurityManager(system);
		}
		// The stopped services are checked in this order, each from the next stopped-service
		// intent.
		for (Class<?> stopped : Arrays.asList(CheckOnlineService.class, UpdateService.class, DownloadService.class))
			assertEquals(stopped.getName(), app().getNextStoppedService().getComponent().getClassName());
		// After stopping the others the watchdog also stops itself.
		assertTrue(shadowOf(watchdog.get()).isStoppedBySelf());
	}

	@Test
	public void offlinePlaysAreDeductedOnTheServerAndTheTimesLeftStored() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		DownloadTask course = new DownloadTask();
		course.setAccountid(10001);
		course.setOrgid(33414);
		course.setCourseType("nc");
		course.setCourseId(9001);
		course.setRealCourseId(9001);
		DownloadDao dao = new DownloadDao(appContext);
		dao.addCourseInfo(Collections.singletonList(course));
		// Courseware 501 has 3 plays authorised and 2 seen; 502 has -1 authorised and 1 seen.
		dao.addCoursewareInfo(Arrays.asList(downloaded(501, 3, 2), downloaded(502, -1, 1)));

		// The login started the sync service; Robolectric does not run it, so the test builds it
		// from that start intent.
		Intent start = started(app()::getNextStartedService, SyncAuthorizeService.class);
		ServiceController<SyncAuthorizeService> sync = Robolectric.buildService(SyncAuthorizeService.class, start).create()
				.startCommand(0, 1);
		// the refresh broadcast comes last
		Supplier<Intent> refreshed = () -> {
			try {
				return app().getBroadcastIntents().stream()
						.filter(i -> UpdateProgressReceiver.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER.equals(i.getAction())).findFirst().orElse(null);
			} catch (java.util.ConcurrentModificationException e) {
				return null; // the app's threads were sending a broadcast meanwhile: asked again on the next look
			}
		};
		// Both the server and the database are read only after the refresh broadcast has gone out.
		waitUntil(() -> refreshed.get() != null);
		sync.destroy();
		Intent refresh = refreshed.get();
		assertEquals(-1, refresh.getIntExtra(UpdateProgressReceiver.MESSAGE_REAL_STATUS, 0));
		DownloadItem played = dao.getHaveAuthCoursewareList("10001").stream().filter(i -> i.getCoursewareId() == 501).findFirst().get();
		// For 501, 3 authorised minus 2 seen leaves 1 on the device, and the seen count goes back
		// to 0.
		assertEquals(1, played.getAuthorizeNumber());
		assertEquals(0, played.getHaveSeenNumber());
		JsonObject authorities = StubServer.data.getAsJsonObject("users").getAsJsonObject("alice").getAsJsonObject("authorities");
		// The server keeps the same remainder for 501, while 502 keeps its -1.
		assertEquals(1, authorities.get("501").getAsInt());
		assertEquals(-1, authorities.get("502").getAsInt());
	}

	@Test
	public void theSchoolsStartPictureIsSavedWhereTheLoginScreenReadsIt() throws Exception {
		// what choosing a school stores (MyOnlineSchoolActivity, PerfectInfoActivity, CaptureActivity)
		SpUtils.getInstance(appContext).put("netschoolId", "33414");
		SpUtils.getInstance(appContext).put("logoUrl", "http://www.learnhub.example/upload/33414_start.png");
		Robolectric.buildService(DownloadIcoService.class).create();
		// The service sets this flag for the school once the picture is saved, so the wait ends
		// only after the file exists.
		waitUntil(() -> appContext.getSharedPreferences("netschoolIds", 0).getBoolean("netschoolId_33414", false));
		byte[] picture = Files.readAllBytes(new File(DownloadIcoService.splashScreenImagePath + "33414.jpg").toPath());
		// Bytes 1 to 3 of a PNG file's signature are the letters "PNG", so this checks the saved
		// file holds the served picture even though it is named .jpg.
		assertEquals("PNG", new String(picture, 1, 3, "ISO-8859-1"));
		// The service stops itself once the picture is saved.
		started(app()::getNextStoppedService, DownloadIcoService.class);
	}

	/**
	 * Builds a courseware row for account 10001 and course 9001 that the sync can find, with its
	 * file path taken from its id.
	 */
	private static DownloadItem downloaded(int coursewareId, int authorized, int seen) {
		DownloadItem item = new DownloadItem();
		item.setAccountid(10001);
		item.setOrgid(33414);
		item.setCourseId(9001);
		item.setCoursewareId(coursewareId);
		item.setFilePath(coursewareId + ".mp4");
		item.setDownloadStatu(4);
		item.setAuthorizeNumber(authorized);
		item.setHaveSeenNumber(seen);
		return item;
	}

	/** Creates the CheckOnlineService the login started, with its timers stopped so that only the test's ticks run. */
	private static ServiceController<CheckOnlineService> checkOnline() {
		// Takes the start intent the login queued, skipping other services, so the service sees
		// the same extras the app gave it.
		Intent start = started(app()::getNextStartedService, CheckOnlineService.class);
		ServiceController<CheckOnlineService> service = Robolectric.buildService(CheckOnlineService.class, start).create();
		// Cancelling both timers leaves tick() as the only way their tasks run.
		stopTimers(service.get(), "timer", "keepTimer");
		return service;
	}

	/**
	 * Each named field is read by reflection and must hold a java.util.Timer; a missing name fails
	 * the test.
	 */
	private static void stopTimers(Service service, String... timers) {
		for (String timer : timers)
			((Timer) ReflectionHelpers.getField(service, timer)).cancel();
	}

	/** Runs one tick of the service's TimerTask field, as its timer would. */
	private static void tick(Service service, String task) {
		((TimerTask) ReflectionHelpers.getField(service, task)).run();
	}

	/** The server's session named by the app's cookie. */
	private static JsonObject session() {
		// The regex keeps only the value between "JSESSIONID=" and the next semicolon, so a cookie
		// such as "JSESSIONID=ab12; Path=/" gives "ab12".
		String token = AppContext.Cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
		return StubServer.data.getAsJsonObject("sessions").getAsJsonObject(token);
	}

	/** Waits until the app has started (or stopped) the given component, skipping others, and returns its intent. */
	private static Intent started(Supplier<Intent> next, Class<?> type) {
		// An array holds the result because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Intents for other components are consumed and dropped while the queue is drained;
			// when the queue is empty the wait polls again.
			for (Intent i = next.get(); i != null; i = next.get())
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			return false;
		});
		return found[0];
	}
}
