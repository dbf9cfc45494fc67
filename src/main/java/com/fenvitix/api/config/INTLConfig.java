/*
 * Static access to a native key-value configuration store, where each string value is keyed by
 * name within a project namespace. Each non-native overload fills in PROJECT_INTL as the project
 * and forwards to a native method. The boolean, int and long getConfig variants encode their
 * default as text, read it through the string getConfig, and then convert the text that comes
 * back.
 */
package com.fenvitix.api.config;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLConfig {
    public static final String PROJECT_APAS = "APAS";
    public static final String PROJECT_INTL = "INTL";

    public static final String ANALYTICS_AUTH_REPORT_ENABLE = "ANALYTICS_AUTH_REPORT_ENABLE";
    public static final String ADJUST_LOGIN_EVENT_TOKEN_ANDROID = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";
    public static final String ADJUST_REGISTER_EVENT_TOKEN_ANDROID = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";

    public static boolean setConfig(HashMap<String, String> config) {
        return setConfig(config, PROJECT_INTL);
    }

    public static native boolean setConfig(HashMap<String, String> config, String projectName);

    /**
     * True only when the stored text is exactly "1", so a stored "true" or "yes" reads as false.
     * The default is passed in as "1" or "0" so that it converts back to the same boolean.
     */
    public static boolean getConfig(String keyStr, boolean defaultValue) {
        return "1".equals(getConfig(keyStr, defaultValue ? "1" : "0"));
    }

    public static int getConfig(String keyStr, int defaultValue) {
        String defaultValueS = String.valueOf(defaultValue);
        try {
            // Text that does not parse, such as "12a", gives -1 rather than defaultValue.
            return Integer.parseInt(getConfig(keyStr, defaultValueS));
        } catch (NumberFormatException ex) {
            INTLLog.d("catch exception : " + ex.getMessage());
            return -1;
        }
    }

    public static long getConfig(String keyStr, long defaultValue) {
        String defaultValueS = String.valueOf(defaultValue);
        try {
            // Works like the int overload: unparsable text, or a number outside the long range,
            // yields -1.
            return Long.parseLong(getConfig(keyStr, defaultValueS));
        } catch (NumberFormatException ex) {
            INTLLog.d("catch exception : " + ex.getMessage());
            return -1;
        }
    }

    public static String getConfig(String keyStr, String defaultValue) {
        return getConfig(keyStr, defaultValue, PROJECT_INTL);
    }

    public static native String getConfig(String keyStr, String defaultValue, String projectName);

    public static boolean getBool(String keyStr, boolean defaultValue) {
        return getBool(keyStr, defaultValue, PROJECT_INTL);
    }

    public static native boolean getBool(String keyStr, boolean defaultValue, String projectName);

    public static String getString(String keyStr, String defaultValue) {
        return getString(keyStr, defaultValue, PROJECT_INTL);
    }

    public static native String getString(String keyStr, String defaultValue, String projectName);
}
