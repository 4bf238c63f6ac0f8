/*
 * Tests the Me tab, reached through MainTest.main(). The first test checks that the page's web
 * view loads the mySelfWap address and that a link opens CollectActivity. It then walks the avatar
 * flow: the dialog's gallery choice starts a pick, the pick's result starts a crop, and the test
 * writes a PNG where the crop was told to. After that it waits for the stub server's photoUrl to
 * be filled, the head to show a bitmap, and the IM's user record to take the new address. The
 * second test checks that the camera starts only after the denied permission is granted.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.IM;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import stub.server.StubServer;

/**
 * The Me tab: the user's page, whose links open native screens, and a new avatar picked, cropped and uploaded,
 * which the group chat then shows with the user's messages.
 */
public class MyselfTest extends AppTest {

	@Test
	public void theMePageOpensItsLinksAndTakesANewAvatar() throws Exception {
		// the IM is a singleton: an earlier test's may still know her
		IM.getInstance().mChatUsersInfoArray.remove(10001);
		// The entry removed above must be gone before the login, so that the wait further down
		// sees the login's own IM fill it again.
		MainActivity main = MainTest.main();
		main.findViewById(R.id.main_tab_myself).performClick();
		waitUntil(() -> main.getCurrentFragment().getView() != null);
		View me = main.getCurrentFragment().getView();
		WebView page = (WebView) me.findViewById(R.id.webView);
		assertEquals(UrlHelper.mySelfWap("1.0", "33414"), shadowOf(page).getLastLoadedUrl());
		waitUntil(() -> "爱丽丝".equals(((TextView) me.findViewById(R.id.txt_username)).getText().toString()));
		Pages.click(page, "我的收藏");
		HomeTest.opened(CollectActivity.class);

		// the IM that the login started knows her avatar of before
		waitUntil(() -> IM.getInstance().mChatUsersInfoArray.containsKey(10001));
		// Tapping the avatar opens the dialog of picture sources.
		me.findViewById(R.id.user_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 从相册选择
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick's result is delivered as if the gallery had returned that content URI, which
		// leads to the crop request.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the crop screen writes the picture where it is asked to
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result carries no picture; the file written here, at the path the crop intent
		// names, is the one the app is expected to take.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		JsonObject alice = StubServer.data.getAsJsonObject("users").getAsJsonObject("alice");
		// The stub server's user record gets a photo address once the upload is done, so the test
		// waits until it is non-empty.
		waitUntil(() -> !alice.get("photoUrl").getAsString().isEmpty());
		// The address stored on the server must serve a non-empty body.
		try (java.io.InputStream served = new URL(alice.get("photoUrl").getAsString()).openStream()) {
			assertTrue(served.readAllBytes().length > 0);
		}
		ImageView head = (ImageView) me.findViewById(R.id.user_head);
		// The new head is loaded asynchronously, hence the wait for a BitmapDrawable.
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);
		// the group chat shows the new one with her messages
		waitUntil(() -> alice.get("photoUrl").getAsString().equals(IM.getInstance().mChatUsersInfoArray.get(10001).userIcon));
	}

	@Test
	public void theCameraOpensForANewAvatarOnceItIsAllowed() {
		// The camera permission is denied first, so choosing 拍照 must trigger a permission request.
		app().denyPermissions(Manifest.permission.CAMERA);
		MainActivity main = MainTest.main();
		main.findViewById(R.id.main_tab_myself).performClick();
		waitUntil(() -> main.getCurrentFragment().getView() != null);
		main.getCurrentFragment().getView().findViewById(R.id.user_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// The grant is delivered with the same request code the activity asked with; only after it
		// does the capture intent start.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}
}
