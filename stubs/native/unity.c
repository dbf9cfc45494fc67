/*
 * Stand-in for the Unity engine's native library (libunity). The engine is not rebuilt: it only
 * holds the natives that the game's Java classes declare: the asset loader's hand-over and the
 * performance adjuster's quality change, which it prints on Java's standard output.
 */
#include <jni.h>
#include <stdio.h>

static jobject asset_manager;

JNIEXPORT void JNICALL Java_com_tencent_dressup_NativeAssetLoader_InitAssetManager(JNIEnv *env, jclass cls, jobject am)
{
    if (asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, asset_manager);
    }
    asset_manager = am != NULL ? (*env)->NewGlobalRef(env, am) : NULL;
}

/* The game's quality change from the performance adjuster: 0 high, 1 middle, 2 low. */
JNIEXPORT void JNICALL Java_com_tencent_vmp_PerformanceAdjuster_nativeChangeSpecialEffects(JNIEnv *env, jobject adjuster, jint level)
{
    char line[48];
    snprintf(line, sizeof line, "game: special effects level %d", level);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
