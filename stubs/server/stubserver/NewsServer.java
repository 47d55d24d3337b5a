/*
 * Answers HTTP and HTTPS requests from one synchronized handler that decodes query and form
 * parameters and dispatches on path, then on the action parameter. Its data is read once from a
 * tab-separated file into lists of string maps per record type; devices, comments, shares,
 * bindings and feedback that clients post are appended to those lists, so later reads return them
 * and /stub/posts lists them. Answers are JSON with values written as strings, HTML pages, 302
 * redirects, generated PNGs or zip packages; startForTests keeps one instance per JVM.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for every server the app talks to (not the real services): the news CMS (cms.example),
 * registration / version check / feedback (dbms.newsapp.example), pushes
 * (push.cms.newsapp.example), the sina weibo API (api.weibo.com, https), the vendor weibo API with
 * share, comment, repost, short links and the account bind page (api.vendor.example) and
 * the ad list. stubs/hosts maps those names to this machine. Content comes from a tab-separated
 * data file (format: stubs/data/example.txt); what the app posts is kept in memory and served back.
 * Listens on System.getProperty("stub.addr", "127.0.0.1") ports 80 and 443 (self-signed
 * certificate made with keytool at start). Run: java stubs/server/stubserver/NewsServer.java DATAFILE
 */
public class NewsServer {
	/** Field names of each record type of the data file; the types from "device" on are what the app posts. */
	static final String[][] SCHEMA = { { "version", "latest", "minimum", "update_url", "alert" },
			{ "part", "type", "sa", "name" }, { "news", "id", "cid", "date", "title", "des", "icon", "body" },
			{ "head", "cid", "nid", "delay" }, { "zazhi", "id", "qs", "cb", "cbnf", "title", "des", "icon" },
			{ "picset", "id", "cid", "date", "title", "des", "icon" }, { "pic", "set", "title", "des", "icon" },
			{ "home", "id" }, { "comment", "nid", "name", "date", "content" },
			{ "push", "mid", "pushtype", "nid", "content_type", "moveto_frame", "location" },
			{ "wbuser", "id", "group", "name", "location", "friends", "followers", "icon" },
			{ "status", "id", "user", "date", "source", "text", "pic", "retweet" },
			{ "wbcomment", "sid", "name", "date", "text" },
			{ "ad", "id", "type", "s_time", "e_time", "url", "times", "content" },
			{ "fixedad", "nid", "adtype", "keyword", "title", "icon", "url" },
			{ "device", "device_id", "uid" }, { "feedback", "uid", "email", "suggest", "os_ver", "client_ver", "date" },
			{ "share", "uid", "sname", "content", "picurl", "url", "title", "date" },
			{ "bind", "uid", "sname", "userid", "username" }, { "remind", "uid", "date" } };
	static final String SITE = "http://www.newsapp.example", VENDOR = "http://api.vendor.example/wb/api_v2.php";
	static NewsServer forTests;

	public final Map<String, List<Map<String, String>>> db = new HashMap<>();
	File dir;
	int seq = 9000;

	public static void main(String[] args) throws Exception {
		new NewsServer(new File(args[0]));
		System.out.println("news server on " + System.getProperty("stub.addr", "127.0.0.1") + " ports 80/443, data " + args[0]);
	}

	/** Starts once per JVM (each test class runs in its own) with the data file named by property stub.data. */
	public static synchronized NewsServer startForTests() {
		try {
			if (forTests == null)
				forTests = new NewsServer(new File(System.getProperty("stub.data", "stubs/data/example.txt")));
			return forTests;
		} catch (Exception e) {
			throw new IllegalStateException("stub server", e);
		}
	}

	NewsServer(File data) throws Exception {
		dir = data.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				add(line.split("\t", -1));
		String addr = System.getProperty("stub.addr", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(addr, Integer.getInteger("stub.http", 80)), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, Integer.getInteger("stub.https", 443)), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::serve);
			s.start();
		}
	}

	/** A key pair and certificate for the https host names, made by keytool into a temp keystore. */
	static SSLContext selfSigned() throws Exception {
		File ks = File.createTempFile("stub", ".p12");
		ks.delete();
		ks.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.weibo.com",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			k.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(k, "stubpass".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---------- store ----------

	public Map<String, String> add(String... f) {
		for (String[] s : SCHEMA)
			if (s[0].equals(f[0])) {
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 1; i < s.length; i++)
					r.put(s[i], i < f.length ? f[i].trim() : "");
				db.computeIfAbsent(f[0], k -> new ArrayList<>()).add(r);
				return r;
			}
		throw new IllegalArgumentException("unknown record type: " + f[0]);
	}

	List<Map<String, String>> all(String type) {
		return db.getOrDefault(type, Collections.emptyList());
	}

	/** Records of a type whose field equals the value, in file order. */
	List<Map<String, String>> where(String type, String field, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : all(type))
			if (r.get(field).equals(value))
				l.add(r);
		return l;
	}

	Map<String, String> one(String type, String field, String value) {
		List<Map<String, String>> l = where(type, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Newest first by the given date field ("yyyy-MM-dd HH:mm" sorts as text); of equal dates the later record first. */
	static List<Map<String, String>> newest(List<Map<String, String>> l, String field) {
		l = new ArrayList<>(l);
		Collections.reverse(l);
		l.sort((a, b) -> b.get(field).compareTo(a.get(field)));
		return l;
	}

	static <T> List<T> page(List<T> l, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), l.size());
		return l.subList(from, Math.min(l.size(), from + Math.max(count, 0)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---------- http ----------

	synchronized void serve(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<>();
			params(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod()))
				params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
			String path = ex.getRequestURI().getPath();
			Object r = route(path, p.getOrDefault("action", ""), p);
			byte[] b;
			String type = "application/json; charset=utf-8";
			if (r instanceof byte[]) {
				b = (byte[]) r;
				type = b[0] == 'P' ? "application/zip" : "image/png";
			} else if (r instanceof String && ((String) r).startsWith("Location: ")) {
				ex.getResponseHeaders().add("Location", ((String) r).substring(10));
				ex.sendResponseHeaders(302, -1);
				ex.close();
				return;
			} else {
				if (r instanceof String)
					type = "text/html; charset=utf-8";
				b = (r instanceof String ? (String) r : json(r)).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(r == null ? 404 : 200, b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		}
		ex.close();
	}

	/** Decodes a query or form body; raw non-ASCII bytes (unencoded keywords) are taken as UTF-8. */
	static void params(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.putIfAbsent(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length) {
				out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else
				out.write(in[i] == '+' ? ' ' : in[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Leading digits of a parameter ("15null" gives 15), or def. */
	static int num(Map<String, String> p, String key, int def) {
		String v = p.getOrDefault(key, "").replaceAll("^(\\d*).*$", "$1");
		return v.isEmpty() ? def : Integer.parseInt(v);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> code(boolean ok, String msg) {
		return m("code", ok ? "1" : "0", "msg", msg);
	}

	/** Maps, lists and strings to JSON; every leaf is written as a string (the parsers use getString). */
	static String json(Object o) {
		if (o == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	@SuppressWarnings("unchecked")
	Object route(String path, String action, Map<String, String> p) throws Exception {
		switch (path) {
		case "/api_v2.php":
			return cms(action, p);
		case "/class.txt":
			Map<String, Object> menu = new LinkedHashMap<>();
			for (Map<String, String> r : all("part"))
				((List<Object>) menu.computeIfAbsent(r.get("type"), k -> new ArrayList<>())).add(m("sa", r.get("sa"), "name", r.get("name")));
			return menu;
		case "/api/dbms2.php":
			return dbms(action, p);
		case "/api/getdevid_new.php":
			return pushes(p);
		case "/2/statuses/user_timeline.json":
			return m("statuses", statuses(p.getOrDefault("uid", ""), num(p, "page", 1), num(p, "count", 20)));
		case "/2/comments/show.json":
			return wbComments(p);
		case "/wb/api_v2.php":
			return vendor(action, p);
		case "/stub/posts":
			return m("list", all(p.getOrDefault("type", "")));
		}
		if (path.startsWith("/img/") && path.endsWith(".png"))
			return png(path);
		return null;
	}

	// ---------- cms.example/api_v2.php ----------

	Object cms(String action, Map<String, String> p) throws Exception {
		String id = p.getOrDefault("id", "");
		int offset = num(p, "offset", 0), count = num(p, "count", 20);
		switch (action) {
		case "lastupdate": {
			// The menu version is computed from the part records; a client holding another one gets the file.
			String v = String.format("%010d", all("part").hashCode() & 0x7fffffff);
			return m("code", "1", "lastupdate", v, "class_file", v.equals(p.get("lastupdate")) ? null : "class.txt");
		}
		case "list": {
			List<Object> head = new ArrayList<>();
			for (Map<String, String> h : offset == 0 ? where("head", "cid", id) : List.<Map<String, String>>of()) {
				Map<String, String> n = one("news", "id", h.get("nid"));
				if (n != null)
					head.add(m("id", n.get("id"), "title", n.get("title"), "delay", h.get("delay"), "icon", n.get("icon")));
			}
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> n : all("news"))
				if (cids(id).contains(n.get("cid")))
					l.add(n);
			return m("head", head, "list", newsList(l, offset, count));
		}
		case "search": {
			// Keyword search over titles, descriptions and bodies of the news columns (not magazines).
			String k = p.getOrDefault("keyword", "").trim();
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> n : all("news"))
				if (!k.isEmpty() && cids("main").contains(n.get("cid")) && (n.get("title") + n.get("des") + n.get("body")).contains(k))
					l.add(n);
			return m("list", newsList(l, offset, count));
		}
		case "zazhi": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> z : newest(all("zazhi"), "cb"))
				l.add(m("id", z.get("id"), "title", z.get("title"), "qs", z.get("qs"), "cb", z.get("cb"), "des", z.get("des"),
						"adddate", z.get("cb"), "icon", z.get("icon")));
			return m("zazhi", l);
		}
		case "zazhilist": {
			Map<String, String> z = one("zazhi", "id", id);
			List<Object> l = new ArrayList<>();
			for (Map<String, String> n : page(where("news", "cid", id), offset, count))
				l.add(m("id", n.get("id"), "title", n.get("title"), "des", n.get("des"), "icon", n.get("icon")));
			return z == null ? m("list", l) : m("head", m("id", z.get("id"), "title", z.get("title"), "icon", z.get("icon")), "list", l);
		}
		case "wqlist": {
			// Past issues newest first, grouped by year; offset counts from 1 (the app sends page*count+1).
			Map<String, List<Object>> years = new LinkedHashMap<>();
			for (Map<String, String> z : page(newest(all("zazhi"), "cb"), offset - 1, count))
				years.computeIfAbsent(z.get("cbnf"), k -> new ArrayList<>()).add(m("id", z.get("id"), "title", z.get("title"),
						"qs", z.get("qs"), "cbsj", z.get("cb"), "des", z.get("des"), "icon", z.get("icon")));
			List<Object> l = new ArrayList<>();
			years.forEach((y, items) -> l.add(m("cbnf", y, "list", items)));
			return m("list", l);
		}
		case "drawlist": {
			List<Object> l = new ArrayList<>();
			List<Map<String, String>> sets = new ArrayList<>();
			for (Map<String, String> s : all("picset"))
				if (cids(id).contains(s.get("cid")))
					sets.add(s);
			for (Map<String, String> s : page(newest(sets, "date"), offset, count))
				l.add(m("nid", s.get("id"), "title", s.get("title"), "des", s.get("des"), "icon",
						s.get("icon"), "u_date", s.get("date")));
			return m("list", l);
		}
		case "piclist": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : where("pic", "set", id))
				l.add(m("title", r.get("title"), "des", r.get("des"), "icon", r.get("icon")));
			return m("list", l);
		}
		case "home": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> h : all("home")) {
				Map<String, String> n = one("news", "id", h.get("id")), s = one("picset", "id", h.get("id"));
				Map<String, String> r = n != null ? n : s;
				if (r != null)
					l.add(m("nid", r.get("id"), "title", r.get("title"), "des", r.get("des"), "icon", r.get("icon"), "u_date",
							r.get("date"), "other", r.get("cid"), "sugfrom", n != null ? "0" : "1"));
			}
			return m("list", l);
		}
		case "article":
			return article(id);
		case "commentlist": {
			List<Map<String, String>> c = newest(where("comment", "nid", id), "date");
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : page(c, offset, count))
				l.add(m("name", r.get("name"), "content", r.get("content"), "adddate", r.get("date")));
			return m("totals", String.valueOf(c.size()), "list", l);
		}
		case "wzpl": {
			String text = p.getOrDefault("content", "").trim();
			if (text.isEmpty())
				return code(false, "评论内容不能为空");
			if (one("news", "id", id) == null && one("picset", "id", id) == null)
				return code(false, "文章不存在");
			add("comment", id, p.getOrDefault("name", "").isEmpty() ? "网友" : p.get("name"), now(), text);
			return code(true, "评论成功");
		}
		case "weirenwu":
		case "weiboqun": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> u : page(where("wbuser", "group", action), offset, count))
				l.add(m("id", u.get("id"), "name", u.get("name"), "location", u.get("location"), "friends_count",
						u.get("friends"), "statuses_count", String.valueOf(where("status", "user", u.get("id")).size()),
						"followers_count", u.get("followers"), "profile_image_url", u.get("icon")));
			return m("list", l);
		}
		case "fullad": {
			// "time" is the version of the ad list: it changes only when the ads do.
			List<Object> l = new ArrayList<>();
			for (Map<String, String> a : all("ad"))
				l.add(m("id", a.get("id"), "type", a.get("type"), "url", a.get("url"), "times", a.get("times"), "s_time",
						a.get("s_time"), "e_time", a.get("e_time")));
			return m("time", String.valueOf(all("ad").hashCode() & 0x7fffffff), "list", l);
		}
		case "adzip":
			return adZip(id);
		case "fixedad": {
			// List ads for the list type and keyword; an empty adtype or keyword in the data matches any.
			List<Object> l = new ArrayList<>();
			for (Map<String, String> a : all("fixedad"))
				if ((a.get("adtype").isEmpty() || a.get("adtype").equals(p.get("type")))
						&& (a.get("keyword").isEmpty() || a.get("keyword").equals(p.get("keyword"))))
					l.add(m("nid", a.get("nid"), "title", a.get("title"), "icon", a.get("icon"), "other", a.get("url")));
			return m("list", l);
		}
		}
		return null;
	}

	/** Columns a list id stands for: a part type (221, 227) its columns, "main" the news columns (221), else itself. */
	Set<String> cids(String id) {
		Set<String> c = new HashSet<>();
		for (Map<String, String> r : where("part", "type", "main".equals(id) ? "221" : id))
			c.add(r.get("sa"));
		if (c.isEmpty())
			c.add(id);
		return c;
	}

	/** News items with the keys of HQJsonDao (id, adddate) and of the entity Listitem (nid, u_date). */
	List<Object> newsList(List<Map<String, String>> l, int offset, int count) {
		List<Object> r = new ArrayList<>();
		for (Map<String, String> n : page(newest(l, "date"), offset, count))
			r.add(m("id", n.get("id"), "nid", n.get("id"), "title", n.get("title"), "des", n.get("des"), "adddate", n.get("date"),
					"u_date", n.get("date"), "icon", n.get("icon")));
		return r;
	}

	/** The article page (news, magazine article or picture set) shown in the reader's WebView. */
	String article(String id) {
		Map<String, String> n = one("news", "id", id), s = one("picset", "id", id);
		if (n == null && s == null)
			return null;
		Map<String, String> r = n != null ? n : s;
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(r.get("title")))
				.append("</title><script>function get_link_info(){document.getElementById('link').style.display='block';}</script>")
				.append("</head><body><h2>").append(esc(r.get("title"))).append("</h2><p>").append(esc(r.get("date")))
				.append("</p>");
		if (n != null) {
			if (!n.get("icon").isEmpty())
				b.append("<img src=\"").append(n.get("icon")).append("\" width=\"100%\">");
			for (String para : n.get("body").split("\\\\n"))
				b.append("<p>").append(esc(para)).append("</p>");
		} else
			for (Map<String, String> pic : where("pic", "set", id))
				b.append("<img src=\"").append(pic.get("icon")).append("\" width=\"100%\"><p>").append(esc(pic.get("des"))).append("</p>");
		b.append("<p>评论 ").append(where("comment", "nid", id).size()).append("</p><p id=\"link\" style=\"display:none\">")
				.append(SITE).append("/s/").append(id).append("</p></body></html>");
		return b.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------- dbms.newsapp.example ----------

	Object dbms(String action, Map<String, String> p) {
		switch (action) {
		case "dbms.getuid": {
			String dev = p.getOrDefault("device_id", "");
			if (dev.isEmpty())
				return code(false, "缺少设备号");
			Map<String, String> d = one("device", "device_id", dev);
			if (d == null)
				d = add("device", dev, String.valueOf(++seq));
			return m("code", "1", "uid", d.get("uid"));
		}
		case "dbms.checkversion": {
			Map<String, String> v = all("version").isEmpty() ? null : all("version").get(0);
			if (v == null)
				return m("code", "0", "available", "0", "force", "1");
			String ver = p.getOrDefault("ver", "0");
			// force "0" means forced (ClientInfo): below the minimum version.
			return m("code", "1", "latestversion", v.get("latest"), "available", older(ver, v.get("latest")) ? "1" : "0",
					"update_url", v.get("update_url"), "alert", v.get("alert"), "force", older(ver, v.get("minimum")) ? "0" : "1");
		}
		case "dbms.suggest": {
			String text = p.getOrDefault("suggest", "").trim();
			if (text.isEmpty())
				return code(false, "内容不能为空");
			add("feedback", p.getOrDefault("uid", ""), p.getOrDefault("email", ""), text, p.getOrDefault("os_ver", ""),
					p.getOrDefault("client_ver", ""), now());
			return code(true, "感谢您的反馈");
		}
		case "dbms.remind":
			add("remind", p.getOrDefault("uid", ""), now());
			return code(true, "");
		}
		return null;
	}

	/** Dotted version comparison: a < b. */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
			int w = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
			if (u != w)
				return u < w;
		}
		return false;
	}

	// ---------- push.cms.newsapp.example ----------

	/** Pushes newer than the ids the app sends: article pushes (type 0) after lastmid, located ones after lasthid. */
	Object pushes(Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		for (Map<String, String> r : all("push")) {
			Map<String, String> n = one("news", "id", r.get("nid"));
			int last = num(p, "0".equals(r.get("pushtype")) ? "lastmid" : "lasthid", 0);
			if (n != null && Integer.parseInt(r.get("mid")) > last)
				l.add(m("aid", n.get("id"), "title", n.get("title"), "icon", n.get("icon"), "pushtype", r.get("pushtype"), "mid",
						r.get("mid"), "des", n.get("des"), "content_type", r.get("content_type"), "moveto_frame",
						r.get("moveto_frame"), "location", r.get("location")));
		}
		return m("list", l);
	}

	// ---------- weibo ----------

	static final SimpleDateFormat WB = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	static String wbDate(String d) throws Exception {
		return WB.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d));
	}

	/** A user's statuses; page counts from 1. */
	List<Object> statuses(String uid, int page, int count) throws Exception {
		List<Object> r = new ArrayList<>();
		for (Map<String, String> s : page(newest(where("status", "user", uid), "date"), (Math.max(page, 1) - 1) * count, count))
			r.add(status(s, true));
		return r;
	}

	Map<String, Object> status(Map<String, String> s, boolean withRetweet) throws Exception {
		Map<String, String> u = one("wbuser", "id", s.get("user"));
		Map<String, Object> o = m("id", s.get("id"), "created_at", wbDate(s.get("date")), "text", s.get("text"), "source",
				s.get("source"), "comments_count", String.valueOf(where("wbcomment", "sid", s.get("id")).size()),
				"reposts_count", String.valueOf(where("status", "retweet", s.get("id")).size()), "user",
				m("id", s.get("user"), "name", u == null ? s.get("user") : u.get("name"), "profile_image_url",
						u == null ? "" : u.get("icon")));
		if (!s.get("pic").isEmpty()) {
			// each size has its own address, as on the real service: .../thumbnail/NAME.png and so on
			for (String size : new String[] { "thumbnail", "bmiddle", "original" })
				o.put(size + "_pic", s.get("pic").replaceFirst("[^/]*$", size + "/$0"));
		}
		Map<String, String> re = one("status", "id", s.get("retweet"));
		if (withRetweet && re != null)
			o.put("retweeted_status", status(re, false));
		return o;
	}

	Object wbComments(Map<String, String> p) throws Exception {
		List<Map<String, String>> c = newest(where("wbcomment", "sid", p.getOrDefault("id", "")), "date");
		int count = num(p, "count", 20);
		List<Object> l = new ArrayList<>();
		for (Map<String, String> r : page(c, (Math.max(num(p, "page", 1), 1) - 1) * count, count))
			l.add(m("created_at", wbDate(r.get("date")), "text", r.get("text"), "user", m("name", r.get("name"))));
		return m("comments", l);
	}

	// ---------- api.vendor.example/wb/api_v2.php ----------

	Object vendor(String action, Map<String, String> p) {
		String uid = p.getOrDefault("uid", ""), sname = p.getOrDefault("sname", "");
		// The account this uid has bound for sname (the latest binding).
		Map<String, String> bound = null;
		for (Map<String, String> b : where("bind", "sname", sname))
			if (b.get("uid").equals(uid))
				bound = b;
		switch (action) {
		case "shorturl": {
			String aid = p.getOrDefault("aid", "");
			if (one("news", "id", aid) == null && one("picset", "id", aid) == null)
				return code(false, "文章不存在");
			return m("code", "1", "url", SITE + "/s/" + aid);
		}
		case "bind":
			// Stand-in sign-in page: a name field; submitting binds it and redirects to the callback.
			return "<html><head><meta charset=\"utf-8\"></head><body><form method=\"post\" action=\"" + VENDOR
					+ "\"><input type=\"hidden\" name=\"action\" value=\"bindok\"><input type=\"hidden\" name=\"uid\" value=\""
					+ esc(uid) + "\"><input type=\"hidden\" name=\"sname\" value=\"" + esc(sname) + "\">" + esc(sname)
					+ " 账号 <input name=\"username\"><input type=\"submit\" value=\"授权\"></form></body></html>";
		case "bindok": {
			String name = p.getOrDefault("username", "").trim();
			if (name.isEmpty() || sname.isEmpty())
				return code(false, "账号不能为空");
			Map<String, String> u = one("wbuser", "name", name);
			String userid = u != null ? u.get("id") : String.valueOf(++seq);
			if (u == null)
				add("wbuser", userid, "bound", name, "", "0", "0", "http://cms.example/img/u" + userid + ".png");
			for (Map<String, String> b : where("bind", "sname", sname))
				if (b.get("uid").equals(uid))
					db.get("bind").remove(b);
			add("bind", uid, sname, userid, name);
			return "Location: " + VENDOR + "?action=callback&sname=" + sname + "&userid=" + userid + "&username="
					+ java.net.URLEncoder.encode(name, StandardCharsets.UTF_8);
		}
		}
		if (bound == null)
			return code(false, "请先绑定账号");
		String date = now();
		switch (action) {
		case "share": {
			String text = p.getOrDefault("content", "").trim();
			if (text.isEmpty())
				return code(false, "分享内容不能为空");
			add("share", uid, sname, text, p.getOrDefault("picurl", ""), p.getOrDefault("url", ""), p.getOrDefault("title", ""), date);
			if ("sina".equals(sname))
				add("status", String.valueOf(++seq), bound.get("userid"), date, "新闻杂志", text, p.getOrDefault("picurl", ""), "");
			return code(true, "分享成功");
		}
		case "comment":
		case "repost": {
			String sid = p.getOrDefault("sid", ""), text = p.getOrDefault("comment".equals(action) ? "comment" : "status", "").trim();
			if (one("status", "id", sid) == null)
				return code(false, "微博不存在");
			if ("comment".equals(action) || "1".equals(p.get("is_comment"))) {
				if (text.isEmpty())
					return code(false, "评论内容不能为空");
				add("wbcomment", sid, bound.get("username"), date, text);
			}
			if ("repost".equals(action))
				add("status", String.valueOf(++seq), bound.get("userid"), date, "新闻杂志", text.isEmpty() ? "转发微博" : text, "", sid);
			return code(true, "comment".equals(action) ? "评论成功" : "转发成功");
		}
		}
		return null;
	}

	// ---------- images and ad packages ----------

	/** A small solid PNG whose colour is derived from its path. */
	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 160; x++)
				img.setRGB(x, y, x < 8 || y < 8 || x > 151 || y > 111 ? 0xffffff : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** An ad package: index.html holding an html ad's content, or index.mp4 read from the file a video ad names. */
	byte[] adZip(String id) throws Exception {
		Map<String, String> a = one("ad", "id", id);
		if (a == null)
			return null;
		boolean video = "video".equals(a.get("type"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry(video ? "index.mp4" : "index.html"));
			z.write(video ? Files.readAllBytes(new File(dir, a.get("content")).toPath()) : a.get("content").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
