// Stand-in for the app's own web server, which can't be had: the endpoints of the profile editors, marriage conditions, bank data, big photos,
// each computing its reply from the Store.
package webserver;

import java.util.Map;

final class ProfileEndpoints {
	/** ha_edit D (URL-encoded): these columns joined by "!Q" (EditDataActivity). */
	static final String[] EDIT = ("id nickname name sex marital birthday star pet bloodtype icon photo height weight"
			+ " country province city mz lovetimes phone idcard borncountry bornprovince borncity overseas").split(" ");
	/** ha_secondedit D (URL-encoded): these columns joined by "!Q" (SecondDataActivity). */
	static final String[] SECOND = ("id hobby lovesaying degree workindustry workpost salary carhouse jzg1 jzg2 jzg3"
			+ " jzg4 jtbj bnrr maxadv maxdisadv liketype ydl ysxg zjxy xyjghz ljhqqd voice").split(" ");

	private ProfileEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		Map<String, StandInServer.Handler> r = s.routes;

		// basic and secondary data: every column stored as sent; s, or f for an unknown user or a short record
		r.put("/js/ha_edit.php", q -> save(st, q.f("D"), EDIT));
		r.put("/js/ha_secondedit.php", q -> save(st, q.f("D"), SECOND));

		// marriage conditions, kept in the column marrycond as sent (14 fields joined by "!Q"); k = none yet
		r.put("/js/ha_selmarrycond.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			return u == null ? "f" : Store.get(u, "marrycond").isEmpty() ? "k" : Store.get(u, "marrycond");
		});
		r.put("/js/ha_marrycond.php", q -> {
			Map<String, String> u = st.user(q.q("U"));
			String d = q.q("MyData");
			if (u == null || d.split("!Q", -1).length != 14) return "f";
			u.put("marrycond", d);
			return "s";
		});

		// bank data: id!Qname!QbankName!Qaccount!Qpaymem
		r.put("/js/ha_bedit.php", q -> {
			String[] f = q.q("bank").split("!Q", -1);
			Map<String, String> u = f.length == 5 ? st.user(f[0]) : null;
			if (u == null || f[1].isEmpty()) return "f";
			u.put("name", f[1]);
			u.put("bankName", f[2]);
			u.put("bankAccount", f[3]);
			u.put("paymem", f[4].equals("1") ? "1" : "0");
			return "s";
		});

		// big-photo browser, on Back: ids joined by "Ю" with a trailing "Ю"
		r.put("/js/ha_del_partner.php", q -> {
			String me = Store.lower(q.q("U"));
			for (String f : q.q("F").split(Endpoints.Y)) if (!f.isEmpty()) st.unfriend(me, Store.lower(f));
			return "s";
		});
		r.put("/js/ha_eyes.php", q -> {
			String me = Store.lower(q.q("F"));
			for (String t : q.q("T").split(Endpoints.Y)) if (!t.isEmpty()) st.mark("eye", me, t);
			return "s";
		});
		// friends by the rule of ha_addfrnd (already friends stay friends), and a 有眼缘 mark to each
		r.put("/js/ha_eyeAdds.php", q -> {
			String me = Store.lower(q.q("F"));
			Map<String, String> u = st.user(me);
			if (u == null) return "f";
			for (String t : q.q("T").split(Endpoints.Y)) {
				if (t.isEmpty()) continue;
				st.addFriend(me, t, Store.get(u, "grade"));
				st.mark("eye", me, t);
			}
			return "s";
		});
	}

	private static String save(Store st, String data, String[] cols) {
		String[] f = data.split("!Q", -1);
		Map<String, String> u = f.length == cols.length ? st.user(f[0]) : null;
		if (u == null) return "f";
		for (int i = 1; i < cols.length; i++) u.put(cols[i], f[i].trim());
		return "s";
	}
}
