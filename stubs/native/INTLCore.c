/*
 * Stand-in for the in-game SDK's native core (libINTLCore), loaded at start.
 */
#include <jni.h>
