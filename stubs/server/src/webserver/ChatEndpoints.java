// Stand-in for the app's own web server, which can't be had: the endpoints of the chat (sending messages),
// each computing its reply from the Store.
package webserver;

final class ChatEndpoints {
	private ChatEndpoints() {}

	static void register(StandInServer s) {
	}
}
