/*
 * Stand-in for the native game library libwb_modul, which no machine here has. It plays no game:
 * each native that the Java shell calls reports its call and arguments through the engine's own
 * log call, dijni.OnLogJni, so that a run shows what the engine was handed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, jobject self, const char *format, ...)
{
	char text[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);

	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID log = (*env)->GetStaticMethodID(env, cls, "OnLogJni", "([B)V");
	jsize len = (jsize) strlen(text);
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) text);
	(*env)->CallStaticVoidMethod(env, cls, log, bytes);
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniInit(JNIEnv *env, jobject self,
	jstring a0, jstring a1, jstring a2, jstring a3, jstring a4,
	jstring a5, jstring a6, jstring a7, jstring a8, jstring a9)
{
	jstring in[10] = { a0, a1, a2, a3, a4, a5, a6, a7, a8, a9 };
	const char *s[10];
	for (int i = 0; i < 10; i++) s[i] = (*env)->GetStringUTFChars(env, in[i], NULL);
	report(env, self, "jniInit source=%s data=%s uuid=%s model=%s network=%s country=%s lang=%s"
		" local=%s serial=%s save=%s", s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9]);
	for (int i = 0; i < 10; i++) (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniCreate(JNIEnv *env, jobject self, jint x, jint y, jint inch)
{
	report(env, self, "jniCreate %d %d %d", x, y, inch);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniExit(JNIEnv *env, jobject self)
{
	report(env, self, "jniExit");
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniSysResult(JNIEnv *env, jobject self, jint code, jbyteArray rutf8)
{
	jsize len = (*env)->GetArrayLength(env, rutf8);
	jbyte *bytes = (*env)->GetByteArrayElements(env, rutf8, NULL);
	report(env, self, "jniSysResult %d %.*s", code, (int) len, (const char *) bytes);
	(*env)->ReleaseByteArrayElements(env, rutf8, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniLoop(JNIEnv *env, jobject self)
{
	report(env, self, "jniLoop");
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniActive(JNIEnv *env, jobject self, jint i)
{
	report(env, self, "jniActive %d", i);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniKey(JNIEnv *env, jobject self, jint i, jint c)
{
	report(env, self, "jniKey %d %d", i, c);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniTouch(JNIEnv *env, jobject self, jint i, jint x, jint y)
{
	report(env, self, "jniTouch %d %d %d", i, x, y);
}

JNIEXPORT void JNICALL Java_com_solnevio_jni_dijni_jniDraw(JNIEnv *env, jobject self)
{
	report(env, self, "jniDraw");
}
