/*
 * Turns OPPO oiface system-status JSON into picture-quality changes for a GCallBack.
 * checkAvailable must run first: it sets the available flag only when the oiface version is
 * non-null, and registerCallBack and updateGameInfo both do nothing useful without it. The
 * registered callback reads "cpuLevel" and maps 1, 2, 3 to HIGH, MIDDLE, LOW and anything else to
 * DEFAULT. It then reports the change with getLevel's fixed 0, caches it and forwards its name.
 */
package com.tencent.vmp.sdkproxy;

import com.oppo.oiface.OifaceManager;
import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoProxy extends BaseSdkProxy {
    private static final String TAG = OppoProxy.class.getSimpleName();

    private static volatile OppoProxy instance = null;

    private OifaceManager manager = OifaceManager.getInstance();

    private boolean available = false;

    /**
     * Starts at DEFAULT rather than null and is updated only by the status callback.
     */
    private GPicQuality quality = GPicQuality.DEFAULT;

    private OppoProxy() {
    }

    private GPicQuality mapQuality(int level) {
        switch (level) {
            case 1:
                return GPicQuality.HIGH;
            case 2:
                return GPicQuality.MIDDLE;
            case 3:
                return GPicQuality.LOW;
            default:
                return GPicQuality.DEFAULT;
        }
    }

    private void setQuality(GPicQuality qualityParam) {
        quality = qualityParam;
    }

    /**
     * Returns -1 when the JSON is malformed or has no integer cpuLevel, which the callback treats
     * as no update.
     */
    private int parseCpuLevel(String content) {
        int cpuLevel = -1;
        try {
            JSONObject jsonObject = new JSONObject(content);
            cpuLevel = jsonObject.getInt("cpuLevel");
        } catch (JSONException e) {
            Logger.log(TAG, "json exception.");
        }
        return cpuLevel;
    }

    public static OppoProxy getInstance() {
        if (null == instance) {
            synchronized (OppoProxy.class) {
                if (null == instance) {
                    instance = new OppoProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Success here only means the callback was passed to systemStatus.
     */
    public ErrorCode registerCallBack(final GCallBack callBack) {
        if (!available) {
            Logger.log(TAG, "registerGame: oppo sdk is not available.");
            return ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
        }
        // Register system status callback.
        manager.systemStatus(new OppoCallback() {
            @Override
            public void systemCallBack(String s) {
                Logger.log(TAG, "OPPO Callback json: " + s);
                int cpuLevel = parseCpuLevel(s);
                // Messages without a usable cpuLevel are logged above but neither reported nor
                // forwarded.
                if (-1 == cpuLevel) {
                    return;
                }
                GPicQuality quality = mapQuality(cpuLevel);
                VmpReport.reportGcChange(cpuLevel, String.valueOf(getLevel()), quality.toString());
                setQuality(quality);
                callBack.changeSpecialEffects(quality.name());
            }
        });
        return ErrorCode.VMP_SUCCESS;
    }

    /**
     * Returns the manager's result when available; otherwise logs the JSON and returns false.
     */
    public boolean updateGameInfo(String json) {
        if (available) {
            Logger.log(TAG, "updateGameInfo updateGameInfo: json: " + json);
            return manager.updateGameInfo(json);
        }
        Logger.log(TAG, "updateGameInfo: json: " + json);
        return false;
    }

    public ErrorCode checkAvailable() {
        if (null == manager.getOifaceversion()) {
            Logger.log(TAG, "oppo sdk is not available.");
            return ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
        }
        available = true;
        return ErrorCode.VMP_SUCCESS;
    }
}
