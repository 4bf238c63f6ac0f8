package com.veldelin.simpleness;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** What the account tests (SplashTest, LoginTest, LogoutTest) share: empty preferences, the login form, toasts. */
public abstract class AccountTest extends AppTest {

	/** SpUtils keeps the preferences of the first test's application in a static field: start each test empty. */
	@Before
	public void freshPreferences() throws Exception {
		Field sp = SpUtils.class.getDeclaredField("sp");
		sp.setAccessible(true);
		sp.set(null, null);
	}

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

	/** The text of the latest toast (ToastUtils shows it in its own view). */
	static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		View view = ShadowToast.getLatestToast().getView();
		TextView text = view.findViewById(R.id.toast_text);
		return (text != null ? text : (TextView) view.findViewById(R.id.tip_msg)).getText().toString();
	}
}
