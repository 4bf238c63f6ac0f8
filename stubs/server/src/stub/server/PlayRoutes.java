// Stand-in for the app's servers: the endpoints of video playback, PDF courseware and downloads (see StubServer), and the
// lesson files themselves: each IDC line of seed-play.json is a small media server of its own on 127.0.0.1 (an ephemeral
// port, handed out by getAllIdcParams and videoUrlForAsApp) that sends the lesson's file at the line's bandwidth and
// answers HTTP ranges, so that a paused download goes on where it stopped; each request is logged in mediaRequests.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.list;
import static stub.server.Routes.obj;
import static stub.server.StubServer.data;
import static stub.server.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer.Response;

class PlayRoutes {

	/** idc -> port of the line's media server, in the order of the seed (the first is the one videoUrl hands out) */
	static final Map<String, Integer> lines = new LinkedHashMap<>();

	static void register() {
		for (JsonElement line : data.getAsJsonArray("idcLines"))
			lines.put(line.getAsJsonObject().get("idc").getAsString(), startLine(line.getAsJsonObject().get("idc").getAsString()));

		// 全部IDC线路 (MainActivity -> SP idcParams, read by IJKPlayerActivity's speed test)
		route("www", "/idcParams.do?action=getAllIdcParams", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("idcLines")) {
				JsonObject line = e.getAsJsonObject();
				list.add(json("idc", line.get("idc"), "idcFullname", line.get("idcFullname"), "idcUrl", lineUrl(line.get("idc").getAsString())));
			}
			return Response.json(json("success", true, "id", 1, "recIdcUrl", lineUrl(lines.keySet().iterator().next()), "result", list(list)));
		});
		// 播放统计 (PlayUtils, DownloadRunnable with dt=download, DownloadListAdapter before an offline play): checks that the
		// user may study the lesson and opens a study session (uuid) with an access key (path) for videoUrlForAsApp; a trial
		// (pt=trial) of a free lesson answers the file's address at once
		route("www", "/course.do?action=statistic", r -> {
			JsonObject u = AccountRoutes.user(r);
			boolean trial = "trial".equals(r.param("pt"));
			if (u == null && !trial)
				return Routes.notLogin();
			JsonObject course = data.getAsJsonObject("courses").getAsJsonObject(String.valueOf(r.param("courseId")));
			JsonObject lesson = course == null ? null : lesson(course.getAsJsonArray("lessons"), r.param("id"));
			if (lesson == null)
				return Response.json(json("success", false, "message", "课件不存在"));
			if (trial)
				return lesson.has("free") && lesson.get("free").getAsBoolean()
						? Response.json(json("success", true, "message", "success", "path", fileUrl(lines.keySet().iterator().next(), lesson)))
						: Response.json(json("success", false, "message", "该课件不能试听"));
			String name = u.get("username").getAsString();
			if (!enrolled(name, r.param("courseId"))) {
				boolean paid = course.get("price").getAsDouble() > 0;
				return Response.json(json("success", false, "isNeedBuy", paid, "message", paid ? "购买后才可以观看" : "请先报名该课程"));
			}
			String uuid = UUID.randomUUID().toString();
			String key = UUID.randomUUID().toString().replace("-", "");
			obj("playSessions").add(uuid, json("username", name, "lessonId", lesson.get("id"), "key", key));
			JsonObject answer = json("success", true, "message", "success", "path", key, "uuid", uuid);
			JsonObject player = data.getAsJsonObject("player");
			for (String setting : player.keySet())
				answer.add(setting, player.get(setting));
			return Response.json(answer);
		});
		// 播放/下载地址 (PlayUtils, DownloadRunnable): id = the access key of the session uuid, courseId = the lesson's id;
		// the address is on the first line; refusals name their reason in path (the download reads not_login, no_auth, not_exist)
		route("www", "/course.do?action=videoUrlForAsApp", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Response.json(json("success", false, "path", "not_login", "message", "登录信息已失效"));
			JsonObject session = obj("playSessions").getAsJsonObject(String.valueOf(r.param("uuid")));
			if (session == null || !session.get("key").getAsString().equals(r.param("id"))
					|| !session.get("username").getAsString().equals(u.get("username").getAsString())
					|| !session.get("lessonId").getAsString().equals(r.param("courseId")))
				return Response.json(json("success", false, "path", "no_auth", "message", "没有观看权限"));
			JsonObject lesson = lesson(r.param("courseId"));
			if (lesson == null || !lesson.get("kind").getAsString().matches("video|pdf"))
				return Response.json(json("success", false, "path", "not_exist", "message", "课件不存在"));
			return Response.json(json("success", true, "path", fileUrl(lines.keySet().iterator().next(), lesson)));
		});
		// 学习进度 (IJKPlayerActivity): result = [{id, type, uuid, studyTime, isPdf}]; each entry of one of the user's study
		// sessions is a study of the lesson with its seconds in the user's study records (CourseRoutes, the study history)
		route("www", "/studyProgressForClient.do", r -> {
			JsonObject u = AccountRoutes.user(r);
			if (u == null)
				return Routes.notLogin();
			String name = u.get("username").getAsString();
			for (JsonElement e : JsonParser.parseString(r.param("result")).getAsJsonArray()) {
				JsonObject entry = e.getAsJsonObject();
				JsonObject session = obj("playSessions").getAsJsonObject(entry.get("uuid").getAsString());
				String id = entry.get("id").getAsString();
				if (session == null || !session.get("username").getAsString().equals(name) || !session.get("lessonId").getAsString().equals(id))
					continue;
				CourseRoutes.study(u, CourseRoutes.lesson(id)[0], id, (int) Math.round(entry.get("studyTime").getAsDouble()));
			}
			return Response.json(json("success", true));
		});
	}

	/** http://127.0.0.1:port/ of a line */
	static String lineUrl(String idc) {
		return "http://127.0.0.1:" + lines.get(idc) + "/";
	}

	/** The address of a lesson's file on a line: vod/<id>.mp4 for a video, doc/<id>.pdf for a PDF. */
	static String fileUrl(String idc, JsonObject lesson) {
		String id = lesson.get("id").getAsString();
		return lineUrl(idc) + (lesson.get("kind").getAsString().equals("pdf") ? "doc/" + id + ".pdf" : "vod/" + id + ".mp4");
	}

	private static boolean enrolled(String username, String courseId) {
		JsonArray courses = data.getAsJsonObject("enrolments").getAsJsonArray(username);
		if (courses != null)
			for (JsonElement c : courses)
				if (c.getAsString().equals(courseId))
					return true;
		return false;
	}

	private static JsonObject lesson(JsonArray lessons, String id) {
		if (lessons != null)
			for (JsonElement l : lessons)
				if (l.getAsJsonObject().get("id").getAsString().equals(id))
					return l.getAsJsonObject();
		return null;
	}

	/** A lesson of any course of the catalogue, or null. */
	static JsonObject lesson(String id) {
		for (Map.Entry<String, JsonElement> course : data.getAsJsonObject("courses").entrySet()) {
			JsonObject lesson = lesson(course.getValue().getAsJsonObject().getAsJsonArray("lessons"), id);
			if (lesson != null)
				return lesson;
		}
		return null;
	}

	/** The file of a lesson: a video of the lesson's length (videoBytesPerSecond a second, an mp4 "ftyp" box then bytes
	 * made from the lesson's id), or a three-page PDF that names the lesson on each line. */
	static byte[] file(JsonObject lesson) {
		int id = lesson.get("id").getAsInt();
		if (lesson.get("kind").getAsString().equals("pdf"))
			return pdf("Lesson " + id, 30);
		byte[] video = new byte[lesson.get("seconds").getAsInt() * data.get("videoBytesPerSecond").getAsInt()];
		new Random(id).nextBytes(video);
		byte[] box = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
		System.arraycopy(box, 0, video, 0, box.length);
		return video;
	}

	/** A three-page PDF, each page showing a line of text the given number of times. */
	static byte[] pdf(String text, int lines) {
		StringBuilder page = new StringBuilder("BT /F1 18 Tf 72 740 Td");
		for (int i = 1; i <= lines; i++)
			page.append(" (").append(text).append(" - ").append(i).append(") Tj 0 -22 Td");
		String content = page.append(" ET").toString();
		String pageObject = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 6 0 R 7 0 R] /Count 3 >>", pageObject,
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", pageObject, pageObject};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** The media server of one line: GET or HEAD of vod/<id>.mp4 or doc/<id>.pdf, whole (200) or from a Range (206). */
	private static int startLine(String idc) {
		try {
			ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						new Thread(() -> serveFile(socket, idc), "media-" + idc).start();
					} catch (IOException e) {
						return;
					}
				}
			}, "media-" + idc);
			accept.setDaemon(true);
			accept.start();
			return server.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Pattern FILE = Pattern.compile("/(vod|doc)/(\\d+)\\.(mp4|pdf)");

	private static void serveFile(Socket socket, String idc) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = readLine(in).split(" ");
			String range = null;
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
				if (h.toLowerCase().startsWith("range:"))
					range = h.substring(6).trim();
			Matcher m = FILE.matcher(request.length > 1 ? request[1].replaceAll("\\?.*", "") : "");
			JsonObject lesson = m.matches() ? lesson(m.group(2)) : null;
			synchronized (StubServer.class) {
				data.getAsJsonArray("mediaRequests").add(json("idc", idc, "path", request.length > 1 ? request[1] : "", "range", range));
			}
			OutputStream out = s.getOutputStream();
			if (lesson == null || !m.group(3).equals(lesson.get("kind").getAsString().equals("pdf") ? "pdf" : "mp4")) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			byte[] file = file(lesson);
			int from = 0, to = file.length - 1;
			Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
			if (bytes.matches()) {
				from = Integer.parseInt(bytes.group(1));
				if (!bytes.group(2).isEmpty())
					to = Math.min(to, Integer.parseInt(bytes.group(2)));
				if (from > to) {
					out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + file.length
							+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					return;
				}
			}
			out.write(((bytes.matches() ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + file.length
					: "HTTP/1.1 200 OK") + "\r\nContent-Type: " + (m.group(3).equals("pdf") ? "application/pdf" : "video/mp4")
					+ "\r\nAccept-Ranges: bytes\r\nContent-Length: " + (to - from + 1) + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			if (request[0].equals("HEAD"))
				return;
			// at the line's bandwidth
			long rate = rate(idc), start = System.nanoTime();
			for (int sent = 0; from + sent <= to; ) {
				int n = Math.min(8192, to + 1 - from - sent);
				out.write(file, from + sent, n);
				sent += n;
				long ahead = sent * 1000L / rate - (System.nanoTime() - start) / 1000000;
				if (ahead > 0)
					Thread.sleep(ahead);
			}
			out.flush();
		} catch (IOException | InterruptedException e) {
			// the client went away (a paused download, a closed player)
		}
	}

	private static long rate(String idc) {
		for (JsonElement e : data.getAsJsonArray("idcLines"))
			if (e.getAsJsonObject().get("idc").getAsString().equals(idc))
				return e.getAsJsonObject().get("bytesPerSecond").getAsLong();
		return Long.MAX_VALUE;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString("ISO-8859-1");
	}
}
