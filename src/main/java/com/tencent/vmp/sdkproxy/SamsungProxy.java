/*
 * Adapts the proxy interface to GameServiceHelper: isAvailable binds and initialises the helper
 * and sets the registered flag, which registerCallback needs before it installs a listener. The
 * listener turns each new system level message into a GPicQuality. It reports that quality through
 * VmpReport and passes its name to the caller's GCallBack, ignoring repeats of the last level.
 * notifyGameScene packs a scene code and CPU and GPU levels into a small JSON string for
 * applyHardwareResource, and release unbinds the helper. Callers share one instance from
 * getInstance.
 */
package com.tencent.vmp.sdkproxy;

import android.content.Context;
import android.os.SystemClock;

import com.samsung.android.game.gamelib.GameServiceHelper;
import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.GScene;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

public class SamsungProxy extends BaseSdkProxy {

    private static final String TAG = SamsungProxy.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile SamsungProxy instance = null;

    private GameServiceHelper gameHelper;
    /**
     * Only a successful isAvailable sets this to true, and registerCallback refuses to register
     * until it is true.
     */
    private boolean registered;

    /**
     * Starts at -1 so that a first real level such as 0 is not taken for a repeat; being static,
     * it belongs to the class rather than the object.
     */
    private static int lastTempLevel = -1;
    /**
     * Holds the quality most recently passed to the callback.
     */
    private GPicQuality lastPicQuality;

    private SamsungProxy() {
        registered = false;
        gameHelper = new GameServiceHelper();
        lastPicQuality = null;
    }

    /**
     * Only the four launch and scene-change values get codes 1 to 4, so GAME_SCENECHANGE_END gives
     * 4; every other scene keeps the preset 7.
     */
    private int toSceneCode(GScene scene) {
        int sceneCode = 7;
        switch (scene) {
            case GAME_LAUNCH_BEGIN:
                sceneCode = 1;
                break;
            case GAME_LAUNCH_END:
                sceneCode = 2;
                break;
            case GAME_SCENECHANGE_BEGIN:
                sceneCode = 3;
                break;
            case GAME_SCENECHANGE_END:
                sceneCode = 4;
                break;
        }
        return sceneCode;
    }

    private void setLastTempLevel(int level) {
        lastTempLevel = level;
    }

    private void setPicQuality(GPicQuality picQuality) {
        lastPicQuality = picQuality;
    }

    /**
     * Helper level 1 gives MIDDLE and 2 gives LOW; 0 and any other value, such as 5 or -1, give
     * DEFAULT.
     */
    private GPicQuality levelToQuality(int level) {
        GPicQuality picQuality;
        switch (level) {
            case 1:
                picQuality = GPicQuality.MIDDLE;
                break;
            case 2:
                picQuality = GPicQuality.LOW;
                break;
            case 0:
            default:
                picQuality = GPicQuality.DEFAULT;
                break;
        }
        return picQuality;
    }

    public static SamsungProxy getInstance() {
        if (instance == null) {
            synchronized (SamsungProxy.class) {
                if (instance == null) {
                    instance = new SamsungProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public int getLevel() {
        // Always 0; no helper query is made.
        return 0;
    }

    public ErrorCode isAvailable(Context context) {

        if (gameHelper == null) {
            Logger.info(TAG, "isAvailable: gameservicehelper is null.");
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_IS_NULL;
        }
        Logger.info(TAG, "isAvailable: ready bind.");
        gameHelper.bind(context);
        // The fixed 500 ms pause lets the bind settle before init is tried, and it blocks the
        // calling thread for that time.
        SystemClock.sleep(500);
        boolean result = gameHelper.init();
        Logger.info(TAG, "isAvailable: gameservicehelper init." + result);

        // A failed init does not clear registered, so an earlier success still counts.
        if (result) {
            this.registered = true;
            return ErrorCode.VMP_SUCCESS;
        } else {
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_INIT_FAILED;
        }
    }

    public ErrorCode registerCallback(final GCallBack callback) {
        if (gameHelper == null) {
            Logger.info(TAG, "SamSung gameservicehelper is null.");
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_IS_NULL;
        }
        // Without a prior successful isAvailable this fails with the same code used when
        // registerListener itself is rejected.
        if (!this.registered) {
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_REGISTERED_FAILED;
        }
        boolean result = gameHelper.registerListener(new GameServiceHelper.Listener() {
            @Override
            public void resultCallBack(int type, int result) {
                Logger.debug(TAG, "gamelib resultCallBack");
            }

            // A repeated msg is only logged; a new one is stored first, then mapped, reported with
            // "-1" as the second value and passed by name to the callback, so messages 1, 1, 2
            // give MIDDLE then LOW and two callbacks.
            @Override
            public void systemCallBack(int msg) {
                Logger.info(TAG, "HighTempWarning_1: " + lastTempLevel);
                if (msg == lastTempLevel) {
                    Logger.info(TAG, "onHighTempWarning: the same to last.");
                } else {
                    setLastTempLevel(msg);
                    Logger.info(TAG, "HighTempWarning: " + msg);
                    GPicQuality level = levelToQuality(msg);
                    VmpReport.reportGcChange(msg, "-1", level.toString());
                    setPicQuality(level);
                    callback.changeSpecialEffects(level.name());
                    Logger.info(TAG, "changeSpecialEffects:" + level.name());
                }
            }
        });

        if (result) {
            return ErrorCode.VMP_SUCCESS;
        } else {
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_REGISTERED_FAILED;
        }
    }

    public ErrorCode notifyGameScene(GScene scene, int CpuLevel, int GpuLevel) {

        if (gameHelper == null) {
            Logger.info(TAG, "notifyGameScene:gameservicehelper is null");
        }

        // For GAME_LAUNCH_END with CPU 3 and GPU 2 this builds
        // {"sceneId":2,"cpuLevel":3,"gpuLevel":2}.
        String param = "{" + "\"sceneId\":" + toSceneCode(scene) + ",";
        param += "\"cpuLevel\":" + CpuLevel + ",";
        param += "\"gpuLevel\":" + GpuLevel;
        param += "}";

        int lResult = gameHelper.applyHardwareResource(param);
        // Only -1 counts as failure; any other result is logged and treated as success.
        if (lResult == -1) {
            Logger.info(TAG, "notifyGameScene:gamelib applyHardwareResource faild:" + lResult);
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_INIT_FAILED;
        } else {
            Logger.info(TAG, "notifyGameScene:gamelib applyHardwareResource succ:" + lResult);
        }

        return ErrorCode.VMP_SUCCESS;
    }

    /**
     * The caller's string is passed through unchanged, and the result is only logged, with -1 read
     * as failure.
     */
    public void updateGameInfo(String param){
        int result = gameHelper.updateGameInfo(param);
        if (result == -1) {
            Logger.info(TAG, "gamelib updateGameInfo faild:" + result);
        } else {
            Logger.info(TAG, "gamelib updateGameInfo succ:" + result);
        }
    }

    /**
     * Works like updateGameInfo: the string is passed through, and the result is logged, not
     * returned.
     */
    public void applyThreadGuarantee(String param){
        int result = gameHelper.applyThreadGuarantee(param);
        if (result == -1) {
            Logger.info(TAG, "gamelib applyThreadGuarantee faild:" + result);
        } else {
            Logger.info(TAG, "gamelib applyThreadGuarantee succ:" + result);
        }
    }

    /**
     * An exception from unbind is caught and turned into its own error code rather than thrown.
     */
    public ErrorCode release() {

        try {
            gameHelper.unbind();
            return ErrorCode.VMP_SUCCESS;
        } catch (Exception e) {
            return ErrorCode.SAMSUNG2_GAME_SERVICE_HELPER_UN_BIND_SUCC;
        }
    }
}
