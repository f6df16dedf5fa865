// Stands in for the app's own backend server (not in this repository), which the app reaches at the hard-coded
// addresses http://203.0.113.10:1122, http://203.0.113.1:1122 and http://203.0.113.5:1122. One server on loopback
// answers all three: the JVM properties socksProxyHost=127.0.0.1 / socksProxyPort=<port> send the app's sockets to
// Socks5Front, which hands every connection to this server and never dials the asked-for address.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP front of the stand-in backend. Everything it answers comes from what create calls stored (rows and files,
 * see Rows and Users). Call {@link #start()} once per JVM (it is idempotent), {@link #reset()} between tests.
 */
public final class BackendServer {

	private static final String TEXT = "text/plain; charset=UTF-8";
	private static final String JSON = "application/json; charset=UTF-8";
	private static final Pattern API = Pattern.compile("/antu/p_([A-Za-z0-9]+)/p_\\1_(\\w+)");
	private static final Pattern FILE_KEY = Pattern.compile("\\[(\\d+)\\]");
	private static final Pattern HREF = Pattern.compile("(?:href|src)=\"\\.\\./([^\"]+)\"");
	/** The backend's port, read by Socks5Front for each connection, so the front always serves the latest start(). */
	static final String PORT_PROPERTY = "antu.backend.port";

	private record Reply(int code, String type, byte[] body) {
	}

	private static BackendServer running;
	private final HttpServer http;
	private final Rows rows = new Rows();

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the server (and Socks5Front when socksProxyPort is set) unless it runs already; returns it. */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				BackendServer s = new BackendServer();
				Thread t = new Thread(s.http::start); // the dispatcher thread inherits daemon from its starter
				t.setDaemon(true);
				t.start();
				t.join();
				running = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			System.setProperty(PORT_PROPERTY, String.valueOf(running.port()));
			Integer socks = Integer.getInteger("socksProxyPort");
			if (socks != null) Socks5Front.start(socks);
		}
		return running;
	}

	/** The loopback port the HTTP server listens on. */
	public int port() {
		return http.getAddress().getPort();
	}

	/** Empties every table and the stored files. */
	public void reset() {
		synchronized (rows) {
			rows.clear();
		}
	}

	/** Runs the stand-in on its own, e.g. java -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=19080 backend.BackendServer */
	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start();
		System.out.println("backend stand-in on 127.0.0.1:" + s.port() + ", SOCKS5 on 127.0.0.1:" + System.getProperty("socksProxyPort"));
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new LinkedHashMap<>();
			List<Rows.Upload> ups = new ArrayList<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
				parseMultipart(body, b.group(1), params, ups);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			ups.sort(Comparator.comparingInt(u -> index(u.name())));
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (Boolean.getBoolean("backend.log")) System.err.println("backend: " + ex.getRequestMethod() + " " + path + " " + params);
			synchronized (rows) {
				reply = reply(route(path, params, ups));
			}
		} catch (RuntimeException e) {
			reply = new Reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
		if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
		ex.close();
	}

	private static Reply reply(Object o) {
		if (o == null) return new Reply(404, TEXT, "Not Found".getBytes(StandardCharsets.UTF_8));
		if (o instanceof Reply r) return r;
		if (o instanceof String s) return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8));
		return new Reply(200, JSON, Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	/** Answers one request: a String, a JSON value (Map/List), a Reply, or null for 404. */
	private Object route(String path, Map<String, String> p, List<Rows.Upload> ups) {
		Matcher m = API.matcher(path);
		if (m.matches()) return rows.call(m.group(1), m.group(2), p, ups);
		if (path.startsWith("/antu/assets/")) return file(path.substring("/antu/".length()));
		Map<String, String> version = rows.latest("version");
		switch (path) {
		case "/antu/readversion": // CheckVersionUtil: "<version>antu..."; the newest "version" row posted by a test
			return version == null || Rows.blank(version.get("ver")) ? null : version.get("ver") + "antu";
		case "/antu/updateapk": // CheckVersionUtil's download: the file posted with the newest "version" row
			Matcher apk = HREF.matcher(version == null ? "" : version.getOrDefault("files", "") + version.getOrDefault("imgs", ""));
			return apk.find() ? file(apk.group(1)) : null;
		case "/antu/login":
			return rows.users.oldLogin(p);
		case "/antu/reg":
			return rows.users.oldRegister(p);
		case "/antu/updatepsw":
			return rows.users.oldChangePsw(p);
		case "/antu/shopsbymetadata": // ActWelcome.readShopid (never called): the "shops" rows of that shop id
			return rows.call("shops", "readAntushopsByPage", Map.of("cond['metashopid']", p.getOrDefault("metashopid", "")), ups);
		case "/antu/share/share_cont.jsp": // the page a share link opens: title and HTML body of the row
			Map<String, String> r = rows.row(p.getOrDefault("types", ""), p.get("id"));
			if (r == null) return null;
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r.getOrDefault("title", "")
					+ "</title></head><body><h1>" + r.getOrDefault("title", "") + "</h1>" + r.getOrDefault("cont", "") + "</body></html>";
			return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		default:
			return null;
		}
	}

	private Reply file(String key) {
		byte[] data = rows.file(key);
		if (data == null) return null;
		String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = switch (ext) {
		case "jpg", "jpeg" -> "image/jpeg";
		case "png", "gif", "bmp", "webp" -> "image/" + ext;
		case "mp4" -> "video/mp4";
		case "apk" -> "application/vnd.android.package-archive";
		default -> "application/octet-stream";
		};
		return new Reply(200, type, data);
	}

	private static int index(String name) {
		Matcher m = FILE_KEY.matcher(name == null ? "" : name);
		return m.find() ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data as AQuery writes it: text parts become params, parts with a filename become uploads. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<Rows.Upload> ups) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)); // minus CRLF
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (name != null && filename != null) {
				ups.add(new Rows.Upload(name, filename, content));
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
