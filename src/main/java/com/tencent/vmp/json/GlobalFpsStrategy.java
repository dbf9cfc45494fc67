/*
 * Reads only the global frame-rate strategy's available switch from a JSON object and logs it. It
 * returns false if the key is missing or is not a boolean.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFpsStrategy {

    private static final String logTag = GlobalFpsStrategy.class.getSimpleName();

    //core switch
    public boolean available;

    public boolean loadFromJson(JSONObject jsonObject) {

        try {
            available = jsonObject.getBoolean("available");
            Logger.log(logTag,"init: available"+ String.valueOf(available));

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag,"GlobalFpsStrategy Config init: failed.");
            return false;
        }

        return true;
    }
}
