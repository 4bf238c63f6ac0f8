/* Stand-in for the work of libVeldeLin, the group chat library behind com.veldelin.jni.chatnetio, which can't be
 * had here (its native methods reach this class through stubs/native/VeldeLin.c). One TCP connection per chatnetio
 * object to the chat server at the address the IM server hands out (group/getIMServerIdc), one JSON object a line.
 * It logs in with the account, joins the rooms queued by prejoinRoom, sends messages, and reports back through the
 * chatnetio callbacks whose names openServer is given: the net status (1 logged in, 0 connection lost; a lost
 * connection is made again every second until closeServer), the result of each send by its message id (1 sent,
 * -1 refused or not connected) and each message that arrives. */
package stub.veldelin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class VeldeLin {

	private static final Map<Object, VeldeLin> clients = Collections.synchronizedMap(new IdentityHashMap<Object, VeldeLin>());

	private final Object jni;
	private final String ip;
	private final int port;
	private final long accountId;
	private volatile Socket socket;
	private Writer out;
	private final String msgCallback, netCallback, sendCallback;
	private final List<Long> rooms = new ArrayList<>();

	private VeldeLin(Object jni, String ip, int port, long accountId, String msgCallback, String netCallback, String sendCallback) {
		this.jni = jni;
		this.ip = ip;
		this.port = port;
		this.accountId = accountId;
		this.msgCallback = msgCallback;
		this.netCallback = netCallback;
		this.sendCallback = sendCallback;
	}

	/** Connects and logs in; the net status callback follows once the server has answered. */
	public static int openServer(Object jni, String ip, int port, long accountId, String msgCallback, String netCallback,
			String sendCallback) {
		closeServer(jni);
		try {
			final VeldeLin client = new VeldeLin(jni, ip, port, accountId, msgCallback, netCallback, sendCallback);
			client.connect();
			clients.put(jni, client);
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					client.read();
				}
			}, "VeldeLin");
			reader.setDaemon(true);
			reader.start();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static int prejoinRoom(Object jni, long room) {
		VeldeLin client = clients.get(jni);
		if (client == null)
			return -1;
		synchronized (client.rooms) {
			client.rooms.add(room);
		}
		return 0;
	}

	/** Joins every queued room. */
	public static int joinRoom(Object jni) {
		VeldeLin client = clients.get(jni);
		if (client == null)
			return -1;
		JSONArray ids = new JSONArray();
		synchronized (client.rooms) {
			for (Long room : client.rooms)
				ids.put(room);
			client.rooms.clear();
		}
		try {
			return client.write(new JSONObject().put("op", "join").put("rooms", ids)) ? 0 : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** sendType: the message code (101-109 to the group receiveId, 112-120 to the account receiveId). */
	public static int sendMsg(Object jni, int sendType, int msgId, long receiveId, String content, int length) {
		VeldeLin client = clients.get(jni);
		if (client == null)
			return -1;
		try {
			if (client.write(new JSONObject().put("op", "send").put("type", sendType).put("msgId", msgId).put("to", receiveId)
					.put("content", content)))
				return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.callback(client.sendCallback, msgId, -1);
		return -1;
	}

	public static int closeServer(Object jni) {
		VeldeLin client = clients.remove(jni);
		if (client != null) {
			try {
				client.socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private synchronized void connect() throws Exception {
		socket = new Socket(ip, port);
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		write(new JSONObject().put("op", "login").put("accountId", accountId));
	}

	private synchronized boolean write(JSONObject line) {
		try {
			out.write(line.toString() + "\n");
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void read() {
		while (clients.get(jni) == this) {
			readUntilLost();
			if (clients.get(jni) != this)
				return;
			callback(netCallback, 0);
			// made again, until closeServer
			while (clients.get(jni) == this) {
				try {
					Thread.sleep(1000);
					connect();
					break;
				} catch (Exception e) {
					// not yet
				}
			}
		}
	}

	private void readUntilLost() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				JSONObject answer = new JSONObject(line);
				switch (answer.getString("op")) {
				case "login":
					callback(netCallback, answer.getInt("status"));
					break;
				case "sent":
					callback(sendCallback, answer.getInt("msgId"), answer.getInt("ret"));
					break;
				case "msg":
					String content = answer.getString("content");
					callback(msgCallback, answer.getInt("id"), content.getBytes(StandardCharsets.UTF_8).length, content);
					break;
				}
			}
		} catch (Exception e) {
			// lost, or closed by closeServer
		}
	}

	private void callback(String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : jni.getClass().getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.invoke(jni, args);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
