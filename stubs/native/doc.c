/*
 * Stand-in for the maker's native document-detection library (libdoc and its model): no registry
 * serves it. After config it reports all four borders found on each frame, and after a few frames
 * finishes with that frame; reset starts the count again, release drops the delegate.
 * Built with gcc by the Maven build (see pom.xml), beside an empty libc++_shared.
 */
#include <jni.h>

#define PKG "com/veldavan/toyger/base/doc/algorithm/"
#define FRAMES_TO_FINISH 3
#define STATE_BORDERS_FOUND 1

static jobject delegate;
static int frames;

JNIEXPORT jboolean JNICALL Java_com_veldavan_toyger_base_doc_DocToyger_init(JNIEnv *env, jclass cls,
        jobject context, jbyteArray model, jstring config, jstring pkgName, jobject signature) {
    frames = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_veldavan_toyger_base_doc_DocToyger_reset(JNIEnv *env, jclass cls) {
    frames = 0;
}

JNIEXPORT void JNICALL Java_com_veldavan_toyger_base_doc_DocToyger_release(JNIEnv *env, jclass cls) {
    if (delegate != NULL) {
        (*env)->DeleteGlobalRef(env, delegate);
        delegate = NULL;
    }
}

JNIEXPORT jboolean JNICALL Java_com_veldavan_toyger_base_doc_DocToyger_config(JNIEnv *env, jclass cls,
        jobject newDelegate, jobject algoConfig) {
    Java_com_veldavan_toyger_base_doc_DocToyger_release(env, cls);
    delegate = (*env)->NewGlobalRef(env, newDelegate);
    frames = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_veldavan_toyger_base_doc_DocToyger_processImage(JNIEnv *env, jclass cls,
        jobject frame) {
    if (delegate == NULL) {
        return;
    }
    frames++;
    jclass delegateClass = (*env)->GetObjectClass(env, delegate);
    jclass stateClass = (*env)->FindClass(env, PKG "State");
    jobject state = (*env)->NewObject(env, stateClass, (*env)->GetMethodID(env, stateClass, "<init>", "(IZZZZ)V"),
            STATE_BORDERS_FOUND, JNI_TRUE, JNI_TRUE, JNI_TRUE, JNI_TRUE);
    (*env)->CallVoidMethod(env, delegate,
            (*env)->GetMethodID(env, delegateClass, "handleUpdate", "(L" PKG "State;L" PKG "Attr;)V"), state, NULL);
    if (frames == FRAMES_TO_FINISH && !(*env)->ExceptionCheck(env)) {
        jclass attrClass = (*env)->FindClass(env, PKG "Attr");
        jobject attr = (*env)->NewObject(env, attrClass, (*env)->GetMethodID(env, attrClass, "<init>", "()V"));
        jclass infoClass = (*env)->FindClass(env, PKG "Info");
        jobject info = (*env)->NewObject(env, infoClass,
                (*env)->GetMethodID(env, infoClass, "<init>", "(L" PKG "Frame;L" PKG "Attr;)V"), frame, attr);
        (*env)->CallVoidMethod(env, delegate,
                (*env)->GetMethodID(env, delegateClass, "handleFinish", "(IL" PKG "Info;)V"), 0, info);
    }
}
