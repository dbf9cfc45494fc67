/*
 * Stand-in for vivo's game SDK (a device's vendor SDK, not rebuilt). It is there on vivo devices
 * (Build.MANUFACTURER); notifyTemperature plays the system's temperature levels to the game.
 */
package com.vivo.vivogamesdk;

import android.os.Build;

public class VivoGameSDK {
    private static final VivoGameSDK instance = new VivoGameSDK();
    private static GameEngineCallBack callBack;
    private static int temperature;

    public static VivoGameSDK getInstance() {
        return instance;
    }

    public boolean isAvailable(String sdkVersion) {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean registerGame(String sdkVersion, GameEngineCallBack gameCallBack) {
        callBack = gameCallBack;
        return isAvailable(sdkVersion);
    }

    public void unregisterGame() {
        callBack = null;
    }

    public int getPhoneTemperature() {
        return temperature;
    }

    /** The system reports its temperature level. */
    public static void notifyTemperature(int level) {
        temperature = level;
        if (callBack != null) {
            callBack.notifySystemTemperature(level);
        }
    }
}
