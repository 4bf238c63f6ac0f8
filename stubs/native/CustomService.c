/* Stand-in for libCustomService, the customer-service chat library behind
 * com.veldelin.jni.CustomServiceChatClient: a thin shim that hands each call over JNI to
 * stub.service.CustomServiceLink (stubs/java), which keeps the connection to the customer-service
 * server stand-in and calls the client's own Java callbacks back by the names open() was given. */
#include <jni.h>

static jclass link_class(JNIEnv *env) {
	return (*env)->FindClass(env, "stub/service/CustomServiceLink");
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_open(JNIEnv *env, jobject self,
		jstring host, jint port, jlong uid, jlong sid, jstring nick, jlong cid, jint rtype, jint ttype,
		jlong version, jstring classid, jstring token) {
	jclass c = link_class(env);
	if (c == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "open",
			"(Ljava/lang/Object;Ljava/lang/String;IJJLjava/lang/String;JLjava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, self, host, port, uid, sid, nick, cid, classid, token);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_send(JNIEnv *env, jobject self,
		jlong sid, jlong rcode, jstring msg) {
	jclass c = link_class(env);
	if (c == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "send", "(Ljava/lang/Object;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, self, msg);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_close(JNIEnv *env, jobject self) {
	jclass c = link_class(env);
	if (c == NULL)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "close", "(Ljava/lang/Object;)I");
	return (*env)->CallStaticIntMethod(env, c, m, self);
}
