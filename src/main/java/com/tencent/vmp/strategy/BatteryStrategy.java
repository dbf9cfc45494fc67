/*
 * Fetches a per-package battery configuration over HTTP, checks a global "available" flag, then
 * reads the entry keyed by the upper-cased device model into two numbers. checkAvailable runs the
 * whole flow. Callers read getStrategyCoefficient and getStrategyOffset after it returns true, and
 * getLastResult to learn why it returned false.
 */
package com.tencent.vmp.strategy;

import com.tencent.vmp.json.LevelThresholdConfig;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.utils.DeviceInfo2;
import com.tencent.vmp.utils.HttpUtils;
import com.tencent.vmp.utils.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStrategy {
    private static final String TAG = BatteryStrategy.class.getSimpleName();
    private String packageName;
    /**
     * Stays 0.0 until a successful checkAvailable, and keeps the last successful value when later
     * calls fail.
     */
    private double strategyCoefficient;
    private double strategyOffset;
    /**
     * Holds the ErrorCode of the most recent checkAvailable call, and VMP_SUCCESS before any call.
     */
    private ErrorCode lastResult = ErrorCode.VMP_SUCCESS;

    public BatteryStrategy(String gamepPackageName) {
        this.packageName = gamepPackageName;
    }

    public double getStrategyCoefficient() {
        return this.strategyCoefficient;
    }

    public double getStrategyOffset() {
        return this.strategyOffset;
    }

    public ErrorCode getLastResult() {
        return this.lastResult;
    }

    /**
     * Every exit path sets lastResult before returning, so it always matches the boolean result.
     * Only the path that loads a device entry whose own flag is true returns true.
     */
    public boolean checkAvailable() {
        boolean available = false;
        ErrorCode useResult = ErrorCode.VMP_SUCCESS;
        String gatewayName = "http://config.example/battery?package=" + this.packageName;
        String configJson = HttpUtils.get(gatewayName);
        Logger.log(TAG, "isStrategyAvailable: " + configJson);
        // A null body from the GET is treated as a failed download.
        if (configJson == null) {
            Logger.log(TAG, "isStrategyAvailable: configJson is null.");
            useResult = ErrorCode.ERROR_GET_CDN_FILE_FAILED;
        } else {
            JSONObject json;
            try {
                json = new JSONObject(configJson);
            } catch (JSONException e) {
                Logger.log(TAG, "isStrategyAvailable: parse global json excetion.");
                useResult = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
                this.lastResult = useResult;
                return available;
            }
            boolean globalAvailable = false;
            // A missing or non-boolean "available" key leaves globalAvailable false, so it is
            // handled the same as an explicit false.
            try {
                globalAvailable = json.getBoolean("available");
            } catch (JSONException e2) {
            }
            if (!globalAvailable) {
                Logger.log(TAG, "isStrategyAvailable: globalAvailable is false.");
                useResult = ErrorCode.ERROR_BATTERY_STRATEGY_GLOBAL_AVAILABLE_FALSE;
            } else {
                // Config keys must be upper-case model names; a model reported as "abc-1" is
                // looked up as "ABC-1".
                String currentMobile = DeviceInfo2.getDeviceModel().toUpperCase();
                JSONObject deviceConfigJson;
                try {
                    deviceConfigJson = json.getJSONObject(currentMobile);
                } catch (JSONException e22) {
                    Logger.log(TAG, "isStrategyAvailable: deviceConfig get exception.");
                    Logger.log(TAG, "isStrategyAvailable: mobile:  " + currentMobile);
                    useResult = ErrorCode.ERROR_BATTERY_STRATEGY_NO_DEVICE_CONFIG;
                    this.lastResult = useResult;
                    return available;
                }
                LevelThresholdConfig config = new LevelThresholdConfig();
                // A false result here means the device entry could not be read. That is reported
                // differently from an entry that reads fine but has its available flag set to
                // false.
                if (config.loadFromJson(deviceConfigJson)) {
                    if (config.available) {
                        Logger.log(TAG, "isStrategyAvailable: init succuss.");
                        // middleLevel becomes the coefficient and lowLevel the offset; both are
                        // copied only on this success path.
                        this.strategyCoefficient = config.middleLevel;
                        this.strategyOffset = config.lowLevel;
                        this.lastResult = ErrorCode.VMP_SUCCESS;
                        return true;
                    }
                    Logger.log(TAG, "isStrategyAvailable: deviceAvailable init failed.");
                    useResult = ErrorCode.ERROR_BATTERY_STRATEGY_DEVICE_AVAILABLE_FALSE;
                } else {
                    Logger.log(TAG, "isStrategyAvailable: mobileConfig init failed.");
                    useResult = ErrorCode.ERROR_BATTERY_STRATEGY_DEVICE_JSON_ERROR;
                }
            }
        }
        this.lastResult = useResult;
        return false;
    }
}
