// Stand-in for the app's servers: the endpoints of home page, web pages, the Me tab, search, course lists, news and statistics (see StubServer).
package stub.server;

class HomeRoutes {

	static void register() {
	}
}
