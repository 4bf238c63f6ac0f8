/* Stand-in for libjniPdfium, the pdfium renderer behind android-pdf-viewer's com.shockwave.pdfium.PdfiumCore (an Android
 * native library that can't load here; the four libraries PdfiumCore loads before it are built empty). A thin shim: each
 * native method the viewer calls hands its call over JNI to the static method of the same name in stub.pdfium.PdfiumWork
 * (stubs/java), which reads the pages and their sizes from the PDF and draws each page plain white. Links, bookmarks and
 * meta text answer none. */
#include <jni.h>
#include <stdarg.h>

static jclass work(JNIEnv *env, const char *name, const char *sig, jmethodID *m)
{
	jclass cls = (*env)->FindClass(env, "stub/pdfium/PdfiumWork");
	*m = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
	return *m == NULL ? NULL : cls;
}

static jlong callLong(JNIEnv *env, const char *name, const char *sig, ...)
{
	jmethodID m;
	jclass cls = work(env, name, sig, &m);
	if (cls == NULL)
		return 0;
	va_list args;
	va_start(args, sig);
	jlong r = (*env)->CallStaticLongMethodV(env, cls, m, args);
	va_end(args);
	return r;
}

static jobject callObject(JNIEnv *env, const char *name, const char *sig, ...)
{
	jmethodID m;
	jclass cls = work(env, name, sig, &m);
	if (cls == NULL)
		return NULL;
	va_list args;
	va_start(args, sig);
	jobject r = (*env)->CallStaticObjectMethodV(env, cls, m, args);
	va_end(args);
	return r;
}

#define F(type, name) JNIEXPORT type JNICALL Java_com_shockwave_pdfium_PdfiumCore_##name

F(jlong, nativeOpenDocument)(JNIEnv *env, jobject self, jint fd, jstring password)
{
	return callLong(env, "openDocument", "(ILjava/lang/String;)J", fd, password);
}

F(jint, nativeGetPageCount)(JNIEnv *env, jobject self, jlong doc)
{
	return (jint) callLong(env, "getPageCount", "(J)J", doc);
}

F(jobject, nativeGetPageSizeByIndex)(JNIEnv *env, jobject self, jlong doc, jint index, jint dpi)
{
	return callObject(env, "getPageSize", "(JII)Lcom/shockwave/pdfium/util/Size;", doc, index, dpi);
}

F(jlong, nativeLoadPage)(JNIEnv *env, jobject self, jlong doc, jint index)
{
	return callLong(env, "loadPage", "(JI)J", doc, index);
}

F(void, nativeRenderPageBitmap)(JNIEnv *env, jobject self, jlong page, jobject bitmap, jint dpi, jint startX, jint startY,
		jint width, jint height, jboolean annotations)
{
	callLong(env, "renderPageBitmap", "(JLandroid/graphics/Bitmap;IIII)J", page, bitmap, startX, startY, width, height);
}

F(void, nativeClosePage)(JNIEnv *env, jobject self, jlong page)
{
	callLong(env, "closePage", "(J)J", page);
}

F(void, nativeCloseDocument)(JNIEnv *env, jobject self, jlong doc)
{
	callLong(env, "closeDocument", "(J)J", doc);
}

F(jlongArray, nativeGetPageLinks)(JNIEnv *env, jobject self, jlong page)
{
	return (*env)->NewLongArray(env, 0);
}

F(jobject, nativeGetFirstChildBookmark)(JNIEnv *env, jobject self, jlong doc, jobject parent)
{
	return NULL;
}

F(jstring, nativeGetDocumentMetaText)(JNIEnv *env, jobject self, jlong doc, jstring tag)
{
	return (*env)->NewStringUTF(env, "");
}
