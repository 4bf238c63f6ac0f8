package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;

/**
 * Helpers of the course and my-learning tests: the me page's entries, finding rows by their text, dialogs. A tall
 * phone, so that the lists the tests read (favourites, comments, a course's lessons below its header) show whole
 * without scrolling.
 */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class LearningTest extends AppTest {

	/** Logs in and opens an entry of the main screen's me tab, as a user taps it. */
	protected static <T extends Activity> T fromMe(String user, String password, int entry, Class<T> type) {
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return next(type);
	}

	/** Opens one of the user's courses from the me tab's my courses, as a user taps it, once its page has loaded. */
	protected static CourseDetailActivity myCourse(MainActivity main, String course) {
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(R.id.lne_open_course) != null);
		main.findViewById(R.id.lne_open_course).performClick();
		tapItem(next(MyCourseActivity.class).findViewById(R.id.myCourse_recyclerView), course);
		CourseDetailActivity detail = next(CourseDetailActivity.class);
		waitUntil(() -> "已报名".equals(text(detail, R.id.textView_buyCourse)));
		return detail;
	}

	/** Waits for the next screen the app starts and checks its class (none: a chooser), without opening it. */
	protected static Intent nextIntent(Class<? extends Activity> type) {
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent intent = app().getNextStartedActivity();
		if (type == null)
			assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		else
			assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Logs in and follows a link of the me tab's page that asks for a native screen ("http://ablejump/?" and the
	 * JSON of the page's request, e.g. {"pageIndex":202}), as a user taps it there.
	 */
	protected static <T extends Activity> T fromMePage(String user, String password, String jump, Class<T> type) throws Exception {
		logIn(user, password);
		MainActivity main = next(MainActivity.class);
		main.clickMyselfTab();
		waitUntil(() -> main.findViewById(R.id.webView) != null);
		WebView page = (WebView) main.findViewById(R.id.webView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ablejump/?" + URLEncoder.encode(jump, "UTF-8"));
		return next(type);
	}

	/** The shown view under root that shows the text (a TextView whose text contains it), or null. */
	protected static View find(View root, String text) {
		return find(root, text, false);
	}

	private static View find(View root, String text, boolean exact) {
		if (root == null || root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && (exact ? ((TextView) root).getText().toString().equals(text) : ((TextView) root).getText().toString().contains(text)))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text, exact);
			if (found != null)
				return found;
		}
		return null;
	}

	protected static boolean shows(View root, String text) {
		return find(root, text) != null;
	}

	protected static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/** Waits for a row that shows the text in a list (an AdapterView) under root and taps it. */
	protected static void tapRow(View root, String text) {
		waitUntil(() -> listWith(root, text) != null);
		AdapterView<?> list = listWith(root, text);
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The shown list under root with a row that shows the text, or null. */
	private static AdapterView<?> listWith(View root, String text) {
		if (root instanceof AdapterView && root.isShown()) {
			AdapterView<?> list = (AdapterView<?>) root;
			if (row(list, text) != null)
				return list;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			AdapterView<?> found = listWith(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits for the row of a RecyclerView (or any list of clickable rows) that shows the text and taps it. */
	protected static void tapItem(View list, String text) {
		waitUntil(() -> row((ViewGroup) list, text) != null || scrollTo(list, text));
		// the text, or the nearest of its parents in the row, that takes taps
		View tapped = find(row((ViewGroup) list, text), text);
		while (!tapped.hasOnClickListeners() && tapped.getParent() != list)
			tapped = (View) tapped.getParent();
		tapped.performClick();
	}

	/** Scrolls a list (an AdapterView) row by row, as a user does, until a row shows the text; whether one does. */
	private static boolean scrollTo(View list, String text) {
		for (int i = 0; list instanceof AdapterView && i < ((AdapterView<?>) list).getCount(); i++) {
			((AdapterView<?>) list).setSelection(i);
			idle();
			if (row((ViewGroup) list, text) != null)
				return true;
		}
		return false;
	}

	/** The child of the list (a row) that shows the text, or null. */
	protected static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	/** Taps the button with the text on the latest shown dialog that has it. */
	protected static void tapDialog(String button) {
		waitUntil(() -> dialogButton(button) != null);
		dialogButton(button).performClick();
	}

	private static View dialogButton(String button) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing()) {
				View found = find(dialogs.get(i).getWindow().getDecorView(), button, true);
				if (found != null && found.hasOnClickListeners())
					return found;
			}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether the stub server's state under the key holds the value (its JSON text contains it); read under the
	 * server's lock, as its handlers change that state while the test looks. */
	protected static boolean stored(String key, String json) {
		synchronized (stub.server.StubServer.class) {
			return stub.server.StubServer.data.get(key).toString().contains(json);
		}
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
