/* Stand-in for libLiveServer, the live class library behind com.veldelin.jni.Zhiboxy (see stub.h). */
#include "stub.h"

FAIL(Zhiboxy, sendroomtxt)
FAIL(Zhiboxy, sendgift)
FAIL(Zhiboxy, changeRole)
FAIL(Zhiboxy, queryRoomUsers)
FAIL(Zhiboxy, queryShapes)
FAIL(Zhiboxy, queryTLS)
FAIL(Zhiboxy, queryDwnfiles)
FAIL(Zhiboxy, closeDwn)
FAIL(Zhiboxy, addFile)
FAIL(Zhiboxy, open)
FAIL(Zhiboxy, close)
FAIL(Zhiboxy, openDwn)
