// Stand-in for the work of libLiveServer, the live class library behind com.veldelin.jni.Zhiboxy (the real library
// is not to be had): stubs/native/LiveServer.c hands each native call to the static method of the same name here,
// with the Zhiboxy object first. Per object: one TCP connection to the classroom server that open names, one packet
// a line each way, "<code> <json>" (see stub.server.LiveRooms); every packet from the server goes to the callback
// whose name open gets last, as (code, json), and a connection lost on the server's side as (-1, "{}"). The PPT
// downloads (openDwn, addFile) fetch http://<host>:<port>/ppt/<id>, a zip of the pages, unpack it into the folder
// given and report to the callback named in openDwn as (id, percent, pages), or (id, error, 0) with the codes of
// LiveProtocol.Error.
package stub.live;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LiveServerLib {

	private static final Map<Object, LiveServerLib> libs = Collections.synchronizedMap(new IdentityHashMap<>());

	private final Object self;
	private Socket socket;
	private Writer out;
	private ExecutorService downloads;
	private String downloadCallback;

	private LiveServerLib(Object self) {
		this.self = self;
	}

	private static LiveServerLib of(Object self) {
		synchronized (libs) {
			LiveServerLib lib = libs.get(self);
			if (lib == null)
				libs.put(self, lib = new LiveServerLib(self));
			return lib;
		}
	}

	/** 登录: token is the username, secKey the screen name, key the time of the client's TLS sig. */
	public static int open(Object self, String ip, int port, long orgId, long sid, long id, int rtype, int devType, int productId,
			int clientType, String token, String secKey, long w, long h, long ver, long key, String callback) {
		LiveServerLib lib = of(self);
		close(self);
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), 5000);
			synchronized (lib) {
				lib.socket = socket;
				lib.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			}
			Thread reader = new Thread(() -> lib.read(socket, callback), "LiveServer");
			reader.setDaemon(true);
			reader.start();
			return lib.send(803, json("org", orgId, "sid", sid, "id", id, "role", rtype, "dev", devType, "product", productId,
					"client", clientType, "username", token, "screenname", secKey, "start", w, "minutes", h, "ver", ver, "key", key));
		} catch (Exception e) {
			return -2;
		}
	}

	public static int close(Object self) {
		LiveServerLib lib = of(self);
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

	public static int sendroomtxt(Object self, int sid, int cid, String msg) {
		return of(self).send(807, json("txt", msg));
	}

	public static int sendgift(Object self, long giftId, long count) {
		return of(self).send(836, json("giftid", giftId, "giftcount", count));
	}

	public static int changeRole(Object self, int role) {
		return of(self).send(810, json("role", role));
	}

	public static int queryRoomUsers(Object self) {
		return of(self).send(804, json());
	}

	public static int queryShapes(Object self) {
		return of(self).send(819, json());
	}

	public static int queryTLS(Object self, long uids, long sids, long rid, int rtype) {
		return of(self).send(837, json());
	}

	public static int queryDwnfiles(Object self) {
		return of(self).send(826, json());
	}

	/** 开启下载池: at most max downloads at once. */
	public static int openDwn(Object self, String callback, int max) {
		LiveServerLib lib = of(self);
		synchronized (lib) {
			if (lib.downloads == null)
				lib.downloads = Executors.newFixedThreadPool(max, r -> {
					Thread t = new Thread(r, "LiveServer-dwn");
					t.setDaemon(true);
					return t;
				});
			lib.downloadCallback = callback;
		}
		return 0;
	}

	public static int closeDwn(Object self) {
		LiveServerLib lib = of(self);
		synchronized (lib) {
			if (lib.downloads != null)
				lib.downloads.shutdownNow();
			lib.downloads = null;
		}
		return 0;
	}

	/** 添加下载文件 (type 1: a PPT) into the folder dir. */
	public static int addFile(Object self, String host, int port, int type, long docId, String dir) {
		LiveServerLib lib = of(self);
		synchronized (lib) {
			if (lib.downloads == null)
				return -1;
			lib.downloads.execute(() -> lib.download(host, port, docId, new File(dir)));
		}
		return 0;
	}

	private static String json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o.toString();
	}

	private synchronized int send(int code, String body) {
		if (out == null)
			return -1;
		try {
			out.write(code + " " + body + "\n");
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private void read(Socket socket, String callback) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine())
				callback(callback, Integer.parseInt(line.substring(0, line.indexOf(' '))), line.substring(line.indexOf(' ') + 1));
		} catch (IOException e) {
			// closed
		}
		synchronized (this) {
			if (this.socket != socket)
				return; // closed by close()
			this.socket = null;
			out = null;
		}
		callback(callback, -1, "{}");
	}

	private void download(String host, int port, long docId, File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			report(docId, -1, 0);
			return;
		}
		byte[] zip;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http", host, port, "/ppt/" + docId).openConnection();
			try {
				c.connect();
			} catch (IOException e) {
				report(docId, -2, 0);
				return;
			}
			if (c.getResponseCode() != 200) {
				report(docId, -4, 0);
				return;
			}
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buffer = new byte[4096];
				int reported = 0;
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					got.write(buffer, 0, n);
					int percent = c.getContentLength() > 0 ? (int) (got.size() * 90L / c.getContentLength()) : 0;
					if (percent >= reported + 10)
						report(docId, reported = percent, 0);
				}
			}
			zip = got.toByteArray();
		} catch (IOException e) {
			report(docId, -6, 0);
			return;
		}
		int pages = 0;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				try (OutputStream file = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
					in.transferTo(file);
				} catch (IOException e) {
					report(docId, -3, 0);
					return;
				}
				pages++;
			}
		} catch (IOException e) {
			pages = 0;
		}
		report(docId, pages > 0 ? 100 : -5, pages);
	}

	private void report(long docId, int ret, int pages) {
		try {
			Method m = self.getClass().getMethod(downloadCallback, long.class, int.class, int.class);
			m.invoke(self, docId, ret, pages);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	private void callback(String name, int code, String body) {
		try {
			Method m = self.getClass().getMethod(name, int.class, String.class);
			m.invoke(self, code, body);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
