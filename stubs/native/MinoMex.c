/*
 * Stand-in for the device-ticket plug-in's native library (libMinoMex), which the game loads at
 * start; its Java side (com.minomex.turing) does the work.
 */
#include <jni.h>
