/* Stand-in for libChatServer, the web chat library behind com.veldelin.jni.WebchatClient (see stub.h). */
#include "stub.h"

FAIL(WebchatClient, open)
FAIL(WebchatClient, send)
FAIL(WebchatClient, close)
