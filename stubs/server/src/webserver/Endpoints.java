// Stand-in for the app's own web server, which can't be had: the endpoints, each computing its reply
// from the Store. Replies carry no trailing newline and no empty last field the client indexes.
package webserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webserver.StandInServer.Req;
import webserver.Store.Msg;

final class Endpoints {
	static final String ADS = "/advertisements/B7AE5B0D790891D510BA79BE1/";
	/** Name of the address file, relative to /advertisements/. */
	static final String ADDRESS_FILE = "B7AE5B0D790891D510BA79BE1/addresses";
	/** Newest app version; the client sends its own as No=. */
	static final String VERSION = "1.4";
	static final int ACCOUNTS_PER_PHONE = 3, NEW_ACCOUNTS_PER_DAY = 1000;
	/** Monthly message allowance by grade "1".."5". */
	static final int[] ALLOWANCE = {200, 500, 900, 1200, 3000};
	static final String Y = "Ю";
	/** Where uploaded files are served: /js/message_picture/<N of the upload>. */
	static final String UPLOADED = "/js/message_picture/";

	private Endpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		Map<String, StandInServer.Handler> r = s.routes;

		// version check: "f" = nothing newer, else the URL of the newer package
		r.put("/js/ha_ver2.php", q -> version(q.q("No")) >= version(VERSION) ? "f"
				: "http://" + st.address + "/Honey" + VERSION + ".apk");

		// server discovery (Honey): name of the address file, emoticon tokens, the address file itself
		r.put(ADS + "AJKLLB7AE5B0D790891D510BA79BE1", q -> ADDRESS_FILE);
		r.put(ADS + "emotions", q -> "pai bao 1 2");
		r.put("/advertisements/" + ADDRESS_FILE, q -> {
			String port = st.address.substring(st.address.lastIndexOf(':') + 1);
			String a = st.address + " " + port;
			return a + " " + a + " " + a;
		});

		// upload (chat media, profile photo and voice): POST with the file as the body, N = its name under
		// /js/message_picture/ (e.g. "photo/x.jpg"); replies s, or f for a missing name or an empty file
		r.put("/js/ha_upfile.php", q -> {
			String n = q.q("N");
			if (n.isEmpty() || n.contains("..") || q.body.length == 0) return "f";
			st.files.put(n, q.body);
			return "s";
		});

		r.put("/js/ha_in.php", q -> login(st, q));
		r.put("/js/ha_id.php", q -> {
			String id = Store.lower(q.q("ID"));
			if (!id.matches("[a-z0-9]{1,15}") || st.users.containsKey(id)) return "f";
			if (q.q("mt").isEmpty() && st.accountsOfPhone(q.q("Phn")) >= ACCOUNTS_PER_PHONE) return "m";
			return "s";
		});
		r.put("/js/ha_regist.php", q -> regist(st, q));

		r.put("/js/ha_grd.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			// one more field after marrycond, so an empty marrycond (field 42) survives the client's split
			return u == null ? "f" : Store.join(Y, u, Store.GRD) + Y + u.get("id");
		});

		r.put("/js/ha_slctmsg.php", q -> {
			String me = Store.lower(q.q("U"));
			List<String> out = new ArrayList<>();
			for (Msg m : st.msgs) {
				if (m.delivered || !m.to.equals(me)) continue;
				m.delivered = true;
				st.befriend(me, m.from); // the client takes an unknown sender in as a new friend
				out.add(m.from + Y + m.no + Y + m.text.replace(Y, "") + Y + m.time);
			}
			return out.isEmpty() ? "0" : String.join(Y, out);
		});

		r.put("/js/ha_out.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			if (u == null) return "f";
			u.put("on", "0");
			u.put("lasterr", q.q("E").replace("D!d", ".").replace("b!r", "\n").replace("~~", "&").replace("!!", "'"));
			u.put("lastops", q.q("O"));
			return "s";
		});

		r.put("/js/ha_cntmsg2.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			int left = u == null ? ALLOWANCE[Store.gradeIndex(q.q("G"))] : allowanceLeft(st, u);
			return Math.max(0, left) + " " + (u == null ? "0" : Store.get(u, "award"));
		});

		// friends: 6 fields each; "" when there are none (the client then clears its list; a lone token
		// would be taken for an id)
		r.put("/js/ha_frndIDs.php", q -> {
			String me = Store.lower(q.q("U"));
			List<String> out = new ArrayList<>();
			for (String f : st.friendsOf(me)) {
				Map<String, String> u = st.user(f);
				if (u == null) continue;
				out.add(f + Y + Store.get(u, "on") + Y + st.countMarks("eye", f, me) + Y + st.countMarks("eye", me, f)
						+ Y + st.countMarks("leer", f, me) + Y + st.countMarks("leer", me, f));
			}
			return String.join(Y, out);
		});
		r.put("/js/ha_frndinfo.php", q -> {
			List<Map<String, String>> list = new ArrayList<>();
			for (String f : st.friendsOf(q.q("U"))) if (st.user(f) != null) list.add(st.user(f));
			return records(list, "0");
		});
		r.put("/js/ha_frndinfoOne.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			return u == null ? "f" : records(List.of(u), "f");
		});
	}

	/** 52-field friend records joined by "Ю"; `none` (a single token) when the list is empty. */
	static String records(List<Map<String, String>> users, String none) {
		return records(Y, users, Store.FRIEND, none);
	}

	/** Records of the given columns, fields and records joined by sep; `none` when the list is empty. */
	static String records(String sep, List<Map<String, String>> users, String[] cols, String none) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> u : users) out.add(Store.join(sep, u, cols));
		return out.isEmpty() ? none : String.join(sep, out);
	}

	/** Messages the user may still send this month: the allowance of the grade less those sent. */
	static int allowanceLeft(Store st, Map<String, String> u) {
		long monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int sent = 0;
		for (Msg m : st.msgs) if (m.from.equals(u.get("id")) && m.time >= monthStart) sent++;
		return ALLOWANCE[Store.gradeIndex(Store.get(u, "grade"))] - sent;
	}

	/** ha_in: U+P (password token) or Ph (device id of a phoneLogin account). 0<>… / 1 wrong / 3 not activated. */
	static String login(Store st, Req q) {
		String ph = q.f("Ph"), p = q.f("P");
		Map<String, String> user = null;
		if (!ph.isEmpty()) {
			for (Map<String, String> u : st.users.values())
				if (ph.equals(u.get("phoneid")) && "1".equals(Store.get(u, "phonelogin"))) user = u;
		} else {
			user = st.user(q.f("U"));
			if (user != null && (p.isEmpty() || !p.equals(user.get("pass")))) user = null;
		}
		if (user == null) return "1";
		if (!Store.active(user)) return "3";
		user.put("on", "1");
		user.put("device", q.f("ID"));
		return "0<>" + Store.join("<>", user, Store.LOGIN);
	}

	/** ha_regist: D = 14 fields joined by "!Q" ("." sent as "D!d", "<>" as "[]"); M = registering matchmaker. */
	static String regist(Store st, Req q) {
		String[] f = q.q("D").replace("[]", "<>").replace("D!d", ".").split("!Q", -1);
		if (f.length != 14) return "f";
		for (int i = 0; i < f.length; i++) if (f[i].equals("null")) f[i] = ""; // matchmaker path lacks step 1
		String id = Store.lower(f[0]), match = Store.lower(q.q("M").replace("D!d", "."));
		if (!id.matches("[a-z0-9]{1,15}") || f[2].isEmpty()) return "f";
		if (st.users.containsKey(id)) return "y";
		if (match.isEmpty() && st.accountsOfPhone(f[5]) >= ACCOUNTS_PER_PHONE) return "x";
		int today = 0;
		for (Map<String, String> u : st.users.values()) if (Store.today().equals(u.get("regdate"))) today++;
		if (today >= NEW_ACCOUNTS_PER_DAY) return "m";
		Map<String, String> u = new HashMap<>();
		String name = f[13].trim();
		String py = f[12].trim().isEmpty() ? (name + id).substring(0, 1) : f[12].trim();
		u.put("id", id);
		u.put("nickname", f[1]);
		u.put("pass", f[2]);
		u.put("sex", f[3].equals("2") ? "女" : "男");
		u.put("birthday", f[4].matches("\\d{4}-(0[1-9]|1[0-2])-\\d\\d") ? f[4] : "0000-00-00");
		u.put("phoneid", f[5]);
		u.put("icon", f[6].startsWith("img/") ? f[6] : "img/0.png");
		u.put("bloodtype", f[7]);
		u.put("channel", f[8]);
		u.put("phonelogin", f[9].equals("1") ? "1" : "0");
		u.put("star", f[10]);
		u.put("pet", f[11]);
		u.put("pykey", py.toUpperCase());
		u.put("name", name);
		u.put("agent", match);
		u.put("regdate", Store.today());
		st.users.put(id, u);
		return "s";
	}

	/** "1.4" → 1.4; anything unreadable counts as current (no update offered). */
	static double version(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}
}
