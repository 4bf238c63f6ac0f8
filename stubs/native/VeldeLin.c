/* Stand-in for libVeldeLin, the group chat library behind com.veldelin.jni.chatnetio (see stub.h). */
#include "stub.h"

FAIL(chatnetio, joinRoom)
FAIL(chatnetio, openServer)
FAIL(chatnetio, sendMsg)
FAIL(chatnetio, closeServer)
FAIL(chatnetio, prejoinRoom)
