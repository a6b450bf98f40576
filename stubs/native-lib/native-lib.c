/*
 * Stand-in for the app's native-lib: the JNI functions that FandangoRequest and
 * SignatureVersion4 declare. It carries no credentials; each value comes from an
 * environment variable and is empty when that is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring fromEnv(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_pe_jalvedex_common_data_service_FandangoRequest_getAuthUser(JNIEnv *env, jobject self) {
    return fromEnv(env, "PAPAYA_AUTH_USER");
}

JNIEXPORT jstring JNICALL
Java_pe_jalvedex_common_data_service_FandangoRequest_getAuthPassword(JNIEnv *env, jobject self) {
    return fromEnv(env, "PAPAYA_AUTH_PASSWORD");
}

JNIEXPORT jstring JNICALL
Java_pe_jalvedex_common_data_service_volley_signApi_SignatureVersion4_getSecretKey(JNIEnv *env, jobject self) {
    return fromEnv(env, "PAPAYA_SECRET_KEY");
}

JNIEXPORT jstring JNICALL
Java_pe_jalvedex_common_data_service_volley_signApi_SignatureVersion4_getApiKey(JNIEnv *env, jobject self) {
    return fromEnv(env, "PAPAYA_API_KEY");
}
