/* Stand-in for libPlayerServer, the local play server, downloader and IDC speed test behind com.veldelin.jni.PlayerServer:
 * a thin shim that hands each call over JNI to stub.player.PlayerServerWork (stubs/java), which does the work, with the
 * PlayerServer object first so that it can call the callbacks the app names (onStatusChange, onSpeedTest).
 * playLocal, closePlayLocal and queryDown are called nowhere in the app: they answer as stub.h does (-1, null). */
#include <stdarg.h>
#include "stub.h"

static jint work(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "stub/player/PlayerServerWork");
	if (cls == NULL)
		return -1;
	jmethodID method = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (method == NULL)
		return -1;
	va_list args;
	va_start(args, sig);
	jint result = (*env)->CallStaticIntMethodV(env, cls, method, args);
	va_end(args);
	return result;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_openServer(JNIEnv *env, jobject self, jint port, jint debug, jstring path)
{
	return work(env, "openServer", "(Ljava/lang/Object;IILjava/lang/String;)I", self, port, debug, path);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeServer(JNIEnv *env, jobject self, jint id)
{
	return work(env, "closeServer", "(Ljava/lang/Object;I)I", self, id);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_prepairLocal(JNIEnv *env, jobject self, jstring filename, jlong seek, jint type)
{
	return work(env, "prepairLocal", "(Ljava/lang/Object;Ljava/lang/String;JI)I", self, filename, seek, type);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeLocal(JNIEnv *env, jobject self, jstring path, jint recode)
{
	return work(env, "closeLocal", "(Ljava/lang/Object;Ljava/lang/String;I)I", self, path, recode);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_setServerPort(JNIEnv *env, jobject self, jint port, jstring host)
{
	return work(env, "setServerPort", "(Ljava/lang/Object;ILjava/lang/String;)I", self, port, host);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_addDown(JNIEnv *env, jobject self, jstring url, jlong cookie, jstring filepath, jstring callback)
{
	return work(env, "addDown", "(Ljava/lang/Object;Ljava/lang/String;JLjava/lang/String;Ljava/lang/String;)I", self, url, cookie, filepath, callback);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_stopDown(JNIEnv *env, jobject self, jlong cookie)
{
	return work(env, "stopDown", "(Ljava/lang/Object;J)I", self, cookie);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeDown(JNIEnv *env, jobject self)
{
	return work(env, "closeDown", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedTest(JNIEnv *env, jobject self, jstring url, jstring doc, jint type, jint value, jstring key)
{
	return work(env, "SpeedTest", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)I", self, url, doc, type, value, key);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedClose(JNIEnv *env, jobject self)
{
	return work(env, "SpeedClose", "(Ljava/lang/Object;)I", self);
}

FAIL(PlayerServer, playLocal)
FAIL(PlayerServer, closePlayLocal)

JNIEXPORT jstring JNICALL Java_com_veldelin_jni_PlayerServer_queryDown(JNIEnv *env, jobject self) { return NULL; }
