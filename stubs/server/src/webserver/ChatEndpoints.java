// Stand-in for the app's own web server, which can't be had: the endpoints of the chat (sending messages),
// each computing its reply from the Store.
package webserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import webserver.Store.Msg;

final class ChatEndpoints {
	private ChatEndpoints() {}

	static void register(StandInServer s) {
		Store st = s.store;
		// a chat message F → T (M URL-encoded), kept until T's next ha_slctmsg: s; m when F's monthly
		// allowance (ha_cntmsg2) is used up; f for an unknown user or an empty text
		s.routes.put("/js/ha_sendmsg.php", q -> {
			Map<String, String> from = st.user(q.q("F")), to = st.user(q.q("T"));
			String text = q.f("M");
			if (from == null || to == null || text.isEmpty()) return "f";
			if (allowanceLeft(st, from) <= 0) return "m";
			st.addMsg(from.get("id"), to.get("id"), text, Store.now());
			return "s";
		});
	}

	/** Messages the user may still send this month: the allowance of the grade less those sent. */
	static int allowanceLeft(Store st, Map<String, String> u) {
		String grade = Store.get(u, "grade");
		int g = grade.matches("[1-5]") ? grade.charAt(0) - '1' : 0;
		long monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int sent = 0;
		for (Msg m : st.msgs) if (m.from.equals(u.get("id")) && m.time >= monthStart) sent++;
		return Endpoints.ALLOWANCE[g] - sent;
	}
}
