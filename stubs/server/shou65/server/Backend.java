// Stand-in for the app's backend API (https://api.bookapp.example/aos), for tests and the start:
// a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver), its state in memory (Store).
package shou65.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Backend {
	/** The system property the app reads its server address from (api/Api.SERVER). */
	public static final String PROPERTY = "shou65.server";

	public interface Endpoint {
		/** Answers a request: the whole reply, or a ret code through Reply.Fail. */
		JSONObject handle(Request request) throws Exception;
	}

	private static Backend sBackend;

	/** Starts the stand-in once per class loader and points the app at it. */
	public static synchronized Backend start() {
		if (sBackend == null) {
			try {
				sBackend = new Backend();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty(PROPERTY, sBackend.url + "/aos");
		}
		return sBackend;
	}

	public final Store store;
	public final String url;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	private Backend() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		store = new Store(this);
		StartApi.register(this);
		LoginApi.register(this);
		IndexApi.register(this);
		BarApi.register(this);
		UserApi.register(this);
		PersonApi.register(this);
		ListsApi.register(this);
		ChatApi.register(this);
		server.createContext("/aos/", this::api);
		server.createContext("/img/", this::image);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Answers path with endpoint; gives the endpoint it had. */
	public Endpoint on(String path, Endpoint endpoint) {
		return endpoints.put(path, endpoint);
	}

	/** The captcha last "sent" to a phone (area code + phone, e.g. "8613800000000") or an e-mail. */
	public String captcha(String to) {
		synchronized (store) {
			return store.captchas.get(to);
		}
	}

	private void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/aos".length());
		Endpoint endpoint = endpoints.get(path);
		JSONObject reply;
		try {
			if (endpoint == null) {
				send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request request = new Request(exchange, store);
			synchronized (store) {
				reply = endpoint.handle(request);
			}
		} catch (Reply.Fail fail) {
			reply = Reply.ret(fail.ret);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Uploaded images, served at their base url and with the size suffixes the app appends. */
	private void image(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		byte[] data = parts.length > 2 ? store.images.get(parts[2]) : null;
		if (data == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "image/jpeg", data);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request's form fields or multipart parts, and the user its token names. */
	public static class Request {
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private final Store store;

		Request(HttpExchange exchange, Store store) throws IOException {
			this.store = store;
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + boundary)) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) continue;
				String headers = part.substring(0, head);
				int name = headers.indexOf("name=\"");
				if (name < 0) continue;
				String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
				String value = part.substring(head + 4, part.length() - 2);
				if (headers.contains("filename=")) {
					files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		/** A field, or "" when the request has none. */
		public String get(String key) {
			String value = fields.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key) {
			String value = get(key);
			return value.isEmpty() ? 0 : Integer.parseInt(value);
		}

		/** The page asked for, 1 when omitted. */
		public int page() {
			return Math.max(1, getInt("page"));
		}

		/** The user of the token sent ("shou_token"), or null for a visitor. */
		public Store.User viewer() {
			String userId = store.tokens.get(get("shou_token"));
			return userId == null ? null : store.users.get(userId);
		}

		/** The user of the token sent; a visitor or an unknown token fails with 4202. */
		public Store.User user() throws Reply.Fail {
			Store.User user = viewer();
			if (user == null) throw new Reply.Fail(4202);
			return user;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
