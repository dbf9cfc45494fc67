/*
 * Stand-in for Huawei's iAware game SDK (a device's vendor SDK, not rebuilt). It is there on Huawei
 * devices (Build.MANUFACTURER); phoneInfo plays the system's phone info JSON (its temperature) to
 * the game, and the game's app infos are kept for a run to read.
 */
package com.huawei.iaware.sdk.gamesdk;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class IAwareGameSdk {
    public interface GameCallBack {
        void getPhoneInfo(String info);
    }

    /** The game's app infos, oldest first. */
    public static final List<String> appInfos = new ArrayList<String>();
    private static GameCallBack callBack;
    private static String lastInfo = "{}";

    public boolean registerGame(String packageName, GameCallBack gameCallBack) {
        callBack = gameCallBack;
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void updateGameAppInfo(String info) {
        appInfos.add(info);
    }

    public String getPhoneInfo() {
        return lastInfo;
    }

    /** The system reports the phone's state, e.g. {"temperature":45}. */
    public static void phoneInfo(String json) {
        lastInfo = json;
        if (callBack != null) {
            callBack.getPhoneInfo(json);
        }
    }
}
