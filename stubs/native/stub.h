/* Shared by the stand-ins for the app's native libraries (libVeldeLin, libChatServer, libCustomService,
 * libLiveServer, libPlayerServer), which are outside code not to be had here: each library's .c hands its calls
 * over JNI to a Java stand-in in stubs/java. FAIL links a native method that no stand-in serves (one the app never
 * calls); it answers -1 ("not connected / failed"), the code's own error value, and reads no argument. */
#include <jni.h>

#define FAIL(cls, name) \
	JNIEXPORT jint JNICALL Java_com_veldelin_jni_##cls##_##name(JNIEnv *env, jobject self) { return -1; }
