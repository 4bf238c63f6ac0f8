// Stand-in for the app's servers: the endpoints of messages, customer service, private letters and the push inbox (see StubServer).
package stub.server;

class MessageRoutes {

	static void register() {
	}
}
