// Stand-in for the app's servers: the endpoints of live classes (see StubServer): entering a class (startLive, the
// classroom and document servers), gifts, the PPT files, and the old chat room's address. The classroom and chat
// servers themselves are LiveRooms; the rooms' state is seed-live.json's liveRooms, keyed by class time id.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.server.StubServer.Response;

class LiveRoutes {

	/** The document server that getDocServer hands out: this server, reached as the app's proxy. */
	static final String DOC_HOST = "doc.learnhub.example";

	static void register() {
		// 进入直播课堂 (PlayUtils.getCDNInfo): only who may study the course (or teaches it) gets the quality and sex
		route("live", "/ajax/live/startLive", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String course = courseOf(r.param("classTimeId"));
			JsonObject room = room(r.param("classTimeId"));
			if (course == null || room == null)
				return Response.json(json("success", false, "message", "课堂不存在"));
			if (!mayAttend(u, course))
				return Response.json(json("success", false, "message",
						data.getAsJsonObject("courses").getAsJsonObject(course).get("price").getAsDouble() > 0 ? "请先购买该课程" : "请先报名该课程"));
			return Response.json(json("success", true, "liveCourseClientDTO",
					json("quality", room.get("quality"), "sex", u.get("sex").getAsInt() == 1 ? "male" : "female")));
		});
		// 消息服务器 (PlayUtils.getCDNInfo): the classroom server
		route("live", "/ajax/live/getLiveServer", r -> AccountRoutes.user(r) == null ? Routes.notLogin()
				: Response.json(json("success", true, "idcList", "127.0.0.1", "port", LiveRooms.classroomPort())));
		// 文档服务器 (PlayUtils.getCDNInfo): the PPT files below, on this server
		route("live", "/ajax/live/getDocServer", r -> AccountRoutes.user(r) == null ? Routes.notLogin()
				: Response.json(json("success", true, "address", json("list", listOf(json("domain", DOC_HOST, "ip", "", "port", "80"))))));
		// 课件 (libLiveServer's downloads): a zip of the pages "<id>_<n>.jpeg"
		route("doc", "/ppt/*", r -> {
			byte[] ppt = ppt(r.path.substring(r.path.lastIndexOf('/') + 1));
			return ppt == null ? StubServer.notFound() : Response.bytes(ppt, "application/zip");
		});
		// 旧直播聊天室的地址 (UrlHelper.getCDNInfo: the fields of CDNInfo)
		route("live", "/ajax/live/getCDN", r -> {
			JsonObject u = AccountRoutes.user(r);
			String course = courseOf(r.param("classTimeId"));
			if (u == null)
				return Routes.notLogin();
			if (course == null || !mayAttend(u, course))
				return Response.json(json("success", false, "message", "无法进入该直播"));
			return Response.json(json("success", true, "path", "rtmp://live.learnhub.example/live/" + r.param("classTimeId"),
					"chatserver", "127.0.0.1", "chatPort", LiveRooms.chatPort(), "roomId", Long.parseLong(r.param("classTimeId"))));
		});

		// 礼物列表 (GiftUtil.requestGifts -> JsonParse.getGifts)
		route("live", "/ajax/liveReward/giftList", r -> Response.json(json("success", true, "result", json("list", data.get("liveGifts")))));
		// 老师可否接受打赏 (GiftUtil.getTeacherRewardAuthentication)
		route("live", "/ajax/liveReward/getTeacherRewardAuthentication", r -> AccountRoutes.user(r) == null ? Routes.notLogin()
				: Response.json(json("success", true, "canReward", data.getAsJsonArray("liveRewardTeachers").contains(new JsonPrimitive(Integer.parseInt(r.param("id")))))));
		// 赠送礼物 (GiftUtil.sendGifts: id, classTimeId, count, receiverId): paid from the account balance (PayRoutes), which it answers
		route("live", "/ajax/liveReward/presentGift", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			JsonObject gift = null;
			for (JsonElement g : data.getAsJsonArray("liveGifts"))
				if (g.getAsJsonObject().get("id").getAsString().equals(r.param("id")))
					gift = g.getAsJsonObject();
			int count = Integer.parseInt(r.param("count"));
			if (gift == null || count < 1)
				return Response.json(json("success", false, "message", "礼物不存在"));
			String name = u.get("username").getAsString();
			JsonObject account = PayRoutes.balance(name);
			double balance = account.get("balance").getAsDouble();
			double cost = gift.get("price").getAsDouble() * count;
			if (cost > balance)
				return Response.json(json("success", false, "message", "余额不足"));
			account.addProperty("balance", balance - cost);
			data.getAsJsonArray("liveGiftsSent").add(json("username", name, "giftId", gift.get("id"), "count", count,
					"classTimeId", r.param("classTimeId"), "receiverId", r.param("receiverId")));
			return Response.json(json("success", true, "balance", balance - cost));
		});

		// test hook: what the room's teacher does on the PC client: act=invite (a student to speak, value = his id),
		// act=end (the class ends in value seconds)
		route("stub", "/admin/live/teacher", r -> Response.json(json("success", LiveRooms.teacher(r.param("room"), r.param("act"), r.param("value")))));
	}

	/** data.liveRooms[classTimeId], or null. */
	static JsonObject room(String classTimeId) {
		return data.getAsJsonObject("liveRooms").getAsJsonObject(String.valueOf(classTimeId));
	}

	/** The id of the live course that holds this class time, or null. */
	static String courseOf(String classTimeId) {
		for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("courses").entrySet())
			if (c.getValue().getAsJsonObject().has("classTimes"))
				for (JsonElement t : c.getValue().getAsJsonObject().getAsJsonArray("classTimes"))
					if (t.getAsJsonObject().get("id").getAsString().equals(classTimeId))
						return c.getKey();
		return null;
	}

	/** The course's teacher, or a user whose enrolments (a free sign-up or a paid order) hold it. */
	static boolean mayAttend(JsonObject user, String course) {
		JsonArray enrolled = data.getAsJsonObject("enrolments").getAsJsonArray(user.get("username").getAsString());
		return data.getAsJsonObject("courses").getAsJsonObject(course).get("teacherId").getAsInt() == user.get("id").getAsInt()
				|| enrolled != null && enrolled.contains(new JsonPrimitive(Integer.parseInt(course)));
	}

	/** The PPT file's pages as the zip the downloads fetch: one JPEG a page, each in its own shade; null if no such file. */
	static byte[] ppt(String id) throws Exception {
		JsonObject file = data.getAsJsonObject("liveFiles").getAsJsonObject(id);
		if (file == null)
			return null;
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (int page = 1; page <= file.get("pages").getAsInt(); page++) {
				BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 160; x++)
					for (int y = 0; y < 90; y++)
						image.setRGB(x, y, 0x303f9f + page * 0x202000);
				ZipEntry entry = new ZipEntry(id + "_" + page + ".jpeg");
				entry.setTime(0);
				out.putNextEntry(entry);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(image, "jpeg", jpeg);
				out.write(jpeg.toByteArray());
			}
		}
		return zip.toByteArray();
	}

	private static JsonArray listOf(JsonElement... items) {
		JsonArray list = new JsonArray();
		for (JsonElement i : items)
			list.add(i);
		return list;
	}
}
