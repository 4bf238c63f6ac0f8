/* Stand-in for libLiveServer, the live class library behind com.veldelin.jni.Zhiboxy (the real library is not to be
 * had): a shim that hands each native call over JNI to the static method of the same name in stub.live.LiveServerLib
 * (stubs/java), with the Zhiboxy object first; that class does the work and calls the object's callbacks by the names
 * the code gives. -1 when the class can't be reached. */
#include <jni.h>
#include <stdarg.h>

static jint call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "stub/live/LiveServerLib");
	jmethodID m = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jint r = (*env)->CallStaticIntMethodV(env, cls, m, args);
	va_end(args);
	return r;
}

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_sendroomtxt(JNIEnv *env, jobject self, jint sid, jint cid, jstring msg)
{
	return call(env, "sendroomtxt", "(" O "II" S ")I", self, sid, cid, msg);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_sendgift(JNIEnv *env, jobject self, jlong sid, jlong rid)
{
	return call(env, "sendgift", "(" O "JJ)I", self, sid, rid);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_changeRole(JNIEnv *env, jobject self, jint rtype)
{
	return call(env, "changeRole", "(" O "I)I", self, rtype);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryRoomUsers(JNIEnv *env, jobject self)
{
	return call(env, "queryRoomUsers", "(" O ")I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryShapes(JNIEnv *env, jobject self)
{
	return call(env, "queryShapes", "(" O ")I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryTLS(JNIEnv *env, jobject self, jlong uids, jlong sids, jlong rid, jint rtype)
{
	return call(env, "queryTLS", "(" O "JJJI)I", self, uids, sids, rid, rtype);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryDwnfiles(JNIEnv *env, jobject self)
{
	return call(env, "queryDwnfiles", "(" O ")I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_closeDwn(JNIEnv *env, jobject self)
{
	return call(env, "closeDwn", "(" O ")I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_addFile(JNIEnv *env, jobject self, jstring host, jint port, jint type, jlong docid, jstring exe)
{
	return call(env, "addFile", "(" O S "IIJ" S ")I", self, host, port, type, docid, exe);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_open(JNIEnv *env, jobject self, jstring ip, jint port, jlong id, jlong sid, jlong rid,
	jint rtype, jint devType, jint productId, jint clientType, jstring token, jstring secKey, jlong w, jlong h, jlong ver, jlong key, jstring roomRsc)
{
	return call(env, "open", "(" O S "IJJJIIII" S S "JJJJ" S ")I", self, ip, port, id, sid, rid, rtype, devType, productId,
		clientType, token, secKey, w, h, ver, key, roomRsc);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_close(JNIEnv *env, jobject self)
{
	return call(env, "close", "(" O ")I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_openDwn(JNIEnv *env, jobject self, jstring callFunName, jint max)
{
	return call(env, "openDwn", "(" O S "I)I", self, callFunName, max);
}
