/*
 * FoolTools' native library (com.example.ad_lib.sdk.FoolTools): the SDK's licence check.
 * Each check answers whether the given name is the package name of the app it runs in,
 * i.e. name.equals(context.getPackageName()).
 */
#include <jni.h>

static jboolean is_own_package(JNIEnv *env, jobject context, jstring name) {
    if (context == NULL || name == NULL) {
        return JNI_FALSE;
    }
    jclass context_class = (*env)->GetObjectClass(env, context);
    jmethodID get_package_name =
        (*env)->GetMethodID(env, context_class, "getPackageName", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, context_class);
    if (get_package_name == NULL) {
        return JNI_FALSE; /* NoSuchMethodError pending */
    }
    jstring package_name = (jstring) (*env)->CallObjectMethod(env, context, get_package_name);
    if ((*env)->ExceptionCheck(env) || package_name == NULL) {
        return JNI_FALSE;
    }
    jclass string_class = (*env)->GetObjectClass(env, package_name);
    jmethodID equals = (*env)->GetMethodID(env, string_class, "equals", "(Ljava/lang/Object;)Z");
    (*env)->DeleteLocalRef(env, string_class);
    jboolean same = JNI_FALSE;
    if (equals != NULL) {
        same = (*env)->CallBooleanMethod(env, package_name, equals, name);
        if ((*env)->ExceptionCheck(env)) {
            same = JNI_FALSE;
        }
    }
    (*env)->DeleteLocalRef(env, package_name);
    return same;
}

JNIEXPORT jboolean JNICALL
Java_com_example_ad_1lib_sdk_FoolTools_isCute(JNIEnv *env, jclass clazz, jobject context, jstring lang) {
    (void) clazz;
    return is_own_package(env, context, lang);
}

JNIEXPORT jboolean JNICALL
Java_com_example_ad_1lib_sdk_FoolTools_isFool(JNIEnv *env, jclass clazz, jobject context, jstring lang) {
    (void) clazz;
    return is_own_package(env, context, lang);
}

JNIEXPORT jboolean JNICALL
Java_com_example_ad_1lib_sdk_FoolTools_isGarbage(JNIEnv *env, jclass clazz, jobject context, jstring lang) {
    (void) clazz;
    return is_own_package(env, context, lang);
}

JNIEXPORT jboolean JNICALL
Java_com_example_ad_1lib_sdk_FoolTools_isYou(JNIEnv *env, jclass clazz, jobject context, jstring key) {
    (void) clazz;
    return is_own_package(env, context, key);
}
