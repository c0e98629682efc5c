package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A small stand-in for the office server, which can't be had here (contract: server-protocol.md).
 * Listens on 127.0.0.1:8081; stubs/hosts sends every server name of the app here. Nothing is canned:
 * answers come from the directory JSON read at start and from what the server has been sent.
 *
 *  /mclientapi/mclientapi.php   callback + params (query of a GET, or parts of a multipart POST; params
 *      URL-encoded loose JSON with devid and key = getKey(devid)): group.contacts, group.contacts.list,
 *      group.contacts.all, share.user, backup.contacts, recover.contacts. Failures: errCode 1, errMessage.
 *  /mobile/lphone1.1/apis/api.interface.report.php   multipart POST; wtype=string gives a new srvid,
 *      wtype=media stores upfile under srvid/filename (unknown srvid: errCode 1, errorMessage).
 *  /upload   upload of cached files (the url of a cache_list row, e.g. http://server.example:8081/upload):
 *      GET taskid&filename answers "1" when held, else "0"; multipart POST stores upfile -> {errCode:0}.
 *  /status/NNN[/...]   answers HTTP status NNN (for tests of non-200 answers), e.g. /status/500.
 *  any other GET   a file from the web root, 404 when absent.
 *
 * Directory JSON: {"groups":[{gid,name,contacts:[contact..]}],      own company groups
 *                  "shares":[{uid,name,groups:[{gid,name,contacts}]}], users sharing with the device
 *                  "yellow":[{uid,name,contacts:[contact..]}]}          yellow-page entries
 * contact: {cid,name,namepy,tel,shorttel,wtel,email,add,pst,dep,company,info}
 *
 * Alone: java -cp ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
 *          stubs/server/stubserver/OfficeServer.java [stubs/data/directory.json [stubs/www]]
 */
public class OfficeServer {
	private final HttpServer http;
	private final JSONObject dir;
	private final Path webRoot;
	private final Map<String, JSONArray> backups = new HashMap<>();
	private final Map<String, Map<String, String>> reports = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int lastSrvid = 1000;

	private OfficeServer(File directoryJson, File webRoot) throws IOException {
		try {
			dir = new JSONObject(new String(Files.readAllBytes(directoryJson.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad directory " + directoryJson + ": " + e.getMessage());
		}
		this.webRoot = webRoot.toPath().toAbsolutePath().normalize();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "server error: " + e);
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static OfficeServer start(File directoryJson, File webRoot) throws IOException {
		return new OfficeServer(directoryJson, webRoot);
	}

	public void stop() {
		http.stop(0);
	}

	/** The file stored by a wtype=media report, or null. */
	public synchronized byte[] reportFile(String srvid, String filename) {
		return files.get("r/" + srvid + "/" + filename);
	}

	/** The text fields (imsi, callback, data, sbn) of a wtype=string report, or null. */
	public synchronized Map<String, String> report(String srvid) {
		return reports.get(srvid);
	}

	/** The file stored by an upload of a cached file, or null. */
	public synchronized byte[] uploadedFile(String taskid, String filename) {
		return files.get("u/" + taskid + "/" + filename);
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/data/directory.json"), new File(args.length > 1 ? args[1] : "stubs/www"));
		System.out.println("OfficeServer on http://127.0.0.1:8081/");
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Map<String, byte[]> parts = post ? multipart(ex.getRequestHeaders().getFirst("Content-Type"), body) : new HashMap<>();
		if (path.startsWith("/status/")) {
			send(ex, Integer.parseInt(path.split("/")[2]), "status");
		} else if (path.equals("/mclientapi/mclientapi.php")) {
			String cb = post ? text(parts, "callback") : q.get("callback");
			String params = post ? URLDecoder.decode(text(parts, "params"), "UTF-8") : q.get("params");
			send(ex, 200, api(cb, params).toString());
		} else if (path.equals("/mobile/lphone1.1/apis/api.interface.report.php") && post) {
			send(ex, 200, report(parts).toString());
		} else if (path.equals("/upload")) {
			if (!post)
				send(ex, 200, files.containsKey("u/" + q.get("taskid") + "/" + q.get("filename")) ? "1" : "0");
			else if (text(parts, "taskid").isEmpty() || text(parts, "filename").isEmpty() || parts.get("upfile") == null)
				send(ex, 200, err("errMessage", "taskid, filename and upfile needed").toString());
			else {
				files.put("u/" + text(parts, "taskid") + "/" + text(parts, "filename"), parts.get("upfile"));
				send(ex, 200, new JSONObject().put("errCode", 0).toString());
			}
		} else {
			Path f = webRoot.resolve(path.substring(1)).normalize();
			if (!post && f.startsWith(webRoot) && Files.isRegularFile(f))
				send(ex, 200, Files.readAllBytes(f));
			else
				send(ex, 404, "not found");
		}
	}

	// mclientapi.php 的各个回调
	private JSONObject api(String cb, String params) throws JSONException {
		JSONObject p;
		try {
			p = new JSONObject(params);
		} catch (Exception e) {
			return err("errMessage", "bad params");
		}
		String devid = p.optString("devid");
		if (devid.isEmpty() || !key(devid).equals(p.optString("key")))
			return err("errMessage", "bad devid or key");
		JSONArray info = new JSONArray();
		if ("group.contacts".equals(cb) || "group.contacts.all".equals(cb)) {
			int uid = p.optInt("uid", 0);
			boolean shared = "group.contacts".equals(cb) ? uid > 0 : p.optInt("share", 0) == 1;
			JSONArray groups = shared ? find(dir.optJSONArray("shares"), "uid", uid, "groups") : dir.optJSONArray("groups");
			if (groups == null)
				return err("errMessage", "no such user " + uid);
			for (int i = 0; i < groups.length(); i++)
				info.put(group(groups.getJSONObject(i), "gid", "group.contacts.all".equals(cb)));
		} else if ("group.contacts.list".equals(cb)) {
			int gid = p.optInt("gid", -1), share = p.optInt("share", 0);
			JSONObject g = null;
			if (share == 0)
				g = item(dir.optJSONArray("groups"), "gid", gid);
			else if (share == 1)
				for (int i = 0; g == null && i < dir.optJSONArray("shares").length(); i++)
					g = item(dir.optJSONArray("shares").getJSONObject(i).optJSONArray("groups"), "gid", gid);
			else if (share == 3)
				g = item(dir.optJSONArray("yellow"), "uid", gid);
			if (g == null)
				return err("errMessage", "no such group " + gid);
			info.put(group(g, share == 3 ? "uid" : "gid", true));
		} else if ("share.user".equals(cb)) {
			int flag = p.optInt("flag", 0);
			if (flag != 1 && flag != 2)
				return err("errMessage", "bad flag");
			JSONArray users = dir.optJSONArray(flag == 1 ? "shares" : "yellow");
			for (int i = 0; i < users.length(); i++)
				info.put(new JSONObject().put("uid", users.getJSONObject(i).getInt("uid")).put("name", users.getJSONObject(i).getString("name")));
		} else if ("backup.contacts".equals(cb)) {
			if (p.optJSONArray("data") == null)
				return err("errMessage", "no data");
			backups.put(devid, p.getJSONArray("data"));
			return new JSONObject().put("errCode", 0);
		} else if ("recover.contacts".equals(cb)) {
			if (!backups.containsKey(devid))
				return err("errMessage", "no backup for " + devid);
			return new JSONObject().put("errCode", 0).put("data", backups.get(devid));
		} else
			return err("errMessage", "unknown callback " + cb);
		return new JSONObject().put("errCode", 0).put("info", info);
	}

	// 上报接口: wtype=string 新建, wtype=media 存文件
	private JSONObject report(Map<String, byte[]> parts) throws JSONException {
		String wtype = text(parts, "wtype"), srvid = text(parts, "srvid");
		if ("string".equals(wtype)) {
			Map<String, String> r = new HashMap<>();
			for (String k : new String[] { "imsi", "callback", "data", "sbn" })
				r.put(k, text(parts, k));
			srvid = String.valueOf(++lastSrvid);
			reports.put(srvid, r);
			return new JSONObject().put("errCode", 0).put("srvid", srvid);
		}
		if (!"media".equals(wtype))
			return err("errorMessage", "unknown wtype " + wtype);
		if (!reports.containsKey(srvid))
			return err("errorMessage", "unknown srvid " + srvid);
		if (parts.get("upfile") == null)
			return err("errorMessage", "no upfile");
		files.put("r/" + srvid + "/" + text(parts, "filename"), parts.get("upfile"));
		return new JSONObject().put("errCode", 0);
	}

	private static JSONObject err(String field, String msg) throws JSONException {
		return new JSONObject().put("errCode", 1).put(field, msg);
	}

	// {gid, name[, child]} 由目录中的分组或黄页条目生成
	private static JSONObject group(JSONObject g, String idField, boolean child) throws JSONException {
		JSONObject o = new JSONObject().put("gid", g.getInt(idField)).put("name", g.getString("name"));
		return child ? o.put("child", g.optJSONArray("contacts") == null ? new JSONArray() : g.getJSONArray("contacts")) : o;
	}

	private static JSONObject item(JSONArray a, String idField, int id) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getJSONObject(i).optInt(idField, -1) == id)
				return a.getJSONObject(i);
		return null;
	}

	private static JSONArray find(JSONArray a, String idField, int id, String field) throws JSONException {
		JSONObject o = item(a, idField, id);
		return o == null ? null : o.optJSONArray(field);
	}

	// glSysProperty.getKey 的同一算法
	static String key(String devid) {
		if (devid.length() <= 10)
			return "";
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(("GL" + devid.substring(3, 9) + "TECH").getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	// multipart/form-data: 名称 -> 内容字节
	private static Map<String, byte[]> multipart(String type, byte[] body) {
		Map<String, byte[]> m = new HashMap<>();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0)
			return m;
		String bnd = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("\r\n--" + bnd))) {
			int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
			if (h < 0 || n < 0 || n > h)
				continue;
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			m.put(name, part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1));
		}
		return m;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] v = parts.get(name);
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
