// Stand-in for the app's servers (www., mobile., passport., wap., live., ai., im. learnhub.example and the
// stat. update hosts), which can't be had here: one small HTTP server on the JDK that the app reaches as its
// HTTP proxy (http.proxyHost/http.proxyPort). It routes by Host and path, keeps its state while it runs and
// starts from the seed data in stubs/server/seed.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** One request: host (without port), path, the query and form parameters, and the session cookie. */
	public static class Request {
		public String host;
		public String path;
		public String method;
		public Map<String, String> params = new HashMap<>();
		public Map<String, String> cookies = new HashMap<>();
		/** The file parts of a multipart body, by field name. */
		public Map<String, byte[]> files = new HashMap<>();
		public String userAgent;
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}
	}

	/** What a handler answers: a status, a content type, the body and any Set-Cookie headers. */
	public static class Response {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		java.util.List<String> cookies = new java.util.ArrayList<>();

		public static Response json(Object o) {
			return text(o instanceof String ? (String) o : new GsonBuilder().disableHtmlEscaping().create().toJson(o));
		}

		public static Response text(String s) {
			Response r = new Response();
			r.body = s.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response bytes(byte[] body, String type) {
			Response r = new Response();
			r.body = body;
			return r.type(type);
		}

		public Response type(String type) {
			this.type = type;
			return this;
		}

		public Response cookie(String setCookie) {
			cookies.add(setCookie);
			return this;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static ServerSocket server;
	/** The seed data, read anew by reset(). */
	public static JsonObject data;
	/** Routes: host prefix ("www", "passport", "stat", ...; "stub" for the test hooks, also reached by IP) + path
	 * (+ "?action=" + action where the app names one); a path ending in "/*" takes any file name in that folder. */
	private static final Map<String, Handler> routes = new HashMap<>();

	public static synchronized void startOnce(int port) throws IOException {
		if (server != null)
			return;
		reset();
		Routes.register();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		ExecutorService pool = Executors.newCachedThreadPool();
		pool.execute(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					pool.execute(() -> serve(socket));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	/** Back to the seed data: every test starts from the same state. */
	public static synchronized void reset() throws IOException {
		java.nio.file.Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
		data = read(seed);
		// each area's seed beside it (seed-courses.json, ...) adds its own top-level keys
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(seed.toAbsolutePath().getParent())) {
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files.sorted()::iterator)
				if (p.getFileName().toString().matches("seed-.*\\.json"))
					read(p).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
		}
	}

	private static JsonObject read(java.nio.file.Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, JsonObject.class);
		}
	}

	public static void route(String host, String path, Handler handler) {
		routes.put(host + path, handler);
	}

	/** One request per connection: plain HTTP/1.1 over a socket, so that header names go out exactly as written
	 * (com.sun.net.httpserver sends "Set-cookie", which the app's case-sensitive map.get("Set-Cookie") misses). */
	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			// a proxy request names the whole URL: http://host/path?query
			String target = line[1].replaceFirst("^http://[^/]*", "");
			Request request = new Request();
			request.method = line[0];
			request.host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
			request.path = target.replaceAll("\\?.*", "");
			if (target.contains("?"))
				parse(target.substring(target.indexOf('?') + 1), request.params);
			if ("100-continue".equalsIgnoreCase(headers.get("expect")))
				s.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			request.body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			request.userAgent = headers.get("user-agent");
			String contentType = headers.get("content-type");
			if (contentType != null && contentType.startsWith("multipart/"))
				parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9));
			else if ("POST".equals(request.method))
				parse(new String(request.body, StandardCharsets.UTF_8), request.params);
			String cookie = headers.get("cookie");
			if (cookie != null) {
				for (String pair : cookie.split(";")) {
					String[] kv = pair.trim().split("=", 2);
					if (kv.length == 2)
						request.cookies.put(kv[0], kv[1]);
				}
			}
			String prefix = request.host.matches("[\\d.]+|localhost") ? "stub"
					: request.host.substring(0, Math.max(0, request.host.indexOf('.')));
			Handler handler = routes.get(prefix + request.path + "?action=" + request.param("action"));
			if (handler == null)
				handler = routes.get(prefix + request.path);
			if (handler == null)
				handler = routes.get(prefix + request.path.substring(0, request.path.lastIndexOf('/') + 1) + "*");
			Response response;
			try {
				// one request at a time: the handlers share the state in data
				synchronized (StubServer.class) {
					response = handler == null ? notFound() : handler.handle(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = Response.text("{\"success\":false,\"message\":\"" + e + "\"}");
				response.status = 500;
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : " Error")
					+ "\r\nContent-Type: " + response.type + "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n");
			for (String c : response.cookies)
				head.append("Set-Cookie: ").append(c).append("\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (!"HEAD".equals(request.method))
				out.write(response.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** A header line (ISO-8859-1) without its CRLF; "" at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	public static Response notFound() {
		Response r = Response.text("{\"success\":false,\"message\":\"not found\"}");
		r.status = 404;
		return r;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				into.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
	}

	/** multipart/form-data: text parts go to params, file parts to files. */
	private static void parseMultipart(Request request, String boundary) {
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (headEnd < 0 || !name.find() || name.start() > headEnd)
				continue;
			byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headEnd).contains("filename="))
				request.files.put(name.group(1), content);
			else
				request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
		startOnce(port);
		System.out.println("stub server on 127.0.0.1:" + port + " (use it as the app's HTTP proxy)");
	}
}
