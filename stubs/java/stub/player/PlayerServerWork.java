// Stand-in for the work of libPlayerServer (the native library behind com.veldelin.jni.PlayerServer, which can't be had):
// stubs/native/PlayerServer.c hands each call over JNI to these methods, with the PlayerServer object first. It keeps one
// local play server (an HTTP relay on 127.0.0.1 to the line that setServerPort names), downloads files with HTTP ranges
// and reports them through the callback named in addDown, and tests the speed of IDC lines, answering through the
// callback named in SpeedTest on the looper of the thread that started the test (the player's screen). Files are kept
// as they come: there is no encryption to undo, so prepairLocal and closeLocal only check and release the file.
package stub.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerServerWork {

	/** The network error code onStatusChange reports when the server can't be reached or the transfer breaks. */
	static final int NET_ERROR = -100;
	/** The code for a file that can't be written. */
	static final int FILE_ERROR = -400;

	private static ServerSocket local;
	/** host:port the local play server relays to */
	private static volatile String upstream;
	private static final Map<Long, Download> downloads = new ConcurrentHashMap<>();
	private static volatile SpeedTest speedTest;

	private PlayerServerWork() {
	}

	// ---- local play server ----

	/** Starts the local play server (one for the process) and answers its port. */
	static synchronized int openServer(Object server, int port, int debug, String path) {
		try {
			if (local == null || local.isClosed()) {
				final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				local = socket;
				daemon(new Runnable() {
					@Override
					public void run() {
						try {
							while (true) {
								final Socket client = socket.accept();
								daemon(new Runnable() {
									@Override
									public void run() {
										relay(client);
									}
								});
							}
						} catch (IOException closed) {
						}
					}
				});
			}
			return local.getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	static synchronized int closeServer(Object server, int id) {
		if (local == null || local.getLocalPort() != id)
			return -1;
		try {
			local.close();
		} catch (IOException e) {
		}
		local = null;
		return 1;
	}

	/** host may name its own port ("host:port"); else port is the upstream's. */
	static int setServerPort(Object server, int port, String host) {
		if (host == null || host.isEmpty())
			return -1;
		upstream = host.contains(":") ? host : host + ":" + port;
		return 1;
	}

	/** A downloaded file is ready to play or read when it is there. */
	static int prepairLocal(Object server, String filename, long seek, int type) {
		File file = new File(filename);
		return file.isFile() && file.canRead() ? 1 : -1;
	}

	static int closeLocal(Object server, String path, int recode) {
		return 1;
	}

	/** One request of the player: sent on to the upstream line, its answer (status, length, range) sent back. */
	private static void relay(Socket client) {
		HttpURLConnection connection = null;
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			String[] request = readLine(in).split(" ");
			String range = null;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in))
				if (header.toLowerCase().startsWith("range:"))
					range = header.substring(6).trim();
			connection = (HttpURLConnection) new URL("http://" + upstream + request[1]).openConnection();
			connection.setRequestMethod(request[0]);
			if (range != null)
				connection.setRequestProperty("Range", range);
			int code = connection.getResponseCode();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\n");
			for (String name : new String[] {"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"})
				if (connection.getHeaderField(name) != null)
					head.append(name).append(": ").append(connection.getHeaderField(name)).append("\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!request[0].equals("HEAD"))
				copy(code < 400 ? connection.getInputStream() : connection.getErrorStream(), out);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the player closed the stream, or the line can't be reached
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	// ---- downloads ----

	/** Downloads url to filepath (going on after what is there already) and reports through server.callback(cookie,
	 * code, progress, total, received, speed): code is the HTTP status, NET_ERROR or FILE_ERROR; progress 100 = done. */
	static int addDown(Object server, String url, long cookie, String filepath, String callback) {
		Method report = callback(server, callback, int.class, int.class, int.class, int.class, int.class, int.class);
		if (report == null || url == null || filepath == null)
			return -1;
		stopDown(server, cookie);
		Download download = new Download(server, report, url, (int) cookie, new File(filepath));
		downloads.put(cookie, download);
		download.thread.setDaemon(true);
		download.thread.start();
		return 1;
	}

	/** Stops the download; no report follows once this returns. */
	static int stopDown(Object server, long cookie) {
		Download download = downloads.remove(cookie);
		if (download == null)
			return -1;
		download.stop();
		return 1;
	}

	static int closeDown(Object server) {
		for (Long cookie : new ArrayList<>(downloads.keySet()))
			stopDown(server, cookie);
		return 1;
	}

	private static final class Download implements Runnable {
		final Object server;
		final Method report;
		final String url;
		final int cookie;
		final File file;
		final Thread thread = new Thread(this, "download");
		volatile boolean stopped;
		volatile HttpURLConnection connection;

		Download(Object server, Method report, String url, int cookie, File file) {
			this.server = server;
			this.report = report;
			this.url = url;
			this.cookie = cookie;
			this.file = file;
		}

		@Override
		public void run() {
			long have = file.isFile() ? file.length() : 0;
			long total = 0, received = have;
			int code = NET_ERROR;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				if (have > 0)
					connection.setRequestProperty("Range", "bytes=" + have + "-");
				code = connection.getResponseCode();
				if (code == 416 && have > 0) {
					// nothing left to fetch
					send(200, 100, have, have, 0);
					return;
				}
				if (code != 200 && code != 206) {
					send(code, 0, 0, have, 0);
					return;
				}
				if (code == 200)
					received = 0;
				total = received + Math.max(0, connection.getContentLength());
				InputStream in = connection.getInputStream();
				// the size is known from here on
				send(code, percent(received, total), total, received, 0);
				try (FileOutputStream out = new FileOutputStream(file, code == 206)) {
					byte[] buffer = new byte[16384];
					long start = System.currentTimeMillis(), last = 0, lastReceived = received;
					for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
						try {
							out.write(buffer, 0, n);
						} catch (IOException full) {
							code = FILE_ERROR;
							throw full;
						}
						received += n;
						long now = System.currentTimeMillis();
						if (now - last >= 100 && received < total) {
							send(code, percent(received, total), total, received,
									(int) ((received - lastReceived) * 1000 / Math.max(1, now - (last == 0 ? start : last))));
							last = now;
							lastReceived = received;
						}
					}
				}
				if (received < total || total == 0)
					throw new IOException("ended early");
				send(code, 100, total, received, 0);
			} catch (IOException e) {
				send(code == FILE_ERROR ? FILE_ERROR : NET_ERROR, 0, total, received, 0);
			} finally {
				downloads.remove((long) cookie, this);
				if (connection != null)
					connection.disconnect();
			}
		}

		private static int percent(long received, long total) {
			return total > 0 ? (int) (received * 100 / total) : 0;
		}

		private void send(int code, int progress, long total, long received, int speed) {
			if (stopped)
				return;
			try {
				report.invoke(server, cookie, code, progress, (int) total, (int) received, speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void stop() {
			stopped = true;
			HttpURLConnection c = connection;
			if (c != null)
				c.disconnect();
			if (Thread.currentThread() != thread) {
				try {
					thread.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	// ---- IDC speed test ----

	/** Fetches url's file from each line of idcs ("host|type|host|type...") for at most limit ms and answers the fastest
	 * line's host through server.callback(host), or null when no line answers. */
	static int SpeedTest(Object server, String url, String idcs, int count, int limit, String callback) {
		Method answer = callback(server, callback, String.class);
		if (answer == null || url == null || idcs == null)
			return -1;
		try {
			SpeedTest test = new SpeedTest(server, answer, new URL(url).getFile(), idcs.split("\\|"), limit);
			speedTest = test;
			daemon(test);
			return 1;
		} catch (IOException e) {
			return -1;
		}
	}

	static int SpeedClose(Object server) {
		SpeedTest test = speedTest;
		if (test != null)
			test.closed = true;
		speedTest = null;
		return 1;
	}

	private static final class SpeedTest implements Runnable {
		/** bytes fetched from each line */
		static final int SAMPLE = 65536;
		final Object server;
		final Method answer;
		final String file;
		final List<String> hosts = new ArrayList<>();
		final int limit;
		final Handler handler;
		volatile boolean closed;

		SpeedTest(Object server, Method answer, String file, String[] idcs, int limit) {
			this.server = server;
			this.answer = answer;
			this.file = file;
			for (int i = 0; i < idcs.length; i += 2)
				hosts.add(idcs[i]);
			this.limit = limit;
			handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
		}

		@Override
		public void run() {
			final double[] speeds = new double[hosts.size()];
			List<Thread> threads = new ArrayList<>();
			for (int i = 0; i < hosts.size(); i++) {
				final int line = i;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						speeds[line] = measure(hosts.get(line));
					}
				}, "speedtest");
				thread.start();
				threads.add(thread);
			}
			for (Thread thread : threads) {
				try {
					thread.join(limit + 1000);
				} catch (InterruptedException e) {
					return;
				}
			}
			String best = null;
			double fastest = 0;
			for (int i = 0; i < speeds.length; i++) {
				if (speeds[i] > fastest) {
					fastest = speeds[i];
					best = hosts.get(i);
				}
			}
			final String host = best;
			Runnable reply = new Runnable() {
				@Override
				public void run() {
					if (closed)
						return;
					try {
						answer.invoke(server, host);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			if (handler != null)
				handler.post(reply);
			else
				reply.run();
		}

		/** bytes a second, 0 when the line fails */
		private double measure(String host) {
			HttpURLConnection connection = null;
			long start = System.nanoTime();
			int read = 0;
			try {
				connection = (HttpURLConnection) new URL("http://" + host + file).openConnection();
				connection.setConnectTimeout(limit);
				connection.setReadTimeout(limit);
				if (connection.getResponseCode() != 200)
					return 0;
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1 && read < SAMPLE && !closed
						&& System.nanoTime() - start < limit * 1000000L; n = in.read(buffer))
					read += n;
			} catch (IOException e) {
				return 0;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			return read * 1e9 / Math.max(1, System.nanoTime() - start);
		}
	}

	// ---- helpers ----

	private static Method callback(Object server, String name, Class<?>... parameters) {
		try {
			return server.getClass().getMethod(name, parameters);
		} catch (Exception e) {
			return null;
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "playerserver");
		thread.setDaemon(true);
		thread.start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		if (in == null)
			return;
		byte[] buffer = new byte[16384];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			out.write(buffer, 0, n);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}
}
