/*
 * Stand-in for the game's native library libapp (its engine and renderer are not rebuilt).
 * Each entry of unbalance.NDKAPP logs its call and arguments through android.util.Log under
 * the tag "app", so that runs and tests can see what reached the native side.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "app"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeInit(JNIEnv *env, jclass cls, jstring apkPath,
        jstring appDataPath, jstring sdcardPath, jstring packageName, jstring versionName, jboolean reinit) {
    const char *pkg = (*env)->GetStringUTFChars(env, packageName, NULL);
    const char *ver = (*env)->GetStringUTFChars(env, versionName, NULL);
    char line[512];
    snprintf(line, sizeof line, "init %s %s %s", pkg, ver, reinit ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, packageName, pkg);
    (*env)->ReleaseStringUTFChars(env, versionName, ver);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeResize(JNIEnv *env, jclass cls, jint w, jint h) {
    char line[64];
    snprintf(line, sizeof line, "resize %d %d", w, h);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeRender(JNIEnv *env, jclass cls) {
    logLine(env, "render");
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeTouchEvent(JNIEnv *env, jclass cls, jint kind, jint code,
        jfloat x, jfloat y) {
    char line[128];
    snprintf(line, sizeof line, "touch %d %d %.1f %.1f", kind, code, x, y);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeRelease(JNIEnv *env, jclass cls) {
    logLine(env, "release");
}

JNIEXPORT void JNICALL Java_unbalance_NDKAPP_nativeGC(JNIEnv *env, jclass cls) {
    logLine(env, "gc");
}
