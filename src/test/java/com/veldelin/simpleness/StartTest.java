/*
 * Checks the first start with nothing stored: SplashActivity opens LoginActivity, whose layout has
 * EditText fields for the username and the password.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void withNoStoredLoginTheSplashOpensTheLoginScreen() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.findViewById(R.id.username) instanceof EditText);
		assertTrue(login.findViewById(R.id.password) instanceof EditText);
	}
}
