package com.fenvitix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * The core's tools for the plug-ins: results to the game, reports, config and JSON reading.
 */
public class IT {
    /** The game's object and method that every plug-in result is sent to. */
    public static final String UNITY_OBJECT = "_ImmortalObjects";
    public static final String UNITY_METHOD = "OnINTLPluginResult";

    private static final HashMap<Integer, String> RET_MSGS = new HashMap<Integer, String>();

    static {
        RET_MSGS.put(0, "success");
        RET_MSGS.put(1, "unknown error");
        RET_MSGS.put(2, "cancelled");
        RET_MSGS.put(3, "no content");
        RET_MSGS.put(7, "not supported");
        RET_MSGS.put(10, "not logged in");
        RET_MSGS.put(11, "invalid argument");
        RET_MSGS.put(15, "app not installed");
        RET_MSGS.put(9999, "third-party error");
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Hands a plug-in's result to the game on the main thread, from any thread: the result's JSON
     * with its observer id (observer_id_) and request (seq_id_). The core completes logins (106)
     * and logouts (105) first.
     */
    public static void onPluginRetCallback(final int observerId, final INTLResult result, final String seqId) {
        INTLLog.i("[" + seqId + "] observerID : " + observerId + ", result : " + result);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                INTLAuth.onPluginResult(observerId, result);
                JSONObject json = result.toJSONObject();
                try {
                    json.put("observer_id_", observerId);
                    json.put("seq_id_", seqId);
                } catch (JSONException e) {
                    INTLLog.e("onPluginRetCallback : " + e.getMessage());
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json.toString());
            }
        });
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    public static void reportPlugin(String plugin, String version, String channel, String sdkVersion, String seqId) {
        INTLLog.i("[" + seqId + "] plugin : " + plugin + " " + version + ", channel : " + channel + ", sdk : " + sdkVersion);
    }

    public static void reportLog(String type, String seqId) {
        INTLLog.i("[" + seqId + "] report : " + type);
    }

    /** A plug-in's debug mode, the config key <NAME>_DEBUG ("ADJUST_DEBUG" for "Adjust"). */
    public static boolean getDebugMode(String name, boolean defaultValue) {
        return INTLConfig.getConfig(name.toUpperCase() + "_DEBUG", defaultValue);
    }

    public static String getAdjustTrackerToken() {
        return INTLConfig.getConfig("ADJUST_TRACKER_TOKEN_ANDROID", "");
    }

    /** The key's value in the JSON text; false, 0 or "" when the text or the key is missing. */
    public static boolean getJsonBoolean(String json, String key) {
        return object(json).optBoolean(key);
    }

    public static int getJsonInt(String json, String key) {
        return object(json).optInt(key);
    }

    public static String getJsonString(String json, String key) {
        return object(json).optString(key);
    }

    private static JSONObject object(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static String getRetMsg(int retCode) {
        String msg = RET_MSGS.get(retCode);
        return msg != null ? msg : "error " + retCode;
    }

    /**
     * Decodes the picture at the path off the main thread, then hands the main thread a map from the
     * path to its bitmap, empty when it can't be read.
     */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    bitmaps.put(path, bitmap);
                }
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotify(bitmaps);
                    }
                });
            }
        }).start();
    }
}
