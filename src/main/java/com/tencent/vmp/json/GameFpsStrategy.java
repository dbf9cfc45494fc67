/*
 * Loads frame-rate thresholds for a game from a JSON object, but only for two hard-coded package
 * names. One name reads lowLevel alone and the other reads lowLevel and highLevel; both also read
 * gamePackage and available. initForPackage picks the loader, logs the resulting fields and
 * reports whether parsing succeeded.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFpsStrategy {

    private static final String logTag = GameConfig.class.getSimpleName();

    //core switch
    public boolean available;

    //game package
    public String gamePackage;

    public float lowLevel;

    public float highLevel;

    /**
     * Leaves highLevel untouched, so on a fresh instance it stays 0.
     */
    private void loadLowLevelConfig(JSONObject jsonObject) throws JSONException {
        gamePackage = jsonObject.getString("gamePackage");
        available = jsonObject.getBoolean("available");
        lowLevel = (float)jsonObject.getDouble("lowLevel");
    }

    private void loadHighLevelConfig(JSONObject jsonObject) throws JSONException {
        gamePackage = jsonObject.getString("gamePackage");
        available = jsonObject.getBoolean("available");
        lowLevel = (float)jsonObject.getDouble("lowLevel");
        highLevel = (float)jsonObject.getDouble("highLevel");
    }

    /**
     * Any other package name skips parsing entirely, yet the method still logs the current fields
     * and returns true. A null name throws NullPointerException from the switch, and the
     * JSONException handler does not catch it.
     */
    public boolean initForPackage(JSONObject jsonObject, String pkgName) {
        //core switch
        try {
            switch (pkgName) {
                case "com.tencent.tmgp.nssGame":
                    loadLowLevelConfig(jsonObject);
                    break;
                case "com.tencent.tmgp.NBA":
                    loadHighLevelConfig(jsonObject);
                default:
                    break;
            }

            Logger.log(logTag,"init: gamePackage: " + gamePackage);
            Logger.log(logTag,"init: available: " + String.valueOf(available));
            Logger.log(logTag,"init: lowLevel: " + String.valueOf(lowLevel));
            Logger.log(logTag,"init: hightLevel: " + String.valueOf(highLevel));

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag,"GameFpsStrategy init: failed.");
            return false;
        }

        return true;
    }
}
