// Stand-in for the connection that libCustomService keeps (its C side, stubs/native/CustomService.c, hands every
// call over to this class): one TCP connection per client object to the customer-service server stand-in that
// the stub server runs, a line of JSON per message, connected again after the server is lost. It reports the
// states 0 (connecting), 1 (handshake), 2 (connected) and 3 (disconnected) and each message received to the
// client's own callbacks, called by the names that open() was given.
package stub.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CustomServiceLink {

	private static final Map<Object, CustomServiceLink> links = new HashMap<>();

	private final Object client;
	private final String receiveMethod;
	private final String stateMethod;
	private static final long RECONNECT_MILLIS = 2000;

	private volatile Socket socket;
	private volatile Writer out;
	private volatile boolean closed;

	private CustomServiceLink(Object client, String receiveMethod, String stateMethod) {
		this.client = client;
		this.receiveMethod = receiveMethod;
		this.stateMethod = stateMethod;
	}

	/** uid: the school of a service account (0 for a student), sid: the account, cid: the role (2 service, 1 student). */
	public static int open(Object client, String host, int port, long uid, long sid, String nick, long cid,
			String receiveMethod, String stateMethod) {
		CustomServiceLink link = new CustomServiceLink(client, receiveMethod, stateMethod);
		synchronized (links) {
			close(client);
			links.put(client, link);
		}
		JsonObject hello = new JsonObject();
		hello.addProperty("uid", uid);
		hello.addProperty("sid", sid);
		hello.addProperty("cid", cid);
		hello.addProperty("nick", nick);
		Thread thread = new Thread(() -> link.run(host, port, hello.toString()), "CustomServiceLink");
		thread.setDaemon(true);
		thread.start();
		return 0;
	}

	public static int send(Object client, String msg) {
		CustomServiceLink link;
		synchronized (links) {
			link = links.get(client);
		}
		if (link == null || link.out == null || link.closed)
			return -1;
		try {
			synchronized (link) {
				link.out.write(msg.replace('\n', ' ') + "\n");
				link.out.flush();
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int close(Object client) {
		CustomServiceLink link;
		synchronized (links) {
			link = links.remove(client);
		}
		if (link == null)
			return -1;
		link.closed = true;
		try {
			if (link.socket != null)
				link.socket.close();
		} catch (Exception e) {
			// already closed
		}
		return 0;
	}

	/** Connects, and like the library connects again a while after losing the server, until the client closes the link. */
	private void run(String host, int port, String hello) {
		while (!closed) {
			try (Socket s = new Socket()) {
				socket = s;
				if (closed)
					break;
				state(0);
				s.connect(new InetSocketAddress(host, port), 5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				state(1);
				synchronized (this) {
					out.write(hello + "\n");
					out.flush();
				}
				String answer = in.readLine();
				if (answer != null && JsonParser.parseString(answer).getAsJsonObject().get("ok").getAsBoolean()) {
					state(2);
					for (String line = in.readLine(); line != null && !closed; line = in.readLine()) {
						JsonObject m = JsonParser.parseString(line).getAsJsonObject();
						call(receiveMethod, new Class<?>[] {long.class, long.class, int.class, String.class},
								m.get("sid").getAsLong(), 0L, m.get("tp").getAsInt(), line);
					}
				}
			} catch (Exception e) {
				// the connection failed or ended
			}
			out = null;
			state(3);
			try {
				Thread.sleep(RECONNECT_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void state(int state) {
		call(stateMethod, new Class<?>[] {int.class}, state);
	}

	/** A closed link reports nothing more: the client has moved on. */
	private void call(String name, Class<?>[] types, Object... args) {
		if (closed)
			return;
		try {
			Method m = client.getClass().getMethod(name, types);
			m.invoke(client, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
