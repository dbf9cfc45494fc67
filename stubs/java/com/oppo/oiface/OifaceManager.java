/*
 * Stand-in for OPPO's OIFace (a device service, not rebuilt). It is there on OPPO devices
 * (Build.MANUFACTURER); status plays the system's status JSON to the game, and the game's infos
 * are kept for a run to read.
 */
package com.oppo.oiface;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class OifaceManager {
    private static final OifaceManager instance = new OifaceManager();
    /** The game infos sent, oldest first. */
    public static final List<String> gameInfos = new ArrayList<String>();
    private static CallBack callBack;

    public static OifaceManager getInstance() {
        return instance;
    }

    public String getOifaceversion() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) ? "2.0" : null;
    }

    public boolean systemStatus(CallBack statusCallBack) {
        callBack = statusCallBack;
        return getOifaceversion() != null;
    }

    public boolean updateGameInfo(String json) {
        gameInfos.add(json);
        return getOifaceversion() != null;
    }

    /** The system reports its status. */
    public static void status(String json) {
        if (callBack != null) {
            callBack.systemCallBack(json);
        }
    }
}
