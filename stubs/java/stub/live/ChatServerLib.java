// Stand-in for the work of libChatServer, the chat library behind com.veldelin.jni.WebchatClient (the real library is
// not to be had): stubs/native/ChatServer.c hands each native call to the static method of the same name here, with
// the WebchatClient object first. One TCP connection per object to the chat server that open names: it logs in with
// "login|<room>|<user id>|<url-encoded name>", the server's "ok" completes the handshake, then every line is a
// message "type|role|name|content" both ways. The object hears of them through the callbacks whose names open gets:
// the state (0 connecting, 1 handshake, 2 connected, 3 disconnected) and each message as (type, line).
package stub.live;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class ChatServerLib {

	private static final Map<Object, ChatServerLib> libs = Collections.synchronizedMap(new IdentityHashMap<>());

	private final Object self;
	private Socket socket;
	private Writer out;

	private ChatServerLib(Object self) {
		this.self = self;
	}

	private static ChatServerLib of(Object self) {
		synchronized (libs) {
			ChatServerLib lib = libs.get(self);
			if (lib == null)
				libs.put(self, lib = new ChatServerLib(self));
			return lib;
		}
	}

	/** uid is the room, sid the user, cid the class's end (the server keeps its own); classid and token name the callbacks. */
	public static int open(Object self, String host, int port, long uid, long sid, String nick, long cid, String classid,
			String token) {
		ChatServerLib lib = of(self);
		close(self);
		lib.call(token, 0);
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			synchronized (lib) {
				lib.socket = socket;
				lib.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			}
			lib.send("login|" + uid + "|" + sid + "|" + URLEncoder.encode(String.valueOf(nick), "UTF-8"));
			lib.call(token, 1);
			Thread reader = new Thread(() -> lib.read(socket, classid, token), "ChatServer");
			reader.setDaemon(true);
			reader.start();
			return 0;
		} catch (IOException e) {
			lib.call(token, 3);
			return -1;
		}
	}

	public static int send(Object self, String msg) {
		return of(self).send(msg);
	}

	public static int close(Object self) {
		ChatServerLib lib = of(self);
		synchronized (lib) {
			if (lib.socket == null)
				return 0;
			try {
				lib.socket.close();
			} catch (IOException e) {
				// closed
			}
			lib.socket = null;
			lib.out = null;
		}
		return 0;
	}

	private synchronized int send(String line) {
		if (out == null)
			return -1;
		try {
			out.write(line + "\n");
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private void read(Socket socket, String onMessage, String onState) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.equals("ok"))
					call(onState, 2);
				else
					call(onMessage, Integer.parseInt(line.substring(0, line.indexOf('|'))), line);
			}
		} catch (IOException | RuntimeException e) {
			// closed
		}
		synchronized (this) {
			if (this.socket != socket)
				return; // closed by close()
			this.socket = null;
			out = null;
		}
		call(onState, 3);
	}

	private void call(String name, Object... args) {
		try {
			Class<?>[] types = args.length == 1 ? new Class<?>[] {int.class} : new Class<?>[] {int.class, String.class};
			self.getClass().getMethod(name, types).invoke(self, args);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
