// Stand-in for the app's servers: the endpoints of orders and payments (see StubServer): voucher cards, the account
// balance, orders, the order check. Paying is a billing service and is not rebuilt: the balance and the study card answer
// that the order is unpaid, an Alipay or WeChat order stays unpaid (its check answers WAIT_PAY) unless a test sets its
// "paid" flag in data.orders; the check then delivers what was bought and answers DONE.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.UUID;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

class PayRoutes {

	static void register() {
		// 代金卡 (CardNumberActivity: JsonParse.parseUseCard): a card of the seller, unused, for a course of at least its minimum
		route("www", "/useCard.do?action=checkVoucher", r -> {
			if (AccountRoutes.user(r) == null)
				return Routes.notLogin();
			JsonObject course = data.getAsJsonObject("courses").getAsJsonObject(String.valueOf(r.param("id")));
			String error = course == null ? "课程不存在" : voucherError(r.param("cardNo"), course.get("price").getAsDouble(), CourseRoutes.school(course));
			if (error != null)
				return Response.json(json("success", false, "message", error));
			JsonObject card = obj("vouchers").getAsJsonObject(r.param("cardNo"));
			return Response.json(json("success", true, "message", "", "balance", card.get("balance").getAsString(),
					"minCostMoney", card.get("minCostMoney"), "organizationId", card.get("organizationId")));
		});
		// 余额 (PayActivity, AccountBalanceActivity: AccountBalance {success, balance, orgBalance = the study card's})
		route("www", "/mobilepay/balance", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject b = balance(u.get("username").getAsString());
			return Response.json(json("success", true, "balance", b.get("balance"), "orgBalance", b.get("orgBalance")));
		});
		// 余额/学习卡支付 (PayUtils.balancePay) and 支付宝/微信下单 (alipayOrderInfo, wxPay: invoiceId, payInfo)
		route("www", "/mobilepay/pay", r -> pay(r, false));
		route("www", "/mobilepay/payInfo", r -> pay(r, true));
		// 查询订单 (PayUtils.checkOrder, waitPayCheck): WAIT_PAY until paid, then DONE
		route("www", "/mobilepay/checkOrder", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject order = obj("orders").getAsJsonObject(String.valueOf(r.param("invoiceId")));
			if (order == null || !order.get("username").getAsString().equals(u.get("username").getAsString()))
				return Response.json(json("success", false, "message", "订单不存在"));
			if (order.get("paid").getAsBoolean() && order.get("status").getAsString().equals("WAIT_PAY"))
				deliver(order);
			return Response.json(json("success", true, "message", order.get("status")));
		});
	}

	private static Response pay(Request r, boolean thirdParty) throws Exception {
		JsonObject u = AccountRoutes.user(r);
		if (u == null)
			return Routes.notLogin();
		String type = String.valueOf(r.param("goodsType")), id = String.valueOf(r.param("goodsId"));
		// a live course is bought as live_course, any other course as course, a membership under its own goods type
		JsonObject goods = type.equals("course") || type.equals("live_course") ? data.getAsJsonObject("courses").getAsJsonObject(id)
				: type.equals("exampaper") ? data.getAsJsonObject("papers").getAsJsonObject(id)
				: type.equals("recharge") ? json("name", "账户充值", "price", Double.parseDouble(r.param("fee")))
				: obj("memberGoods").getAsJsonObject(id);
		String kind = goods == null ? null : goods.has("goodsType") ? goods.get("goodsType").getAsString()
				: goods.has("type") ? (goods.get("type").getAsString().equals("live") ? "live_course" : "course") : type;
		if (!type.equals(kind))
			return Response.json(json("success", false, "message", "商品不存在"));
		double price = goods.get("price").getAsDouble();
		String voucherNo = r.param("voucherNo") == null ? "" : r.param("voucherNo");
		if (!voucherNo.isEmpty()) {
			String error = voucherError(voucherNo, price, CourseRoutes.school(goods));
			if (error != null)
				return Response.json(json("success", false, "message", error));
			price -= obj("vouchers").getAsJsonObject(voucherNo).get("balance").getAsDouble();
		}
		String channel = String.valueOf(r.param("payChannel"));
		if (!thirdParty) {
			double balance = balance(u.get("username").getAsString()).get(channel.equals("ORG") ? "orgBalance" : "balance").getAsDouble();
			return Response.json(json("success", false, "message", balance < price ? "余额不足" : "订单未支付"));
		}
		String invoiceId = "P" + (10001 + obj("orders").size());
		String fee = String.format("%.2f", price), name = goods.has("name") ? goods.get("name").getAsString() : goods.get("goodsname").getAsString();
		obj("orders").add(invoiceId, json("username", u.get("username").getAsString(), "payChannel", channel, "goodsType", type,
				"goodsId", id, "name", name, "fee", fee, "voucherNo", voucherNo, "paid", false, "status", "WAIT_PAY"));
		// the WeChat request's sign: the MD5 (upper case) of its own fields as key=value, sorted by key, joined by &
		JsonObject wx = json("appid", "wxstub", "partnerid", "stub", "prepayid", invoiceId, "noncestr", UUID.randomUUID().toString().replace("-", ""),
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
		StringJoiner fields = new StringJoiner("&");
		for (String key : new TreeSet<>(wx.keySet()))
			fields.add(key + "=" + wx.get(key).getAsString());
		wx.addProperty("sign", AccountRoutes.md5(fields.toString()).toUpperCase());
		String payInfo = channel.equals("WX") ? wx.toString()
				: "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(json("out_trade_no", invoiceId,
						"total_amount", fee, "subject", name).toString(), StandardCharsets.UTF_8);
		return Response.json(json("success", true, "invoiceId", invoiceId, "payInfo", payInfo));
	}

	/** What a paid order brings: the course or paper, the membership or the recharged money; its voucher card is used up. */
	private static void deliver(JsonObject order) {
		String user = order.get("username").getAsString(), type = order.get("goodsType").getAsString();
		JsonPrimitive id = new JsonPrimitive(Integer.parseInt(order.get("goodsId").getAsString()));
		if (type.equals("course") || type.equals("live_course") || type.equals("exampaper")) {
			JsonObject owned = data.getAsJsonObject(type.equals("exampaper") ? "boughtPapers" : "enrolments");
			if (!owned.has(user))
				owned.add(user, new JsonArray());
			if (!owned.getAsJsonArray(user).contains(id))
				owned.getAsJsonArray(user).add(id);
			SchoolRoutes.join(AccountRoutes.users().getAsJsonObject(user), String.valueOf(CourseRoutes.school(
					data.getAsJsonObject(type.equals("exampaper") ? "papers" : "courses").getAsJsonObject(order.get("goodsId").getAsString()))));
		} else if (type.equals("recharge")) {
			JsonObject b = balance(user);
			b.addProperty("balance", b.get("balance").getAsDouble() + order.get("fee").getAsDouble());
		} else {
			JsonObject u = AccountRoutes.users().getAsJsonObject(user);
			u.addProperty("isMember", true);
			u.addProperty("memberDeadline", LocalDate.now().plusDays(obj("memberGoods").getAsJsonObject(order.get("goodsId").getAsString())
					.get("days").getAsLong()).toString());
		}
		if (!order.get("voucherNo").getAsString().isEmpty())
			obj("vouchers").getAsJsonObject(order.get("voucherNo").getAsString()).addProperty("usedBy", user);
		order.addProperty("status", "DONE");
	}

	/** null when the voucher card may pay for goods of this price sold by the school, else why not. */
	private static String voucherError(String cardNo, double price, long school) {
		JsonObject card = cardNo == null ? null : obj("vouchers").getAsJsonObject(cardNo);
		return card == null ? "代金卡不存在" : card.has("usedBy") ? "该代金卡已被使用"
				: card.get("organizationId").getAsLong() != school ? "该代金卡仅支持本卖家的商品"
				: price < card.get("minCostMoney").getAsDouble() ? "未达到该代金卡的最低消费金额" : null;
	}

	/** The user's account balance and study card balance (made empty on first use). */
	static JsonObject balance(String name) {
		if (!obj("balances").has(name))
			obj("balances").add(name, json("balance", 0, "orgBalance", 0));
		return obj("balances").getAsJsonObject(name);
	}
}
