/*
 * Drives purchases from the confirm screen into PayActivity, chooses balance, Alipay or WeChat,
 * and then checks the orders, enrolments and vouchers that the stub server keeps in
 * StubServer.data. That JSON is state shared between the test and the server, and the tests edit
 * it in place: they set an order's "paid" flag or drop a school from a user, which steers what the
 * app's order check and enrolment see. WeChat's side is played by weChatAnswers, which sends an
 * SDK PayResp through the SDK's message channel and runs the app's WXPayEntryActivity. The pay
 * helper waits for each Alipay failure before the next purchase starts. The tests rely on order()
 * finding exactly one order. One test sets the static UrlHelper.netSchoolId, and oneSchoolAgain
 * restores it after every test.
 */
package com.veldelin.simpleness;

import static com.veldelin.simpleness.OrderTest.buy;
import static com.veldelin.simpleness.OrderTest.buyFavourite;
import static com.veldelin.simpleness.OrderTest.cardScreen;
import static com.veldelin.simpleness.OrderTest.course;
import static com.veldelin.simpleness.OrderTest.paper;
import static com.veldelin.simpleness.OrderTest.useCard;
import static com.veldelin.simpleness.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.ConfirmInfoActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.activity.wxapi.WXPayEntryActivity;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/** Paying for an order. Payment is a billing service that is not rebuilt here: every payment answers unpaid. */
public class PayTest extends AppTest {

	/**
	 * The balance holds 100.00 against a price of 199.00. Paying by balance is refused with a
	 * toast, and Alipay leaves one order in WAIT_PAY. The screen stays open and course 1002 is not
	 * enrolled.
	 */
	@Test
	public void theBalanceAndAlipayLeaveTheCourseUnbought() {
		ConfirmInfoActivity confirm = buyFavourite("alice", "123456", "Java 高级编程");
		confirm.findViewById(R.id.course_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		assertEquals("Java 高级编程", text(pay, R.id.dialog_msg_title));
		assertEquals("199.00", text(pay, R.id.dialog_msg_price));
		assertEquals("课程时长:00:45:00", text(pay, R.id.dialog_msg_courseTime));
		// The balance arrives after the screen opens, so the label is read only once it carries
		// the amount.
		waitUntil(() -> text(pay, R.id.dialog_pay_balance).contains("元"));
		assertEquals("余额支付(余额:100.00元)", text(pay, R.id.dialog_pay_balance));
		// 100.00 is below 199.00, which is why the not-enough marker is visible.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.balance_not_enough).getVisibility());

		pay.findViewById(R.id.dialog_pay_balance_layout).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitUntil(() -> "余额不足，请到网站充值".equals(toast()));

		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitUntil(() -> "购买失败:支付失败".equals(toast()));
		// order() fails unless exactly one order exists, so after both attempts the server holds a
		// single order.
		JsonObject order = order();
		assertEquals("course", order.get("goodsType").getAsString());
		assertEquals("1002", order.get("goodsId").getAsString());
		assertEquals("199.00", order.get("fee").getAsString());
		assertEquals("WAIT_PAY", order.get("status").getAsString());
		// An unpaid order keeps the pay screen open for another try.
		assertFalse(pay.isFinishing());
		assertFalse(StubServer.data.getAsJsonObject("enrolments").getAsJsonArray("alice").contains(new JsonPrimitive(1002)));
	}

	@Test
	public void eachKindOfGoodsIsOrderedAsItself() {
		logIn("alice", "123456");
		MainActivity main = next(MainActivity.class);
		// payByAlipay waits for each failure, so every purchase adds its own order before the next
		// one begins.
		payByAlipay(buy(main, course("1006", "英语直播精品课", 99, true)));
		payByAlipay(buy(main, paper(3002, "Java 高级认证模拟卷", 49)));
		// the membership page asks for the pay screen (ablejump 405)
		main.clickMyselfTab();
		// followLink hands this URL to the web view's client as if the page itself had followed
		// it.
		followLink(main, "http://ablejump/?{\"pageIndex\":405,\"data\":{\"goodsType\":\"member\",\"goodsId\":\"2001\",\"price\":198,\"goodsname\":\"年度会员\"}}");
		pay(next(PayActivity.class));
		// Gson's JsonObject keeps its entries in insertion order, so the list follows the order of
		// purchase. Fees come back with two decimals, so 99 becomes "99.00".
		assertEquals(Arrays.asList("live_course 1006 99.00", "exampaper 3002 49.00", "member 2001 198.00"), orders());
	}

	/**
	 * After card DJK30 the fee is 169.00. WeChat first answers with a cancel and then with a
	 * success. The app holds its loading dialog until the test marks the order paid, then closes
	 * with BUY_SUCCESS. Only then is the course enrolled and the voucher used by alice.
	 */
	@Test
	public void afterAPaymentTheCourseIsBought() {
		logIn("alice", "123456");
		ConfirmInfoActivity confirm = buy(next(MainActivity.class), course("1002", "Java 高级编程", 199, false));
		useCard(confirm, cardScreen(confirm), "DJK30");
		confirm.findViewById(R.id.course_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitUntil(() -> "购买失败:支付失败".equals(toast()));
		JsonObject order = order();
		// 199.00 before the card, 169.00 after it.
		assertEquals("169.00", order.get("fee").getAsString());
		// the pay screen's worker has the order's id back (the Alipay result can come before it): the order check asks for it
		waitUntil(() -> StubServer.data.getAsJsonObject("orders").has(String.valueOf(PayActivity.invoiceId)));
		// No wallet app is here: WeChat answers that the user cancelled, then that the payment went through while the
		// order is still unpaid. The app waits on the order check until the order is paid.
		weChatAnswers(-2);
		// errCode -2 is the SDK's user-cancel code, and the app shows it as a failed purchase.
		waitUntil(() -> "购买失败:用户取消支付".equals(toast()));
		// errCode 0 is success. The app then polls the order check and shows "获取结果中..." while the
		// order is still unpaid.
		weChatAnswers(0);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "获取结果中...".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_tv)).getText().toString()));
		assertFalse(pay.isFinishing());
		// order() returns the JsonObject held inside StubServer.data, so this flag changes what
		// the server answers on the next check.
		order.addProperty("paid", true);
		waitUntil(pay::isFinishing);
		assertEquals(ConfirmInfoActivity.BUY_SUCCESS, shadowOf(pay).getResultCode());
		// Robolectric does not pass a finished screen's result back, so it is delivered to the
		// confirm screen by hand.
		shadowOf(confirm).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(confirm.isFinishing());
		assertEquals("购买成功！", shadowOf(confirm).getResultIntent().getStringExtra("tip"));
		assertTrue(StubServer.data.getAsJsonObject("enrolments").getAsJsonArray("alice").contains(new JsonPrimitive(1002)));
		assertEquals("alice", StubServer.data.getAsJsonObject("vouchers").getAsJsonObject("DJK30").get("usedBy").getAsString());
	}

	@Test
	public void aWeChatPaymentHandsWeChatTheSignedRequest() throws Exception {
		// a WeChat app as the SDK checks it: WeChat's signature, the SDK level it supports, its pay entry
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The signature is read from the SDK's own constant, so it matches what the SDK compares
		// against.
		weChat.signatures = new Signature[] {new Signature(ReflectionHelpers.<String>getStaticField(
				Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		weChat.applicationInfo.metaData = new Bundle();
		// PAY_SUPPORTED_SDK_INT is the level the SDK asks for before it will send a pay request.
		weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		// the pay screen offers WeChat in the app for many schools
		UrlHelper.netSchoolId = 0;
		buyFavourite("alice", "123456", "Java 高级编程").findViewById(R.id.course_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		pay.findViewById(R.id.dialog_pay_wechat).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		// The SDK opens WeChat's pay entry as an activity. Robolectric records that intent instead
		// of launching it.
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent request = app().getNextStartedActivity();
		assertEquals("com.tencent.mm.PayEntry", request.getComponent().getClassName());
		// The only order's key is the prepay id the request carries to WeChat.
		assertEquals(StubServer.data.getAsJsonObject("orders").keySet().iterator().next(), request.getStringExtra("_wxapi_payreq_prepayid"));
	}

	/**
	 * With school 40001 removed from bob, paying for paper 3101 adds the school back. schools is
	 * the live array in the server data, so the final check sees the server's edit.
	 */
	@Test
	public void aPaidPaperOfAnotherSchoolMakesTheUserItsStudent() {
		JsonArray schools = StubServer.data.getAsJsonObject("users").getAsJsonObject("bob").getAsJsonArray("schools");
		schools.remove(new JsonPrimitive(40001));
		logIn("bob", "654321");
		buy(next(MainActivity.class), paper(3101, "Go 语言测验", 19)).findViewById(R.id.course_buy).performClick();
		PayActivity pay = next(PayActivity.class);
		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		// The order check needs the id that the pay screen's worker receives, so the order is
		// marked paid only once the server knows that id.
		waitUntil(() -> StubServer.data.getAsJsonObject("orders").has(String.valueOf(PayActivity.invoiceId)));
		order().addProperty("paid", true);
		// A success answer starts the order check, which now finds the order paid and closes the
		// screen.
		weChatAnswers(0);
		waitUntil(pay::isFinishing);
		assertTrue(schools.contains(new JsonPrimitive(40001)));
	}

	@After
	public void oneSchoolAgain() {
		// Restores the one-school id that the other tests expect, since the static field survives
		// between tests.
		UrlHelper.netSchoolId = 33414;
	}

	private static void payByAlipay(ConfirmInfoActivity confirm) {
		confirm.findViewById(R.id.course_buy).performClick();
		pay(next(PayActivity.class));
	}

	/** Pays by Alipay until the app reports the unpaid result (so that no payment of a step runs on into the next). */
	private static void pay(PayActivity pay) {
		// The counts are taken before the click. The wait ends only when a new order and a new
		// toast have both appeared, so a failure toast left over from an earlier purchase cannot
		// end it early.
		int orders = StubServer.data.getAsJsonObject("orders").size(), toasts = ShadowToast.shownToastCount();
		pay.findViewById(R.id.dialog_pay_alipay).performClick();
		pay.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitUntil(() -> StubServer.data.getAsJsonObject("orders").size() > orders && ShadowToast.shownToastCount() > toasts
				&& "购买失败:支付失败".equals(toast()));
	}

	/**
	 * WeChat's answer to a pay request (WeChat is not here, so the test plays its part): the SDK's PayResp, sent through
	 * the SDK's message channel to the app's pay entry (.wxapi.WXPayEntryActivity of its package), which closes once done.
	 */
	static void weChatAnswers(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The token marks the bundle as an SDK message, so the pay entry reads it as a response.
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
		args.bundle = bundle;
		// send returns true once it has started the target activity.
		assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
		Intent answer = app().getNextStartedActivity();
		// The intent is resolved through the manifest. The entry must be exported, and it must be
		// an alias whose targetActivity is WXPayEntryActivity.
		ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo;
		assertTrue(entry.exported);
		assertEquals(WXPayEntryActivity.class.getName(), entry.targetActivity);
		// setup runs create, start and resume, and the entry is expected to have finished by then.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
	}

	/** A link of the web page on the Me tab, followed as its web view does. */
	static void followLink(MainActivity main, String url) {
		// The Me tab builds its fragment view later, so the wait keeps the search from starting on
		// null.
		waitUntil(() -> main.getCurrentFragment().getView() != null);
		WebView web = webView(main.getCurrentFragment().getView());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static WebView webView(View view) {
		// Depth-first search: children come before the view itself, the first WebView found wins,
		// and a leaf view skips the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null)
				return web;
		}
		// Returns null when neither the view nor anything below it is a WebView.
		return view instanceof WebView ? (WebView) view : null;
	}

	/** The stub server's orders: goods type, goods, fee. */
	private static List<String> orders() {
		List<String> list = new ArrayList<>();
		// Each entry becomes "goodsType goodsId fee", for example "exampaper 3002 49.00".
		for (Map.Entry<String, JsonElement> e : StubServer.data.getAsJsonObject("orders").entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject();
			list.add(o.get("goodsType").getAsString() + " " + o.get("goodsId").getAsString() + " " + o.get("fee").getAsString());
		}
		return list;
	}

	/** The only order of the stub server. */
	static JsonObject order() {
		JsonObject orders = StubServer.data.getAsJsonObject("orders");
		// Fails when there are zero orders or more than one, so callers get the one order.
		assertEquals(1, orders.size());
		return orders.entrySet().iterator().next().getValue().getAsJsonObject();
	}
}
