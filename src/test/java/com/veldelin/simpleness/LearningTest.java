package com.veldelin.simpleness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Helpers of the course and my-learning tests: the me page's entries, finding rows by their text, dialogs. */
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

	/** Waits for the list's row that shows the text and taps it. */
	protected static void tapRow(View listView, String text) {
		AdapterView<?> list = (AdapterView<?>) listView;
		waitUntil(() -> row(list, text) != null);
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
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

	/** Whether the stub server's state under the key holds the value (its JSON text contains it). */
	protected static boolean stored(String key, String json) {
		return stub.server.StubServer.data.get(key).toString().contains(json);
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
