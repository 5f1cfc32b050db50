/*
 * Stand-in for the game's native engine library (libgame.so): each native method that a Java
 * line calls prints its name and its arguments as one line on Java's System.out, so that a run or
 * a test reads it with the rest of the output.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *line = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(line, n + 1, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    free(line);
}

/* a Java string as C text; free() it */
static char *str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int len(JNIEnv *env, jbyteArray a) {
    return a == NULL ? -1 : (int) (*env)->GetArrayLength(env, a);
}

#define BOOL(b) ((b) ? "true" : "false")
/* the modules' initJNI and releaseJNI, printed with their class's name */
#define NOARGS(pkg, cls, name) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##name(JNIEnv *env, jclass c) { say(env, #cls "." #name "()"); }

NOARGS(com_minelor_engine_utils_notification, NotificationUtils, initJNI)
NOARGS(com_minelor_engine_utils_notification, NotificationUtils, releaseJNI)
NOARGS(com_minelor_engine_utils_network, ExtHttpConnection, initJNI)
NOARGS(com_minelor_engine_utils_network, ExtHttpConnection, releaseJNI)
NOARGS(com_minelor_engine_utils_store, StoreUtils, initJNI)
NOARGS(com_minelor_engine_utils_store, StoreUtils, releaseJNI)
NOARGS(com_minelor_engine_utils_video, VideoEngine, initJNI)
NOARGS(com_minelor_engine_utils_video, VideoEngine, releaseJNI)
NOARGS(com_minelor_engine_utils_socail, SoCailUtils, initJNI)

/* ExtHttpConnection's callbacks into the engine's Lua */
#define HTTP(name) Java_com_minelor_engine_utils_network_ExtHttpConnection_##name

JNIEXPORT void JNICALL HTTP(jniLuaLError)(JNIEnv *env, jobject self, jstring msg) {
    char *m = str(env, msg);
    say(env, "jniLuaLError(%s)", m);
    free(m);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaAuthCallback)(JNIEnv *env, jobject self) {
    say(env, "jniCallLuaAuthCallback()");
}

JNIEXPORT void JNICALL HTTP(jniCallLuaProgressCallback)(JNIEnv *env, jobject self, jfloat percent, jbyteArray data) {
    say(env, "jniCallLuaProgressCallback(%g, byte[%d])", percent, len(env, data));
}

static void status_text(JNIEnv *env, const char *name, jint status, jstring text) {
    char *t = str(env, text);
    say(env, "%s(%d, %s)", name, status, t);
    free(t);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaJsonCallback)(JNIEnv *env, jobject self, jint status, jstring json) {
    status_text(env, "jniCallLuaJsonCallback", status, json);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaTextCallback)(JNIEnv *env, jobject self, jint status, jstring text) {
    status_text(env, "jniCallLuaTextCallback", status, text);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaDownloadCallback)(JNIEnv *env, jobject self, jint status, jstring path) {
    status_text(env, "jniCallLuaDownloadCallback", status, path);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaErrorCallback)(JNIEnv *env, jobject self, jint status, jstring msg) {
    status_text(env, "jniCallLuaErrorCallback", status, msg);
}

JNIEXPORT void JNICALL HTTP(jniCallLuaBinaryCallback)(JNIEnv *env, jobject self, jint status, jbyteArray data) {
    say(env, "jniCallLuaBinaryCallback(%d, byte[%d])", status, len(env, data));
}

/* StoreUtils */
JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_transactionFailed(JNIEnv *env, jclass c, jboolean net) {
    say(env, "transactionFailed(%s)", BOOL(net));
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_verifyPurchase(JNIEnv *env, jclass c,
        jstring productId, jstring orderId, jstring orderContext) {
    char *p = str(env, productId), *o = str(env, orderId), *x = str(env, orderContext);
    say(env, "verifyPurchase(%s, %s, %s)", p, o, x);
    free(p); free(o); free(x);
}

/* SoCailUtils */
JNIEXPORT void JNICALL Java_com_minelor_engine_utils_socail_SoCailUtils_onGPGameConnected(JNIEnv *env, jclass c, jboolean connected) {
    say(env, "onGPGameConnected(%s)", BOOL(connected));
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_socail_SoCailUtils_OnThirdPartLogin(JNIEnv *env, jclass c, jstring result) {
    char *r = str(env, result);
    say(env, "OnThirdPartLogin(%s)", r);
    free(r);
}

/* GL2JNILib */
JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_setPaths(JNIEnv *env, jclass c,
        jstring app, jstring docs, jstring patch) {
    char *a = str(env, app), *d = str(env, docs), *p = str(env, patch);
    say(env, "setPaths(%s, %s, %s)", a, d, p);
    free(a); free(d); free(p);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_accelerometerEvent(JNIEnv *env, jclass c,
        jfloat x, jfloat y, jfloat z) {
    say(env, "accelerometerEvent(%g, %g, %g)", x, y, z);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_windowResize(JNIEnv *env, jclass c,
        jint x, jint y, jint w, jint h, jboolean first, jint sh, jint ssh) {
    say(env, "windowResize(%d, %d, %d, %d, %s, %d, %d)", x, y, w, h, BOOL(first), sh, ssh);
}

/* CommonUtils */
JNIEXPORT void JNICALL Java_com_minelor_enginenew_utils_system_CommonUtils_OnScreenshotNotification(JNIEnv *env, jclass c, jstring path) {
    char *p = str(env, path);
    say(env, "OnScreenshotNotification(%s)", p);
    free(p);
}
