// Stand-in for the app's servers: the endpoints of orders and payments (see StubServer).
package stub.server;

class PayRoutes {

	static void register() {
	}
}
