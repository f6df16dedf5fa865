// Stands in for the app's own backend server (not in this repository): its user accounts (p_users_* calls and the
// older /antu/reg, /antu/login, /antu/updatepsw).
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/** User rows live in the "users" table of Rows; every field is a String. Texts the phone would get go to "sms". */
final class Users {

	/** The keys the login screens copy into AntuApplication, answered "" when not set. */
	private static final List<String> KEYS = List.of("id", "account", "nick", "name", "sex", "birthdate", "phone",
			"idcard", "email", "addr", "types", "imgs", "carnum", "runnum", "carimg", "runimg", "idcardimg");
	/** ActUpdate's required fields: while one is empty, login answers msg "ERROR" and the app opens ActUpdate. */
	private static final List<String> REQUIRED = List.of("account", "nick", "name", "birthdate", "phone", "idcard");
	/** phoneUsersVerifyImg flag: 2 ID card (ActShenFenZhengYanZheng), 3 driving licence, 4 vehicle licence. */
	private static final Map<String, String> VERIFY_FIELD = Map.of("2", "idcardimg", "3", "carimg", "4", "runimg");

	private final Rows rows;
	private final Random random = new Random();

	Users(Rows rows) {
		this.rows = rows;
	}

	/** Answers /antu/p_users/p_users_<op>, or null to leave the op to the generic calls. */
	Object call(String op, Map<String, String> p, List<Rows.Upload> ups) {
		Map<String, String> f = Rows.fields("users", p);
		Map<String, String> u = rows.row("users", f.remove("id"));
		return switch (op) {
		case "phoneReg" -> register(f);
		case "phoneLogin" -> login(f);
		case "updateAntuusers" -> update(u, f);
		case "phoneUpdateBasicInfo" -> basicInfo(u, f, ups);
		case "phoneChangepsw" -> changePsw(find("phone", f.get("phone"), p.get("oldpsw")), f.get("psw"));
		case "phoneFindPsw" -> findPsw(f.get("phone"));
		case "phoneUsersVerify" -> rows.find("users", x -> same(x, f, "idcard") && same(x, f, "name")) != null ? "OK" : "NOTOK";
		case "phoneUsersVerifyImg" -> verifyImg(u, f, p.get("flag"), ups);
		case "phoneUsersVerifyPhone" -> u == null ? "NOTOK" : sms(f.get("phonenum"), String.format("%06d", random.nextInt(1000000)));
		case "phoneUpdateUsersPhone" -> u == null || Rows.blank(f.get("phonenum")) ? "NOTOK" : set(u, "phone", f.get("phonenum"));
		default -> null;
		};
	}

	/** The user as answered: the KEYS first ("" when unset), then any other stored field, never the password. */
	Map<String, Object> pub(Map<String, String> u) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : KEYS) o.put(k, u.getOrDefault(k, ""));
		u.forEach(o::putIfAbsent);
		o.remove("psw");
		return o;
	}

	private static boolean same(Map<String, String> u, Map<String, String> f, String k) {
		return Objects.equals(u.get(k), f.get(k));
	}

	private Map<String, String> find(String key, String value, String psw) {
		return value == null ? null : rows.find("users", x -> value.equals(x.get(key)) && Objects.equals(psw, x.get("psw")));
	}

	private Map<String, String> newUser(Map<String, String> f) {
		Map<String, String> u = new LinkedHashMap<>();
		u.put("id", rows.newId());
		u.putAll(f);
		u.putIfAbsent("imgs", "");
		u.put("dates", Rows.now());
		rows.table("users").add(u);
		return u;
	}

	private Object register(Map<String, String> f) {
		String account = f.get("account");
		if (Rows.blank(account) || Rows.blank(f.get("psw"))) return "NOTOK";
		if (rows.find("users", x -> account.equals(x.get("account"))) != null) return "-用户名已存在";
		newUser(f);
		return "OK";
	}

	private Object login(Map<String, String> f) {
		Map<String, String> u = find("account", f.get("account"), f.get("psw"));
		if (u == null) return "NOTOK";
		if (f.get("pushuid") != null) u.put("pushuid", f.get("pushuid"));
		Map<String, Object> o = pub(u);
		o.put("msg", REQUIRED.stream().anyMatch(k -> Rows.blank(u.get(k))) ? "ERROR" : "OK");
		return o;
	}

	private Object update(Map<String, String> u, Map<String, String> f) {
		if (u == null) return "NOTOK";
		String account = f.get("account");
		if (account != null && rows.find("users", x -> x != u && account.equals(x.get("account"))) != null) return "-用户名已存在";
		u.putAll(f);
		return "OK";
	}

	/** ActUserInfo / ActUserInfoEdit: the changed user comes back as JSON; files[0] is the new avatar. */
	private Object basicInfo(Map<String, String> u, Map<String, String> f, List<Rows.Upload> ups) {
		if (u == null) return "NOTOK";
		u.putAll(f);
		if (!ups.isEmpty()) u.put("imgs", tags(ups));
		return pub(u);
	}

	private Object changePsw(Map<String, String> u, String psw) {
		return u == null || Rows.blank(psw) ? "NOTOK" : set(u, "psw", psw);
	}

	private Object findPsw(String phone) {
		Map<String, String> u = phone == null ? null : rows.find("users", x -> phone.equals(x.get("phone")));
		if (u == null) return "NOTOK";
		sms(phone, u.get("psw"));
		return "OK";
	}

	private Object verifyImg(Map<String, String> u, Map<String, String> f, String flag, List<Rows.Upload> ups) {
		String field = VERIFY_FIELD.get(flag);
		if (u == null || field == null) return "NOTOK";
		u.putAll(f);
		u.put(field, tags(ups));
		return "OK";
	}

	private String tags(List<Rows.Upload> ups) {
		StringBuilder sb = new StringBuilder();
		for (Rows.Upload up : ups) sb.append("<img src=\"../").append(rows.save("users", up)).append("\"/>");
		return sb.toString();
	}

	private static Object set(Map<String, String> u, String key, String value) {
		u.put(key, value);
		return "OK";
	}

	/** A text to a phone: kept as an "sms" row (phone, cont) that tests can read back; answers the text. */
	private String sms(String phone, String text) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("phone", phone == null ? "" : phone);
		m.put("cont", text);
		rows.insert("sms", m, List.of());
		return text;
	}

	/** /antu/reg (ActReg, from an older app): users.uname, users.upsw, users.uphone, users.email. */
	Object oldRegister(Map<String, String> p) {
		Map<String, String> f = Rows.fields("users", p);
		String name = f.get("uname"), phone = f.get("uphone");
		if (Rows.blank(name) || Rows.blank(phone) || Rows.blank(f.get("upsw"))) return "NOTOK";
		if (rows.find("users", x -> name.equals(x.get("account")) || phone.equals(x.get("phone"))) != null) return "EXIST";
		Map<String, String> u = new LinkedHashMap<>();
		u.put("account", name);
		u.put("nick", name);
		u.put("psw", f.get("upsw"));
		u.put("phone", phone);
		u.put("email", f.getOrDefault("email", ""));
		u.put("types", "1");
		newUser(u);
		return "OK";
	}

	/** /antu/login (DialogSystemUtil): users.uphone, users.upsw; answers [user] or "NOTOK". */
	Object oldLogin(Map<String, String> p) {
		Map<String, String> u = find("phone", p.get("users.uphone"), p.get("users.upsw"));
		return u == null ? "NOTOK" : List.of(pub(u));
	}

	/** /antu/updatepsw (ActSetPassword): smenusers.account, smenusers.psw (new), oldpsw. */
	Object oldChangePsw(Map<String, String> p) {
		return changePsw(find("account", p.get("smenusers.account"), p.get("oldpsw")), p.get("smenusers.psw"));
	}
}
