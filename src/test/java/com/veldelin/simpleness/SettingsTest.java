/*
 * Tests the settings, feedback, update, network, download-path and card-username screens by
 * building each activity with Robolectric, clicking its views and checking stored preferences,
 * toasts, dialogs and started intents. Services the app starts are not run by Robolectric, so
 * runService() takes the last started intent, checks its component and runs that service with
 * create() and startCommand(). The update tests change the version on the stub server so that
 * UpdateService either reports the app as newest or offers a dialog and then downloads an apk.
 * Other tests read what the stub server stored, such as posted feedback, or give it a taken
 * username.
 */
package com.veldelin.simpleness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BindingPhoneNumberActivity;
import com.veldelin.simpleness.activity.DownloadPathSetActivity;
import com.veldelin.simpleness.activity.FankuiActivity;
import com.veldelin.simpleness.activity.FreeLoginEntryActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.NetWorkSetActivity;
import com.veldelin.simpleness.activity.SetCardUsernameActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.dialog.UpdateDialog;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.SDPathUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import stub.server.StubServer;

/** Settings, feedback, self-update, and the settings/entry screens nothing starts. */
public class SettingsTest extends AppTest {

	private final AppContext appContext = (AppContext) RuntimeEnvironment.getApplication();
	@Test
	public void theMobileDataSwitchIsStoredAndTurningItOffPausesDownloads() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		DownloadItem downloading = new DownloadItem();
		downloading.setAccountid(10001);
		downloading.setOrgid(33414);
		downloading.setCoursewareId(601);
		downloading.setDownloadStatu(0);
		downloading.setFilePath("601.mp4");
		DownloadDao dao = new DownloadDao(appContext);
		// A download in progress is stored first so that turning mobile data off has something to
		// pause.
		dao.addCoursewareInfo(Collections.singletonList(downloading));
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		// The version label reads "V" plus the app's version name.
		assertEquals("V1.0", ((TextView) settings.findViewById(R.id.version_number)).getText().toString());
		CheckBox mobileData = (CheckBox) settings.findViewById(R.id.check_net);
		// Mobile data starts unchecked when no netStatus has been stored.
		assertFalse(mobileData.isChecked());

		// The first click switches mobile data on and the second switches it off again; only
		// switching it off pauses downloads.
		mobileData.performClick();
		assertTrue(SpUtils.getInstance(appContext).get("netStatus", false));
		mobileData.performClick();
		assertFalse(SpUtils.getInstance(appContext).get("netStatus", true));
		assertEquals("已为您暂停所有下载的课件", toast());
		assertNotNull(dao.getCourseware("10001", "33414", "2"));
		Intent pause;
		// Started services are drained until one carries allPause=true; intents started earlier,
		// such as by the login, are skipped.
		do
			pause = app().getNextStartedService();
		while (!pause.getBooleanExtra("allPause", false));
		assertEquals(DownloadService.class.getName(), pause.getComponent().getClassName());
	}

	@Test
	public void checkingForUpdatesSaysSoWhenTheAppIsTheNewest() {
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		settings.findViewById(R.id.rel_check_update).performClick();
		// The click only asks UpdateService to check; running it makes the check reach the stub
		// server.
		runService(UpdateService.class);
		waitUntil(() -> "当前已经是最新版本!".equals(toast()));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		JsonObject update = StubServer.data.getAsJsonObject("update");
		// A versionCode above the app's makes the server report a newer version.
		update.addProperty("versionCode", "2");
		update.addProperty("versionName", "2.0");
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		settings.findViewById(R.id.rel_check_update).performClick();
		// The first run checks the version and, finding it newer, shows the update dialog.
		runService(UpdateService.class);

		UpdateDialog dialog = next(UpdateDialog.class);
		assertEquals("检查到新版本！最新版本是V 2.0\n更新内容：\n修复已知问题",
				((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		// The dialog shows no title, only the version and change text.
		assertFalse(dialog.findViewById(R.id.dialog_title).isShown());
		dialog.findViewById(R.id.dialog_right).performClick();
		// Confirming queues a second start of UpdateService, this time to download; it has to be
		// run by hand as well.
		runService(UpdateService.class);

		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent install = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "netschool/download/xyketang.apk");
		// The install intent opens the downloaded file under external storage at
		// netschool/download/xyketang.apk.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// An apk is a zip archive, and zip files start with "PK", so this checks real apk bytes
		// were written.
		assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
		assertEquals("下载完成！", toast());
		// The progress notification is gone once the download finishes.
		assertTrue(shadowOf((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void aFailedApkDownloadIsReportedInTheNotification() {
		Intent download = new Intent(appContext, UpdateService.class);
		download.putExtra("serviceType", UpdateService.UPDATE);
		// The stub server has no file by this name, so the download fails.
		download.putExtra("apkName", "gone.apk");
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait ends only when exactly one notification is shown and its title is the failure
		// text.
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1 && "下载失败!"
				.equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
	}

	@Test
	public void feedbackIsPostedAndStoredByTheServer() {
		logIn("alice", "123456");
		waitUntil(appContext::isLogin);
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		// Drops activities started before, such as by the login, so next() returns the feedback
		// screen.
		app().clearNextStartedActivities();
		settings.findViewById(R.id.rel_feedback).performClick();
		FankuiActivity feedback = next(FankuiActivity.class);
		((EditText) feedback.findViewById(R.id.fankui_text)).setText("视频卡顿");
		((EditText) feedback.findViewById(R.id.qq)).setText("12345");
		// The counter shows the characters left out of 150: the four typed characters leave 146.
		assertEquals("146", ((TextView) feedback.findViewById(R.id.txt_number)).getText().toString());
		feedback.findViewById(R.id.drawable_right1).performClick();

		waitUntil(feedback::isFinishing);
		assertEquals("感谢您对小云课堂的支持!", toast());
		JsonObject stored = StubServer.data.getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("alice", stored.get("username").getAsString());
		// The server stores the feedback text, then a newline and "QQ:" followed by the QQ number.
		assertEquals("视频卡顿\nQQ:12345", stored.get("content").getAsString());
		// The feedback is sent with "android" as its page URL.
		assertEquals("android", stored.get("pageUrl").getAsString());
	}

	@Test
	public void blankFeedbackCannotBeSentAndLongFeedbackIsCutAt150() {
		FankuiActivity feedback = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.fankui_text);
		TextView send = (TextView) feedback.findViewById(R.id.drawable_right1);
		content.setText("   ");
		// Blank content (spaces only) leaves the send button not clickable, yet a forced click
		// still shows the empty-content toast.
		assertFalse(send.isClickable());
		send.performClick();
		assertEquals("内容不能为空", toast());

		// 151 copies of one character are typed; the field keeps only 150 and shows the limit
		// toast.
		content.setText(new String(new char[151]).replace('\0', '字'));
		assertEquals(150, content.getText().length());
		assertEquals("不能超过150个字", toast());
		// 150 characters leave 0 of 150.
		assertEquals("0", ((TextView) feedback.findViewById(R.id.txt_number)).getText().toString());
	}

	@Test
	public void theNetworkSettingsScreenStoresTheMobileDataChoice() {
		CheckBox mobileData = (CheckBox) Robolectric.buildActivity(NetWorkSetActivity.class).setup().get().findViewById(R.id.check_net);
		mobileData.performClick();
		assertTrue(SpUtils.getInstance(appContext).get("netStatus", false));
		// A new screen is built so that it reads the stored choice and shows it checked.
		mobileData = (CheckBox) Robolectric.buildActivity(NetWorkSetActivity.class).setup().get().findViewById(R.id.check_net);
		assertTrue(mobileData.isChecked());
		mobileData.performClick();
		assertFalse(SpUtils.getInstance(appContext).get("netStatus", true));
	}

	@Test
	public void theDownloadPathScreenListsTheStoragesAndStoresTheChoice() {
		File phone = new File(Environment.getExternalStorageDirectory(), "storage/emulated/0");
		File card = new File(Environment.getExternalStorageDirectory(), "storage/1A2B-3C4D");
		for (File volume : new File[] {phone, card}) {
			volume.mkdirs();
			// Each volume reports 1000 blocks with 400 free and 400 available, so the picker has
			// sizes to show.
			ShadowStatFs.registerStats(volume, 1000, 400, 400);
			shadowOf((StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
					new StorageVolumeBuilder(volume.getName(), volume, volume.getName(), Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		}
		ReflectionHelpers.setStaticField(SDPathUtil.class, "sdUtil", null); // it keeps the volumes it saw first
		// The screen is built only after both volumes are registered and the cached utility
		// cleared, so it sees both.
		DownloadPathSetActivity screen = Robolectric.buildActivity(DownloadPathSetActivity.class).setup().get();
		screen.findViewById(R.id.rl_setting_sd).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("手机存储", ((TextView) picker.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("SD卡", ((TextView) picker.findViewById(R.id.tv_sd)).getText().toString());
		picker.findViewById(R.id.ll_sd).performClick();
		// Runs the main looper's queued work so that the picker's dismissal has taken effect
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isShowing());
		assertEquals("SD卡", SpUtils.getInstance(appContext).get("downloadPathName", ""));
		// The stored path is the chosen volume followed by the app's Download folder under
		// Android/data.
		assertEquals(card + "/Android/data/com.veldelin.cus.xyketang/files/Download", SpUtils.getInstance(appContext).get("downloadPath", ""));
		assertEquals("SD卡", ((TextView) screen.findViewById(R.id.setting_sd)).getText().toString());
	}

	@Test
	public void theFreeEntryScreenOpens() {
		FreeLoginEntryActivity screen = Robolectric.buildActivity(FreeLoginEntryActivity.class).setup().get();
		assertEquals("免登录进入", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertTrue(screen.findViewById(R.id.edt_netschool_domain) instanceof EditText);
		screen.findViewById(R.id.drawable_left).performClick();
		// The left title button finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFreeCardUsernameGoesOnToBindingAPhone() {
		// The card number and password are passed in as extras, as the screen gets them when
		// opened from a card login.
		Intent card = new Intent(appContext, SetCardUsernameActivity.class).putExtra("cardNo", "stk1001").putExtra("cardPwd", "888888");
		SetCardUsernameActivity screen = Robolectric.buildActivity(SetCardUsernameActivity.class, card).setup().get();
		((EditText) screen.findViewById(R.id.et_username)).setText("dave_01");
		screen.findViewById(R.id.next).performClick();
		BindingPhoneNumberActivity binding = next(BindingPhoneNumberActivity.class);
		// The chosen username and the card's number and password are all handed on to the
		// phone-binding screen.
		assertEquals("dave_01", binding.getIntent().getStringExtra("username"));
		assertEquals("stk1001", binding.getIntent().getStringExtra("cardNo"));
		assertEquals("888888", binding.getIntent().getStringExtra("cardPwd"));
	}

	@Test
	public void aCardUsernameMustBeFreeAndFollowTheRules() {
		SetCardUsernameActivity screen = Robolectric.buildActivity(SetCardUsernameActivity.class).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.et_username);
		name.setText("12345");
		screen.findViewById(R.id.next).performClick();
		// An all-digit name is rejected at once, without waiting.
		assertEquals("用户名不能全部为数字!", toast());
		name.setText("alice");
		screen.findViewById(R.id.next).performClick();
		// A name the stub server already has is rejected only after the server answers, hence the
		// wait.
		waitUntil(() -> "用户名已重复,请重新输入".equals(toast()));
		// Neither rejected name opens another screen.
		assertEquals(null, app().getNextStartedActivity());
	}
	/** Runs the service the app started last, as the system would. */
	private static void runService(Class<? extends android.app.Service> type) {
		// Reads the intent the app queued last; the class check fails the test if some other
		// service was started since.
		Intent intent = app().getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}
}
