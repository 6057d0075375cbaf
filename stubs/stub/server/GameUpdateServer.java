/*
 * Stand-in for the game's update server, which is not here. It listens on loopback only and answers
 * as the updater expects: apk.php (version check, cmd 1, and resource check, cmd 2), res.php (event
 * logs, kept in events) and the download of the resource zip and app package it holds, resumable
 * with Range. A device it has not seen before is a new user; while down, apk.php answers 503.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameUpdateServer {

	/** "reqType:resName" of each res.php call, in order. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** "name:Range" of each file download, in order. */
	public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());

	/** While true, apk.php answers 503 Service Unavailable. */
	public volatile boolean down;

	private final HttpServer server;
	private final String resVersion;
	private final File resZip;
	private final String apkVersion;
	private final File apk;
	private final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * @param resVersion the newest resource version
	 * @param resZip the zip that brings a client up to resVersion, or null for none
	 */
	public GameUpdateServer(String resVersion, File resZip) throws IOException {
		this(resVersion, resZip, null, null);
	}

	/**
	 * @param apkVersion the newest app version (versionName)
	 * @param apk the app package of that version, offered to clients of another version; null for none
	 */
	public GameUpdateServer(String resVersion, File resZip, String apkVersion, File apk)
			throws IOException {
		this.resVersion = resVersion;
		this.resZip = resZip;
		this.apkVersion = apkVersion;
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/apk.php") && down) {
				reply(ex, 503, "text/plain", new byte[0]);
			} else if (path.endsWith("/apk.php")) {
				Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				reply(ex, 200, "application/json; charset=UTF-8", check(form).toString()
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/res.php")) {
				events.add(query.get("reqType") + ":" + query.get("resName"));
				reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (resZip != null && path.equals("/" + resZip.getName())) {
				download(ex, resZip);
			} else if (apk != null && path.equals("/" + apk.getName())) {
				download(ex, apk);
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The version check carries no resVersion; the resource check does. */
	private JSONObject check(Map<String, String> form) throws Exception {
		JSONObject file = new JSONObject();
		if (!form.containsKey("resVersion")) {
			file.put("cmd", 1).put("updateFlag", 0).put("forumUrl", "").put("officialUrl", "")
					.put("forumHomeUrl", "").put("musicFlag", "0").put("noticeUrl", "")
					.put("new_user", devices.add(form.get("androidId") + "/" + form.get("IMEI"))
							? "1" : "0");
			if (apk != null && !apkVersion.equals(form.get("apkVersion"))) {
				offer(file, apkVersion, apk);
			}
		} else if (resZip != null && version(form.get("resVersion")) < version(resVersion)) {
			offer(file.put("cmd", 2), resVersion, resZip);
		} else {
			file.put("cmd", 2).put("updateFlag", 0);
		}
		return new JSONObject().put("file", new JSONArray().put(file));
	}

	private void offer(JSONObject file, String version, File f) throws Exception {
		file.put("updateFlag", 1).put("title", "v" + version).put("content", "")
				.put("url", url() + f.getName()).put("ident", version)
				.put("fileSize", String.valueOf(f.length())).put("newVer", version)
				.put("zipName", f.getName()).put("downUrl", "");
	}

	private static int version(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void download(HttpExchange ex, File f) throws IOException {
		long length = f.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		downloads.add(f.getName() + ":" + range);
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of a Range is read, so "bytes=100-199" still gets every byte from 100
			// to the end, where an HTTP server following the standard would send bytes 100 to 199
			// only.
			from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
			if (from >= length) {
				reply(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (length - 1) + "/" + length);
		}
		byte[] body = new byte[(int) (length - from)];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		reply(ex, range != null ? 206 : 200, "application/octet-stream", body);
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parse(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}
}
