/*
 * Parses the global section of a JSON configuration into a master on/off flag and the lists of
 * closed SDK types and closed mobiles. Unlike GameConfig, it has no package, channel, code or
 * qimei lists.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {

    private static final String logTag = GlobalConfig.class.getSimpleName();

    //core switch
    public boolean available;

    //exclude sdk
    public String[] closeSdkTypes;

    //exclude mobile
    public String[] closeMobiles;

    /**
     * All three keys are required. available is assigned before the arrays, so a missing
     * closeMobile returns false after available and closeSdkTypes have already been updated.
     */
    public boolean loadFromJson(JSONObject jsonObject) {

        try {
            available = jsonObject.getBoolean("available");

            JSONArray closeSdkTypeArray = jsonObject.getJSONArray("closeSdkType");
            closeSdkTypes = new String[closeSdkTypeArray.length()];
            for (int i = 0; i < closeSdkTypeArray.length(); i++) {
                closeSdkTypes[i] = closeSdkTypeArray.getString(i);
            }

            JSONArray jsonArray2 = jsonObject.getJSONArray("closeMobile");
            closeMobiles = new String[jsonArray2.length()];
            for (int i = 0; i < jsonArray2.length(); i++) {
                closeMobiles[i] = jsonArray2.getString(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag,"Global Config init: failed.");
            return false;
        }

        return true;
    }
}
