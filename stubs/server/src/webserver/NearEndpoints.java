// Stand-in for the app's own web server, which can't be had: the endpoints of nearby users and positions,
// each computing its reply from the Store.
package webserver;

final class NearEndpoints {
	private NearEndpoints() {}

	static void register(StandInServer s) {
	}
}
