// Stand-in for the app's servers: the endpoints of study groups (IM): groups, members, notices, homework and offline messages (see StubServer).
package stub.server;

class GroupRoutes {

	static void register() {
	}
}
