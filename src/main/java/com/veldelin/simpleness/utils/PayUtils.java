/*
 * Runs purchase payments. payUrl builds the order URL from a PayInfo, then hands it to balance,
 * Alipay or WeChat handling. Each of those fetches the server reply with HttpHelper.doCookieGet on
 * the calling thread. Results go back through the caller's Handler as BUY_SUCCESS, BUY_FAIL with
 * text in obj, or SDK_PAY_FLAG. WeChat outcomes arrive later through WXPayResultReceiver.
 * checkOrder then queries the order by invoice id, and while the order is unpaid it hands over to
 * waitPayCheck's timer; both share the static checkTime counter.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayUtils {
	public static final int REQUEST_CODE_PAY = 3001;// 余额支付
	public static final String ALI_PAY = "ALI";// 支付平台，支付宝支付
	static final String WECHAT_PAY = "WX";// 支付平台，微信支付
	/**
	 * Message what for the raw Alipay result string, posted from the pay thread.
	 */
	public static final int SDK_PAY_FLAG = 3999;// 阿里支付请求码

	public static final int LOAD_BALANCE_SUCCESS = 3000;// 刷新余额
	public static final int LOAD_BALANCE_FAIL = 3001;
	public static final int BUY_SUCCESS = 4000;
	public static final int BUY_FAIL = 4001;
	public static final int BUY_SUCCESS_CHECKORDER = 4003;
	public static final int BUY_SHOWDIALOG = 4004;

	/**
	 * Values of payGoodsType. payUrl switches on them to choose URL parameters, and waitPayCheck
	 * picks its recharge wording when the value is 4.
	 */
	public static final int COURSE_GOOD = 1;// 购买商品中的课程
	public static final int MEMBER_GOOD = 2;// 会员
	public static final int PAPER_GOOD = 3;// 试卷
	public static final int RECHARGE_GOOD = 4;// 充值
	public static final int LIVECOURSE_GOOD = 5;// 购买商品中的直播课程

	/**
	 * Poll counter shared by checkOrder and waitPayCheck. It is reset to 0 before each polling
	 * run, and set to 10 when a run ends on DONE, CLOSE or an unknown status.
	 */
	private static int checkTime = 0;

	/**
	 * 编辑支付链接
	 */
	public static String payUrl(PayInfo payInfo, Handler handler,
			AppContext appContext, Activity activity) {
		// Balance payment uses payUrl, while WX or ALI switch to thirdPayUrl. Both get parameters
		// appended starting with '&', which assumes the base already has a query.
		String payurl = UrlHelper.payUrl;
		if (payInfo.payMode.equals(WECHAT_PAY) || payInfo.payMode.equals(ALI_PAY)) {		//第三方支付
			payurl = UrlHelper.thirdPayUrl;
		}
		payurl += "&payChannel=" + payInfo.payMode + "&goodsId="
				+ payInfo.goodsId;
		// An unmatched payGoodsType adds nothing beyond payChannel and goodsId.
		switch (payInfo.payGoodsType) {
		case PayUtils.COURSE_GOOD:
			// A course with themeId not -1 and a non-empty goodsSource sends those two, e.g.
			// "&themeId=7&goodsSource=x". Otherwise it sends coupon and voucher, and a null or
			// empty voucherNo becomes an empty value.
			if (payInfo.themeId != -1 && !TextUtils.isEmpty(payInfo.goodsSource)) {
				payurl += "&themeId=" + payInfo.themeId + "&goodsSource=" + payInfo.goodsSource;
			}else {
				payurl += "&couponId=" + payInfo.couponId
						+ "&goodsType=course&voucherNo="
						+ (TextUtils.isEmpty(payInfo.voucherNo) ? "" : payInfo.voucherNo);
			}
			break;
		case PayUtils.LIVECOURSE_GOOD:
			payurl += "&couponId=" + payInfo.couponId + "&goodsType=live_course";
			break;
		case PayUtils.MEMBER_GOOD:
			payurl += "&goodsType=" + payInfo.goodsType;
			break;
		case PayUtils.PAPER_GOOD:
			payurl += "&goodsType=exampaper";
			break;
		case PayUtils.RECHARGE_GOOD:
			payurl += "&goodsType=recharge&fee=" + payInfo.goodsPrice;
			break;
		}

		// Any payMode other than WX or ALI is treated as balance payment.
		if (payInfo.payMode.equals(WECHAT_PAY)) {		//微信支付
			return wxPay(payurl, handler, appContext, activity);
		} else if (payInfo.payMode.equals(ALI_PAY)) {	//支付宝支付
			return alipayOrderInfo(payurl, handler, appContext, activity);
		} else {	//余额支付
			return balancePay(payurl, handler, appContext, activity);
		}

	}

	/** 获取支付宝 orderInfo */
	public static String alipayOrderInfo(String payurl, final Handler handler,
			final AppContext appContext, final Activity activity) {
		// Returns the server's invoiceId when the order was created, and otherwise an empty
		// string. The payment outcome itself arrives later as an SDK_PAY_FLAG message.
		String result = "";
		try {
			String orderPayResultString = HttpHelper.doCookieGet(appContext, payurl);
			JSONObject orderPayResultJson = new JSONObject(orderPayResultString);
			boolean success = orderPayResultJson.getBoolean("success");
			if (success) {
				// The server's payInfo string goes to PayTask unchanged.
				final String orderInfo = orderPayResultJson.getString("payInfo");
				result = orderPayResultJson.getString("invoiceId");
				// 包装成Runnable，在新线程中执行
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask对象
						PayTask alipay = new PayTask(activity);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(orderInfo, true);
						// The raw result string travels as obj; the handler does the parsing.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
				// 启动线程执行该Runnable
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else {
				Message msg = Message.obtain();
				msg.obj = orderPayResultJson.getString("message");
				msg.what = BUY_FAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Network errors, bad JSON and missing keys all end here with a generic BUY_FAIL, and
			// the method returns the empty string.
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.obj = "获取订单信息失败";
			msg.what = BUY_FAIL;
			handler.sendMessage(msg);
		}
		return result;
	}

	/** 微信支付 */
	public static String wxPay(String payurl, Handler handler,
			AppContext appContext, Activity activity) {
		// Below this support threshold the user gets the not-installed-or-unsupported message.
		// Null is returned, unlike the empty string used for the other failures.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		int support = api.getWXAppSupportAPI();
		if (support < 570425345) {
			Message msg = new Message();
			msg.what = BUY_FAIL;
			msg.obj = "未安装微信或微信版本不支持微信支付";
			handler.sendMessage(msg);
			return null;
		}
		String result = "";
		try {
			String orderPayResultString = HttpHelper.doCookieGet(appContext, payurl);
			// Backslashes are stripped only for this log line; parsing uses the unmodified reply.
			System.out
			        .println("wxpay---" + orderPayResultString.replaceAll("\\\\", ""));
			JSONObject orderPayResultJson = new JSONObject(orderPayResultString);
			boolean success = orderPayResultJson.getBoolean("success");
			if (success) {
				System.out.println("wxpay---"
				        + orderPayResultJson.getString("invoiceId"));
				result = orderPayResultJson.getString("invoiceId");
				String orderInfo = orderPayResultJson.getString("payInfo");
				// payInfo arrives as an escaped JSON string. Removing backslashes before parsing
				// gives the object that holds the request fields.
				JSONObject orderInfoJson = new JSONObject(
				        orderInfo.replaceAll("\\\\", ""));
				// 微信支付
				PayReq req = new PayReq();
				req.partnerId = orderInfoJson.getString("partnerid");
				req.appId = orderInfoJson.getString("appid");
				req.prepayId = orderInfoJson.getString("prepayid");
				req.nonceStr = orderInfoJson.getString("noncestr");
				req.timeStamp = orderInfoJson.getString("timestamp");
				req.packageValue = orderInfoJson.getString("package");
				req.sign = orderInfoJson.getString("sign");
				req.extData = "app data"; // optional
				// Registers with the app id from the server's reply before sending. The loading
				// dialog is dismissed here because this success path posts no handler message.
				api.registerApp(req.appId);
				api.sendReq(req);
				DialogUtils.dismissLoading();
			} else {
				Message msg = Message.obtain();
				msg.obj = orderPayResultJson.getString("message");
				msg.what = BUY_FAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.obj = "获取订单信息失败";
			msg.what = BUY_FAIL;
			handler.sendMessage(msg);
		}
		return result;
	}


	/** 余额支付 */
	public static String balancePay(final String payurl, final Handler handler,
			final AppContext appContext, final Activity activity) {
		// Always returns null; success or failure is reported only through the handler. Any
		// exception, including a reply without "success", posts a fixed server-error message.
		try {
			String payResultString = HttpHelper.doCookieGet(appContext, payurl);
			System.out.println(payResultString);
			JSONObject payResultJson = new JSONObject(payResultString);
			boolean success = payResultJson.getBoolean("success");

			if (success) {
				handler.sendEmptyMessage(BUY_SUCCESS);
			} else {
				Message msg = Message.obtain();
				msg.obj = payResultJson.getString("message");
				msg.what = PayUtils.BUY_FAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e1) {
			Message msg = Message.obtain();
			msg.obj = "服务器异常，请重试";
			msg.what = PayUtils.BUY_FAIL;
			handler.sendMessage(msg);
		}
		return null;

	}

	/**
	 * 微信支付查询订单状态
	 */
	public static void checkOrder(final AppContext appContext,
			final String invoiceId, final Handler handler, final int payGoodsType) {
		// Runs on the shared pool. A status other than DONE, PROCESS, WAIT_PAY or CLOSE, or any
		// exception, sends nothing to the handler.
		ThreadPoolUtil.getInstance().execute(new Runnable() {	
			@Override
			public void run() {
				String orderPayResultString = "";
				try {
					orderPayResultString = HttpHelper.doCookieGet(appContext,
							UrlHelper.getCheckOrderUrl + invoiceId);
					AppLog.d("orderPayResultString", orderPayResultString);
					JSONObject orderPayJson = new JSONObject(
							orderPayResultString);
					String message = orderPayJson.getString("message");
					switch (message) {
					case "DONE":
						handler.sendEmptyMessage(BUY_SUCCESS);
						break;
					case "PROCESS":
					// Both unpaid states show the dialog, reset the counter and start timed
					// polling.
					case "WAIT_PAY":
						handler.sendEmptyMessage(BUY_SHOWDIALOG);
						checkTime = 0;
						waitPayCheck(appContext, invoiceId, handler, payGoodsType);
						break;
					case "CLOSE":
						Message msg1 = new Message();
						msg1.what = BUY_FAIL;
						msg1.obj = "支付失败，订单被篡改";
						handler.sendMessage(msg1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Polls every 3 seconds after a first 3-second delay, on a new Timer thread. While checkTime
	 * is at most 10, each tick increments it and makes one request. Example: starting from 0,
	 * eleven ticks raise it to 11. The twelfth tick, about 36 seconds in, cancels the timer and
	 * sends a failure.
	 */
	public static void waitPayCheck(final AppContext appContext,
			final String invoiceId, final Handler handler, final int payGoodsType) {
		final Timer time = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (checkTime <= 10) {
					checkTime++;
					String orderPayResultString = "";
					try {
						orderPayResultString = HttpHelper.doCookieGet(
								appContext, UrlHelper.getCheckOrderUrl
										+ invoiceId);
						JSONObject orderPayJson = new JSONObject(
								orderPayResultString);
						String message = orderPayJson.getString("message");
						// WAIT_PAY sends nothing and waits for the next tick.
						if (!message.equals("WAIT_PAY")) {
							switch (message) {
							case "DONE":
								time.cancel();
								handler.sendEmptyMessage(BUY_SUCCESS);
								checkTime = 10;
								break;
							case "PROCESS":
								// PROCESS keeps the timer running. Only the request made when the
								// counter reaches exactly 10 posts a failure message.
								if (checkTime == 10) {
									Message msg = new Message();
									msg.what = BUY_FAIL;
									msg.obj = payGoodsType == 4 ? "支付已成功 由于服务器繁忙 请重新登录或联系客服"
											: "服务器异常，请刷新页面或联系客服查询购买状态";
									handler.sendMessage(msg);
								}
								break;
							case "CLOSE":
								time.cancel();
								checkTime = 10;
								Message msg1 = new Message();
								msg1.what = BUY_FAIL;
								msg1.obj = "订单被篡改";
								handler.sendMessage(msg1);
								break;
							// Any other status stops polling and posts a failure message.
							default:
								time.cancel();
								checkTime = 10;
								Message msg3 = new Message();
								msg3.what = BUY_FAIL;
								msg3.obj = payGoodsType == 4 ?"支付已成功 由于服务器繁忙 请重新登录或联系客服"
										: "获取支付结果失败，请刷新页面或联系客服查询购买状态";
								handler.sendMessage(msg3);
							}
						}
					} catch (Exception e) {
						// An exception posts a failure for this tick but leaves the timer running,
						// so later ticks still poll.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = BUY_FAIL;
						msg.obj = payGoodsType == 4 ? "支付已成功 由于服务器繁忙 请重新登录或联系客服"
								: "获取支付结果失败,请刷新页面或联系客服查询购买状态";
						handler.sendMessage(msg);
					}
				} else {
					time.cancel();
					Message msg = new Message();
					msg.what = BUY_FAIL;
					msg.obj = payGoodsType == 4 ? "支付已成功 由于服务器繁忙 请重新登录或联系客服"
							: "获取支付结果失败,请刷新页面或联系客服查询购买状态";
					handler.sendMessage(msg);
				}
			}
		};
		time.schedule(task, 3000, 3000);
	}
	
	/**
	 * The caller keeps the returned receiver and must unregister it from the same context.
	 * onReceive reads an int "errCode" extra from broadcasts with this action.
	 */
	public static WXPayResultReceiver initWXPay(Handler handler, Context context){
		IntentFilter filter=new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("WXPay_onResp");
		WXPayResultReceiver wxPayResultReceiver = new WXPayResultReceiver(handler);
		context.registerReceiver(wxPayResultReceiver, filter);
		return wxPayResultReceiver;
	}
	
	/**
	 * 微信支付回调广播接收者
	 *
	 */
	public static class WXPayResultReceiver extends BroadcastReceiver {
		private Handler handler;

		public WXPayResultReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode defaults to 404 and takes the default branch. 0 posts
			// BUY_SUCCESS_CHECKORDER, then BUY_SHOWDIALOG, and leaves the order check to the
			// handler; -2 reports a user cancel.
			int errCode = intent.getIntExtra("errCode", 404);
			Message msg = Message.obtain();
			switch (errCode) {
			case 0:
				handler.sendEmptyMessage(PayUtils.BUY_SUCCESS_CHECKORDER);
				handler.sendEmptyMessage(PayUtils.BUY_SHOWDIALOG);
				break;
			case -2:
				msg.obj = "用户取消支付";
				msg.what = PayUtils.BUY_FAIL;
				handler.sendMessage(msg);
				break;
			default:
				msg.obj = "错误码" + errCode;
				msg.what = PayUtils.BUY_FAIL;
				handler.sendMessage(msg);
				break;
			}
		}
	}

}
