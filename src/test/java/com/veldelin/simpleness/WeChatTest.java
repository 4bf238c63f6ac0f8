/*
 * Checks the manifest entries WeChat calls. An intent for <package>.wxapi.WXEntryActivity must
 * resolve to an exported alias of WXEntryActivity, which finishes itself as soon as it is set up.
 * The WeChat refresh broadcast must go first to an AppRegister receiver.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.veldelin.simpleness.activity.AppRegister;
import com.veldelin.simpleness.activity.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WeChat's calls into the app, through the manifest: its reply to the entry activity, its refresh broadcast. */
public class WeChatTest extends AppTest {

	@Test
	public void weChatReachesTheAppsCallbacks() {
		Application app = RuntimeEnvironment.getApplication();
		// WeChat answers at <package>.wxapi.WXEntryActivity
		Intent reply = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
		ResolveInfo entry = app.getPackageManager().resolveActivity(reply, 0);
		// A non-null targetActivity means the name resolves through an activity-alias rather than
		// a declared activity.
		assertEquals(WXEntryActivity.class.getName(), entry.activityInfo.targetActivity);
		assertTrue(entry.activityInfo.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());

		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// The first receiver registered for this action must be an AppRegister; with none
		// registered, get(0) throws.
		assertEquals(AppRegister.class, app().getReceiversForIntent(refresh).get(0).getClass());
		app.sendBroadcast(refresh);
		// The condition is already true, so nothing about the receiver's effect is checked; the
		// test only needs the send and this call to end without an exception.
		waitUntil(() -> true);
	}
}
