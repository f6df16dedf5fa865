// Stands in for the app's own backend server (not in this repository): the rows and files it stores, and the
// generic calls /antu/p_<name>/p_<name>_<op> answered from them.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables of rows (every value a String) keyed by entity name, plus the uploaded files. Not thread-safe:
 * BackendServer calls it under one lock.
 */
final class Rows {

	/** One file part of a multipart request (AQuery names them files[i]). */
	record Upload(String name, String filename, byte[] data) {

		/** The image type read from the first bytes or the file name, or null for anything else. */
		String imageExt() {
			byte[] d = data;
			if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "jpg";
			if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "png";
			if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "gif";
			if (d.length > 2 && d[0] == 'B' && d[1] == 'M') return "bmp";
			String n = filename == null ? "" : filename.toLowerCase(Locale.ROOT);
			Matcher m = Pattern.compile("\\.(jpe?g|png|gif|bmp|webp)$").matcher(n);
			return m.find() ? m.group(1) : null;
		}
	}

	static final String[] COUNTS = { "commentcount", "viewcount", "goodcount", "joincount" };
	/** The field that receives uploaded images (default "imgs"), named as the screens read it. */
	private static final Map<String, String> IMAGE_FIELD = Map.of("adv", "img", "carinfo", "img", "cardinfo", "img",
			"soft", "img", "safevideo", "cover");
	/** The field that receives other uploads as <a href> (default "files"); the video screens read "video". */
	private static final Map<String, String> FILE_FIELD = Map.of("safevideo", "video");
	/** Uploads that also fill one field each, in order (ActWoYaoQiuZhi sends the ID card photo, then the car photo). */
	private static final Map<String, List<String>> IMAGE_SLOTS = Map.of("easymanjob", List.of("idcardimg", "carimg"));
	/** Keys that lists read and the posting screens do not send; review states start at "0" (awaiting review). */
	private static final Map<String, Map<String, String>> DEFAULTS = Map.of(
			"easymanjob", Map.of("status", "0"),
			"easymanjobdept", Map.of("bizstatus", "0", "taxstatus", "0", "orgstatus", "0"),
			"easymanjobexec", Map.of("bizstatus", "0", "idcardstatus", "0"),
			"online", Map.of("feedback", ""));
	/** Updates sent with cond['x'] only (ActInfoUudateAll, ActInfoUudateOne): these keys find the row, the rest is set. */
	private static final Map<String, List<String>> COND_KEYS = Map.of("ownerinfo", List.of("notypes", "no"),
			"driverinfo", List.of("idcard"));
	private static final Pattern COND = Pattern.compile("cond\\[['\"]?([^'\"\\]]+)['\"]?\\]");
	private static final Pattern SORT = Pattern.compile("['\"]?(\\w+)['\"]?\\s*:\\s*(-?\\d+)");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private long lastId;
	final Users users = new Users(this);

	void clear() {
		tables.clear();
		files.clear();
		lastId = 0;
	}

	List<Map<String, String>> table(String e) {
		return tables.computeIfAbsent(e, k -> new ArrayList<>());
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	Map<String, String> find(String e, Predicate<Map<String, String>> p) {
		for (Map<String, String> r : table(e)) {
			if (p.test(r)) return r;
		}
		return null;
	}

	Map<String, String> row(String e, String id) {
		return id == null ? null : find(e, r -> id.equals(r.get("id")));
	}

	Map<String, String> latest(String e) {
		List<Map<String, String>> t = table(e);
		return t.isEmpty() ? null : t.get(t.size() - 1);
	}

	byte[] file(String path) {
		return files.get(path);
	}

	/** The form fields "<e>.<field>", without the prefix. */
	static Map<String, String> fields(String e, Map<String, String> p) {
		Map<String, String> f = new LinkedHashMap<>();
		p.forEach((k, v) -> {
			if (k.startsWith(e + ".")) f.put(k.substring(e.length() + 1), v);
		});
		return f;
	}

	/** The fields of cond['x'] params. */
	static Map<String, String> conds(Map<String, String> p) {
		Map<String, String> c = new LinkedHashMap<>();
		p.forEach((k, v) -> {
			Matcher m = COND.matcher(k);
			if (m.matches()) c.put(m.group(1), v);
		});
		return c;
	}

	/** Answers one generic call, or null when the op is unknown (404). */
	Object call(String e, String op, Map<String, String> p, List<Upload> ups) {
		if (e.equals("users")) {
			Object r = users.call(op, p, ups);
			if (r != null) return r;
		}
		if (e.equals("safevideo") && op.equals("phoneReadAntusafevideoById")) return videoAds(p.get("id"));
		if (op.startsWith("create") || op.startsWith("phoneCreate")) return create(e, p, ups);
		if (op.startsWith("update")) return update(e, p);
		if (op.startsWith("phoneDelete")) return table(e).removeIf(r -> r.get("id").equals(p.get("id"))) ? "OK" : "NOTOK";
		if (op.equals("phonePlusGood")) return good(e, p);
		if (op.startsWith("read") || op.startsWith("phoneRead")) {
			if (op.endsWith("ById")) return byId(e, p.get("id"));
			if (op.contains("ByPage")) return list(e, op, p);
		}
		return null;
	}

	private Object create(String e, Map<String, String> p, List<Upload> ups) {
		Map<String, String> f = fields(e, p);
		String uid = f.get("uid"), ownto = f.get("ownto");
		if (e.endsWith("join") && !blank(uid) && !blank(ownto)
				&& find(e, r -> uid.equals(r.get("uid")) && ownto.equals(r.get("ownto"))) != null) {
			return "EXIST";
		}
		insert(e, f, ups);
		if (e.endsWith("comment")) bump(row(e.substring(0, e.length() - 7), ownto), "commentcount");
		if (e.endsWith("join")) bump(row(e.substring(0, e.length() - 4), ownto), "joincount");
		return "OK";
	}

	/** Stores a new row: a new id, the dates and counts the lists read, and the uploads as HTML fragments. */
	Map<String, String> insert(String e, Map<String, String> f, List<Upload> ups) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", newId());
		String named = f.remove("id");
		r.putAll(f);
		if (!blank(named)) r.putIfAbsent("ownto", named); // a create that names a row by id (a school's sign-up) belongs to it
		String now = now();
		r.putIfAbsent("dates", now);
		r.putIfAbsent("pubdate", now);
		for (String c : COUNTS) r.putIfAbsent(c, "0");
		DEFAULTS.getOrDefault(e, Map.of()).forEach(r::putIfAbsent);
		if (e.endsWith("comment")) r.putIfAbsent("pid", "");
		String imageField = IMAGE_FIELD.getOrDefault(e, "imgs");
		List<String> slots = IMAGE_SLOTS.getOrDefault(e, List.of());
		StringBuilder images = new StringBuilder(r.getOrDefault(imageField, "")), others = new StringBuilder();
		for (int i = 0; i < ups.size(); i++) {
			String src = "../" + save(e, ups.get(i));
			if (ups.get(i).imageExt() != null) {
				images.append("<img src=\"").append(src).append("\"/>");
				if (i < slots.size()) r.put(slots.get(i), "<img src=\"" + src + "\"/>");
			} else {
				others.append("<a href=\"").append(src).append("\">").append(src.substring(src.lastIndexOf('/') + 1))
						.append("</a>");
			}
		}
		r.put(imageField, images.toString());
		slots.forEach(s -> r.putIfAbsent(s, ""));
		if (others.length() > 0) r.merge(FILE_FIELD.getOrDefault(e, "files"), others.toString(), String::concat);
		table(e).add(r);
		return r;
	}

	/** Keeps an upload under assets/up/<e>/ with its own (cleaned) name; returns that path below /antu/. */
	String save(String e, Upload u) {
		String name = u.filename() == null ? "" : u.filename().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String ext = u.imageExt();
		if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
		if (!name.contains(".") && ext != null) name += "." + ext;
		String path = "assets/up/" + e + "/" + name;
		for (int n = 1; files.containsKey(path); n++) path = "assets/up/" + e + "/" + n + "_" + name;
		files.put(path, u.data());
		return path;
	}

	private Object update(String e, Map<String, String> p) {
		Map<String, String> f = fields(e, p), r = null;
		if (f.containsKey("id")) {
			r = row(e, f.remove("id"));
		} else if (COND_KEYS.containsKey(e)) {
			Map<String, String> c = conds(p);
			r = find(e, x -> COND_KEYS.get(e).stream().allMatch(k -> c.getOrDefault(k, "").equals(x.getOrDefault(k, ""))));
			if (r == null) {
				insert(e, c, List.of());
				return "OK";
			}
			f = c;
		}
		if (r == null) return "NOTOK";
		r.putAll(f);
		return "OK";
	}

	private Object good(String e, Map<String, String> p) {
		Map<String, String> f = fields(e + "good", p);
		String uid = f.getOrDefault("uid", ""), ownto = f.getOrDefault("ownto", "");
		if (find(e + "good", r -> uid.equals(r.get("uid")) && ownto.equals(r.get("ownto"))) != null) return "EXIST";
		insert(e + "good", f, List.of());
		bump(row(e, ownto), "goodcount");
		return "OK";
	}

	private Object byId(String e, String id) {
		Map<String, String> r = row(e, id);
		if (r == null) return "NOTOK";
		bump(r, "viewcount");
		return view(e, r);
	}

	/** The ads shown before a video: videoadv rows owned by the video or by none; "NOTOK" (no ad) if there are none. */
	private Object videoAds(String id) {
		List<Object> ads = new ArrayList<>();
		for (Map<String, String> a : table("videoadv")) {
			if (blank(a.get("ownto")) || a.get("ownto").equals(id)) ads.add(view("videoadv", a));
		}
		return ads.isEmpty() ? "NOTOK" : ads;
	}

	private static void bump(Map<String, String> r, String field) {
		if (r == null) return;
		int n;
		try {
			n = Integer.parseInt(r.getOrDefault(field, "0"));
		} catch (NumberFormatException x) {
			n = 0;
		}
		r.put(field, String.valueOf(n + 1));
	}

	/** ...ByPage and ...ByPageSort answer [count, rows]; ...NoCount, ...Near and phoneRead... answer the rows alone. */
	private Object list(String e, String op, Map<String, String> p) {
		Map<String, String> cond = conds(p);
		List<Map<String, String>> hits = new ArrayList<>();
		List<Map<String, String>> t = table(e);
		for (int i = t.size() - 1; i >= 0; i--) {
			if (matches(t.get(i), cond, false)) hits.add(t.get(i)); // newest first
		}
		if (p.containsKey("sort")) {
			hits.sort(bySort(p.get("sort")));
		} else if (p.containsKey("lat") && p.containsKey("lng")) {
			double lat = num(p.get("lat")), lng = num(p.get("lng"));
			hits.sort(Comparator.comparingDouble(r -> distance(r, lat, lng)));
		}
		long size = number(p.get("pageSize"), Integer.MAX_VALUE), from = (number(p.get("pageNum"), 1) - 1) * size;
		List<Object> page = new ArrayList<>();
		for (long i = Math.max(0, from); i < hits.size() && i < from + size; i++) page.add(view(e, hits.get((int) i)));
		if (e.equals("adv") && op.startsWith("phoneRead")) {
			// news pinned to the banners (istop set) follow the ads; conds apply to the fields such a row has
			for (Map<String, String> n : table("news")) {
				if (!blank(n.get("istop")) && matches(n, cond, true)) page.add(view("news", n));
			}
		}
		boolean bare = op.startsWith("phoneRead") || op.endsWith("NoCount") || op.endsWith("Near");
		return bare ? page : List.of(hits.size(), page);
	}

	/** cond['x']: equality; "<=v" / ">=v" compare text (a longer stored date is cut to v's length); name: contains. */
	private static boolean matches(Map<String, String> r, Map<String, String> cond, boolean presentOnly) {
		for (Map.Entry<String, String> c : cond.entrySet()) {
			String k = c.getKey(), want = c.getValue();
			if (presentOnly && !r.containsKey(k)) continue;
			String v = r.getOrDefault(k, "");
			if (want.startsWith("<=") || want.startsWith(">=")) {
				String bound = want.substring(2);
				int cmp = (v.length() > bound.length() ? v.substring(0, bound.length()) : v).compareTo(bound);
				if (want.charAt(0) == '<' ? cmp > 0 : cmp < 0) return false;
			} else if (k.equals("name") ? !v.contains(want) : !v.equals(want)) {
				return false;
			}
		}
		return true;
	}

	/** sort={field:-1,...}: numbers compare as numbers, -1 means descending. */
	private static Comparator<Map<String, String>> bySort(String sort) {
		Comparator<Map<String, String>> all = (a, b) -> 0;
		Matcher m = SORT.matcher(sort);
		while (m.find()) {
			String k = m.group(1);
			Comparator<Map<String, String>> one = (a, b) -> {
				String x = a.getOrDefault(k, ""), y = b.getOrDefault(k, "");
				double dx = num(x), dy = num(y);
				return Double.isNaN(dx) || Double.isNaN(dy) ? x.compareTo(y) : Double.compare(dx, dy);
			};
			all = all.thenComparing(m.group(2).startsWith("-") ? one.reversed() : one);
		}
		return all;
	}

	/** Distance to (lat, lng) from the row's lat/lng, or its location "[lng,lat]" / "lng,lat"; unknown sorts last. */
	private static double distance(Map<String, String> r, double lat, double lng) {
		double rlat = num(r.get("lat")), rlng = num(r.get("lng"));
		if (Double.isNaN(rlat) || Double.isNaN(rlng)) {
			String[] loc = r.getOrDefault("location", "").replaceAll("[\\[\\]\"\\s]", "").split(",");
			rlng = loc.length == 2 ? num(loc[0]) : Double.NaN;
			rlat = loc.length == 2 ? num(loc[1]) : Double.NaN;
		}
		if (Double.isNaN(rlat + rlng + lat + lng)) return Double.MAX_VALUE;
		double dx = (rlng - lng) * Math.cos(Math.toRadians(lat)), dy = rlat - lat;
		return dx * dx + dy * dy;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException x) {
			return Double.NaN;
		}
	}

	private static long number(String s, long dflt) {
		double d = s == null ? Double.NaN : num(s);
		return Double.isNaN(d) || d < 1 ? dflt : (long) d;
	}

	/** A row as answered: with "users" (and uname/uimg) from its uid, nick from its "from" account, pidname for replies. */
	Map<String, Object> view(String e, Map<String, String> r) {
		Map<String, Object> o = new LinkedHashMap<>(r);
		o.remove("psw");
		String uid = r.get("uid");
		if (uid != null) {
			Map<String, String> u = row("users", uid);
			Map<String, Object> pub = u != null ? users.pub(u) : new LinkedHashMap<>(Map.of("id", uid, "nick", "", "imgs", ""));
			o.put("users", pub);
			o.putIfAbsent("uname", pub.get("nick"));
			o.putIfAbsent("uimg", pub.get("imgs"));
		}
		String from = r.get("from");
		if (from != null) {
			Map<String, String> u = find("users", x -> from.equals(x.get("account")));
			o.putIfAbsent("nick", u == null ? "" : u.getOrDefault("nick", ""));
		}
		if (e.endsWith("comment")) {
			Map<String, String> parent = blank(r.get("pid")) ? null : row(e, r.get("pid"));
			o.putIfAbsent("pidname", parent == null ? "" : view(e, parent).getOrDefault("uname", ""));
		}
		return o;
	}
}
