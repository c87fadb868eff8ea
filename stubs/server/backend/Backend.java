// Part of the backend stand-in (stubs/server): a small HTTP server in place of the app's real
// backend, answering the app's calls with real logic over an in-memory store (see Store).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The backend stand-in. Wire format (decided by the app's BaseHttp):
 * <ul>
 * <li>".svc" calls: POST /&lt;svc&gt;/&lt;method&gt; with a JSON body, answered with
 * {"State":int,"Msg":string,"Obj":object/array (may be absent), ...}.</li>
 * <li>REST calls: GET /&lt;svc&gt;/&lt;method&gt;?k=v&amp;k=v, or POST with a form body and/or a
 * query, answered with {"ValidState","ResponseState" (same value),"ResponseMsg","Msg" (same text),
 * "ResponseData"}.</li>
 * </ul>
 * Service names match case-insensitively, method names exactly; an unknown method answers HTTP 404. Every string inside
 * Obj/ResponseData is cleaned of '"' and '\' (the app strips backslashes before re-parsing).
 * Picture paths in the store that start with "/" are answered as URLs on the address the request
 * came to. The server listens on 127.0.0.1 only.
 */
public final class Backend {

	/** One method of the backend: computes a reply from the request and the store. */
	public interface Method {
		Reply handle(Call call) throws Exception;
	}

	/** A non-JSON resource (HTML page, picture) under a path prefix. */
	public interface Page {
		/** Answers the page for the path, or null when there is none (HTTP 404). */
		Resource get(String path, Call call) throws Exception;
	}

	/** Body and content type of a page or picture. */
	public static final class Resource {
		final String type;
		final byte[] body;

		public Resource(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		static Resource html(String html) {
			try {
				return new Resource("text/html; charset=utf-8", html.getBytes("UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The answer of a method: state code, message, payload and extra top-level keys. */
	public static final class Reply {
		final int state;
		final String msg;
		final Object data;
		final Map<String, Object> top = new LinkedHashMap<String, Object>();

		private Reply(int state, String msg, Object data) {
			this.state = state;
			this.msg = msg;
			this.data = data;
		}

		/** State 0 (".svc") with a payload; use {@link #rest} for the REST family. */
		public static Reply ok(String msg, Object data) {
			return new Reply(0, msg, data);
		}

		/** A state without payload. */
		public static Reply of(int state, String msg) {
			return new Reply(state, msg, null);
		}

		/** A state with payload (REST: ValidState 200 etc.). */
		public static Reply of(int state, String msg, Object data) {
			return new Reply(state, msg, data);
		}

		/** Adds a top-level key beside State/Msg/Obj (e.g. "Guid"). */
		public Reply with(String key, Object value) {
			top.put(key, value);
			return this;
		}
	}

	/** The request as a method sees it: JSON body (".svc") or query/form parameters (REST). */
	public static final class Call {
		final JSONObject json;
		final Map<String, String> params;
		final String base;
		/** The raw request body of a page request (e.g. an uploaded picture). */
		byte[] body;

		Call(JSONObject json, Map<String, String> params, String base) {
			this.json = json;
			this.params = params;
			this.base = base;
		}

		/** The value as text, or null when absent or JSON null. */
		public String str(String key) {
			if (json != null) {
				if (!json.has(key) || json.isNull(key)) {
					return null;
				}
				return String.valueOf(json.opt(key));
			}
			return params.get(key);
		}

		/** The value as text, "" when absent. */
		public String text(String key) {
			String s = str(key);
			return s == null ? "" : s.trim();
		}

		/** The value as an int, or def when absent or not a number. */
		public int integer(String key, int def) {
			String s = str(key);
			if (s == null) {
				return def;
			}
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The value as a double, or def when absent or not a number. */
		public double dbl(String key, double def) {
			String s = str(key);
			if (s == null) {
				return def;
			}
			try {
				return Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A picture/page path of the store as an address the app can load (null stays null). */
		public String url(String path) {
			if (path == null || path.equals("")) {
				return path;
			}
			return path.startsWith("/") ? base + path : path;
		}

		/** Like url(path), but JSON null for a missing picture. */
		public Object urlOrNull(String path) {
			return path == null || path.equals("") ? JSONObject.NULL : url(path);
		}
	}

	private static final int SVC = 1;
	private static final int REST = 2;

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, Integer> kinds = new HashMap<String, Integer>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	private final Store store;
	private final File seed;
	private HttpServer server;
	private ExecutorService executor;

	private Backend(File seed) throws IOException {
		this.seed = seed;
		this.store = new Store();
		store.load(seed);
		HomeApi.register(this);
		AccountApi.register(this);
		OrderApi.register(this);
		MeApi.register(this);
		CouponApi.register(this);
		SettingsApi.register(this);
		ProviderApi.register(this);
		ProviderOrderApi.register(this);
		MoreApi.register(this);
		ShopApi.register(this);
	}

	/** The seed file: system property kmbb.seed, else stubs/server/seed.json. */
	static File seedFile() {
		return new File(System.getProperty("kmbb.seed", "stubs/server/seed.json"));
	}

	/** Loads the seed and starts listening on 127.0.0.1:port (0 = any free port). */
	public static Backend start(int port) {
		try {
			Backend b = new Backend(seedFile());
			b.listen(port);
			return b;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
	}

	/** The port it listens on. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops listening. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Forgets everything the app did: reloads the seed into the store. */
	public void reset() {
		try {
			store.load(seed);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The in-memory store, to read what the app did or to set up a case. */
	public Store store() {
		return store;
	}

	/** Registers a ".svc" method ({State, Msg, Obj} envelope). */
	void svc(String svc, String method, Method m) {
		String key = svc.toLowerCase() + "/" + method;
		methods.put(key, m);
		kinds.put(key, SVC);
	}

	/** Registers a REST method ({ValidState, ResponseState, ResponseMsg, ResponseData} envelope). */
	void rest(String svc, String method, Method m) {
		String key = svc.toLowerCase() + "/" + method;
		methods.put(key, m);
		kinds.put(key, REST);
	}

	/** Registers pages under a path prefix (e.g. "/webshop/"). */
	void page(String prefix, Page p) {
		pages.put(prefix, p);
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "kmbb-backend");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes("UTF-8"));
				} catch (IOException ignored) {
					// the client is gone
				}
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = readAll(ex.getRequestBody());
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port());

		for (Map.Entry<String, Page> e : pages.entrySet()) {
			if (path.startsWith(e.getKey())) {
				Resource r;
				Call pc = new Call(null, parseForm(query), base);
				pc.body = body;
				synchronized (store) {
					r = e.getValue().get(URLDecoder.decode(path, "UTF-8"), pc);
				}
				if (r == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, r.type, r.body);
				}
				return;
			}
		}

		// "/<svc>/<method>"
		String p = path.startsWith("/") ? path.substring(1) : path;
		int slash = p.lastIndexOf('/');
		String key = slash < 0 ? "" : URLDecoder.decode(p.substring(0, slash), "UTF-8").toLowerCase()
				+ "/" + URLDecoder.decode(p.substring(slash + 1), "UTF-8");
		Method m = methods.get(key);
		if (m == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such method: " + path).getBytes("UTF-8"));
			return;
		}
		int kind = kinds.get(key);
		Call call;
		if (kind == SVC) {
			String text = new String(body, "UTF-8").trim();
			JSONObject json;
			try {
				json = text.equals("") ? new JSONObject() : new JSONObject(text);
			} catch (org.json.JSONException e) {
				send(ex, 400, "text/plain; charset=utf-8", ("bad JSON: " + e.getMessage()).getBytes("UTF-8"));
				return;
			}
			call = new Call(json, null, base);
		} else {
			Map<String, String> params = parseForm(query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.contains("form"))) {
				params.putAll(parseForm(new String(body, "UTF-8")));
			}
			call = new Call(null, params, base);
		}
		Reply r;
		synchronized (store) {
			r = m.handle(call);
		}
		JSONObject out = new JSONObject();
		if (kind == SVC) {
			out.put("State", r.state);
			out.put("Msg", r.msg == null ? "" : r.msg);
			if (r.data != null) {
				out.put("Obj", clean(r.data));
			}
		} else {
			out.put("ValidState", r.state);
			out.put("ResponseState", r.state);
			out.put("ResponseMsg", r.msg == null ? "" : r.msg);
			out.put("Msg", r.msg == null ? "" : r.msg);
			out.put("ResponseData", r.data == null ? new JSONObject() : clean(r.data));
		}
		for (Map.Entry<String, Object> e : r.top.entrySet()) {
			out.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
		}
		send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes("UTF-8"));
	}

	/** Removes '"' and '\' from every string (and turns control characters into spaces). */
	static Object clean(Object v) throws org.json.JSONException {
		if (v instanceof String) {
			StringBuilder sb = new StringBuilder();
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					continue;
				}
				sb.append(c < ' ' ? ' ' : c);
			}
			return sb.toString();
		}
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			JSONObject c = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				c.put(k, clean(o.get(k)));
			}
			return c;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			JSONArray c = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				c.put(clean(a.get(i)));
			}
			return c;
		}
		return v;
	}

	static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.equals("")) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.equals("")) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Runs the stand-in on 127.0.0.1:kmbb.port (default 8080) until the process is killed. */
	public static void main(String[] args) {
		int port = Integer.getInteger("kmbb.port", 8080);
		Backend b = start(port);
		System.out.println("Backend stand-in on http://127.0.0.1:" + b.port() + "/ (seed "
				+ seedFile().getAbsolutePath() + ")");
		// The HTTP dispatcher thread keeps the process alive.
	}
}
