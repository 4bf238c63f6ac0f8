package com.veldelin.simpleness;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): SplashActivity as Robolectric hosts it, then each screen it opens, printing the
 * texts each shows. With -Duser=… -Dpassword=… it logs in on the login screen.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 8; i++) {
			show(screen);
			if (screen instanceof LoginActivity && System.getProperty("user") != null) {
				Activity form = screen;
				waitUntil(() -> form.findViewById(R.id.btn_login).hasOnClickListeners()); // after the school's picture
				System.out.println("   [登录 " + System.getProperty("user") + "]");
				logIn((LoginActivity) screen, System.getProperty("user"), System.getProperty("password", ""));
			}
			try {
				waitUntil(() -> app().peekNextStartedActivity() != null);
			} catch (AssertionError timedOut) {
				break;
			}
			Intent intent = app().getNextStartedActivity();
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		}
		// the app's toasts show their text in a view of their own (ToastUtils), read as the tests read it
		if (ShadowToast.getLatestToast() != null)
			System.out.println("   [提示] " + toast());
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.trim().isEmpty())
				System.out.println("   " + shown.trim().replace('\n', ' '));
		}
		if (view instanceof WebView)
			System.out.println("   [网页] " + ((WebView) view).getUrl());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
