// Stand-in for the app's servers: the endpoints of exams, exercises and question banks (see StubServer).
package stub.server;

class ExamRoutes {

	static void register() {
	}
}
