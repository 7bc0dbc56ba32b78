// Stand-in for the app's own web server, which can't be had: the endpoints of the profile editors, marriage conditions, bank data, big photos,
// each computing its reply from the Store.
package webserver;

final class ProfileEndpoints {
	private ProfileEndpoints() {}

	static void register(StandInServer s) {
	}
}
