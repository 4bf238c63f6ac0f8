/* Stand-ins for the app's native libraries (libVeldeLin, libChatServer, libCustomService, libLiveServer,
 * libPlayerServer), which are outside code not to be had here. Each native method of com.veldelin.jni is
 * linked so that the classes load; none of the chat, live or player servers runs behind them, so every
 * call answers -1 ("not connected / failed"), the code's own error value. The arguments are not read. */
#include <jni.h>

#define FAIL(cls, name) \
	JNIEXPORT jint JNICALL Java_com_veldelin_jni_##cls##_##name(JNIEnv *env, jobject self) { return -1; }
