/*
 * STAND-IN for the app's API server, which can't be had here. A small in-process HTTP server
 * (com.sun.net.httpserver) on port 18645, the port of R.string.ApiURL. Its state is loaded from
 * stubs/server/data.json and kept in memory; every answer is worked out from the request and
 * that state, in the format the app's api.Model reads.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
	public static final int PORT = 18645;
	static HttpServer server;
	public static JSONObject data;
	/** What the Result calls recorded, newest last. */
	public static JSONArray submissions;
	static int pageSize = 20;
	/** The parameters that URLParam.Param adds to every call. */
	static final Set<String> COMMON = Set.of("ability", "gzip", "Version", "SoftVersion", "MID",
			"UID", "SoftID", "EncryptUserInfo", "imsi", "imei", "corpid", "BZID", "SCID");

	/** Starts the server once, and (re)loads its state from the data file. */
	public static synchronized void start() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8));
		data.put("Shares", new JSONArray());
		submissions = new JSONArray();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new ApiServer());
			server.start();
		}
	}

	/** Stops the server, so that calls fail until the next start(). */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	public void handle(HttpExchange ex) throws java.io.IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			JSONArray files = new JSONArray();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/utility/ImageShow.ashx")) {
				send(ex, image(p), "image/png", false);
				return;
			}
			JSONObject answer;
			synchronized (ApiServer.class) {
				answer = answer(path.replaceAll("\\.json$", ""), p, files);
			}
			send(ex, answer.toString().getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8", "1".equals(p.get("gzip")));
		} catch (Exception e) {
			byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	static void send(HttpExchange ex, byte[] b, String type, boolean gzip) throws Exception {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(b);
			out.close();
			b = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static void parse(String query, Map<String, String> p) throws Exception {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Form fields go into p; each file part is listed with its field, name and size. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, JSONArray files)
			throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\""))
				files.put(new JSONObject().put("Name", name)
						.put("FileName", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"))
						.put("Size", value.length()));
			else
				p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
		}
	}

	static JSONObject status(boolean ok, String code) throws Exception {
		return new JSONObject().put("Status",
				new JSONObject().put("Status", ok).put("ReturnCode", code));
	}

	static JSONObject find(String list, String key, Object value) throws Exception {
		JSONArray a = data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).get(key).toString().equals(String.valueOf(value)))
				return a.getJSONObject(i);
		return null;
	}

	static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		return v == null || v.equals("") ? def : Integer.parseInt(v);
	}

	static JSONObject login(JSONObject user) throws Exception {
		user.put("LoginStr", UUID.randomUUID().toString().replace("-", ""));
		return status(true, "成功").put("LoginStr", user.getString("LoginStr"))
				.put("UserName", user.getString("UserName"));
	}

	static JSONObject answer(String path, Map<String, String> p, JSONArray files) throws Exception {
		String token = p.getOrDefault("EncryptUserInfo", "");
		JSONObject user = token.equals("") ? null : find("Users", "LoginStr", token);
		switch (path) {
		case "/passport/UserReg":
		case "/passport/UserRegAuto": {
			boolean auto = path.endsWith("Auto");
			String name = auto ? p.get("DevName") + (data.getJSONArray("Users").length() + 1)
					: p.get("UserName");
			if (find("Users", "UserName", name) != null)
				return status(false, "用户名已存在");
			JSONObject u = new JSONObject().put("UserName", name).put("Follows", new JSONArray())
					.put("PassWord", auto ? UUID.randomUUID().toString().substring(0, 8)
							: p.get("PassWord"));
			data.getJSONArray("Users").put(u);
			return login(u).put("PassWord", auto ? u.getString("PassWord") : "");
		}
		case "/passport/UserLogin": {
			JSONObject u = find("Users", "UserName", p.get("u"));
			if (u == null || !u.getString("PassWord").equals(p.get("p")))
				return status(false, "用户名或密码错误");
			return login(u);
		}
		}
		if (user == null && path.startsWith("/passport/"))
			return status(false, "请先登录");
		switch (path) {
		case "/passport/UserPswEdit":
			if (!user.getString("PassWord").equals(p.get("OldPassWord")))
				return status(false, "原密码错误");
			user.put("PassWord", p.get("NewPassWord"));
			return status(true, "密码已修改");
		case "/passport/UserNameEdit":
			if (!user.getString("PassWord").equals(p.get("PassWord")))
				return status(false, "密码错误");
			if (find("Users", "UserName", p.get("NewUserName")) != null)
				return status(false, "用户名已存在");
			user.put("UserName", p.get("NewUserName"));
			return login(user);
		case "/content/ZIDList": {
			JSONArray infos = new JSONArray();
			JSONArray zids = data.getJSONArray("ZIDs");
			for (int i = 0; i < zids.length(); i++) {
				JSONObject z = zids.getJSONObject(i);
				if ("1".equals(p.get("GetAll")) || followed(user, z.getInt("ZID")) >= 0)
					infos.put(new JSONObject().put("ZID", z.getInt("ZID")).put("ZName", z.getString("ZName")));
			}
			if (!"1".equals(p.get("GetAll")) && user != null) {
				// The user's own order.
				JSONArray ordered = new JSONArray();
				JSONArray follows = user.getJSONArray("Follows");
				for (int i = 0; i < follows.length(); i++)
					for (int j = 0; j < infos.length(); j++)
						if (infos.getJSONObject(j).getInt("ZID") == follows.getInt(i))
							ordered.put(infos.getJSONObject(j));
				infos = ordered;
			}
			return status(true, "").put("ZIDInfos", infos);
		}
		case "/content/ZIDItems": {
			JSONObject z = find("ZIDs", "ZID", p.get("ZID"));
			return z == null ? status(false, "栏目不存在") : new JSONObject(z.toString())
					.put("Status", status(true, "").get("Status"));
		}
		case "/content/ZIDAdd":
		case "/content/ZIDDEL": {
			int zid = num(p, "ZID", 0);
			if (user == null || find("ZIDs", "ZID", zid) == null)
				return status(false, user == null ? "请先登录" : "栏目不存在");
			JSONArray follows = user.getJSONArray("Follows");
			if (followed(user, zid) >= 0)
				follows.remove(followed(user, zid));
			if (path.endsWith("DEL"))
				return status(true, "已取消");
			int before = followed(user, num(p, "BeforeZID", 0));
			int after = followed(user, num(p, "AfterZID", 0));
			int at = before >= 0 ? before : after >= 0 ? after + 1 : follows.length();
			JSONArray list = new JSONArray();
			for (int i = 0; i <= follows.length(); i++) {
				if (i == at)
					list.put(zid);
				if (i < follows.length())
					list.put(follows.get(i));
			}
			user.put("Follows", list);
			return status(true, "已关注");
		}
		case "/content/List": {
			int zid = num(p, "ZID", 0);
			if (zid == 0 && user == null)
				return status(false, "请先登录");
			int size = num(p, "PageSize", pageSize);
			int skip = (num(p, "CurrentPage", 1) - 1) * size;
			JSONArray items = data.getJSONArray("Items");
			JSONArray list = new JSONArray();
			for (int i = items.length() - 1; i >= 0; i--) {
				JSONObject it = items.getJSONObject(i);
				if (zid == 0 ? followed(user, it.getInt("ZID")) < 0 : it.getInt("ZID") != zid)
					continue;
				if (skip-- > 0 || list.length() >= size)
					continue;
				list.put(new JSONObject().put("Title", it.getString("Title"))
						.put("AddDate", it.getString("AddDate")).put("IMG", it.getString("IMG"))
						.put("ActionItem", new JSONObject().put("ActionType", 2).put("ActionID", 10)
								.put("ZID", it.getInt("ZID")).put("SourceID", "" + it.getInt("ID"))
								.put("UIBack", true)));
			}
			return status(true, "").put("CItems", list);
		}
		case "/content/Show": {
			JSONObject it = find("Items", "ID", p.getOrDefault("SourceID", ""));
			if (it == null)
				return status(false, "内容不存在");
			return status(true, "").put("Title", it.getString("Title")).put("Html", it.getString("Html"))
					.put("ContentType", it.getInt("ContentType")).put("ActionItems", it.getJSONArray("ActionItems"));
		}
		case "/content/NewCheck": {
			if (user == null)
				return status(false, "请先登录");
			int last = num(p, "LastID", 0), count = 0, newest = 0;
			JSONArray items = data.getJSONArray("Items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				if (it.getInt("ID") > last && followed(user, it.getInt("ZID")) >= 0) {
					count++;
					newest = Math.max(newest, it.getInt("ID"));
				}
			}
			return status(true, "").put("NewCount", count).put("NewLastID", "" + newest);
		}
		case "/content/Share2AIID": {
			JSONArray shares = data.getJSONArray("Shares");
			shares.put(new JSONObject().put("AIID", "" + (shares.length() + 1))
					.put("ActionItem", new JSONObject(p.get("ActionItem"))).put("Title", p.get("Title")));
			return status(true, "").put("URL", data.getString("ShareURL") + "?AIID=" + shares.length());
		}
		case "/content/Share2ActionItem": {
			JSONObject share = find("Shares", "AIID", p.get("AIID"));
			return share == null ? status(false, "分享不存在")
					: status(true, "").put("ActionItem", share.getJSONObject("ActionItem"));
		}
		case "/action/Show": {
			JSONObject form = find("Forms", "ActionID", p.get("ActionID"));
			return form == null ? status(false, "表单不存在") : status(true, "")
					.put("FormItems", form.getJSONArray("FormItems")).put("ActionItems", form.getJSONArray("ActionItems"));
		}
		case "/action/Result": {
			JSONObject record = new JSONObject(p).put("Files", files);
			submissions.put(record);
			StringBuilder said = new StringBuilder("已记录");
			for (String key : new TreeMap<String, String>(p).keySet())
				if (!COMMON.contains(key))
					said.append(" " + key + "=" + p.get(key));
			for (int i = 0; i < files.length(); i++)
				said.append(" 文件" + files.getJSONObject(i).getString("FileName") + "("
						+ files.getJSONObject(i).getInt("Size") + "字节)");
			JSONObject next = find("Results", "ActionID", p.get("ActionID"));
			return status(true, said.toString()).put("ActionItems",
					next == null ? new JSONArray() : next.getJSONArray("ActionItems"));
		}
		case "/action/Catalog": {
			JSONObject catalog = find("Catalogs", "CataLogID", p.get("CataLogID"));
			if (catalog == null)
				return status(false, "目录不存在");
			JSONArray entries = catalog.getJSONArray("Entries"), list = new JSONArray();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = entries.getJSONObject(i);
				if (!p.containsKey("CataValue") || e.getString("Parent").equals(p.get("CataValue")))
					list.put(new JSONObject().put("Name", p.get("CataLogID"))
							.put("Title", e.getString("Title")).put("Value", e.getString("Value")));
			}
			return status(true, "").put("SelectItems", list);
		}
		case "/utility/Notify": {
			JSONArray notices = data.getJSONArray("Notices");
			for (int i = 0; i < notices.length(); i++)
				if (notices.getJSONObject(i).getInt("ID") > num(p, "LastID", 0))
					return new JSONObject(notices.getJSONObject(i).toString())
							.put("Status", status(true, "").get("Status"));
			return status(false, "没有新通知");
		}
		case "/utility/Update": {
			JSONObject v = data.getJSONObject("Version");
			if (compare(v.getString("Version"), p.getOrDefault("SoftVersion", "0")) <= 0)
				return status(false, "已是最新版本");
			return status(true, "").put("Version", v.getString("Version")).put("URL", v.getString("URL"));
		}
		}
		return status(false, "未知接口 " + path);
	}

	/** The place of zid in the user's follows, or -1. */
	static int followed(JSONObject user, int zid) throws Exception {
		JSONArray follows = user == null ? new JSONArray() : user.getJSONArray("Follows");
		for (int i = 0; i < follows.length(); i++)
			if (follows.getInt(i) == zid)
				return i;
		return -1;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** A PNG of LimitWidth x LimitHeight, filled with a colour worked out from U. */
	static byte[] image(Map<String, String> p) throws Exception {
		int w = num(p, "LimitWidth", 200), h = num(p, "LimitHeight", w);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(p.getOrDefault("U", "").hashCode() & 0xFFFFFF).getRGB();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
