/* Stand-in for the native engine library DoomGLESTD: the engine is not rebuilt.
   Each entry point the Java code calls reports its call and arguments as one line
   through Java's System.out, and does nothing more. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[256];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_DoomGLESTDTV_LoadOptions(JNIEnv *env, jobject thiz)
{
	report(env, "LoadOptions()");
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_DoomGLESTDTV_SetOptions(JNIEnv *env, jobject thiz, jstring iwad, jstring options)
{
	const char *i = (*env)->GetStringUTFChars(env, iwad, NULL);
	const char *o = (*env)->GetStringUTFChars(env, options, NULL);
	report(env, "SetOptions(%s, %s)", i, o);
	(*env)->ReleaseStringUTFChars(env, iwad, i);
	(*env)->ReleaseStringUTFChars(env, options, o);
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_CustomActivity_keyEvent(JNIEnv *env, jobject thiz, jint action, jint keyCode, jint unicodeChar, jint metaState, jint deviceId, jobject event)
{
	report(env, "keyEvent(%d, %d, %d, %d, %d)", action, keyCode, unicodeChar, metaState, deviceId);
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_CustomActivity_axisEvent(JNIEnv *env, jobject thiz, jint axis, jfloat value, jint deviceId, jobject device)
{
	report(env, "axisEvent(%d, %.2f, %d)", axis, value, deviceId);
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_CustomActivity_touchEvent(JNIEnv *env, jobject thiz, jint action, jint pointerId, jfloat x, jfloat y)
{
	report(env, "touchEvent(%d, %d, %.1f, %.1f)", action, pointerId, x, y);
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_CustomActivity_resize(JNIEnv *env, jobject thiz, jint width, jint height)
{
	report(env, "resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_elsalio_DoomGLESTD_CustomActivity_drawFrame(JNIEnv *env, jobject thiz)
{
	report(env, "drawFrame()");
}
