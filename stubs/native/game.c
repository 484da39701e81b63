/*
 * Stand-in for the game's native library (libgame.so): the game itself, native code on its
 * engine, is not rebuilt. It implements JniTestHelper's natives, and each only reports its call,
 * with its argument, through android.util.Log under the tag "Game". Nothing goes to stdout.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, int arg, int hasArg) {
    char text[64];
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (hasArg)
        snprintf(text, sizeof text, "%s %d", name, arg);
    else
        snprintf(text, sizeof text, "%s", name);
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_exitGame(JNIEnv *env, jclass cls) {
    report(env, "exitGame", 0, 0);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_GetBuy(JNIEnv *env, jclass cls, jint goodId) {
    report(env, "GetBuy", goodId, 1);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_GeFailure(JNIEnv *env, jclass cls, jint goodId) {
    report(env, "GeFailure", goodId, 1);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_exitApp(JNIEnv *env, jclass cls) {
    report(env, "exitApp", 0, 0);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_exchange(JNIEnv *env, jclass cls, jint code) {
    report(env, "exchange", code, 1);
}
