/*
 * Checks the two ways a session ends: logging out from the settings screen, and the server marking
 * sessions ended, which CheckOnlineService notices. endSessions rewrites every session's status in
 * StubServer.data. "out" must bring back the login screen with a dialog and clear the saved
 * password. "overdue" must log in again without opening any screen, giving a new cookie whose
 * session is active. Each service test builds CheckOnlineService by hand and destroys it at the
 * end.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.service.CheckOnlineService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.server.StubServer;

/** Logging out in the settings, and sessions the server ends (CheckOnlineService asks every 20 s, first after 5 s). */
public class LogoutTest extends AppTest {

	@Test
	public void logoutReturnsToTheLoginScreenWithoutThePassword() {
		logInAlice();
		// The settings screen is built directly by Robolectric rather than reached through taps.
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		LoginActivity login = next(LoginActivity.class);
		waitUntil(() -> login.findViewById(R.id.btn_login).hasOnClickListeners());
		assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", SpUtils.getInstance(login).get("password", ""));
	}

	@Test
	public void aSessionEndedElsewhereLogsOut() {
		logInAlice();
		// The service is created before the sessions end, so its scheduled check finds them ended.
		ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class).create();
		endSessions("out");
		LoginActivity login = next(LoginActivity.class);
		// after the login screen's 2 s splash, a dialog says why
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text) != null);
		assertEquals("您的帐号已在其他设备登录，请重新登录!",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
		assertEquals("", SpUtils.getInstance(login).get("password", ""));
		check.destroy();
	}

	@Test
	public void anExpiredSessionIsRenewedSilently() {
		logInAlice();
		ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class).create();
		// The cookie before renewal, kept to show that renewal replaces it.
		String cookie = AppContext.Cookie;
		while (app().getNextStartedService() != null) // what the login started
			;
		endSessions("overdue");
		// logged in again, the service starts itself anew (the IM's start, if it comes late, starts others)
		waitUntil(() -> app().peekNextStartedService() != null
				&& CheckOnlineService.class.getName().equals(app().getNextStartedService().getComponent().getClassName()));
		assertNotEquals(cookie, AppContext.Cookie);
		// The session the new cookie names must be active again after renewal.
		assertEquals("active", StubServer.data.getAsJsonObject("sessions").getAsJsonObject(token()).get("status").getAsString());
		// No activity was started, so renewal did not show the login screen.
		assertNull(app().getNextStartedActivity());
		check.destroy();
	}

	private static void logInAlice() {
		logIn("alice", "123456");
		next(MainActivity.class);
	}

	private static void endSessions(String how) {
		// Every session is rewritten, whichever account it belongs to.
		for (Map.Entry<String, JsonElement> s : StubServer.data.getAsJsonObject("sessions").entrySet())
			s.getValue().getAsJsonObject().addProperty("status", how);
	}

	/** The session token the app's cookie names. */
	private static String token() {
		// Keeps the JSESSIONID value up to the next semicolon, e.g. "a=1; JSESSIONID=abc; b=2"
		// gives "abc"; a cookie without that name comes back unchanged.
		return AppContext.Cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
	}
}
