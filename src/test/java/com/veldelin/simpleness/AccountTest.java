package com.veldelin.simpleness;

import android.widget.EditText;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;

import org.robolectric.Robolectric;

/** What the account tests (SplashTest, LoginTest, LogoutTest) share: the login form. */
public abstract class AccountTest extends AppTest {

	static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> login.findViewById(R.id.btn_login).hasOnClickListeners()); // the form follows a 2 s splash
		return login;
	}

	static void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}
}
