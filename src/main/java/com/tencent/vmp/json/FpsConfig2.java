/*
 * Fills one game's FPS strategy from a JSON object, reading each public field under the key with
 * the same name. initForPackage reads the keys in field order and stops at the first one that is
 * missing or of the wrong type, answering false. The package name is used only in the log message.
 */
package com.tencent.vmp.json;

import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game's second FPS strategy: its switch and the sixteen values of StrategyBase.configure, in
 * that order, under the keys named like the fields.
 */
public class FpsConfig2 {
    private static final String logTag = FpsConfig2.class.getSimpleName();

    public boolean available;
    public int targetFps;
    public int minFps;
    public int maxFps;
    public int sampleCount;
    public float fpsThreshold;
    public int frameTimeLimit;
    public int cpuLoadLimit;
    public int threadCount;
    public int sleepTime;
    public int batteryLevel;
    public int reportInterval;
    public int reportCount;
    public int reportWeight;
    public int retryCount;
    public float ratio;
    public int timeout;

    /** Reads the entry of the package; false when a value is missing. */
    public boolean initForPackage(JSONObject jsonObject, String pkgName) {
        try {
            // org.json's getBoolean also accepts the strings "true" and "false".
            available = jsonObject.getBoolean("available");
            // getInt accepts any JSON number or numeric string and truncates decimals, so 59.9
            // gives 59.
            targetFps = jsonObject.getInt("targetFps");
            minFps = jsonObject.getInt("minFps");
            maxFps = jsonObject.getInt("maxFps");
            sampleCount = jsonObject.getInt("sampleCount");
            // Read as a double and narrowed to float, so only float precision is kept.
            fpsThreshold = (float) jsonObject.getDouble("fpsThreshold");
            frameTimeLimit = jsonObject.getInt("frameTimeLimit");
            cpuLoadLimit = jsonObject.getInt("cpuLoadLimit");
            threadCount = jsonObject.getInt("threadCount");
            sleepTime = jsonObject.getInt("sleepTime");
            batteryLevel = jsonObject.getInt("batteryLevel");
            reportInterval = jsonObject.getInt("reportInterval");
            reportCount = jsonObject.getInt("reportCount");
            reportWeight = jsonObject.getInt("reportWeight");
            retryCount = jsonObject.getInt("retryCount");
            ratio = (float) jsonObject.getDouble("ratio");
            timeout = jsonObject.getInt("timeout");
        } catch (JSONException e) {
            Logger.log(logTag, "init for " + pkgName + ": failed.");
            return false;
        }
        return true;
    }
}
