/*
 * Stand-in for the Unity engine's native library (libunity). The engine is not rebuilt: it only
 * holds the natives that the game's Java classes declare, such as the asset loader's hand-over.
 */
#include <jni.h>

static jobject asset_manager;

JNIEXPORT void JNICALL Java_com_tencent_dressup_NativeAssetLoader_InitAssetManager(JNIEnv *env, jclass cls, jobject am)
{
    if (asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, asset_manager);
    }
    asset_manager = am != NULL ? (*env)->NewGlobalRef(env, am) : NULL;
}
