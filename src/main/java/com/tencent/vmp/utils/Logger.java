package com.tencent.vmp.utils;

import android.util.Log;


/**
 * The adjuster's log: silent at level 1, everything at level 7.
 */
public class Logger {
    public static final int LEVEL_OFF = 1;
    public static final int LEVEL_VERBOSE = 7;

    private static int level = LEVEL_OFF;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void log(String tag, String msg) {
        if (level > LEVEL_OFF) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level > LEVEL_OFF) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    /** A log file at the path turns logging on. */
    public static boolean checkLogFileExists(String path) {
        boolean exists = FileUtils.isFileExists(path);
        if (exists) {
            setLogLevel(LEVEL_VERBOSE);
        }
        return exists;
    }
}
