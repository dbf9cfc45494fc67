/*
 * Parses one game's entry of a JSON configuration into public fields: an on/off flag, the game's
 * package name, and lists of close codes, channels, SDK types and mobiles, plus the qimei1 and
 * qimei2 string lists. Callers create an instance and call loadFromJson. They should read the
 * fields only if it returned true, because until a load succeeds some or all of the arrays can
 * still be null.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {

    private static final String logTag = GameConfig.class.getSimpleName();

    //core switch
    public boolean available;

    //game package
    public String gamePackage;

    //exclude channels
    public String[] closeChannels;

    //exclude sdk
    public String[] closeSdkTypes;

    //exclude mobile
    public String[] closeMobiles;

    public String[] qimei1;

    public String[] qimei2;

    public int[] closeCodes;

    /**
     * Reads the keys in a fixed order: gamePackage, available, closeCode, closeChannel,
     * closeSdkType, closeMobile, qimei1, qimei2. Every key must be present with the right type. At
     * the first failure it returns false but keeps what it has already assigned. For example, if
     * closeMobile is missing, the first five fields are updated while closeMobiles, qimei1 and
     * qimei2 keep their old values.
     */
    public boolean loadFromJson(JSONObject jsonObject) {

        try {
            gamePackage = jsonObject.getString("gamePackage");
            available = jsonObject.getBoolean("available");

            JSONArray closeCodeArray = jsonObject.getJSONArray("closeCode");
            // Each array is sized from its JSON list, so an empty list gives a zero-length array
            // rather than null.
            closeCodes = new int[closeCodeArray.length()];
            for (int i = 0; i < closeCodeArray.length(); i++) {
                closeCodes[i] = closeCodeArray.getInt(i);
            }

            JSONArray closeChannelArray = jsonObject.getJSONArray("closeChannel");
            closeChannels = new String[closeChannelArray.length()];
            for (int i = 0; i < closeChannelArray.length(); i++) {
                closeChannels[i] = closeChannelArray.getString(i);
            }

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

            JSONArray qimei1Array = jsonObject.getJSONArray("qimei1");
            qimei1 = new String[qimei1Array.length()];
            for (int i = 0; i < qimei1Array.length(); i++) {
                qimei1[i] = qimei1Array.getString(i);
            }

            JSONArray qimei2Array = jsonObject.getJSONArray("qimei2");
            qimei2 = new String[qimei2Array.length()];
            for (int i = 0; i < qimei2Array.length(); i++) {
                qimei2[i] = qimei2Array.getString(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(logTag,"game Config init: failed.");
            return false;
        }

        return true;
    }
}
