// Stand-in for the app's servers: the endpoints the app's jobs call, by host and path (see StubServer); shared helpers.
package stub.server;

import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer.Response;

class Routes {

	static final Gson GSON = new Gson();

	static void register() {
		AccountRoutes.register();
		SchoolRoutes.register();
		HomeRoutes.register();
		CourseRoutes.register();
		PlayRoutes.register();
		ExamRoutes.register();
		PayRoutes.register();
		LiveRoutes.register();
		MessageRoutes.register();
		GroupRoutes.register();

		// 升级描述文件 (SplashActivity: stat.example; UpdateService: stat.vendor.example)
		route("stat", "/client/android/customApps/app/update.xml", r -> {
			JsonObject u = data.getAsJsonObject("update");
			StringBuilder xml = new StringBuilder("<update>");
			for (String field : u.keySet())
				xml.append('<').append(field).append('>').append(u.get(field).getAsString()).append("</").append(field).append('>');
			return Response.text(xml.append("</update>").toString()).type("text/xml;charset=UTF-8");
		});
		// 安装包 (UpdateService): the apk named in update.xml, a small zip made here
		route("stat", "/client/android/customApps/app/*", r -> {
			JsonObject u = data.getAsJsonObject("update");
			if (!r.path.endsWith("/" + u.get("apkName").getAsString()))
				return StubServer.notFound();
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(u.get("versionName").getAsString().getBytes(StandardCharsets.UTF_8));
			}
			return Response.bytes(apk.toByteArray(), "application/vnd.android.package-archive");
		});
		// PV/UV 统计 (BaseActivity, WebFragment): per page its views, its visitors (the logged-in user, else the session
		// cookie, else the user agent), the views of each app version and the source
		route("stat", "/page.as", r -> {
			JsonObject views = obj("pageViews");
			String page = String.valueOf(r.param("page"));
			if (!views.has(page))
				views.add(page, json("views", 0, "visitors", new JsonArray(), "versions", new JsonObject()));
			JsonObject v = views.getAsJsonObject(page), versions = v.getAsJsonObject("versions");
			v.addProperty("views", v.get("views").getAsInt() + 1);
			JsonObject user = AccountRoutes.user(r);
			JsonPrimitive visitor = new JsonPrimitive(user != null ? user.get("username").getAsString()
					: r.cookies.getOrDefault("JSESSIONID", String.valueOf(r.userAgent)));
			if (!v.getAsJsonArray("visitors").contains(visitor))
				v.getAsJsonArray("visitors").add(visitor);
			String version = String.valueOf(r.param("version"));
			versions.addProperty(version, versions.has(version) ? versions.get(version).getAsInt() + 1 : 1);
			v.addProperty("source", r.param("source"));
			return Response.json(json("success", true));
		});
		// 投诉建议 (FankuiActivity): stored with the poster's name (null when logged out)
		route("www", "/seekFeedback.do?action=postFeedback", r -> {
			String content = r.param("content");
			if (content == null || content.trim().isEmpty())
				return Response.json(json("success", false, "message", "内容不能为空"));
			JsonObject user = AccountRoutes.user(r);
			data.getAsJsonArray("feedback").add(json("username", user == null ? null : user.get("username").getAsString(),
					"content", content, "pageUrl", r.param("pageUrl"), "time", System.currentTimeMillis()));
			return Response.json(json("success", true, "message", "提交成功"));
		});
		// 播放器so版本 (LoginActivity.addSoLibrary): no newer library is offered, so code 1 (no download)
		route("www", "/clientVersion.do?action=checkSoVersion", r -> {
			float latest = data.get("soVersion").getAsFloat();
			boolean newer = r.param("version") != null && Float.parseFloat(r.param("version")) < latest;
			return Response.json(json("success", true, "code", newer ? 0 : 1, "lastVersion", String.valueOf(latest), "url", ""));
		});
		// test hook: any part of the state, e.g. /admin/data?key=feedback
		route("stub", "/admin/data", r -> Response.json(data.get(r.param("key"))));
	}

	/** The answer the app reads as logged out (see CourseUtils: message "notLogin"). */
	static Response notLogin() {
		return Response.json(json("success", false, "message", "notLogin"));
	}

	/** {k1: v1, k2: v2, ...} */
	static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** {"list": [...]} */
	static JsonObject list(JsonArray items) {
		return json("list", items, "total", items.size());
	}

	/** The object data[name], made empty on first use. */
	static JsonObject obj(String name) {
		if (!data.has(name))
			data.add(name, new JsonObject());
		return data.getAsJsonObject(name);
	}

	/** A w x h PNG of one colour ("#rrggbb"). */
	static byte[] png(int w, int h, String color) throws Exception {
		int rgb = Integer.parseInt(color.substring(1), 16);
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++)
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
