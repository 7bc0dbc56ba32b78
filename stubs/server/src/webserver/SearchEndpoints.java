// Stand-in for the app's own web server, which can't be had: the endpoints of the friend search, the recommendation and party lists, adding a friend,
// each computing its reply from the Store.
package webserver;

final class SearchEndpoints {
	private SearchEndpoints() {}

	static void register(StandInServer s) {
	}
}
