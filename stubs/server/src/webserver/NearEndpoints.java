// Stand-in for the app's own web server, which can't be had: the endpoints of nearby users and positions,
// each computing its reply from the Store.
package webserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NearEndpoints {
	/** Nearby record (FindNearFriendActivity): icon at 6, distance in metres at 7, no "on"; one more field ends it. */
	static final String[] NEAR = ("id name nickname sex bloodtype birthday icon distance marital photo grade height"
			+ " weight country province city mz lovetimes hobby lovesaying degree workindustry workpost salary voice"
			+ " jzg1 jzg2 jzg3 jzg4 jtbj bnrr pykey beauty phone idcard maxadv maxdisadv liketype carhouse ydl"
			+ " borncountry bornprovince borncity overseas marrycond ysxg zjxy xyjghz ljhqqd activity safety").split(" ");

	private NearEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;

		// my position (LookNetLocationActivity): stored, replies exactly s
		s.routes.put("/js/ha_posi.php", q -> st.position(q.q("M"), q.q("Lat"), q.q("Log")) ? "s" : "f");

		// users other than M within D metres of (Lat, Log), nearest first; f for none
		s.routes.put("/js/ha_near.php", q -> {
			if (!st.position(q.q("M"), q.q("Lat"), q.q("Log"))) return "f";
			Map<String, String> me = st.user(q.q("M"));
			double d = Double.parseDouble(q.q("D").replace("D!d", "."));
			List<Map<String, String>> near = new ArrayList<>();
			for (Map<String, String> u : st.users.values()) {
				if (u == me || u.get("lat") == null || u.get("lat").isEmpty()) continue;
				double m = Store.metres(me, u);
				if (m > d) continue;
				Map<String, String> r = new HashMap<>(u);
				r.put("distance", String.valueOf(m));
				near.add(r);
			}
			near.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.get("distance"))));
			List<String> out = new ArrayList<>();
			for (Map<String, String> r : near) out.add(Store.join("<>", r, NEAR));
			// the field after each record is the separator the client skips
			return out.isEmpty() ? "f" : String.join("<><>", out);
		});

		// add a nearby user: the rule of ha_addfrnd (s, j, m; y or f the client takes as failure)
		s.routes.put("/js/ha_addnearfrnd.php", q -> st.addFriend(q.q("M"), q.q("F"), q.q("G")));
	}
}
