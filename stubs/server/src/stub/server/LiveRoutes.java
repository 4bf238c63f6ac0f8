// Stand-in for the app's servers: the endpoints of live classes (see StubServer).
package stub.server;

class LiveRoutes {

	static void register() {
	}
}
