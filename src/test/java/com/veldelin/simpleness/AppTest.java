package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.im.IM;
import com.im.db.IMDAO;
import com.im.db.IMDBHelper;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.db.PushDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.veldelin.VeldeLin;

/** Runs the app as Robolectric hosts it, against the stub server of stubs/server that it reaches as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServerAndGrant() throws Exception {
		StubServer.startOnce(Integer.getInteger("stub.port", 18080));
		StubServer.reset();
		app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		// SpUtils, DownloadDBHelper and PushDBManager keep the first test's preferences and databases in static fields
		ReflectionHelpers.setStaticField(SpUtils.class, "sp", null);
		ReflectionHelpers.setStaticField(DownloadDBHelper.class, "dbHelper", null);
		ReflectionHelpers.setStaticField(PushDBManager.class, "manager", null);
		// the IM is a singleton with its database: each test starts it anew with the test's app, as a new process would
		VeldeLin.closeServer(IM.getInstance().mChatJNI);
		IMDAO.closeDAO();
		ReflectionHelpers.setStaticField(IM.class, "mIM", null);
		ReflectionHelpers.setStaticField(IMDAO.class, "instance", null);
		ReflectionHelpers.setStaticField(IMDBHelper.class, "imdbHelper", null);
		IM.getInstance().initIM((AppContext) RuntimeEnvironment.getApplication());
		// a phone on mobile data with its storage mounted (Robolectric's network has no type name, which
		// UIUtils.getNetState reads, and its storage is unmounted)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and a notification sound to play (VibratorUtil.soundRing)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** The text of the latest toast: ToastUtils shows it in its own view (R.id.toast_text or R.id.tip_msg). */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		View text = toast.getView().findViewById(R.id.toast_text);
		return ((TextView) (text != null ? text : toast.getView().findViewById(R.id.tip_msg))).getText().toString();
	}

	protected static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Opens the login screen; its form follows the school's 2 s splash picture. */
	protected static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		return login;
	}

	protected static void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in on the login screen as a user does. */
	protected static void logIn(String user, String password) {
		logIn(loginScreen(), user, password);
	}

	/** Whether a receiver of the screen's own listens for the action. */
	protected static boolean listens(Class<?> screen, String action) {
		return app().getRegisteredReceivers().stream().anyMatch(r -> r.getIntentFilter().hasAction(action)
				&& r.getBroadcastReceiver().getClass().getEnclosingClass() == screen);
	}

	/** Types one character past the box's cap at the end of its text: the character is dropped and the cursor stays at the end. */
	protected static void typePastTheCap(EditText box, int cap) {
		box.setText("a".repeat(cap));
		box.setSelection(cap);
		box.getText().append("b");
		assertEquals("a".repeat(cap), box.getText().toString());
		assertEquals(cap, box.getSelectionStart());
	}

	/** Runs the main looper and lets the app's worker threads go on until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen the app starts, checks its class and opens it as the system would. */
	protected static <T extends Activity> T next(Class<T> type) {
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent intent = app().getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What a test's screens started in the background (an AsyncTask such as the IM's start after a login, a request
	 * on the app's thread pool, a thread of its own, a picture that Glide loads) ends within that test (10 s at most),
	 * rather than posting into the next test's app: no other thread runs the app's or Glide's code, but for those that
	 * wait in a pool or in a looper. */
	@After
	public void finishBackgroundTasks() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; Thread.sleep(20))
			idle = Thread.getAllStackTraces().entrySet().stream().noneMatch(AppTest::runsTheApp) ? idle + 1 : 0;
	}

	private static boolean runsTheApp(Map.Entry<Thread, StackTraceElement[]> thread) {
		List<String> frames = Arrays.stream(thread.getValue()).map(f -> f.getClassName() + "." + f.getMethodName())
				.collect(Collectors.toList());
		return thread.getKey() != Thread.currentThread() && frames.stream().anyMatch(f -> f.matches("com\\.(veldelin|im|bumptech)\\..*"))
				&& !frames.contains("java.util.concurrent.ThreadPoolExecutor.getTask") && !frames.contains("android.os.MessageQueue.next");
	}
}
