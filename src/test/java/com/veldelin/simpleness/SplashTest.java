/*
 * Tests SplashActivity's start-up paths against the stub server. One test raises the server's
 * version so the splash offers an update; once it is accepted, the splash goes on to the login
 * screen and UpdateService, run by hand, downloads the apk and asks for it to be installed. The
 * others store an earlier login's preferences with store() and check whether the splash opens the
 * main screen or the school chooser.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.SplashActivity;
import com.veldelin.simpleness.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.server.StubServer;

/** The start screen offers a newer version, then logs in with the stored account. */
public class SplashTest extends AppTest {

	@Test
	public void aNewerVersionIsOfferedAndItsApkDownloaded() {
		// A versionCode above the app's makes the splash offer an update.
		StubServer.data.getAsJsonObject("update").addProperty("versionCode", "2");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView ok = dialog.findViewById(R.id.dialog_right);
		assertEquals("马上升级", ok.getText().toString());
		ok.performClick();
		// the splash goes on (here: to the login screen) while the update downloads
		waitUntil(() -> app().peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		Intent update = app().getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// Robolectric does not run started services, so the queued update is run from its own
		// intent.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// when the apk is in, the app opens it for installation
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent install = app().getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), UpdateService.Global.downloadDir + "xyketang.apk");
		// The install intent points at the apk in the update's download folder under external
		// storage.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void storedLoginOpensTheStoredSchool() {
		store("10001", "33414");
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(MainActivity.class);
	}

	@Test
	public void anotherAccountWithOneSchoolGoesStraightToIt() {
		// Account 10002 with school 40002; the splash still reaches the main screen and stores
		// 33414 as the school.
		store("10002", "40002");
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(MainActivity.class);
		assertEquals("33414", SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("netschoolId", ""));
	}

	@Test
	public void storedLoginToASchoolTheAccountLeftOpensTheSchoolChooser() {
		JsonArray schools = new JsonArray();
		schools.add(40002);
		// The user's school list is replaced with 40002 alone, so the stored school 33414 is no
		// longer among them.
		StubServer.data.getAsJsonObject("users").getAsJsonObject("alice").add("schools", schools);
		store("10001", "33414");
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(MyOnlineSchoolActivity.class);
	}

	/** What a previous login of alice leaves, after the given account chose the given school. */
	private static void store(String account, String school) {
		// Writes only the shared preferences an earlier login leaves; the splash has to log in
		// with them itself.
		SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
		sp.put("username", "alice");
		sp.put("password", "e14fcd72fc01736928c70c08a0328de5");
		sp.put("accountId", account);
		sp.put("netschoolId", school);
	}
}
