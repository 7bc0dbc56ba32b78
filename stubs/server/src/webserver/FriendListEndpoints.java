// Stand-in for the app's own web server, which can't be had: the endpoints of the friend list (list types, refresh, long-press actions, smart recommendations, clean-up),
// each computing its reply from the Store.
package webserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webserver.Store.Msg;

final class FriendListEndpoints {
	/** Columns compared for 性格匹配 (personality match): one point for each equal, non-empty value. */
	static final String[] PERSONALITY = "jzg1 jzg2 jzg3 jzg4 jtbj bnrr liketype ysxg zjxy xyjghz ljhqqd hobby".split(" ");

	private FriendListEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		Map<String, StandInServer.Handler> r = s.routes;

		// recently contacted: my friends I exchanged messages with, latest first, each id followed by a space
		r.put("/js/ha_newlx.php", q -> {
			String me = Store.lower(q.q("U"));
			Set<String> ids = new LinkedHashSet<>();
			for (int i = st.msgs.size() - 1; i >= 0; i--) {
				Msg m = st.msgs.get(i);
				String other = m.from.equals(me) ? m.to : m.to.equals(me) ? m.from : null;
				if (other != null && st.friendsOf(me).contains(other)) ids.add(other);
			}
			StringBuilder b = new StringBuilder();
			for (String f : ids) b.append(f).append(' ');
			return b.length() == 0 ? "f" : b.toString();
		});

		r.put("/js/ha_delfrnd.php", q -> {
			String me = Store.lower(q.q("M")), f = Store.lower(q.q("D"));
			if (!st.friendsOf(me).contains(f)) return "f";
			st.unfriend(me, f);
			return "s";
		});
		r.put("/js/ha_del_nophoto_frnd.php", q -> unfriendWhere(st, q.q("M"), u -> Store.get(u, "photo").isEmpty()));
		r.put("/js/ha_del_nocontact_frnd.php", q -> {
			String me = Store.lower(q.q("M"));
			return unfriendWhere(st, me, u -> {
				for (Msg m : st.msgs) if (m.from.equals(u.get("id")) && m.to.equals(me)) return false;
				return true;
			});
		});
		// the Q friends of lowest beauty go
		r.put("/js/ha_del_extrafrnd.php", q -> {
			String me = Store.lower(q.q("M"));
			int n;
			try {
				n = Integer.parseInt(q.q("Q"));
			} catch (NumberFormatException e) {
				return "f";
			}
			if (st.user(me) == null || n < 0) return "f";
			List<String> friends = new ArrayList<>(st.friendsOf(me));
			friends.sort(Comparator.comparingInt(f -> beauty(st.user(f))));
			for (String f : friends.subList(0, Math.min(n, friends.size()))) st.unfriend(me, f);
			return "s";
		});

		r.put("/js/ha_eye.php", q -> mark(st, "eye", q.q("F"), q.q("T")));
		r.put("/js/ha_leer.php", q -> mark(st, "leer", q.q("F"), q.q("T")));

		// smart recommendations: up to Q opposite-sex users who are not yet my friends become my friends
		r.put("/js/ha_addPersonalityMatch.php", q -> addMatches(st, q.q("U"), q.q("Q"), (me, u) -> -personality(me, u)));
		r.put("/js/ha_addBeautyMatch.php", q -> {
			int b = beauty(Map.of("beauty", q.q("B")));
			return addMatches(st, q.q("U"), q.q("Q"), (me, u) -> Math.abs(beauty(u) - b));
		});
		r.put("/js/ha_addMostBeauty.php", q -> addMatches(st, q.q("U"), q.q("Q"), (me, u) -> -beauty(u)));

		// the newer package that ha_ver2 names
		r.put("/Honey" + Endpoints.VERSION + ".apk", q -> "Honey " + Endpoints.VERSION + " for " + st.address);
	}

	interface Rank { int of(Map<String, String> me, Map<String, String> candidate); }

	interface Test { boolean holds(Map<String, String> friend); }

	static int beauty(Map<String, String> u) { return Integer.parseInt(Store.get(u, "beauty")); }

	static int personality(Map<String, String> a, Map<String, String> b) {
		int n = 0;
		for (String c : PERSONALITY) if (!Store.get(a, c).isEmpty() && Store.get(a, c).equals(Store.get(b, c))) n++;
		return n;
	}

	static String mark(Store st, String kind, String from, String to) {
		if (st.user(from) == null || st.user(to) == null) return "f";
		st.mark(kind, from, to);
		return "s";
	}

	static String unfriendWhere(Store st, String me, Test t) {
		me = Store.lower(me);
		if (st.user(me) == null) return "f";
		for (String f : new ArrayList<>(st.friendsOf(me))) if (st.user(f) == null || t.holds(st.user(f))) st.unfriend(me, f);
		return "s";
	}

	/** Records of the chosen users (now my friends), or f when none could be added. */
	static String addMatches(Store st, String id, String quota, Rank rank) {
		Map<String, String> me = st.user(id);
		int n;
		try {
			n = Integer.parseInt(quota);
		} catch (NumberFormatException e) {
			return "f";
		}
		if (me == null) return "f";
		List<Map<String, String>> candidates = new ArrayList<>();
		for (Map<String, String> u : st.users.values())
			if (!u.get("id").equals(me.get("id")) && !Store.get(u, "sex").equals(Store.get(me, "sex"))
					&& Store.active(u) && !st.friendsOf(me.get("id")).contains(u.get("id")))
				candidates.add(u);
		candidates.sort(Comparator.comparingInt(u -> rank.of(me, u)));
		List<Map<String, String>> added = new ArrayList<>();
		for (Map<String, String> u : candidates.subList(0, Math.max(0, Math.min(n, candidates.size())))) {
			st.befriend(me.get("id"), u.get("id"));
			added.add(u);
		}
		return Endpoints.records(added, "f");
	}
}
