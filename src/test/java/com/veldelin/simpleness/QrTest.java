/*
 * Drives the QR scanner end to end and checks what each scan leaves in the stub server and on
 * screen. Each test logs in, or stays logged out, and then calls scan. scan opens the capture
 * screen and fakes the creation of its preview surface so the camera opens. It then hands the
 * camera one preview frame with a real QR image drawn into it. loginQr wraps a token in the Base64
 * JSON payload of a web login code, and qrcode reads that token's record from the stub server,
 * whose status shows how far the login got.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.ConfirmLoginActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import stub.server.StubServer;

/** Scanning a QR code (a real QR image fed to the camera's preview) and confirming a web login by QR. */
public class QrTest extends AppTest {

	/**
	 * Text encoded into the school code; the organizationId it carries, 40002, is the school the
	 * first test expects the user to join and to find in the saved preferences.
	 */
	private static final String SCHOOL_QR = "http://mobile.learnhub.example/orgWebSchool.do?action=getOrganizationByTwodimensional&organizationId=40002";
	@Test
	public void aSchoolQrJoinsTheSchool() throws Exception {
		logIn("alice", "123456");
		next(MainActivity.class);
		scan(SCHOOL_QR);
		MainActivity main = next(MainActivity.class);
		assertTrue(StubServer.data.getAsJsonObject("users").getAsJsonObject("alice").getAsJsonArray("schools").contains(new JsonPrimitive(40002)));
		assertEquals("40002", SpUtils.getInstance(main).get("netschoolId", ""));
		assertEquals("启航外语", SpUtils.getInstance(main).get("companyName", ""));
	}

	@Test
	public void aLoginQrIsConfirmedAndTheWebLoginAuthorized() throws Exception {
		logIn("bob", "654321");
		next(MainActivity.class);
		scan(loginQr("QRTOKEN-OK"));
		ConfirmLoginActivity confirm = next(ConfirmLoginActivity.class);
		confirm.findViewById(R.id.confirm_login).performClick();
		waitUntil(confirm::isFinishing);
		assertEquals("authorized", qrcode("QRTOKEN-OK").get("status").getAsString());
	}

	@Test
	public void anExpiredLoginQrGetsTheCodesOwnMessage() throws Exception {
		logIn("bob", "654321");
		next(MainActivity.class);
		scan(loginQr("QRTOKEN-OLD"));
		// A token that has already expired is refused at scan time, with this message.
		waitUntil(() -> "二维码失效,请刷新网页二维码".equals(toast()));
		// scanned in time, confirmed too late
		scan(loginQr("QRTOKEN-OK"));
		ConfirmLoginActivity confirm = next(ConfirmLoginActivity.class);
		// Setting the stored creation time to 0 makes the token old only after it was scanned. The
		// confirm request then meets an expired code, and the status stays scanned.
		qrcode("QRTOKEN-OK").addProperty("created", 0);
		confirm.findViewById(R.id.confirm_login).performClick();
		waitUntil(() -> "二维码已失效,请刷新网页二维码".equals(toast()));
		assertEquals("scanned", qrcode("QRTOKEN-OK").get("status").getAsString());
	}

	@Test
	public void aLoggedOutScannerOfALoginQrIsSentToLogIn() throws Exception {
		scan(loginQr("QRTOKEN-OK"));
		next(LoginActivity.class);
		// Scanning while logged out leaves the token untouched, still new.
		assertEquals("new", qrcode("QRTOKEN-OK").get("status").getAsString());
	}
	/** Opens the scanner; the system creates its preview surface and the camera delivers a frame holding the QR code. */
	private static void scan(String text) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_surfaceview);
		// Loops over a copy of the callback list, so a callback that adds or removes callbacks
		// while it runs cannot disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
			callback.surfaceCreated(preview.getHolder());
		// The opened camera sits in a private field of the manager and is read by reflection to
		// reach its shadow.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture.getCameraManager());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// an NV21 frame: its luminance plane first, white with the QR code in the middle
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		// Each dark module becomes a 0 byte, centred in the frame. For 640 by 480 the code's
		// top-left is row 180, column 260, so pixel (x, y) lands at 180*640 + y*640 + 260 + x. The
		// preview must be at least 120 pixels each way.
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				if (qr.get(x, y))
					frame[(size.height - 120) / 2 * size.width + y * size.width + (size.width - 120) / 2 + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
	}
	private static String loginQr(String token) {
		return Base64.getEncoder().encodeToString(("{\"type\":\"qrcode-login\",\"token\":\"" + token + "\",\"timestamp\":1}")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject qrcode(String token) {
		return StubServer.data.getAsJsonObject("qrcodes").getAsJsonObject(token);
	}
}
