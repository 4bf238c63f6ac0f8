/* Stand-in for libChatServer, the web chat library behind com.veldelin.jni.WebchatClient (the real library is not to
 * be had): a shim that hands each native call over JNI to the static method of the same name in
 * stub.live.ChatServerLib (stubs/java), with the WebchatClient object first; that class does the work and calls the
 * object's callbacks by the names the code gives. -1 when the class can't be reached. */
#include <jni.h>
#include <stdarg.h>

static jint call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "stub/live/ChatServerLib");
	jmethodID m = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jint r = (*env)->CallStaticIntMethodV(env, cls, m, args);
	va_end(args);
	return r;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_open(JNIEnv *env, jobject self, jstring host, jint port, jlong uid, jlong sid,
	jstring nick, jlong cid, jstring classid, jstring token)
{
	return call(env, "open", "(Ljava/lang/Object;Ljava/lang/String;IJJLjava/lang/String;JLjava/lang/String;Ljava/lang/String;)I",
		self, host, port, uid, sid, nick, cid, classid, token);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_send(JNIEnv *env, jobject self, jstring msg)
{
	return call(env, "send", "(Ljava/lang/Object;Ljava/lang/String;)I", self, msg);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_close(JNIEnv *env, jobject self)
{
	return call(env, "close", "(Ljava/lang/Object;)I", self);
}
