// Stand-in for the app's servers: the endpoints of messages, customer service, private letters and the push inbox (see StubServer).
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.list;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Request;
import stub.server.StubServer.Response;

/**
 * data.serviceChat: the customer-service messages (CustomServiceServer keeps them), each {orgId, student, sender,
 * receiver, ts, body, createTime, read}. data.noticeTips: a user's notices by eventType (read once listed).
 * data.letters: letter threads {id, sender, receiver, title, items, unread, deletedIn, deletedOut}.
 * data.pushes: push items to everyone, to an alias (account ids) or to a tag.
 */
class MessageRoutes {

	static void register() {
		// 在线咨询: the customer-service server, the account's conversations with their unread counts and recent messages
		route("im", "/cs/ajax/index", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			long org = staffOrg(u);
			JsonArray accounts = new JsonArray();
			for (Map.Entry<Long, List<JsonObject>> c : conversations(org, id(u)).entrySet()) {
				List<JsonObject> msgs = c.getValue();
				int unread = 0;
				for (JsonObject m : msgs)
					if (!m.get("read").getAsBoolean() && m.get("receiver").getAsLong() == (org > 0 ? org : id(u)))
						unread++;
				JsonObject other = org > 0 ? userById(c.getKey()) : SchoolRoutes.school(String.valueOf(c.getKey()));
				// the newest conversation comes with its last ten messages, the others with their last one
				List<JsonObject> recent = msgs.subList(Math.max(0, msgs.size() - (accounts.size() == 0 ? 10 : 1)), msgs.size());
				accounts.add(json("id", c.getKey(), "name", other.get(org > 0 ? "screenName" : "companyName"),
						"photoUrl", other.get(org > 0 ? "photoUrl" : "logoUrl"), "role", org > 0 ? 1 : 2,
						"online", CustomServiceServer.online(org > 0 ? 0 : c.getKey(), c.getKey()), "offlineMessageNum", unread,
						"chattingHistoryTime", msgs.get(msgs.size() - 1).get("createTime"), "recentMessage", records(recent)));
			}
			return Response.json(json("success", true, "data", json("isCustomService", org > 0, "orgId", org,
					"customserviceIp", "127.0.0.1", "customservicePort", String.valueOf(CustomServiceServer.port()), "accountList", accounts)));
		});
		// 聊天记录: the messages of one conversation older than flag, the last limit of them
		route("im", "/ajax/message/list", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			long org = Long.parseLong(r.param("orgId"));
			boolean staff = "2".equals(r.param("role"));
			if (staff && !serves(u, org))
				return Response.json(json("success", false, "message", "没有权限"));
			List<JsonObject> msgs = conversations(staff ? org : 0, id(u)).getOrDefault(staff ? Long.parseLong(r.param("staffId")) : org, new ArrayList<>());
			List<JsonObject> older = new ArrayList<>();
			for (JsonObject m : msgs)
				if (m.get("ts").getAsLong() < Long.parseLong(r.param("flag")))
					older.add(m);
			older = older.subList(Math.max(0, older.size() - Integer.parseInt(r.param("limit"))), older.size());
			return Response.json(json("success", true, "data", json("messageList", records(older))));
		});
		// 用户信息 (a student who writes to the school's service)
		route("im", "/ajax/account/info", r -> {
			JsonObject other = AccountRoutes.user(r) == null ? null : userById(Long.parseLong(r.param("newerId")));
			return other == null ? Response.json(json("success", false, "message", "用户不存在"))
					: Response.json(json("success", true, "data", json("username", other.get("screenName"), "photourl", other.get("photoUrl"))));
		});
		// 消息已读: [{flag, oId, rId}], what the reader received up to flag
		route("im", "/ajax/messageStatus/updates", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			boolean staff = "2".equals(r.param("role"));
			for (JsonElement e : JsonParser.parseString(r.param("updateLocations")).getAsJsonArray()) {
				JsonObject l = e.getAsJsonObject();
				long org = l.get("oId").getAsLong();
				if (!staff || serves(u, org))
					CustomServiceServer.markRead(org, staff ? l.get("rId").getAsLong() : id(u), staff, l.get("flag").getAsLong());
			}
			return Response.json(json("success", true));
		});

		// 消息通知: the newest notice of each type with its unread count, the system messages' unread count, unread letters
		route("www", "/ajax/sns/notificationTips/getNTipsStatisticInfo", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			Map<String, JsonObject> newest = new LinkedHashMap<>();
			Map<String, Integer> unread = new LinkedHashMap<>();
			for (JsonObject n : notices(u, null)) {
				String type = n.get("eventType").getAsString();
				if (!newest.containsKey(type) || newest.get(type).get("time").getAsLong() < n.get("time").getAsLong())
					newest.put(type, n);
				unread.put(type, unread.getOrDefault(type, 0) + (n.get("read").getAsBoolean() ? 0 : 1));
			}
			JsonArray items = new JsonArray();
			for (JsonObject n : newest.values()) {
				JsonObject item = notice(n);
				item.addProperty("unReadCount", unread.get(n.get("eventType").getAsString()));
				items.add(item);
			}
			int letters = 0;
			for (JsonObject l : letters(u, true))
				letters += unread(l, u) ? 1 : 0;
			return Response.json(json("success", true, "unReadMessageCount", letters, "result", list(items)));
		});
		// 某类通知: a page of the newest first, shown oldest first; listed is read
		route("www", "/ajax/sns/notificationTips/getNotificationTipsByCondition", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			List<JsonObject> all = notices(u, r.param("eventType"));
			all.sort(Comparator.comparingLong((JsonObject n) -> n.get("time").getAsLong()).reversed());
			int start = Integer.parseInt(r.param("start"));
			List<JsonObject> page = all.subList(Math.min(start, all.size()), Math.min(start + Integer.parseInt(r.param("limit")), all.size()));
			JsonArray items = new JsonArray();
			for (int i = page.size() - 1; i >= 0; i--) {
				page.get(i).addProperty("read", true);
				items.add(notice(page.get(i)));
			}
			return Response.json(json("isSuccess", true, "totalCount", all.size(), "result", list(items)));
		});
		route("www", "/ajax/sns/notificationTips/batchDeleteNotificationTips", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			boolean found = false;
			for (String id : String.valueOf(r.param("deleteIds")).split(","))
				for (JsonObject n : notices(u, null))
					if (n.get("id").getAsString().equals(id))
						found = data.getAsJsonArray("noticeTips").remove(n);
			return Response.json(found ? json("success", true) : json("success", false, "message", "消息不存在"));
		});

		// 私信: inbox and outbox, newest first
		for (String box : new String[] {"inbox", "outbox"})
			route("www", "/ajax/account/mr/" + box, r -> {
				JsonObject u = AccountRoutes.user(r);
				if (u == null)
					return Routes.notLogin();
				List<JsonObject> all = letters(u, box.equals("inbox"));
				int start = Integer.parseInt(r.param("start")), unread = 0;
				JsonArray items = new JsonArray();
				for (int i = 0; i < all.size(); i++) {
					JsonObject l = all.get(i), last = last(l);
					unread += box.equals("inbox") && unread(l, u) ? 1 : 0;
					if (i < start || i >= start + Integer.parseInt(r.param("limit")))
						continue;
					JsonObject other = AccountRoutes.users().getAsJsonObject(other(l, u));
					items.add(json("id", l.get("id"), "title", l.get("title"), "accountName", other.get("screenName"),
							"photoUrl", other.get("photoUrl"), "status", unread(l, u) ? "unread" : "read",
							"info", last.get("content"), "posttime", last.get("posttime")));
				}
				return Response.json(json("success", true, "totalCount", all.size(), "unreadMessageCount", unread, "result", list(items)));
			});
		// 私信详情: the whole thread, read by the viewer
		route("www", "/ajax/account/mr/view", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject l = u == null ? null : letter(u, r.param("messageid"));
			if (l == null)
				return Response.json(json("success", false, "message", "私信不存在"));
			l.getAsJsonArray("unread").remove(new JsonPrimitive(name(u)));
			JsonArray items = new JsonArray();
			for (JsonElement e : l.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				items.add(json("content", item.get("content"), "posttime", item.get("posttime"),
						"screenName", AccountRoutes.users().getAsJsonObject(item.get("sender").getAsString()).get("screenName")));
			}
			return Response.json(json("success", true, "message", json("id", l.get("id"), "title", l.get("title"),
					"sender", json("username", l.get("sender")), "receiver", json("username", l.get("receiver")), "items", list(items))));
		});
		// 写信 (username, subject, msg) and 回复 (messageid, msg)
		route("www", "/ajax/account/mr/send", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String to = String.valueOf(r.param("username")).trim(), subject = r.param("subject") == null ? "" : r.param("subject").trim();
			String error = !AccountRoutes.users().has(to) ? "收件人不存在" : to.equals(name(u)) ? "不能给自己发私信"
					: subject.isEmpty() ? "标题不能为空" : contentError(r.param("msg"));
			if (error != null)
				return Response.json(json("success", false, "message", error));
			long id = 7000;
			for (JsonElement e : data.getAsJsonArray("letters"))
				id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
			JsonObject l = json("id", id + 1, "sender", name(u), "receiver", to, "title", subject, "unread", new JsonArray(),
					"deletedIn", new JsonArray(), "deletedOut", new JsonArray(), "items", new JsonArray());
			data.getAsJsonArray("letters").add(l);
			post(l, u, r.param("msg"));
			return Response.json(json("success", true, "message", "发送成功"));
		});
		route("www", "/ajax/account/mr/reply", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject l = u == null ? null : letter(u, r.param("messageid"));
			String error = l == null ? "私信不存在" : contentError(r.param("msg"));
			if (error != null)
				return Response.json(json("success", false, "message", error));
			post(l, u, r.param("msg"));
			return Response.json(json("success", true, "message", "回复成功"));
		});
		// 删除私信: from the viewer's inbox (from=in) or outbox
		route("www", "/ajax/account/mr/delete", r -> {
			JsonObject u = AccountRoutes.user(r);
			JsonObject l = u == null ? null : letter(u, r.param("messageid"));
			if (l == null)
				return Response.json(json("success", false, "message", "私信不存在"));
			l.getAsJsonArray("in".equals(r.param("from")) ? "deletedIn" : "deletedOut").add(name(u));
			return Response.json(json("success", true, "message", "删除成功"));
		});

		// 推送列表 (endTime: before it, the next page), newest first; totalCount: all before endTime
		route("mobile", "/appPush.do?action=listPush", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String end = r.param("endTime");
			int limit = "null".equals(r.param("limit")) || r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"));
			JsonArray items = new JsonArray();
			int total = 0;
			for (JsonObject p : pushes(u))
				if (end == null || end.equals("null") || p.get("sendTime").getAsString().compareTo(end) < 0) {
					if (total++ < limit)
						items.add(p);
				}
			return Response.json(json("success", true, "totalCount", total, "list", list(items)));
		});
		// 有无新推送: any push after lastTime (the newest the app keeps)
		route("mobile", "/appPush.do?action=checkNewPush", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String last = r.param("lastTime");
			boolean haveNew = false;
			for (JsonObject p : pushes(u))
				haveNew |= last == null || last.equals("null") || p.get("sendTime").getAsString().compareTo(last) > 0;
			return Response.json(json("success", true, "haveNew", haveNew));
		});
		// 推送点击数
		route("www", "/ajax/appPush/increaseClickCnt", r -> {
			JsonObject clicks = Routes.obj("pushClicks");
			String id = String.valueOf(r.param("pushId"));
			clicks.addProperty(id, clicks.has(id) ? clicks.get(id).getAsInt() + 1 : 1);
			return Response.json(json("success", true));
		});
	}

	static JsonObject userById(long id) {
		for (Map.Entry<String, JsonElement> e : AccountRoutes.users().entrySet())
			if (e.getValue().getAsJsonObject().get("id").getAsLong() == id)
				return e.getValue().getAsJsonObject();
		return null;
	}

	/** Whether the user is a service account of the school. */
	static boolean serves(JsonObject user, long orgId) {
		return user.has("customerService") && user.get("customerService").getAsBoolean()
				&& user.getAsJsonArray("schools").contains(new JsonPrimitive(orgId));
	}

	/** The school a service account answers for, 0 for anyone else. */
	private static long staffOrg(JsonObject user) {
		return user.has("customerService") && user.get("customerService").getAsBoolean()
				? user.getAsJsonArray("schools").get(0).getAsLong() : 0;
	}

	private static long id(JsonObject user) {
		return user.get("id").getAsLong();
	}

	private static String name(JsonObject user) {
		return user.get("username").getAsString();
	}

	/** The conversations of a school's service (org > 0, keyed by student) or a student's (keyed by school), newest first. */
	private static Map<Long, List<JsonObject>> conversations(long org, long accountId) {
		Map<Long, List<JsonObject>> byOther = new LinkedHashMap<>();
		if (!data.has("serviceChat"))
			return byOther;
		for (JsonElement e : data.getAsJsonArray("serviceChat")) {
			JsonObject m = e.getAsJsonObject();
			if (org > 0 ? m.get("orgId").getAsLong() == org : m.get("student").getAsLong() == accountId)
				byOther.computeIfAbsent(m.get(org > 0 ? "student" : "orgId").getAsLong(), k -> new ArrayList<>()).add(m);
		}
		List<Map.Entry<Long, List<JsonObject>>> entries = new ArrayList<>(byOther.entrySet());
		entries.sort(Comparator.comparingLong((Map.Entry<Long, List<JsonObject>> c) -> c.getValue().get(c.getValue().size() - 1).get("ts").getAsLong()).reversed());
		Map<Long, List<JsonObject>> sorted = new LinkedHashMap<>();
		for (Map.Entry<Long, List<JsonObject>> c : entries)
			sorted.put(c.getKey(), c.getValue());
		return sorted;
	}

	private static JsonArray records(List<JsonObject> messages) {
		JsonArray records = new JsonArray();
		for (JsonObject m : messages)
			records.add(json("sender", m.get("sender"), "receiver", m.get("receiver"), "orgId", m.get("orgId"),
					"body", m.get("body"), "createTime", m.get("createTime")));
		return records;
	}

	/** The user's notices, of one type or all. */
	private static List<JsonObject> notices(JsonObject user, String type) {
		List<JsonObject> notices = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("noticeTips")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("username").getAsString().equals(name(user)) && (type == null || n.get("eventType").getAsString().equals(type)))
				notices.add(n);
		}
		return notices;
	}

	private static JsonObject notice(JsonObject n) {
		return json("id", n.get("id"), "eventType", n.get("eventType"), "childEventType", n.get("childEventType"),
				"eventId", n.get("eventId"), "eventInfo", n.get("eventInfo"), "eventTime", json("time", n.get("time")),
				"isUsed", n.get("isUsed"), "urlForApp", n.get("urlForApp"));
	}

	/** The threads in the user's inbox (a letter to the user in them) or outbox (one from the user), newest first. */
	private static List<JsonObject> letters(JsonObject user, boolean inbox) {
		List<JsonObject> letters = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("letters")) {
			JsonObject l = e.getAsJsonObject();
			if (!other(l, user).isEmpty() && !l.getAsJsonArray(inbox ? "deletedIn" : "deletedOut").contains(new JsonPrimitive(name(user))))
				for (JsonElement item : l.getAsJsonArray("items"))
					if (item.getAsJsonObject().get("sender").getAsString().equals(name(user)) != inbox) {
						letters.add(l);
						break;
					}
		}
		letters.sort(Comparator.comparingLong((JsonObject l) -> last(l).get("posttime").getAsLong()).reversed());
		return letters;
	}

	/** A thread the user takes part in, or null. */
	private static JsonObject letter(JsonObject user, String id) {
		for (JsonElement e : data.getAsJsonArray("letters"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id) && !other(e.getAsJsonObject(), user).isEmpty())
				return e.getAsJsonObject();
		return null;
	}

	/** The other party of a thread, "" when the user takes no part in it. */
	private static String other(JsonObject letter, JsonObject user) {
		String sender = letter.get("sender").getAsString(), receiver = letter.get("receiver").getAsString();
		return name(user).equals(sender) ? receiver : name(user).equals(receiver) ? sender : "";
	}

	private static JsonObject last(JsonObject letter) {
		JsonArray items = letter.getAsJsonArray("items");
		return items.get(items.size() - 1).getAsJsonObject();
	}

	private static boolean unread(JsonObject letter, JsonObject user) {
		return letter.getAsJsonArray("unread").contains(new JsonPrimitive(name(user)));
	}

	/** A letter written into the thread: it comes (back) into the other party's inbox, unread. */
	private static void post(JsonObject letter, JsonObject from, String msg) {
		JsonPrimitive to = new JsonPrimitive(other(letter, from));
		letter.getAsJsonArray("items").add(json("sender", name(from), "content", msg.trim(), "posttime", System.currentTimeMillis()));
		if (!letter.getAsJsonArray("unread").contains(to))
			letter.getAsJsonArray("unread").add(to);
		letter.getAsJsonArray("deletedIn").remove(to);
	}

	private static String contentError(String msg) {
		return msg == null || msg.trim().isEmpty() ? "内容不能为空" : msg.trim().length() > 200 ? "不能超过200个字" : null;
	}

	/** The pushes sent to the user: to everyone, to the user's account id (alias) or to a tag the user's app has set. */
	private static List<JsonObject> pushes(JsonObject user) {
		List<JsonObject> pushes = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("pushes")) {
			JsonObject p = e.getAsJsonObject();
			boolean to = p.has("alias") ? p.getAsJsonArray("alias").contains(user.get("id"))
					: !p.has("tag") || p.get("tag").getAsString().equals("push_message_notify")
							|| user.getAsJsonArray("tags").contains(p.get("tag"));
			if (to)
				pushes.add(p);
		}
		pushes.sort(Comparator.comparing((JsonObject p) -> p.get("sendTime").getAsString()).reversed());
		return pushes;
	}
}
