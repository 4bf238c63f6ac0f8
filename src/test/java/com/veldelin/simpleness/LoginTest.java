/*
 * Exercises the login screen against the stub server. A right password reaches the main screen and
 * leaves the user name, a password value and the school id in SpUtils; a wrong one shows an error
 * toast and starts nothing; an empty form is stopped before sending. A study card is bound to a
 * phone number through a registration form, new users register with a texted code, and the
 * forgotten-password link opens a web page. Outcomes are read from toasts, started activities and
 * StubServer.data, and register() serves both the card binding and the registration tests.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BindingPhoneNumberActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.RegisterActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;

import stub.server.StubServer;

/** Logging in on the login screen, study cards, registering, forgotten password. */
public class LoginTest extends AppTest {

	@Test
	public void theRightPasswordOpensTheSchoolAndKeepsTheSession() {
		LoginActivity login = loginScreen();
		logIn(login, "alice", "123456");
		next(MainActivity.class);
		SpUtils sp = SpUtils.getInstance(login);
		assertEquals("alice", sp.get("username", ""));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", sp.get("password", ""));
		assertEquals("33414", sp.get("netschoolId", ""));
		// the login statistics call after the login only counts with the session cookie
		waitUntil(() -> StubServer.data.has("loginStats"));
		// loginStats appears only once the call has reached the server, so it is awaited before
		// its first entry's account id is read.
		assertEquals("10001", StubServer.data.getAsJsonArray("loginStats").get(0).getAsJsonObject().get("accountId").getAsString());
	}

	@Test
	public void aWrongPasswordIsRefused() {
		LoginActivity login = loginScreen();
		logIn(login, "alice", "654321");
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		// No screen was started and no password was saved, so the user stays on the login screen.
		assertNull(app().getNextStartedActivity());
		assertEquals("", SpUtils.getInstance(login).get("password", ""));
	}

	@Test
	public void anEmptyFormIsNotSent() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空", toast());
	}

	@Test
	public void aStudyCardIsBoundToANewPhoneNumber() {
		LoginActivity login = loginScreen();
		logIn(login, "stk1002", "888888");
		// stk1002 is refused as already bound; stk1001 goes on to the binding screen, which
		// register() accepts because BindingPhoneNumberActivity is a RegisterActivity.
		waitUntil(() -> "该学习卡已绑定帐号".equals(toast()));
		logIn(login, "stk1001", "888888");
		BindingPhoneNumberActivity binding = next(BindingPhoneNumberActivity.class);
		register(binding, "13900000001", "246810", "abcdef");
		waitUntil(() -> binding.isFinishing());
		assertEquals("13900000001", StubServer.data.getAsJsonObject("cards").getAsJsonObject("stk1001").get("boundTo").getAsString());
	}

	@Test
	public void theRegisterButtonRegistersWithTheTextedCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		((EditText) register.findViewById(R.id.et_phone)).setText("13800000001");
		register.findViewById(R.id.btn_get_code).performClick();
		// A number already in use is refused as soon as a code is asked for, before any form is
		// sent.
		waitUntil(() -> "该手机号已被使用".equals(toast()));
		// a number of the newer 19x range is a phone number too
		register(register, "19900000002", "246810", "abcdef");
		waitUntil(() -> register.isFinishing());
		assertEquals("提交成功,请登录", toast());
		assertEquals("abcdef", StubServer.data.getAsJsonObject("users").getAsJsonObject("19900000002").get("password").getAsString());
	}

	@Test
	public void forgotPasswordOpensTheRecoveryPage() {
		loginScreen().findViewById(R.id.recover_password).performClick();
		// The intent is peeked before next() takes the started activity, so its extras can still
		// be read afterwards.
		Intent page = app().peekNextStartedActivity();
		next(WebActivity.class);
		assertEquals(UrlHelper.recoverPassword, page.getStringExtra("webUrl"));
	}

	/** Asks for the code, then sends the form. */
	private static void register(RegisterActivity screen, String phone, String code, String password) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.btn_get_code).performClick();
		// The test waits for the sent toast so that the form is submitted only after the server
		// has answered the code request.
		waitUntil(() -> "验证码已发送".equals(toast()));
		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		screen.findViewById(R.id.btn_submit).performClick();
	}
}
