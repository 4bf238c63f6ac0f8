// Stand-in for the app's servers: the endpoints of video playback, PDF courseware and downloads (see StubServer).
package stub.server;

class PlayRoutes {

	static void register() {
	}
}
