/*
 * Relays Huawei PowerKit thermal-level changes to a GCallBack as picture-quality changes: level 1
 * becomes MIDDLE, 2 and 3 become LOW, and anything else becomes DEFAULT. registerCallBack requires
 * the available flag. It registers an anonymous sink with powerKit and, on success, replays the
 * last cached quality. Each later level change is logged, reported through VmpReport with
 * getLevel's fixed -1, cached and forwarded. unRegisterCallBack removes that same sink, so the
 * sink field ties the two calls together.
 */
package com.tencent.vmp.sdkproxy;

import com.huawei.android.powerkit.PowerKitConnection;
import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.GScene;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

public class HuaweiPowerKitProxy extends BaseSdkProxy {
    private static volatile HuaweiPowerKitProxy instance = null;

    private static final String TAG = HuaweiPowerKitProxy.class.getSimpleName();

    private com.huawei.android.powerkit.a powerKit = null;
    private PowerKitConnection connection = null;
    private HuaweiPowerSink sink = null;

    private boolean available = false;
    private boolean registered = false;

    private GPicQuality quality = null;

    private HuaweiPowerKitProxy() {
    }

    private GPicQuality mapQuality(int level) {
        switch (level) {
            case 1:
                return GPicQuality.MIDDLE;
            case 2:
            case 3:
                return GPicQuality.LOW;
            default:
                return GPicQuality.DEFAULT;
        }
    }

    private void setQuality(GPicQuality qualityParam) {
        quality = qualityParam;
    }

    @Override
    public int getLevel() {
        return -1;
    }

    public ErrorCode registerCallBack(final GCallBack callBack) {
        if (!available) {
            return ErrorCode.HUAWEI_MOBILE_NOT_SUPPORT_SDK;
        }
        sink = new HuaweiPowerSink() {
            @Override
            public void onThermalLevelChanged(int level) {
                Logger.log(TAG, "onThermalLevelChanged: level: " + String.valueOf(level));
                GPicQuality quality = mapQuality(level);
                VmpReport.reportGcChange(level, String.valueOf(getLevel()), quality.toString());
                setQuality(quality);
                callBack.changeSpecialEffects(quality.name());
            }
        };
        // An exception from registration is only logged and leaves registered at its earlier
        // value, so the check below decides the result.
        try {
            registered = powerKit.a(sink, 9);
        } catch (Exception e) {
            Logger.log(TAG, "registerGame: exception.");
        }
        if (!registered) {
            return ErrorCode.HUAWEI_MOBILE_REGISTER_FAILED;
        }
        // Replays a quality cached by an earlier sink, so the game starts from the last known
        // thermal state.
        if (null != quality) {
            Logger.log(TAG, "registerGame: call for last level.");
            callBack.changeSpecialEffects(quality.name());
        }
        return ErrorCode.VMP_SUCCESS;
    }

    /**
     * Accepts any scene and levels without acting on them and always reports success.
     */
    public ErrorCode notifyGameScene(GScene scene, int cpuLevel, int gpuLevel) {
        return ErrorCode.VMP_SUCCESS;
    }

    public ErrorCode unRegisterCallBack() {
        // Both early exits count as success, so unregistering without a prior registration returns
        // VMP_SUCCESS.
        if (!registered) {
            Logger.log(TAG, "unRegisterCallBack: not registered.");
            return ErrorCode.VMP_SUCCESS;
        }
        if (!available) {
            Logger.log(TAG, "unRegisterCallBack: hw sdk is not available.");
            return ErrorCode.VMP_SUCCESS;
        }
        boolean unregistered = false;
        // Passes the same sink and argument 9 used at registration; an exception here is logged
        // and reported as failure.
        try {
            unregistered = powerKit.b(sink, 9);
        } catch (Exception e) {
            Logger.log(TAG, "unRegisterCallBack: exception.");
        }
        if (!unregistered) {
            Logger.log(TAG, "unRegisterCallBack: failed.");
            return ErrorCode.HUAWEI_SDK_UNREGISTERED_FAILED;
        }
        return ErrorCode.VMP_SUCCESS;
    }
}
