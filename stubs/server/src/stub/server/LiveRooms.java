// Stand-in for the live servers that the native libraries talk to (see LiveRoutes): the classroom server of
// libLiveServer (com.veldelin.jni.Zhiboxy) and the old chat room server of libChatServer (WebchatClient), two TCP
// listeners on 127.0.0.1 at ephemeral ports in the test JVM, started on first use; getLiveServer and getCDN hand
// out their ports. Classroom: one packet a line each way, "<code> <json>", with the codes and bodies that
// ProcessProtocolData reads; a client sends 803 to log in, then 804 (the room's special members), 807 (text), 810
// (its own role), 819 (the whiteboard paths), 826 (the PPT files), 836 (a gift), 837 (its TLS sig). Chat room:
// "login|<room>|<user id>|<url-encoded name>", answered "ok", then the lines "type|role|name|content" that
// LiveCourseDetailActivity reads, relayed to the room, 202 (how many are online) on each join and leave, and 200 / 201
// when the teacher ends the class (see teacher).
package stub.server;

import static stub.server.Routes.json;
import static stub.server.StubServer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class LiveRooms {

	/** One connection: the seed data it came under (a reset of the state ends it), its room and who it is. */
	private static class Member {
		final Socket socket;
		final Writer out;
		final JsonObject seed = data;
		String room;
		int id, role, gender;
		String username, screenName;

		Member(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				// gone: its reader ends the connection
			}
		}
	}

	private static ServerSocket classroom, chat;
	private static final List<Member> members = new CopyOnWriteArrayList<>(), chatters = new CopyOnWriteArrayList<>();
	/** The time of the TLS sigs this server signs; a client that logs in with another gets a new sig (837). */
	private static final long SIG_TIME = System.currentTimeMillis() / 1000;

	static synchronized int classroomPort() throws IOException {
		if (classroom == null)
			classroom = listen(true);
		return classroom.getLocalPort();
	}

	static synchronized int chatPort() throws IOException {
		if (chat == null)
			chat = listen(false);
		return chat.getLocalPort();
	}

	private static ServerSocket listen(boolean isClassroom) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					Thread t = new Thread(() -> serve(socket, isClassroom));
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void serve(Socket socket, boolean isClassroom) {
		Member m = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			m = new Member(socket);
			for (String line = in.readLine(); line != null; line = in.readLine())
				synchronized (StubServer.class) {
					if (m.seed != data)
						break;
					if (isClassroom)
						classroom(m, Integer.parseInt(line.substring(0, line.indexOf(' '))),
								JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject());
					else
						chat(m, line);
				}
		} catch (IOException e) {
			// gone
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			synchronized (StubServer.class) {
				if (m != null && (isClassroom ? members : chatters).remove(m) && m.seed == data) {
					if (isClassroom)
						toRoom(m, false, 806, json("userid", m.id));
					else
						toChat(m, false, "202|0|system|" + inRoom(chatters, m.room).size());
				}
			}
		}
	}

	private static void classroom(Member m, int code, JsonObject body) throws Exception {
		if (code == 803) { // 登录: sid = class time id, id, username, screenname, key = the time of the client's sig
			m.send("801 " + json("ret", 1));
			JsonObject room = LiveRoutes.room(body.get("sid").getAsString());
			JsonObject user = AccountRoutes.users().getAsJsonObject(body.get("username").getAsString());
			if (room == null || user == null || user.get("id").getAsInt() != body.get("id").getAsInt()) {
				m.send("803 " + json("ret", 0));
				return;
			}
			m.room = body.get("sid").getAsString();
			m.id = user.get("id").getAsInt();
			m.username = body.get("username").getAsString();
			m.screenName = body.get("screenname").getAsString();
			m.gender = user.get("sex").getAsInt();
			m.role = m.id == room.get("teacherId").getAsInt() ? 128 : 1;
			if (body.get("key").getAsLong() != SIG_TIME)
				m.send("837 " + json("ret", 1, "tls", "tls-" + m.id + "-" + SIG_TIME, "tm", SIG_TIME));
			members.add(m);
			if (!room.has("endsAt"))
				room.addProperty("endsAt", System.currentTimeMillis() + room.get("minutes").getAsLong() * 60000);
			m.send("803 " + json("ret", 1, "role", m.role, "present", room.get("present"),
					"countdown", Math.max(0, (room.get("endsAt").getAsLong() - System.currentTimeMillis()) / 1000),
					"roombasicinfo", json("state", room.get("state"), "num", online(m.room), "avroom_created", 1,
							"enable_mic", room.get("enableMic"), "enable_text", room.get("enableText"))));
			toRoom(m, false, 805, json("id", m.id, "role", m.role, "name", m.username, "screenname", m.screenName,
					"gender", m.gender, "onlinenum", online(m.room)));
			return;
		}
		if (m.room == null)
			return;
		JsonObject room = LiveRoutes.room(m.room);
		switch (code) {
		case 804: // 房间的特殊成员: the teacher and whoever is not a plain audience
			JsonArray users = new JsonArray();
			if (room.get("teacherIn").getAsBoolean())
				for (Map.Entry<String, JsonElement> u : AccountRoutes.users().entrySet())
					if (u.getValue().getAsJsonObject().get("id").getAsInt() == room.get("teacherId").getAsInt())
						users.add(json("id", room.get("teacherId"), "role", 128, "name", u.getKey(),
								"screenname", u.getValue().getAsJsonObject().get("screenName")));
			for (Member o : inRoom(members, m.room))
				if (o.role != 1)
					users.add(json("id", o.id, "role", o.role, "name", o.username, "screenname", o.screenName));
			m.send("804 " + json("users", users));
			break;
		case 807: // 文字 (and flowers): to the others, while the teacher allows text
			if (room.get("enableText").getAsInt() == 1)
				toRoom(m, false, 807, json("role", m.role, "screenname", m.screenName, "txt", body.get("txt"),
						"username", m.username, "srcuser", m.id, "gender", m.gender));
			break;
		case 836: // 礼物 (paid through presentGift first)
			toRoom(m, false, 836, json("subtype", 1, "role", m.role, "screenname", m.screenName, "username", m.username,
					"srcuser", m.id, "gender", m.gender, "giftid", body.get("giftid"), "giftcount", body.get("giftcount")));
			break;
		case 810: // 角色: hands up (130) while the class runs and the teacher allows speaking; back to audience (1);
			// voice (2) or video (132) once invited (131)
			int role = body.get("role").getAsInt();
			boolean invited = m.role == 131 || m.role == 2 || m.role == 132;
			if (role == 130 && m.role == 1 && room.get("state").getAsInt() == 2 && room.get("enableMic").getAsInt() == 1
					|| role == 1 && m.role != 128 || (role == 2 || role == 132) && invited) {
				m.role = role;
				toRoom(m, true, 810, json("userid", m.id, "role", role, "username", m.username, "screenname", m.screenName));
			}
			break;
		case 819: // 白板记录
			m.send("819 " + json("objs", room.get("shapes")));
			break;
		case 826: // 课件
			JsonArray files = new JsonArray();
			for (JsonElement id : room.getAsJsonArray("files")) {
				JsonObject file = data.getAsJsonObject("liveFiles").getAsJsonObject(id.getAsString());
				byte[] ppt = LiveRoutes.ppt(id.getAsString());
				files.add(json("id", id, "size", ppt.length, "name", file.get("name"), "owner_id", file.get("ownerId"),
						"md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(ppt)))));
			}
			m.send("826 " + json("objs", files));
			break;
		case 837: // TLS签名
			m.send("837 " + json("ret", 1, "tls", "tls-" + m.id + "-" + SIG_TIME, "tm", SIG_TIME));
			break;
		}
	}

	/** The teacher's acts (a test hook, see LiveRoutes); false when there is nobody to act on. */
	static boolean teacher(String room, String act, String value) {
		if ("invite".equals(act)) {
			for (Member o : inRoom(members, room))
				if (o.id == Integer.parseInt(value) && o.role == 130) {
					o.role = 131;
					toRoom(o, true, 810, json("userid", o.id, "role", 131, "username", o.username, "screenname", o.screenName));
					return true;
				}
			return false;
		}
		if (!"end".equals(act))
			return false;
		// the class ends in value seconds (the chat room hears 200 with the seconds, or 201 at the end)
		List<Member> in = inRoom(members, room), chatting = inRoom(chatters, room);
		for (Member o : in)
			o.send("816 " + json("resttime", Long.parseLong(value)));
		for (Member o : chatting)
			o.send(Long.parseLong(value) > 0 ? "200|0|system|" + value : "201|0|system|");
		return !(in.isEmpty() && chatting.isEmpty());
	}

	private static void chat(Member m, String line) throws Exception {
		String[] f = line.split("\\|", 4);
		if (m.room == null) {
			if (f.length < 4 || !f[0].equals("login"))
				return;
			m.room = f[1];
			m.id = Integer.parseInt(f[2]);
			m.username = URLDecoder.decode(f[3], "UTF-8");
			chatters.add(m);
			m.send("ok");
			toChat(m, true, "202|0|system|" + inRoom(chatters, m.room).size());
		} else if (f.length == 4 && f[0].matches("\\d{1,2}")) {
			toChat(m, false, line);
		}
	}

	/** Everyone online in the room: its connections, and the teacher on the PC client. */
	private static int online(String room) {
		return inRoom(members, room).size() + (LiveRoutes.room(room).get("teacherIn").getAsBoolean() ? 1 : 0);
	}

	private static List<Member> inRoom(List<Member> all, String room) {
		List<Member> in = new ArrayList<>();
		for (Member o : all)
			if (o.seed == data && room.equals(o.room))
				in.add(o);
		return in;
	}

	private static void toRoom(Member from, boolean self, int code, JsonObject body) {
		for (Member o : inRoom(members, from.room))
			if (self || o != from)
				o.send(code + " " + body);
	}

	private static void toChat(Member from, boolean self, String line) {
		for (Member o : inRoom(chatters, from.room))
			if (self || o != from)
				o.send(line);
	}
}
