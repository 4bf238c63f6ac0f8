// Stand-in for the school's customer-service chat server, which can't be had here: a TCP listener on an ephemeral
// port of 127.0.0.1 (handed out by the stub server's im. cs/ajax/index answer) that MessageRoutes starts. A client
// (stub.service.CustomServiceLink) says who it is in its first line; then each line is a message. A student's
// message goes to the service accounts of the school it names (rid), a service account's message to the student
// it names; each is kept in data.serviceChat, where the history, unread and read-state endpoints find it.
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomServiceServer {

	/** One connected client: a student (orgId 0) or a service account of school orgId. */
	static class Peer {
		long orgId;
		long accountId;
		Socket socket;
		Writer out;
		/** The schools this student has been told in this connection whether a service account is online. */
		final Set<Long> greeted = new HashSet<>();

		boolean staff() {
			return orgId > 0;
		}

		synchronized void send(JsonObject message) {
			try {
				out.write(message + "\n");
				out.flush();
			} catch (IOException e) {
				// the peer is gone; its reader ends it
			}
		}
	}

	private static ServerSocket server;
	private static final List<Peer> peers = new CopyOnWriteArrayList<>();

	public static synchronized int port() throws IOException {
		if (server == null) {
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						new Thread(() -> serve(socket), "CustomServiceServer").start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}, "CustomServiceServer");
			accept.setDaemon(true);
			accept.start();
		}
		return server.getLocalPort();
	}

	/** Whether a service account of the school is connected, or (orgId 0) the student is. */
	public static boolean online(long orgId, long accountId) {
		for (Peer p : peers)
			if (orgId > 0 ? p.staff() && p.orgId == orgId : !p.staff() && p.accountId == accountId)
				return true;
		return false;
	}

	/** Test hook: the server loses the connections of a school's service (orgId) or of a student (orgId 0). */
	public static void disconnect(long orgId, long accountId) throws IOException {
		for (Peer p : peers)
			if (orgId > 0 ? p.staff() && p.orgId == orgId : !p.staff() && p.accountId == accountId)
				p.socket.close();
	}

	private static void serve(Socket socket) {
		Peer peer = new Peer();
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			peer.socket = s;
			peer.out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			JsonObject hello = JsonParser.parseString(in.readLine()).getAsJsonObject();
			peer.orgId = hello.get("uid").getAsLong();
			peer.accountId = hello.get("sid").getAsLong();
			boolean known;
			synchronized (StubServer.class) {
				JsonObject user = MessageRoutes.userById(peer.accountId);
				known = user != null && (!peer.staff() || MessageRoutes.serves(user, peer.orgId));
			}
			// listed before it is answered, so that a client that has its answer is online; a message relayed to it
			// meanwhile waits for the answer (send holds the peer)
			synchronized (peer) {
				if (known)
					peers.add(peer);
				peer.send(json("ok", known));
			}
			if (!known)
				return;
			for (String line = in.readLine(); line != null; line = in.readLine())
				relay(peer, JsonParser.parseString(line).getAsJsonObject());
		} catch (Exception e) {
			// the client closed the connection
		} finally {
			peers.remove(peer);
		}
	}

	/** Keeps the message and hands it to the other side: the school's service accounts, or the student. */
	private static void relay(Peer from, JsonObject m) {
		long rid = m.get("rid").getAsLong();
		long org = from.staff() ? from.orgId : rid;
		long student = from.staff() ? rid : from.accountId;
		JsonObject body = new JsonObject();
		for (String key : new String[] {"ts", "tp", "ct", "cr"})
			if (m.has(key))
				body.add(key, m.get(key));
		synchronized (StubServer.class) {
			if (!data.has("serviceChat"))
				data.add("serviceChat", new JsonArray());
			data.getAsJsonArray("serviceChat").add(json("orgId", org, "student", student, "sender", from.accountId,
					"receiver", from.staff() ? student : org, "body", body.toString(), "ts", body.get("ts").getAsLong(),
					"createTime", System.currentTimeMillis(), "read", false));
		}
		JsonObject out = body.deepCopy();
		out.addProperty("sid", from.staff() ? org : student);
		for (Peer p : peers)
			if (from.staff() ? !p.staff() && p.accountId == student : p.staff() && p.orgId == org)
				p.send(out);
		// a student's first message to a school in this connection is answered with whether its service is online
		if (!from.staff() && from.greeted.add(org))
			from.send(json("sid", org, "ts", System.currentTimeMillis(), "tp", 0, "ct", online(org, 0) ? "online" : ""));
	}

	/** Marks read what the reader received in one conversation, up to the message flag. */
	static void markRead(long orgId, long student, boolean readerIsStaff, long flag) {
		for (JsonElement e : data.getAsJsonArray("serviceChat")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("orgId").getAsLong() == orgId && m.get("student").getAsLong() == student
					&& (m.get("receiver").getAsLong() == orgId) == readerIsStaff && m.get("ts").getAsLong() <= flag)
				m.addProperty("read", true);
		}
	}
}
