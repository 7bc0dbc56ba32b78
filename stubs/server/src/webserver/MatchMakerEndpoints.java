// Stand-in for the app's own web server, which can't be had: the endpoints of the matchmaker zone, one-to-one service, dating parties,
// each computing its reply from the Store.
package webserver;

final class MatchMakerEndpoints {
	private MatchMakerEndpoints() {}

	static void register(StandInServer s) {
	}
}
