/* Stand-in for libVeldeLin, the group chat library behind com.veldelin.jni.chatnetio. A thin shim: each native
 * method hands its call over JNI to the static method of the same name in stub.veldelin.VeldeLin (stubs/java),
 * with the chatnetio object first; that class talks to the chat server stand-in and calls chatnetio's own
 * callbacks (callbackMsg, callbackNet, callbackSendMsg). -1 when the class can't be reached. */
#include <jni.h>
#include <stdarg.h>

static jint forward(JNIEnv *env, const char *name, const char *sig, ...) {
	jclass cls = (*env)->FindClass(env, "stub/veldelin/VeldeLin");
	if (cls == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jint ret = (*env)->CallStaticIntMethodV(env, cls, m, args);
	va_end(args);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_openServer(JNIEnv *env, jobject self, jstring ip, jint port,
		jlong accountId, jstring msgCallback, jstring netCallback, jstring sendCallback) {
	return forward(env, "openServer", "(Ljava/lang/Object;Ljava/lang/String;IJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
			self, ip, port, accountId, msgCallback, netCallback, sendCallback);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_prejoinRoom(JNIEnv *env, jobject self, jlong room) {
	return forward(env, "prejoinRoom", "(Ljava/lang/Object;J)I", self, room);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_joinRoom(JNIEnv *env, jobject self) {
	return forward(env, "joinRoom", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_sendMsg(JNIEnv *env, jobject self, jint sendType, jint msgId,
		jlong receiveId, jstring content, jint length) {
	return forward(env, "sendMsg", "(Ljava/lang/Object;IIJLjava/lang/String;I)I", self, sendType, msgId, receiveId, content, length);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_closeServer(JNIEnv *env, jobject self) {
	return forward(env, "closeServer", "(Ljava/lang/Object;)I", self);
}
