/*
 * Stand-in for the billing SDK's native library behind mm.sms.purchasesdk.fingerprint.IdentifyApp,
 * built under each of its names (libc121, liba121, libb121, libg122): a billing service, not
 * rebuilt here. It bills nothing: init answers false and getLastError then reports a non-zero
 * code; checkSMS answers non-zero; the calls that would build or save a billing SMS, a transaction
 * id or a decryption answer null. md5 and base64encode hand the bytes to the JDK
 * (java.security.MessageDigest, java.util.Base64). Nothing goes to stdout.
 */
#include <jni.h>
#include <stdio.h>

#define ERROR_NOT_INITIALIZED 1
#define ERROR_NOT_PAID 2

static jint lastError = 0;

JNIEXPORT jboolean JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_init(JNIEnv *env, jclass cls,
        jobject context, jstring info) {
    lastError = ERROR_NOT_INITIALIZED;
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_getLastError(JNIEnv *env, jclass cls) {
    return lastError;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_generateTransactionID(JNIEnv *env,
        jclass cls, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_SMSOrderContent(JNIEnv *env, jclass cls,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9,
        jstring a10) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_SMSContent(JNIEnv *env, jclass cls,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9,
        jstring a10) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_saveSMS(JNIEnv *env, jclass cls,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_checkSMS(JNIEnv *env, jclass cls,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5) {
    return ERROR_NOT_PAID;
}

JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_decryptPapaya(JNIEnv *env, jclass cls,
        jstring content) {
    return NULL;
}

/* java.util.Base64.getEncoder().encodeToString(buffer) */
JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_base64encode(JNIEnv *env, jclass cls,
        jbyteArray buffer) {
    jclass base64 = (*env)->FindClass(env, "java/util/Base64");
    jmethodID getEncoder = (*env)->GetStaticMethodID(env, base64, "getEncoder", "()Ljava/util/Base64$Encoder;");
    jobject encoder = (*env)->CallStaticObjectMethod(env, base64, getEncoder);
    jmethodID encode = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, encoder), "encodeToString",
            "([B)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, encoder, encode, buffer);
}

/* MessageDigest.getInstance("MD5").digest(buffer), as 32 lowercase hex digits */
JNIEXPORT jstring JNICALL Java_mm_sms_purchasesdk_fingerprint_IdentifyApp_md5(JNIEnv *env, jclass cls,
        jbyteArray buffer) {
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject digest = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jmethodID digestMethod = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, digest, digestMethod, buffer);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jbyte bytes[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, hash, 0, 16, bytes);
    for (int i = 0; i < 16; i++)
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) bytes[i]);
    return (*env)->NewStringUTF(env, hex);
}
