/*
 * Reads an on/off switch plus two numeric thresholds, taken from the JSON keys middle and low.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelThresholdConfig {

    private static final String logTag = LevelThresholdConfig.class.getSimpleName();

    public boolean available;

    public double middleLevel;

    public double lowLevel;

    /**
     * Each key has its own try block, so the log names the key that failed. Parsing stops at the
     * first failure: {"available":true,"middle":40} sets both fields and then returns false with
     * lowLevel unchanged. The order of the two thresholds is not checked.
     */
    public boolean loadFromJson(JSONObject jsonObject) {
        //core switch
        try {
            available = jsonObject.getBoolean("available");
        } catch (JSONException e) {
            Logger.log(logTag,"init: available exception.");
            return false;
        }
        try {
            middleLevel = jsonObject.getDouble("middle");
        } catch (JSONException e) {
            Logger.log(logTag,"init: middle exception.");
            return false;
        }

        try {
            lowLevel = jsonObject.getDouble("low");
        } catch (JSONException e) {
            Logger.log(logTag,"init: low exception.");
            return false;
        }

        return true;
    }
}
