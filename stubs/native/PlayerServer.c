/* Stand-in for libPlayerServer, the local play and download server behind com.veldelin.jni.PlayerServer
 * (see stub.h). queryDown answers null: no download is running. */
#include "stub.h"

FAIL(PlayerServer, openServer)
FAIL(PlayerServer, closeServer)
FAIL(PlayerServer, prepairLocal)
FAIL(PlayerServer, playLocal)
FAIL(PlayerServer, closeLocal)
FAIL(PlayerServer, closePlayLocal)
FAIL(PlayerServer, setServerPort)
FAIL(PlayerServer, addDown)
FAIL(PlayerServer, stopDown)
FAIL(PlayerServer, closeDown)
FAIL(PlayerServer, SpeedTest)
FAIL(PlayerServer, SpeedClose)

JNIEXPORT jstring JNICALL Java_com_veldelin_jni_PlayerServer_queryDown(JNIEnv *env, jobject self) { return NULL; }
