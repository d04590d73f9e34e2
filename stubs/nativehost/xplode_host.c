/*
 * Stand-in for the native side of an engine that embeds the SDK (the JNI library a plugin host ships, which
 * XplodeNativeListener's six native methods call into). It does what such a host would do with those calls in the
 * plainest way: it records each one, one line per call, and lets the promotion go ahead when asked. The Java side
 * (nativehost.NativeHost) loads it and reads the record back through takeCalls.
 * Build: gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" stubs/nativehost/xplode_host.c
 *        -o target/native/libxplodehost.so
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls = NULL;
static size_t length = 0;

/* Appends "name[ placement][ code]\n" to the record (parts that are NULL are left out). */
static void record(JNIEnv *env, const char *name, jstring placement, const char *code) {
    const char *text = placement ? (*env)->GetStringUTFChars(env, placement, NULL) : NULL;
    size_t size = strlen(name) + (text ? strlen(text) + 1 : 0) + (code ? strlen(code) + 1 : 0) + 2;
    pthread_mutex_lock(&lock);
    char *grown = realloc(calls, length + size);
    if (grown) {
        calls = grown;
        length += snprintf(calls + length, size, "%s%s%s%s%s\n", name, text ? " " : "", text ? text : "",
                           code ? " " : "", code ? code : "");
    }
    pthread_mutex_unlock(&lock);
    if (text)
        (*env)->ReleaseStringUTFChars(env, placement, text);
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_sdkInitialized(JNIEnv *env, jclass c, jboolean success) {
    record(env, "sdkInitialized", NULL, success ? "true" : "false");
}

JNIEXPORT jboolean JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionPresent(JNIEnv *env, jclass c, jstring placement) {
    record(env, "promotionPresent", placement, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionNativeEvent(JNIEnv *env, jclass c, jstring placement, jint event) {
    char code[16];
    snprintf(code, sizeof code, "%d", (int) event);
    record(env, "promotionNativeEvent", placement, code);
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionFailed(JNIEnv *env, jclass c, jstring placement) {
    record(env, "promotionFailed", placement, NULL);
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionCancelled(JNIEnv *env, jclass c, jstring placement) {
    record(env, "promotionCancelled", placement, NULL);
}

JNIEXPORT void JNICALL Java_com_quaderia_sdk_XplodeNativeListener_promotionClosed(JNIEnv *env, jclass c, jstring placement) {
    record(env, "promotionClosed", placement, NULL);
}

/* The calls recorded since the last take, oldest first, one per line; the record starts empty again. */
JNIEXPORT jstring JNICALL Java_nativehost_NativeHost_takeCalls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring taken = (*env)->NewStringUTF(env, calls ? calls : "");
    free(calls);
    calls = NULL;
    length = 0;
    pthread_mutex_unlock(&lock);
    return taken;
}
