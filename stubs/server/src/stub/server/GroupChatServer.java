// Stand-in for the group chat server that libVeldeLin connects to (see stubs/java/stub/veldelin/VeldeLin.java), which
// can't be had here: a TCP listener on an ephemeral port of 127.0.0.1 that GroupRoutes starts and hands out with
// group/getIMServerIdc. One JSON object a line. A client logs in with its account and joins rooms (the ids of its
// groups). A group message (send types 101-109) goes to every other member of the group who has joined its room and is
// kept offline for the members who haven't; a private one (112-120) goes to its receiver when logged in, else is kept
// offline. Each message is stored in data.imMessages, the ids kept offline for an account in data.imOffline, which the
// offline endpoints of GroupRoutes read and clear.
package stub.server;

import static stub.server.Routes.json;
import static stub.server.Routes.obj;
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
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupChatServer {

	private static ServerSocket server;
	private static final List<Client> clients = new CopyOnWriteArrayList<>();

	/** One connected client: its account once logged in, the rooms it has joined. */
	private static class Client {
		final Socket socket;
		final Writer out;
		int accountId;
		final Set<String> rooms = ConcurrentHashMap.newKeySet();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void write(JsonObject line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				// gone: its reader ends it
			}
		}
	}

	public static synchronized int port() throws IOException {
		if (server == null) {
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Client client = new Client(server.accept());
						Thread reader = new Thread(() -> serve(client), "GroupChatServer");
						reader.setDaemon(true);
						reader.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}, "GroupChatServer");
			accept.setDaemon(true);
			accept.start();
		}
		return server.getLocalPort();
	}

	/** Whether a client of the account has joined the room (for tests, which wait for it). */
	public static boolean joined(int accountId, String room) {
		for (Client c : clients)
			if (c.accountId == accountId && c.rooms.contains(room))
				return true;
		return false;
	}

	/** Ends the connections of the account, as a network that goes away does (for tests). */
	public static void drop(int accountId) throws IOException {
		for (Client c : clients)
			if (c.accountId == accountId)
				c.socket.close();
	}

	private static void serve(Client client) {
		clients.add(client);
		try (Socket s = client.socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				JsonObject request = JsonParser.parseString(line).getAsJsonObject();
				switch (request.get("op").getAsString()) {
				case "login":
					client.accountId = request.get("accountId").getAsInt();
					client.write(json("op", "login", "status", 1));
					break;
				case "join":
					for (JsonElement room : request.getAsJsonArray("rooms"))
						client.rooms.add(room.getAsString());
					break;
				case "send":
					int ret;
					synchronized (StubServer.class) {
						ret = send(client, request);
					}
					client.write(json("op", "sent", "msgId", request.get("msgId"), "ret", ret));
					break;
				}
			}
		} catch (Exception e) {
			// closed by the client
		} finally {
			clients.remove(client);
		}
	}

	/** Stores and relays one message; 1 when taken, -1 when its sender may not send there. */
	private static int send(Client from, JsonObject request) {
		int type = request.get("type").getAsInt();
		boolean group = type >= 101 && type <= 109;
		String to = request.get("to").getAsString();
		String body = request.get("content").getAsString();
		if (from.accountId == 0 || group && !GroupRoutes.isMember(to, from.accountId)
				|| !group && !GroupRoutes.isAccount(Integer.parseInt(to)))
			return -1;
		JsonArray messages = data.has("imMessages") ? data.getAsJsonArray("imMessages") : new JsonArray();
		data.add("imMessages", messages);
		// a row shown again sends its message again: one message per sender and message id
		for (JsonElement m : messages) {
			JsonObject old = m.getAsJsonObject();
			if (old.get("senderId").getAsInt() == from.accountId && old.get("msgId").getAsInt() == request.get("msgId").getAsInt()
					&& old.get("body").getAsString().equals(body))
				return 1;
		}
		int id = messages.size() + 1;
		JsonObject body0 = JsonParser.parseString(body).getAsJsonObject();
		JsonObject message = json("id", id, "msgId", request.get("msgId"), "senderId", from.accountId, "rcvId", to,
				"rcvType", group ? 0 : 1, "msgType", body0.has("mTy") ? body0.get("mTy").getAsInt() : type, "body", body,
				"time", System.currentTimeMillis());
		messages.add(message);
		if (group) {
			for (int member : GroupRoutes.members(to))
				if (member != from.accountId && !deliver(member, to, message))
					offline(member, id);
		} else if (!deliver(Integer.parseInt(to), null, message)) {
			offline(Integer.parseInt(to), id);
		}
		return 1;
	}

	/** To each client of the account (in the room, for a group message); false when none took it. */
	private static boolean deliver(int accountId, String room, JsonObject message) {
		boolean delivered = false;
		for (Client c : clients) {
			if (c.accountId == accountId && (room == null || c.rooms.contains(room))) {
				c.write(json("op", "msg", "id", message.get("id"), "content", message.get("body")));
				delivered = true;
			}
		}
		return delivered;
	}

	private static void offline(int accountId, int messageId) {
		JsonObject offline = obj("imOffline");
		if (!offline.has("" + accountId))
			offline.add("" + accountId, new JsonArray());
		offline.getAsJsonArray("" + accountId).add(messageId);
	}
}
