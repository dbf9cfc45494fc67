/*
 * Stand-in for the sound-wave modem's native library (libvoiceRecog): the modem is not rebuilt;
 * the Java stand-in of voice.* does its work.
 */
#include <jni.h>
