// Stand-in for the app's own web server, which can't be had: the endpoints of membership (paid and free upgrade),
// each computing its reply from the Store.
package webserver;

import java.util.Arrays;
import java.util.Map;

final class MemberEndpoints {
	/** Referral slots of the free upgrade (MemberFreeUpgradeActivity). */
	static final int SLOTS = 30;

	private MemberEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;

		// paid upgrade after the billing SDK said paid: U's grade becomes G (2..5), paymem = P; s, else f
		s.routes.put("/js/ha_upgrd.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			if (u == null || !q.q("G").matches("[2-5]")) return "f";
			u.put("grade", q.q("G"));
			u.put("paymem", q.q("P").equals("1") ? "1" : "0");
			return "s";
		});

		// the referral accounts registered for my free upgrade: n when none
		s.routes.put("/js/ha_memfreeget.php", q -> slots(st, Store.lower(q.q("U"))));

		// MyData = me!Qa1!Q...!Qa30!Qstart: keeps the accounts that are existing users, not me, not on another
		// user's list and not twice on mine, in their slots; my grade rises to the level their count earns
		s.routes.put("/js/ha_memfreeedit.php", q -> {
			String[] f = q.q("MyData").split("!Q", -1);
			String me = Store.lower(f[0]);
			Map<String, String> u = st.user(me);
			if (u == null || f.length != SLOTS + 2) return "n";
			String[] kept = new String[SLOTS];
			int count = 0;
			for (int i = 0; i < SLOTS; i++) {
				String a = Store.lower(f[i + 1]);
				String owner = st.claimant(a);
				boolean ok = st.user(a) != null && !a.equals(me) && (owner == null || owner.equals(me))
						&& !Arrays.asList(kept).contains(a);
				kept[i] = ok ? a : "";
				if (ok) count++;
			}
			st.memfree.put(me, kept);
			int level = count == SLOTS ? 5 : count >= 25 ? 4 : count >= 15 ? 3 : count >= 5 ? 2 : 1;
			int grade = Store.get(u, "grade").matches("[1-5]") ? Integer.parseInt(Store.get(u, "grade")) : 1;
			u.put("grade", String.valueOf(Math.max(grade, level)));
			return slots(st, me);
		});
	}

	/** The 30 slots joined by "<>" and my id after them (so an empty 30th slot survives the client's split); n when all are empty. */
	static String slots(Store st, String me) {
		String[] kept = st.memfree.get(me);
		if (kept == null || String.join("", kept).isEmpty()) return "n";
		return String.join("<>", kept) + "<>" + me;
	}
}
