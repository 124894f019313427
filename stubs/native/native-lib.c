/*
 * Stand-in for the native library "native-lib", which the app loads to read its hidden keys
 * (SharedPrefsWrapper and AesEncrypter getEncryptionKey, OnlineConnection's keystore password).
 * The real library is not part of this repository. This one only lets System.loadLibrary succeed:
 * every function throws IllegalStateException and none returns a key.
 */
#include <jni.h>

static jstring refuse(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/lang/IllegalStateException");
    (*env)->ThrowNew(env, c, "native-lib stand-in: no key is available");
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_br_com_zenlato_smartTruco_persistence_preferences_SharedPrefsWrapper_getEncryptionKey(JNIEnv *env, jclass cls) {
    return refuse(env);
}

JNIEXPORT jstring JNICALL
Java_br_com_zenlato_smartTruco_util_AesEncrypter_getEncryptionKey(JNIEnv *env, jclass cls) {
    return refuse(env);
}

JNIEXPORT jstring JNICALL
Java_br_com_zenlato_smartTruco_core_online_OnlineConnection_00024Companion_getOpenfireKeystorePassword(JNIEnv *env, jobject obj) {
    return refuse(env);
}
