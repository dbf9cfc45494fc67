/*
 * Holds one game's white-list entry as nine string arrays, each copied from the JSON array under
 * its key. loadFromJson needs all nine and answers false on the first one that is missing.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game's white-list entry: the devices, versions, channels, vendor SDKs, QIMEI digits and hours
 * it is on for. Each list may hold "ALL".
 */
public class WhiteGameConfig {
    private static final String logTag = WhiteGameConfig.class.getSimpleName();

    public String[] androidVersions;
    public String[] versionCodes;
    public String[] gameChannels;
    public String[] manufacturers;
    public String[] mobileModels;
    public String[] sdkTypes;
    public String[] qimei1List;
    public String[] qimei2List;
    public String[] hours;

    /**
     * getJSONArray throws when the key is absent or not an array. An empty JSON array gives an
     * empty String array, which is not the same as a missing key.
     */
    private static String[] strings(JSONObject jsonObject, String key) throws JSONException {
        JSONArray array = jsonObject.getJSONArray(key);
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    /** All nine lists are required; a missing one gives false. */
    public boolean loadFromJson(JSONObject jsonObject) {
        try {
            // The JSON keys are singular, so "androidVersion" fills androidVersions and "hour"
            // fills hours.
            androidVersions = strings(jsonObject, "androidVersion");
            versionCodes = strings(jsonObject, "versionCode");
            gameChannels = strings(jsonObject, "gameChannel");
            manufacturers = strings(jsonObject, "manufacturer");
            mobileModels = strings(jsonObject, "mobileModel");
            sdkTypes = strings(jsonObject, "sdkType");
            qimei1List = strings(jsonObject, "qimei1");
            qimei2List = strings(jsonObject, "qimei2");
            hours = strings(jsonObject, "hour");
        } catch (JSONException e) {
            Logger.log(logTag, "white game config init: failed.");
            return false;
        }
        return true;
    }
}
