// Stand-in for the app's own web server, which can't be had: the endpoints of the friend search, the recommendation and party lists, adding a friend,
// each computing its reply from the Store.
package webserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webserver.StandInServer.Req;

final class SearchEndpoints {
	/** List record, 51 fields (AddhahafriendActivity: the ha_*jh families, ha_marrypartner): the friend record without matchindex. */
	static final String[] LIST51 = Arrays.stream(Store.FRIEND).filter(c -> !c.equals("matchindex")).toArray(String[]::new);
	/** Search record, 52 fields (ha_lkforfrnd): LIST51 with one more field at 44, which the client skips. */
	static final String[] LK52 = new String[52];
	static {
		System.arraycopy(LIST51, 0, LK52, 0, 44);
		LK52[44] = "matchindex";
		System.arraycopy(LIST51, 44, LK52, 45, 7);
	}
	/** The list families; each lists the other participants who pressed it too (parties) or who match by its rule. */
	static final List<String> FAMILIES = List.of("fcwr", "fcwr2", "yyjh", "twjh", "lyjh", "srjh", "qmjh", "xxjh", "xzjh",
			"sxjh", "xmjh", "jzgjh", "jzdjh", "xbkjh", "zgfjh", "dscjh", "tsgjh");
	static final Set<String> PARTIES = Set.of("yyjh", "twjh", "lyjh", "srjh", "qmjh", "jzdjh", "xbkjh", "zgfjh", "dscjh", "tsgjh");
	/** Free users (grade 1) get at most this many users in a list. */
	static final int FREE_LIST = 20;
	/** Star signs and zodiac animals that go well with each (the client's match index, FindImage.zs). */
	static final Map<String, String> STARS = Map.ofEntries(Map.entry("摩羯座", "金牛座处女座"), Map.entry("水瓶座", "双子座天秤座"),
			Map.entry("双鱼座", "巨蟹座天蝎座"), Map.entry("白羊座", "狮子座射手座"), Map.entry("金牛座", "摩羯座处女座"),
			Map.entry("双子座", "天秤座水瓶座"), Map.entry("巨蟹座", "处女座双鱼座"), Map.entry("狮子座", "白羊座射手座"),
			Map.entry("处女座", "金牛座摩羯座"), Map.entry("天秤座", "双子座水瓶座"), Map.entry("天蝎座", "处女座双鱼座"),
			Map.entry("射手座", "白羊座狮子座"));
	static final Map<String, String> PETS = Map.ofEntries(Map.entry("鼠", "龙猴牛"), Map.entry("牛", "鼠蛇鸡"), Map.entry("虎", "猪马狗"),
			Map.entry("兔", "羊狗猪"), Map.entry("龙", "猪鸡猴"), Map.entry("蛇", "猴牛鸡"), Map.entry("马", "羊虎狗"),
			Map.entry("羊", "马兔猪"), Map.entry("猴", "蛇鼠马"), Map.entry("鸡", "龙牛蛇"), Map.entry("狗", "虎兔马"),
			Map.entry("猪", "羊兔虎"));

	private SearchEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		Map<String, StandInServer.Handler> r = s.routes;

		// search by key: id (exact) or name or nickname (contains), case-insensitive
		r.put("/js/ha_lkforfrnd.php", q -> {
			String key = Store.lower(q.q("U"));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> u : st.users.values())
				if (!key.isEmpty() && Store.active(u) && (u.get("id").equals(key) || Store.get(u, "name").toLowerCase().contains(key)
						|| Store.get(u, "nickname").toLowerCase().contains(key))) found.add(u);
			found.sort(byGrade(st, ""));
			return Endpoints.records("<>", found.subList(0, Math.min(FREE_LIST, found.size())), LK52, "f");
		});
		r.put("/js/ha_addfrnd.php", q -> st.addFriend(q.q("M"), q.q("F"), q.q("G")));

		// match index of each friend
		r.put("/js/ha_ppzs.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			List<String> out = new ArrayList<>();
			for (String f : st.friendsOf(q.q("U")))
				if (me != null && st.user(f) != null) out.add(f + "<>" + index(me, st.user(f)));
			return out.isEmpty() ? "f" : String.join("<>", out);
		});

		r.put("/js/ha_marrypartner.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			String[] c = me == null ? new String[0] : Store.get(me, "marrycond").split("!Q", -1);
			if (c.length < 14) return "f";
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> u : st.users.values())
				if (u != me && Store.active(u) && !Store.get(u, "sex").equals(Store.get(me, "sex")) && meets(u, c)) out.add(u);
			return list(st, me, "", out);
		});

		for (String fam : FAMILIES) {
			r.put("/js/ha_" + fam + ".php", q -> family(st, fam, q));
			if (fam.equals("fcwr2")) continue; // the same-sex ranking hides with fcwr's flag
			r.put("/js/ha_" + fam + "h1.php", q -> st.hidden.getOrDefault(fam, Set.of()).contains(Store.lower(q.q("U"))) ? "1" : "0");
			r.put("/js/ha_" + fam + "h2.php", q -> {
				if (st.user(q.q("U")) == null) return "f";
				Set<String> h = st.hidden.computeIfAbsent(fam, k -> new java.util.HashSet<>());
				if (q.q("H").equals("1")) h.add(Store.lower(q.q("U")));
				else h.remove(Store.lower(q.q("U")));
				return "s";
			});
		}
	}

	/** A family's list for U: U's press is recorded, then the others of the wanted sex who are not hidden and match. */
	static String family(Store st, String fam, Req q) {
		Map<String, String> me = st.user(q.q("U"));
		if (me == null) return "f";
		String id = me.get("id"), hideKey = fam.equals("fcwr2") ? "fcwr" : fam;
		st.press(fam, id);
		if (fam.equals("xmjh")) {
			String day = st.nameQueue.putIfAbsent(id, Store.today());
			if (day == null || day.equals(Store.today())) return "t";
		}
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> u : st.users.values()) {
			String uid = u.get("id");
			if (uid.equals(id) || !Store.active(u) || st.hidden.getOrDefault(hideKey, Set.of()).contains(uid)) continue;
			if (Store.get(u, "sex").equals(Store.get(me, "sex")) != fam.equals("fcwr2")) continue;
			if (PARTIES.contains(fam) && st.pressedAt(fam, uid) == 0) continue;
			if (matches(fam, me, u, q)) out.add(u);
		}
		return list(st, me, fam, out);
	}

	static boolean matches(String fam, Map<String, String> me, Map<String, String> u, Req q) {
		switch (fam) {
			case "srjh": // born in the same month
				String b = q.q("B").isEmpty() ? Store.get(me, "birthday") : q.q("B");
				return b.length() == 10 && !b.startsWith("0000") && Store.get(u, "birthday").startsWith(b.substring(4, 8), 4);
			case "xxjh": return blood(me, u) > 10;
			case "xzjh": return goesWith(STARS, "star", me, u);
			case "sxjh": return goesWith(PETS, "pet", me, u);
			case "xmjh": { // a real name of another surname
				String x = q.q("X").isEmpty() ? Store.get(me, "name") : q.q("X"), n = Store.get(u, "name");
				return !n.isEmpty() && !x.isEmpty() && n.charAt(0) != x.charAt(0);
			}
			case "jzgjh": { // at least two of the three values answers alike
				int same = 0;
				for (int i = 1; i <= 3; i++) {
					String mine = q.q("J" + i).isEmpty() ? Store.get(me, "jzg" + i) : q.q("J" + i);
					if (!mine.isEmpty() && mine.equals(Store.get(u, "jzg" + i))) same++;
				}
				return same >= 2;
			}
			case "jzdjh": // the same country, province and city
				return Store.get(u, "country").equals(q.q("J1")) && Store.get(u, "province").equals(q.q("J2"))
						&& Store.get(u, "city").equals(q.q("J3"));
			default: return true;
		}
	}

	/** The saved conditions (14 fields, "!Q"): beauty [1], age [2] ("a-b" or a least age), height [3] at least; place [5-7] unless 不限. */
	static boolean meets(Map<String, String> u, String[] c) {
		int age = Store.get(u, "birthday").startsWith("0000") ? -1
				: LocalDate.now().getYear() - Integer.parseInt(Store.get(u, "birthday").substring(0, 4));
		String[] ages = c[2].split("-");
		if (Integer.parseInt(Store.get(u, "beauty")) < num(c[1]) || Integer.parseInt(Store.get(u, "height")) < num(c[3])
				|| age < num(ages[0]) || ages.length > 1 && age > num(ages[1])) return false;
		String[] place = { "country", "province", "city" };
		for (int i = 0; i < 3; i++)
			if (!c[5 + i].isEmpty() && !c[5 + i].equals("不限") && !c[5 + i].equals(Store.get(u, place[i]))) return false;
		return true;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Ordered by grade, then by the latest press of the family; a free user gets the first FREE_LIST. */
	static String list(Store st, Map<String, String> me, String fam, List<Map<String, String>> out) {
		out.sort(byGrade(st, fam));
		if (Store.get(me, "grade").equals("1") && out.size() > FREE_LIST) out = out.subList(0, FREE_LIST);
		return Endpoints.records("<>", out, LIST51, "f");
	}

	static Comparator<Map<String, String>> byGrade(Store st, String fam) {
		return Comparator.<Map<String, String>, String>comparing(u -> Store.get(u, "grade")).reversed()
				.thenComparing(Comparator.<Map<String, String>>comparingLong(u -> st.pressedAt(fam, u.get("id"))).reversed());
	}

	/** The match index of u for me as the client computes it: 22 + blood type + star sign + zodiac animal. */
	static int index(Map<String, String> me, Map<String, String> u) {
		return 22 + blood(me, u) + (goesWith(STARS, "star", me, u) ? 13 : 5) + (goesWith(PETS, "pet", me, u) ? 13 : 5);
	}

	static boolean goesWith(Map<String, String> table, String col, Map<String, String> me, Map<String, String> u) {
		return !Store.get(u, col).isEmpty() && table.getOrDefault(Store.get(me, col), "").contains(Store.get(u, col));
	}

	static int blood(Map<String, String> me, Map<String, String> u) {
		String sexes = (Store.get(me, "sex").equals("女") ? "2" : "1") + (Store.get(u, "sex").equals("女") ? "2" : "1");
		switch (Store.get(me, "bloodtype") + Store.get(u, "bloodtype")) {
			case "O型A型": return sexes.equals("12") ? 30 : sexes.equals("21") ? 20 : 10;
			case "O型B型": return sexes.equals("21") ? 30 : 10;
			case "A型A型": case "B型AB型": case "AB型B型": case "其他AB型": case "AB型其他": return 30;
			default: return 10;
		}
	}
}
