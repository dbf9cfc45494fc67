/*
 * Bridges the Huawei IAware game SDK to a GCallBack. registerCallBack registers a listener under
 * the package name, and startGameMode turns on reporting, so that phone-info JSON with a
 * "temperature" value of 1, 2 or 3 becomes HIGH, MIDDLE or LOW picture quality. Each accepted
 * level is reported through VmpReport, cached, and passed to the game as the quality name;
 * startGameMode also replays any cached quality. Calls need the order setPackageName (optional),
 * registerCallBack, startGameMode, then updateGameInfo, because later steps check the available
 * and registered flags that earlier ones set.
 */
package com.tencent.vmp.sdkproxy;

import com.huawei.iaware.sdk.gamesdk.IAwareGameSdk;
import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIAwareProxy extends BaseSdkProxy {
    /**
     * Double-checked locking in getInstance needs this field to be volatile so that no thread sees
     * a partly built instance.
     */
    private static volatile HuaweiIAwareProxy instance;
    private IAwareGameSdk gameSdk = new IAwareGameSdk();
    private HuaweiGameCallBack callback = null;

    private boolean available = false;
    private boolean registered = false;

    private GPicQuality quality = null;
    private boolean reporting = false;

    /**
     * Package name handed to registerGame; change it with setPackageName before registerCallBack,
     * because later changes are not registered again.
     */
    private String packageName = "com.tencent.vmperformance";

    private HuaweiIAwareProxy() {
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

    public static HuaweiIAwareProxy getInstance() {
        if (null == instance) {
            synchronized (HuaweiIAwareProxy.class) {
                if (null == instance) {
                    instance = new HuaweiIAwareProxy();
                }
            }
        }
        return instance;
    }

    private int parseTemperature(String value) {
        int temperature = -1;
        try {
            JSONObject jsonObject = new JSONObject(value);
            temperature = jsonObject.getInt("temperature");
        } catch (JSONException e) {
            Logger.log("HuaWeiIAwareGameSdk", "json exception.");
        }
        return temperature;
    }

    @Override
    public int getLevel() {
        return -1;
    }

    public ErrorCode registerCallBack(final GCallBack callBack) {
        callback = new HuaweiGameCallBack() {
            @Override
            public void getPhoneInfo(String infoObject) {
                // Events that arrive before startGameMode sets reporting are dropped, so nothing
                // is cached until then.
                if (!reporting) {
                    return;
                }
                int level = parseTemperature(infoObject);
                GPicQuality quality = mapQuality(level);
                VmpReport.reportGcChange(level, String.valueOf(getLevel()), quality.toString());
                // A missing or unparsable temperature is still reported, as DEFAULT, but it leaves
                // the cached quality and the game untouched.
                if (-1 == level) {
                    return;
                }
                setQuality(quality);
                callBack.changeSpecialEffects(quality.name());
            }
        };

        // On failure this returns the HUAWEI2 code and does not set available, so startGameMode
        // then refuses with the other code.
        if (!gameSdk.registerGame(packageName, callback)) {
            return ErrorCode.HUAWEI2_MOBILE_NOT_SUPPORT_SDK;
        }

        available = true;
        return ErrorCode.VMP_SUCCESS;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public void setReporting(boolean value) {
        reporting = value;
    }

    public ErrorCode startGameMode(GCallBack callBack) {
        if (!available) {
            return ErrorCode.HUAWEI_MOBILE_NOT_SUPPORT_SDK;
        }
        registered = true;
        if (null != quality) {
            callBack.changeSpecialEffects(quality.name());
        }
        setReporting(true);
        return ErrorCode.VMP_SUCCESS;
    }

    public void updateGameInfo(String value) {
        if (registered) {
            gameSdk.updateGameAppInfo(value);
        }
    }

    public String getPhoneInfo2() {
        return gameSdk.getPhoneInfo();
    }
}
