// Stand-in for the app's servers: the endpoints of course detail, questions and answers, ratings and my learning (see StubServer).
package stub.server;

class CourseRoutes {

	static void register() {
	}
}
