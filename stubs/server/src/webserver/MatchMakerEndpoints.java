// Stand-in for the app's own web server, which can't be had: the endpoints of the matchmaker zone, one-to-one service, dating parties,
// each computing its reply from the Store.
package webserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class MatchMakerEndpoints {
	/** The account whose guests the platform itself manages (agent column), given out in guest exchanges. */
	static final String PLATFORM = "platform";
	/** Fields of a party as DatingPartyActivity saves it ("!Q"-joined, kept in the organiser's party column). */
	static final int PARTY_FIELDS = 18;

	private MatchMakerEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		Map<String, StandInServer.Handler> r = s.routes;

		// sample data: franchise = days since the fee was paid, matchmaker + since = a client's contract started days ago
		for (Map<String, String> u : st.users.values()) {
			if (Store.get(u, "franchise").matches("\\d+"))
				st.franchises.put(u.get("id"), LocalDate.now().minusDays(Integer.parseInt(u.get("franchise"))));
			if (!Store.get(u, "matchmaker").isEmpty() && Store.get(u, "since").matches("\\d+"))
				st.contracts.add(new String[] {u.get("id"), Store.lower(u.get("matchmaker")),
						LocalDate.now().minusDays(Integer.parseInt(u.get("since"))).toString()});
		}

		// franchise: days left of a paid one-year contract, else the application of S (0 company, 1 personal) is recorded
		r.put("/js/ha_matchmaker.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			if (u == null || !q.q("S").matches("[01]")) return "f";
			LocalDate paid = st.franchises.get(u.get("id"));
			if (paid != null && !paid.plusYears(1).isBefore(LocalDate.now()))
				return String.valueOf(LocalDate.now().until(paid.plusYears(1), java.time.temporal.ChronoUnit.DAYS));
			st.applications.add(new String[] {"matchmaker", u.get("id"), q.q("S"), Store.today()});
			return "s";
		});

		// buying guest data: S 2 by a company matchmaker (usertype 3), 3 by a personal one (4)
		r.put("/js/ha_guestbuy.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			if (u == null || !(q.q("S").equals("2") && Store.get(u, "usertype").equals("3")
					|| q.q("S").equals("3") && Store.get(u, "usertype").equals("4"))) return "f";
			st.applications.add(new String[] {"guestbuy", u.get("id"), q.q("S"), Store.today()});
			return "s";
		});

		// the guests a matchmaker registered (agent column)
		r.put("/js/ha_matchguest.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> u : st.users.values())
				if (me != null && Store.lower(u.get("agent")).equals(me.get("id"))) out.add(u);
			return Endpoints.records("<>", out, SearchEndpoints.LIST51, "f");
		});

		// guest exchange: each of my guests not yet exchanged is given to the platform for one platform guest,
		// who becomes my friend; the number exchanged, 0 for none
		r.put("/js/ha_guestexchange.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			if (!Store.isMatchmaker(me)) return "f";
			List<String> mine = new ArrayList<>(), theirs = new ArrayList<>();
			for (Map<String, String> u : st.users.values()) {
				String id = u.get("id");
				if (st.exchanged.contains(id) || st.friendsOf(me.get("id")).contains(id)) continue;
				if (Store.lower(u.get("agent")).equals(me.get("id"))) mine.add(id);
				else if (Store.lower(u.get("agent")).equals(PLATFORM)) theirs.add(id);
			}
			int n = Math.min(mine.size(), theirs.size());
			for (int i = 0; i < n; i++) {
				st.exchanged.add(mine.get(i));
				st.exchanged.add(theirs.get(i));
				st.befriend(me.get("id"), theirs.get(i));
			}
			return String.valueOf(n);
		});

		// a client sees the matchmakers of its living city, a matchmaker the clients of its one-to-one contracts
		r.put("/js/ha_matchmakerlist.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			if (me == null) return "f";
			List<Map<String, String>> out = new ArrayList<>();
			if (Store.isMatchmaker(me)) {
				for (String[] c : st.contracts)
					if (c[1].equals(me.get("id")) && st.user(c[0]) != null && !out.contains(st.user(c[0]))) out.add(st.user(c[0]));
			} else {
				for (Map<String, String> u : st.users.values())
					if (Store.isMatchmaker(u) && Store.get(u, "city").equals(Store.get(me, "city"))) out.add(u);
			}
			return Endpoints.records("<>", out, SearchEndpoints.LIST51, "f");
		});

		// one-to-one service contract of client U with matchmaker M: days left, f for none or expired
		r.put("/js/ha_matchmakerservicequery.php", q -> {
			String[] c = st.contract(q.q("U"), q.q("M"));
			return c == null || Store.daysLeft(c[2], 3) < 0 ? "f" : String.valueOf(Store.daysLeft(c[2], 3));
		});
		r.put("/js/ha_matchmakerservice.php", q -> {
			Map<String, String> u = st.user(q.q("U")), m = st.user(q.q("M"));
			String[] c = st.contract(q.q("U"), q.q("M"));
			if (u == null || !Store.isMatchmaker(m) || u == m || c != null && Store.daysLeft(c[2], 3) >= 0) return "f";
			st.contracts.add(new String[] {u.get("id"), m.get("id"), Store.today()});
			return "s";
		});

		// a comment with 0..5 stars by a client who has (had) a contract with the matchmaker
		r.put("/js/ha_matchservicecomm.php", q -> {
			String text = clean(q.q("C"));
			if (st.contract(q.q("U"), q.q("M")) == null || !q.q("S").matches("[0-5]") || text.isBlank()) return "f";
			st.comments.add(new String[] {Store.lower(q.q("U")), Store.lower(q.q("M")), q.q("S"), text, Store.today()});
			return "s";
		});

		// M alone: name<>stars<>text of every comment on M; M and U: the pair's contract row start<>6<>days left
		// and its comments date<>stars<>text
		r.put("/js/ha_matchservicecommquery.php", q -> {
			String m = Store.lower(q.q("M")), u = Store.lower(q.q("U"));
			List<String> out = new ArrayList<>();
			if (!u.isEmpty()) {
				String[] c = st.contract(u, m);
				if (c != null) out.add(c[2] + "<>6<>" + Store.daysLeft(c[2], 3));
			}
			for (String[] c : st.comments) {
				if (!c[1].equals(m) || !u.isEmpty() && !c[0].equals(u)) continue;
				Map<String, String> by = st.user(c[0]);
				String name = u.isEmpty() ? (by == null || Store.get(by, "name").isEmpty() ? c[0] : clean(Store.get(by, "name"))) : c[4];
				out.add(name + "<>" + c[2] + "<>" + c[3]);
			}
			return out.isEmpty() ? "f" : String.join("<>", out);
		});

		// dating arrangements of guest U by matchmaker M: S empty writes a new one, else updates arrangement S
		r.put("/js/ha_matchservicedating.php", q -> {
			String u = Store.lower(q.q("U")), m = Store.lower(q.q("M")), text = clean(q.f("C"));
			if (st.user(u) == null || !Store.isMatchmaker(st.user(m)) || text.isBlank()) return "f";
			if (q.q("S").isEmpty()) {
				st.datings.add(new String[] {String.valueOf(st.nextSno++), u, m, text, clean(q.q("R")), Store.today()});
				return "s";
			}
			for (String[] d : datings(st, u, m)) {
				if (!d[0].equals(q.q("S"))) continue;
				d[3] = text;
				d[4] = clean(q.q("R"));
				return "s";
			}
			return "f";
		});
		// the I-th arrangement (clamped): sno<>text<>result<>n-1 when it is the last one, else 0
		r.put("/js/ha_matchservicedating_get.php", q -> {
			List<String[]> list = datings(st, Store.lower(q.q("U")), Store.lower(q.q("M")));
			if (list.isEmpty()) return "f";
			int i;
			try {
				i = Math.max(0, Math.min(list.size() - 1, Integer.parseInt(q.q("I"))));
			} catch (NumberFormatException e) {
				i = 0;
			}
			String[] d = list.get(i);
			return d[0] + "<>" + d[3] + "<>" + result(d) + "<>" + (i == list.size() - 1 ? list.size() - 1 : 0);
		});
		r.put("/js/ha_matchservicedatingquery.php", q -> {
			List<String> out = new ArrayList<>();
			for (String[] d : datings(st, Store.lower(q.q("U")), Store.lower(q.q("M")))) out.add(d[5] + "<>" + d[3] + "<>" + result(d));
			return out.isEmpty() ? "f" : String.join("<>", out);
		});

		// dating parties: the organiser's party, kept in its party column as DatingPartyActivity saves it
		r.put("/js/ha_seldatingparty.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			return u == null || Store.get(u, "party").isEmpty() ? "k" : Store.get(u, "party");
		});
		r.put("/js/ha_datingparty.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			String[] f = q.f("MyData").replace("<>", "").replace("\n", " ").split("!Q", -1);
			if (!Store.isMatchmaker(u) || f.length != PARTY_FIELDS || f[0].isBlank() || f[3].isBlank()
					|| !f[1].matches("\\d{4}-\\d\\d-\\d\\d") || !f[7].matches("[A-Za-z0-9_.-]*")) return "f";
			u.put("party", String.join("!Q", f));
			return "s";
		});
		// the next party (today or later) in U's living city: 20 fields, the organiser at 8, 19 = 1 if U holds its ticket;
		// an empty reply when there is none
		r.put("/js/ha_sel_newdatingparty.php", q -> {
			Map<String, String> me = st.user(q.q("U"));
			String[] next = null;
			String by = "";
			for (Map<String, String> u : st.users.values()) {
				String[] f = Store.get(u, "party").split("!Q", -1);
				if (me == null || f.length != PARTY_FIELDS || !f[3].equals(Store.get(me, "city"))
						|| f[1].compareTo(Store.today()) < 0 || next != null && f[1].compareTo(next[1]) >= 0) continue;
				next = f;
				by = u.get("id");
			}
			if (next == null) return "";
			List<String> out = new ArrayList<>(Arrays.asList(next).subList(0, 8));
			out.add(by);
			out.addAll(Arrays.asList(next).subList(8, PARTY_FIELDS));
			out.add(Store.lower(me.get("ticket")).equals(by) ? "1" : "0");
			return String.join("<>", out);
		});

		// the online-banking edition that a ticket buyer of the mobile edition is given, as /Honey<version>.apk is served
		r.put("/download/honeyAB.apk", q -> "honeyAB online-banking edition for " + st.address);
	}

	static List<String[]> datings(Store st, String u, String m) {
		List<String[]> out = new ArrayList<>();
		for (String[] d : st.datings) if (d[1].equals(u) && d[2].equals(m)) out.add(d);
		return out;
	}

	/** The result label; one not yet set reads as the first of the client's list. */
	static String result(String[] d) {
		return d[4].isEmpty() ? "约会时间未到" : d[4];
	}

	/** Text as stored: no "<>" that would split a reply. */
	static String clean(String s) {
		return s.replace("<>", "").trim();
	}
}
