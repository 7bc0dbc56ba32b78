// Stand-in for the app's own web server, which can't be had: the endpoints of the chat (sending messages),
// each computing its reply from the Store.
package webserver;

import java.util.Map;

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
			if (Endpoints.allowanceLeft(st, from) <= 0) return "m";
			st.addMsg(from.get("id"), to.get("id"), text, Store.now());
			return "s";
		});
	}
}
