// Stand-in for the app's own web server, which can't be had: the endpoints of membership (paid and free upgrade),
// each computing its reply from the Store.
package webserver;

final class MemberEndpoints {
	private MemberEndpoints() {}

	static void register(StandInServer s) {
	}
}
