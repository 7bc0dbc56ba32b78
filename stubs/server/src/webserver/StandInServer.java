// Stand-in for the app's own web server, which can't be had: a small working replacement on the
// JDK's com.sun.net.httpserver, keeping its state in memory (see Store) and answering the endpoints
// in Endpoints in the formats the client parses.
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
	/** One endpoint: computes the reply body from the request and the store (called under the store's lock). */
	public interface Handler { String handle(Req r); }

	/** Dispatch table: exact request path → handler. Later work adds entries here (see Endpoints). */
	public final Map<String, Handler> routes = new HashMap<>();
	public final Store store;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Path www;

	private StandInServer(String host, int port, Path dataFile) throws IOException {
		store = new Store(dataFile);
		www = dataFile.toAbsolutePath().getParent().resolve("www").normalize();
		http = HttpServer.create(new InetSocketAddress(host, port), 50);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		store.address = host + ":" + http.getAddress().getPort();
		Endpoints.register(this);
		FriendListEndpoints.register(this);
		ChatEndpoints.register(this);
		SearchEndpoints.register(this);
		NearEndpoints.register(this);
		ProfileEndpoints.register(this);
		MemberEndpoints.register(this);
		MatchMakerEndpoints.register(this);
	}

	/** Binds host:port (port 0 = any free port) and returns the running server. */
	public static StandInServer start(String host, int port, Path dataFile) {
		try {
			StandInServer s = new StandInServer(host, port, dataFile);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** "host:port" as the client puts it into MyStaticVar.IP. */
	public String address() { return store.address; }

	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "127.3.5.8";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		Path data = Paths.get(args.length > 2 ? args[2] : "stubs/server/users.txt");
		StandInServer s = start(host, port, data);
		System.out.println("stand-in web server on http://" + s.address() + "/ (data " + data + ")");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Handler h = routes.get(path);
			int code = 200;
			String type = "text/html; charset=UTF-8";
			byte[] body;
			if (h != null) {
				String reply;
				try {
					Req req = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
					synchronized (store) { reply = h.handle(req); }
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = "error " + e;
					code = 500;
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith(Endpoints.UPLOADED) && store.file(path.substring(Endpoints.UPLOADED.length())) != null) {
				body = store.file(path.substring(Endpoints.UPLOADED.length()));
				type = "application/octet-stream";
			} else {
				// static files (pictures, audio, video) from a "www" folder next to the data file, if present
				Path f = www.resolve(path.substring(1)).normalize();
				if (f.startsWith(www) && Files.isRegularFile(f)) {
					body = Files.readAllBytes(f);
					type = "application/octet-stream";
				} else {
					body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
					code = 404;
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	/** A request: the path and its query parameters, percent-decoded as UTF-8. */
	public static final class Req {
		public final String path;
		/** The request body (the file of an upload; empty for a GET). */
		public final byte[] body;
		private final Map<String, String> raw = new HashMap<>();

		Req(String path, String rawQuery, byte[] body) {
			this.path = path;
			this.body = body;
			if (rawQuery == null) return;
			for (String kv : rawQuery.split("&")) {
				int i = kv.indexOf('=');
				if (i < 0) raw.putIfAbsent(kv, "");
				else raw.putIfAbsent(kv.substring(0, i), kv.substring(i + 1));
			}
		}

		/** Parameter as sent unencoded by the client: "+" stays "+"; "" if absent. */
		public String q(String name) { return decode(raw.getOrDefault(name, ""), false); }

		/** Parameter encoded with URLEncoder by the client: "+" means a space; "" if absent. */
		public String f(String name) { return decode(raw.getOrDefault(name, ""), true); }

		static String decode(String s, boolean plusIsSpace) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
					out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
					i += 2;
				} else if (c == '+' && plusIsSpace) {
					out.write(' ');
				} else if (c <= 0xFF) {
					out.write(c); // the request line arrives byte by byte as ISO-8859-1 chars
				} else {
					out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
				}
			}
			return out.toString(StandardCharsets.UTF_8);
		}

		private static int hex(char c) { return Character.digit(c, 16); }
	}
}
