/*
 * Stand-in for Samsung's GameSDK (a device's vendor SDK, not rebuilt). It is there on Samsung
 * devices (Build.MANUFACTURER); warnHighTemp plays the device's thermal warnings to the listener.
 */
package com.samsung.android.gamesdk;

import android.os.Build;

public class GameSDKManager {
    public interface Listener {
        void onHighTempWarning(int level);

        void onReleasedByTimeout();
    }

    private static Listener listener;
    private static int tempLevel;

    public static boolean isAvailable() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean initialize() {
        return isAvailable();
    }

    public int getTempLevel() {
        return tempLevel;
    }

    public boolean setListener(Listener newListener) {
        listener = newListener;
        return isAvailable();
    }

    public boolean setLevelWithScene(String scene, int cpuLevel, int gpuLevel) {
        return isAvailable();
    }

    /** The device warns of a temperature level. */
    public static void warnHighTemp(int level) {
        tempLevel = level;
        if (listener != null) {
            listener.onHighTempWarning(level);
        }
    }
}
