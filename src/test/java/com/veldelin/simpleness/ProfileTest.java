/*
 * Logs carol in, which opens PerfectInfoActivity first. Its ListView rows are filled by typing
 * into a row's EditText or by opening a picker screen and feeding that picker's result back to the
 * form. The submit then checks the required fields and the phone format. On success it stores the
 * profile on the server under school 33414 and moves on to MainActivity; otherwise it shows a
 * toast or a dialog.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AddressActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NeedPerfectInfoActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.server.StubServer;

/** carol's school 33414 asks for a profile (真实姓名, 手机号码 required; 学历, 年龄, 所在城市, 证件照 optional). */
public class ProfileTest extends AppTest {
	@Test
	public void aFilledProfileIsStoredAndTheAppGoesOn() {
		logIn("carol", "111111");
		// For this school, login leads straight to the profile form instead of the main screen.
		PerfectInfoActivity profile = next(PerfectInfoActivity.class);
		ListView rows = (ListView) profile.findViewById(R.id.list);
		type(rows, 0, "王卡罗");
		type(rows, 1, "13800000003");
		// Row 2 opens the degree picker. Row 4 opens the address picker, where the province, city
		// and district are taken in turn.
		pick(profile, rows, 2, NeedPerfectInfoActivity.class, "本科");
		pick(profile, rows, 4, AddressActivity.class, "北京", "北京市", "东城区");
		profile.findViewById(R.id.drawable_right2).performClick();
		next(MainActivity.class);
		// the submit's worker thread is done, not kept waiting
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
				.anyMatch(f -> f.getClassName().startsWith(PerfectInfoActivity.class.getName()))));
		// The profile is stored per school id under the user.
		JsonObject saved = StubServer.data.getAsJsonObject("users").getAsJsonObject("carol").getAsJsonObject("profiles").getAsJsonObject("33414");
		assertEquals("王卡罗", saved.get("realName").getAsString());
		assertEquals("13800000003", saved.get("mobile").getAsString());
		assertEquals("本科", saved.get("degree").getAsString());
		assertEquals("东城区", saved.get("city").getAsString());
	}

	@Test
	public void anEmptyOrMalformedRequiredFieldIsRefused() {
		logIn("carol", "111111");
		PerfectInfoActivity profile = next(PerfectInfoActivity.class);
		ListView rows = (ListView) profile.findViewById(R.id.list);
		type(rows, 0, "王卡罗");
		profile.findViewById(R.id.drawable_right2).performClick();
		// An empty phone number gives the empty-field toast.
		assertTrue(shows(ShadowToast.getLatestToast().getView(), "部分数据不能为空"));
		type(rows, 1, "12345");
		profile.findViewById(R.id.drawable_right2).performClick();
		// A phone number of five digits passes the empty check but is refused by the format check
		// in a dialog.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机号码格式不正确!"));
	}
	/**
	 * getChildAt counts only the rows laid out, so the row must be on screen.
	 */
	private static void type(ListView rows, int row, String text) {
		((EditText) rows.getChildAt(row).findViewById(R.id.edt_value)).setText(text);
	}

	/** Taps the row, then on the picker screen it opens each choice in turn; its result goes back to the form. */
	private static void pick(PerfectInfoActivity profile, ListView rows, int row, Class<? extends Activity> pickerType, String... choices) {
		// The picker is started for a result, and next picks up that screen.
		rows.getChildAt(row).findViewById(R.id.rel_info).performClick();
		Activity picker = next(pickerType);
		ListView list = (ListView) picker.findViewById(R.id.list);
		for (String choice : choices) {
			// Each click may load the next level of choices, so the test waits for each choice to
			// appear before clicking it.
			waitUntil(() -> position(list, choice) >= 0);
			list.performItemClick(list.getChildAt(position(list, choice)), position(list, choice), 0);
		}
		waitUntil(picker::isFinishing);
		// Robolectric does not deliver the picker's result, so it is handed to the form by hand.
		shadowOf(profile).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// After all the choices, the row shows only the last one, for example "东城区" after the
		// three address levels.
		waitUntil(() -> shows(rows.getChildAt(row), choices[choices.length - 1]));
	}

	private static int position(ListView list, String text) {
		// Returns the index of the first laid-out row that shows the text, or -1 when none does.
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return i;
		return -1;
	}

	private static boolean shows(View view, String text) {
		// Compares the whole text exactly, so a row that only contains the text as part of a
		// longer one does not match.
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		// Checks the descendants depth-first and returns true at the first match; a view that is
		// neither a TextView nor a group returns false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}
}
