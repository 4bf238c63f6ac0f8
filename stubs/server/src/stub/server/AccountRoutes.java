// Stand-in for the app's account servers (passport. and www. learnhub.example): log in, sessions, study cards, register, QR login.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

/**
 * Sessions live in data.sessions: token -> {username, status: active | out (ended: logged in elsewhere) | overdue
 * (expired: idle longer than sessionTimeoutSeconds), lastSeen}. The token is sent as the JSESSIONID, MASUSS and
 * AUSS cookies; a request counts as logged in when its JSESSIONID (or MASUSS) names an active session.
 * Mobile verification codes: no SMS here, so a "sent" code is stored in data.smsCodes and printed to stdout;
 * the seed's smsCode, when present, is the code every mobile gets (tests know it), else it is 6 random digits.
 */
class AccountRoutes {

	static void register() {
		// 登录 (HttpHelper.doLoginPost): j_username, j_password = 32-char MD5 of the password
		route("passport", "/login/*", r -> {
			String name = r.param("j_username");
			JsonObject user = name == null ? null : users().getAsJsonObject(name);
			if (user == null || !md5(user.get("password").getAsString()).equals(r.param("j_password")))
				// a session cookie comes with every answer (doLoginPost reads none without it), here an anonymous one
				return Response.json(json("success", false, "message", "用户名或密码错误")).cookie("JSESSIONID=" + token() + "; Path=/");
			// one device per account: this login ends the account's other sessions (the app then shows 已在其他设备登录)
			for (Map.Entry<String, JsonElement> s : obj("sessions").entrySet())
				if (name.equals(s.getValue().getAsJsonObject().get("username").getAsString()))
					s.getValue().getAsJsonObject().addProperty("status", "out");
			String token = token();
			obj("sessions").add(token, json("username", name, "status", "active", "lastSeen", System.currentTimeMillis()));
			String attributes = token + "; Path=/; Domain=.learnhub.example";
			return Response.json(json("success", true, "message", "", "id", user.get("id"), "username", name,
					"screenName", user.get("screenName"), "sS", 0, "iI", false, "iP", false))
					.cookie("JSESSIONID=" + attributes).cookie("MASUSS=" + attributes).cookie("AUSS=" + attributes);
		});
		// 在线检查 (CheckOnlineService, every 20 s): no or expired session -> isOverdue (the app logs in again), ended -> isOut
		route("passport", "/check.do?action=checkIfOut", r -> {
			JsonObject s = session(r);
			String status = s == null ? "overdue" : status(s);
			if (s != null && status.equals("active"))
				s.addProperty("lastSeen", System.currentTimeMillis());
			return Response.json(json("success", true, "isOverdue", status.equals("overdue"), "isOut", status.equals("out")));
		});
		// 保持在线 (CheckOnlineService, every 60 s)
		route("passport", "/keep.do?action=keepChatForApp", r -> user(r) == null ? Routes.notLogin() : Response.json(json("success", true)));
		// test hook: end the sessions of a user, how=out (kicked) or overdue (expired)
		route("stub", "/admin/endSession", r -> {
			int ended = 0;
			for (Map.Entry<String, JsonElement> s : obj("sessions").entrySet()) {
				JsonObject session = s.getValue().getAsJsonObject();
				if (session.get("username").getAsString().equals(r.param("username")) && status(session).equals("active")) {
					session.addProperty("status", "out".equals(r.param("how")) ? "out" : "overdue");
					ended++;
				}
			}
			return Response.json(json("success", true, "ended", ended));
		});

		// 个人信息 (JsonParse.getUserInfo)
		route("mobile", "/studyCenter.do?action=getStudyCenterTotalCount", r -> {
			JsonObject u = user(r);
			return u == null ? Routes.notLogin() : Response.json(json("success", true, "accountId", u.get("id"), "username", u.get("username"),
					"screenName", u.get("screenName"), "photoUrl", u.get("photoUrl"), "sex", u.get("sex")));
		});
		// 兴趣标签 (JsonParse.getInterestTag: InterestTag {success, tagList: {list}})
		route("www", "/ajax/appPush/listUserTag", r -> {
			JsonObject u = user(r);
			return u == null ? Routes.notLogin() : Response.json(json("success", true, "tagList", Routes.list(u.getAsJsonArray("tags"))));
		});
		// 管理员/会员信息 (LoginActivity.getManagerInfor)
		route("www", "/getCurrentUser.do", r -> {
			JsonObject u = user(r);
			return u == null ? Routes.notLogin() : Response.json(json("success", true, "accountId", u.get("id"), "username", u.get("username"),
					"isDescendantUserWithAuth", flag(u, "isDescendantUserWithAuth"), "isSuperOrganizationManager", flag(u, "isSuperOrganizationManager"),
					"orgId", u.has("orgId") ? u.get("orgId").getAsString() : "", "isMember", flag(u, "isMember"),
					"memberDeadline", u.has("memberDeadline") ? u.get("memberDeadline").getAsString() : ""));
		});
		// 任务触发 (after each login) and 登录统计 (HttpHelper.loginStat): counted / stored
		route("www", "/taskTrigger.do", r -> {
			JsonObject u = user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject counts = obj("taskTriggers");
			String name = u.get("username").getAsString();
			counts.addProperty(name, counts.has(name) ? counts.get(name).getAsInt() + 1 : 1);
			return Response.json(json("success", true));
		});
		route("www", "/appStatistic.do?action=appLoginStatistic", r -> {
			if (user(r) == null)
				return Routes.notLogin();
			if (!data.has("loginStats"))
				data.add("loginStats", new JsonArray());
			data.getAsJsonArray("loginStats").add(json("accountId", r.param("accountId"), "appName", r.param("appName"),
					"appVersion", r.param("appVersion"), "osVersion", r.param("osVersion"), "remarks", r.param("remarks")));
			return Response.json(json("success", true));
		});

		// 学习卡登录 (JsonParse.loginTestCard: LoginCardResult {success, message}); a card may be bound to one account
		route("www", "/useCard.do?action=checkAuditionCardForBinding", r -> {
			String error = cardError(r.param("cardNo"), r.param("cardPwd"));
			return Response.json(json("success", error == null, "message", error == null ? "" : error));
		});
		// 用户名可用 (SetCardUsernameActivity: the answer contains "true" when the name is free)
		route("www", "/newAccountChecker.do?action=checkIfUserNameDuplicated",
				r -> Response.json(json("available", !users().has(String.valueOf(r.param("username"))))));
		// 手机号已用 (RegisterActivity: the answer contains "true" when the mobile is taken)
		route("www", "/newAccountChecker.do?action=checkIfMobileDuplicated",
				r -> Response.json(json("duplicated", mobileUsed(r.param("mobile")))));
		// 发送验证码
		route("www", "/account.do?action=getRegisterMobileVerificationCode", r -> {
			String mobile = r.param("mobile");
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}"))
				return Response.json(json("success", false, "message", "手机号格式不正确"));
			String code = data.has("smsCode") ? data.get("smsCode").getAsString() : String.format("%06d", new Random().nextInt(1000000));
			obj("smsCodes").addProperty(mobile, code);
			System.out.println("[stub sms] " + mobile + " 验证码 " + code);
			return Response.json(json("success", true, "message", "验证码已发送"));
		});
		// 校验验证码 (RegisterActivity: the answer contains "true" when right)
		route("www", "/account.do?action=checkRegisterMobileVerificationCode", r -> codeRight(r)
				? Response.json(json("success", true)) : Response.json(json("success", false, "message", "验证码错误")));
		// 注册 (RegisterActivity: mobile, password, code) and 学习卡绑定 (BindingPhoneNumberActivity: + cardNo, cardPwd, username)
		route("www", "/register.do", AccountRoutes::registerAccount);

		// 扫码登录网页 (CaptureActivity "scan", ConfirmLoginActivity "auth"): code 0 ok, -2 (success) expired, 2/3 log in first
		route("passport", "/qrcodeLogin.do", r -> {
			JsonObject s = session(r);
			if (s == null || !status(s).equals("active"))
				return Response.json(json("success", false, "code", s == null ? 2 : 3, "message", "请先登录"));
			String name = s.get("username").getAsString();
			JsonObject q = obj("qrcodes").getAsJsonObject(String.valueOf(r.param("token")));
			boolean scan = "scan".equals(r.param("action"));
			if (q == null || expired(q) || !q.get("status").getAsString().equals(scan ? "new" : "scanned")
					|| !scan && !name.equals(q.get("username").getAsString()))
				return Response.json(json("success", true, "code", -2, "message", "二维码已失效"));
			q.addProperty("status", scan ? "scanned" : "authorized");
			q.addProperty("username", name);
			return Response.json(json("success", true, "code", 0, "message", scan ? "扫描成功" : "登录成功"));
		});
		// test hook: a new web login QR (qrText is what the QR code holds), or ?token= the state of one
		route("stub", "/admin/qrcode", r -> {
			if (r.param("token") != null)
				return Response.json(obj("qrcodes").get(r.param("token")));
			long now = System.currentTimeMillis();
			String token, qrText;
			do { // the app URL-decodes the scanned text first, which would turn a '+' into a space
				token = token();
				qrText = Base64.getEncoder().encodeToString(json("type", "qrcode-login", "token", token, "timestamp", now)
						.toString().getBytes(StandardCharsets.UTF_8));
			} while (qrText.contains("+"));
			obj("qrcodes").add(token, json("status", "new", "created", now));
			return Response.json(json("token", token, "qrText", qrText));
		});
	}

	private static Response registerAccount(Request r) {
		String mobile = r.param("mobile"), password = r.param("password"), cardNo = r.param("cardNo");
		String name = r.param("username") == null || r.param("username").isEmpty() ? mobile : r.param("username");
		String error = mobile == null || !mobile.matches("1[3-9]\\d{9}") ? "手机号格式不正确"
				: !codeRight(r) ? "验证码错误"
				: mobileUsed(mobile) ? "该手机号已被使用"
				: users().has(name) ? "用户名已存在"
				: password == null || password.length() < 6 ? "密码不能少于6位"
				: cardNo != null ? cardError(cardNo, r.param("cardPwd")) : null;
		if (error != null)
			return Response.json(json("success", false, "message", error));
		JsonArray schools = new JsonArray();
		if (cardNo != null) {
			JsonObject card = data.getAsJsonObject("cards").getAsJsonObject(cardNo);
			card.addProperty("boundTo", name);
			schools.addAll(card.getAsJsonArray("schools"));
		}
		// a customised (one-school) app names its school in its User-Agent: the new account joins it
		Matcher app = Pattern.compile("customizedApp=(\\d+)").matcher(String.valueOf(r.userAgent));
		if (app.find() && !schools.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(app.group(1)))))
			schools.add(Integer.parseInt(app.group(1)));
		int id = 10000;
		for (Map.Entry<String, JsonElement> u : users().entrySet())
			id = Math.max(id, u.getValue().getAsJsonObject().get("id").getAsInt());
		users().add(name, json("id", id + 1, "password", password, "screenName", name, "mobile", mobile, "sex", 0, "photoUrl", "",
				"schools", schools, "tags", new JsonArray(), "profiles", new JsonObject()));
		obj("smsCodes").remove(mobile);
		return Response.json(json("success", true, "username", name, "message", "注册成功"));
	}

	/** The logged-in user of this request ({id, username, ...} from data.users), or null; refreshes the session. */
	static JsonObject user(Request r) {
		JsonObject s = session(r);
		if (s == null || !status(s).equals("active"))
			return null;
		s.addProperty("lastSeen", System.currentTimeMillis());
		JsonObject u = users().getAsJsonObject(s.get("username").getAsString());
		u.addProperty("username", s.get("username").getAsString());
		return u;
	}

	static JsonObject users() {
		return data.getAsJsonObject("users");
	}

	private static JsonObject session(Request r) {
		String token = r.cookies.getOrDefault("JSESSIONID", r.cookies.get("MASUSS"));
		return token == null ? null : obj("sessions").getAsJsonObject(token);
	}

	private static String status(JsonObject s) {
		if (s.get("status").getAsString().equals("active")
				&& System.currentTimeMillis() - s.get("lastSeen").getAsLong() > data.get("sessionTimeoutSeconds").getAsLong() * 1000)
			s.addProperty("status", "overdue");
		return s.get("status").getAsString();
	}

	private static boolean expired(JsonObject qrcode) {
		return qrcode.has("created")
				&& System.currentTimeMillis() - qrcode.get("created").getAsLong() > data.get("qrcodeTtlSeconds").getAsLong() * 1000;
	}

	private static String cardError(String cardNo, String cardPwd) {
		JsonObject card = cardNo == null ? null : data.getAsJsonObject("cards").getAsJsonObject(cardNo);
		if (card == null || !card.get("password").getAsString().equals(cardPwd))
			return "学习卡号或密码错误";
		return card.has("boundTo") ? "该学习卡已绑定帐号" : null;
	}

	private static boolean codeRight(Request r) {
		JsonElement code = obj("smsCodes").get(String.valueOf(r.param("mobile")));
		return code != null && code.getAsString().equals(r.param("code"));
	}

	private static boolean mobileUsed(String mobile) {
		for (Map.Entry<String, JsonElement> u : users().entrySet())
			if (u.getValue().getAsJsonObject().get("mobile").getAsString().equals(mobile))
				return true;
		return false;
	}

	private static boolean flag(JsonObject user, String name) {
		return user.has(name) && user.get(name).getAsBoolean();
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}
}
