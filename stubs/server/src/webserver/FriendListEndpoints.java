// Stand-in for the app's own web server, which can't be had: the endpoints of the friend list (list types, refresh, long-press actions, smart recommendations, clean-up),
// each computing its reply from the Store.
package webserver;

final class FriendListEndpoints {
	private FriendListEndpoints() {}

	static void register(StandInServer s) {
	}
}
