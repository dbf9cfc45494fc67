/*
 * Stand-in for the in-game SDK's native library libINTLUnityAdapter: the SDK's Java side declares no natives of
 * its own here; the library is loaded at start.
 */
#include <jni.h>
