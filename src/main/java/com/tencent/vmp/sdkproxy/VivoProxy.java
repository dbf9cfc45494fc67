/*
 * Adapts the proxy interface to VivoGameSDK, whose shared instance is fetched when the class
 * loads. isAvailable has to succeed first because it sets sdkAvailable, which registerCallback
 * checks before it registers a GameEngineCallBack with the SDK. That callback maps each
 * temperature level to a GPicQuality. When the quality changes, it reports the new quality and
 * passes its name to the caller's GCallBack; unregisterCallback undoes the registration.
 * notifyGameScene does nothing and returns success.
 */
package com.tencent.vmp.sdkproxy;

import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.GScene;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;
import com.vivo.vivogamesdk.GameEngineCallBack;
import com.vivo.vivogamesdk.VivoGameSDK;

public class VivoProxy extends BaseSdkProxy {

    private static final String TAG = VivoProxy.class.getSimpleName();
    private static volatile VivoProxy instance = null;
    /**
     * Set when the class loads; isAvailable and registerCallback fetch it again if it is null.
     */
    private static VivoGameSDK sdk = VivoGameSDK.getInstance();
    /**
     * The same version string goes to both isAvailable and registerGame.
     */
    private static String sdkVersion = "V1.0.0";

    /**
     * Last quality passed on; it is used to drop repeats and is sent again to a new callback after
     * a later successful registration.
     */
    private GPicQuality lastQuality;
    /**
     * Static state shared by the class; registerCallback sets it and unregisterCallback clears it.
     */
    private static boolean registered = false;
    private static boolean sdkAvailable = false;

    private VivoProxy() {
        lastQuality = null;
    }

    /**
     * Temperature levels map to three qualities: 1 and 2 give MIDDLE, 3 gives LOW, and 0 or any
     * other value gives DEFAULT. So levels 1 then 2 produce only one callback.
     */
    private GPicQuality levelToQuality(int level) {
        GPicQuality picQuality;
        switch (level) {
            case 1:
            case 2:
                picQuality = GPicQuality.MIDDLE;
                break;
            case 3:
                picQuality = GPicQuality.LOW;
                break;
            case 0:
            default:
                picQuality = GPicQuality.DEFAULT;
                break;
        }
        return picQuality;
    }

    public static VivoProxy getInstance() {
        if (instance == null) {
            synchronized (VivoProxy.class) {
                if (instance == null) {
                    instance = new VivoProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public int getLevel() {
        // Passes the SDK's phone temperature straight through.
        return sdk.getPhoneTemperature();
    }

    public ErrorCode registerCallback(final GCallBack callback) {
        if (sdk == null) {
            Logger.info(TAG, " VivoGameSdk is null.");
            sdk = VivoGameSDK.getInstance();
            if (sdk == null) {
                Logger.info(TAG, " VivoGameSdk is still null.");
                return ErrorCode.VIVO_CREATE_SDK_OBJECT_NULL;
            }
        }
        if (!sdkAvailable) {
            Logger.info(TAG, "registerGame: canCallbackBeRegistered is false.");
            return ErrorCode.VIVO_MOBILE_REGISTER_FAILED;
        }
        // A second call returns success without registering again, so the first callback stays the
        // one notified.
        if (registered) {
            Logger.info(TAG, "registerGame: already registered.");
            return ErrorCode.VMP_SUCCESS;
        }
        GameEngineCallBack callBack = new GameEngineCallBack() {
            @Override
            public void changeFpsRate(int fpsRate) {
                Logger.info(TAG, "changeFpsRate: " + fpsRate);
            }

            @Override
            public void changeMuteEnabled(boolean enable) {
                Logger.info(TAG, "changeMuteEnabled: " + new Boolean(enable).toString());
            }

            @Override
            public void changeSpecialEffects(int level) {
                Logger.info(TAG, "changeSpecialEffects: " + level);
            }

            // Repeats are detected by quality, not by raw level, and the report also carries the
            // current phone temperature read through getLevel.
            @Override
            public void notifySystemTemperature(int level) {
                Logger.info(TAG, "notifySystemTemperature: level: " + level);
                GPicQuality picQuality = levelToQuality(level);
                if (lastQuality == picQuality) {
                    Logger.info(TAG, "onHighTempWarning: the same to last.");
                } else {
                    setLastQuality(picQuality);
                    VmpReport.reportGcChange(level, String.valueOf(VivoProxy.this.getLevel()), picQuality.toString());
                    callback.changeSpecialEffects(picQuality.name());
                }
            }
        };

        // An exception from registerGame is handled the same way as a false return.
        try {
            registered = sdk.registerGame(sdkVersion, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            registered = false;
        }
        if (!registered) {
            Logger.info(TAG, "registerGame: failed.");
            return ErrorCode.VIVO_MOBILE_REGISTER_FAILED;
        }
        registered = true;

        // 如果已经有历史档位，则设置。
        if (lastQuality != null) {
            Logger.info(TAG, "registerGame: call for last level.");
            callback.changeSpecialEffects(lastQuality.name());
        }
        return ErrorCode.VMP_SUCCESS;
    }

    public ErrorCode notifyGameScene(GScene scene, int CpuLevel, int GpuLevel) {
        // vivo 没有相关实现
        return ErrorCode.VMP_SUCCESS;
    }

    public void setLastQuality(GPicQuality quality) {
        this.lastQuality = quality;
    }

    public ErrorCode isAvailable() {
        if (sdk == null) {
            Logger.info(TAG, " VivoGameSdk is null.");
            sdk = VivoGameSDK.getInstance();
            if (sdk == null) {
                Logger.info(TAG, " VivoGameSdk is still null.");
                return ErrorCode.VIVO_CREATE_SDK_OBJECT_NULL;
            }
        }
        // Only a true result sets sdkAvailable, and a false result leaves an earlier true in
        // place.
        if (sdk.isAvailable(sdkVersion) == true) {
            sdkAvailable = true;
            return ErrorCode.VMP_SUCCESS;
        } else {
            Logger.info(TAG, "isAvailable: vivo sdk is not available.");
            return ErrorCode.VIVO_MOBILE_NOT_SUPPORT_SDK;
        }
    }

    /**
     * With nothing registered it returns success without calling the SDK, so two calls in a row
     * reach unregisterGame only once.
     */
    public ErrorCode unregisterCallback() {
        if (!registered) {
            Logger.info(TAG, "unRegisterCallBack: do not need unregister.");
            return ErrorCode.VMP_SUCCESS;
        }
        sdk.unregisterGame();
        registered = false;

        return ErrorCode.VMP_SUCCESS;
    }
}
