/*
 * Connects the Samsung GameSDKManager to the game in two directions. Thermal warnings from the
 * manager's listener become picture qualities (0 DEFAULT, 1 MIDDLE, 2 LOW) that are reported,
 * cached and sent to a GCallBack. notifyGameScene pushes the game's scene and CPU/GPU levels down
 * to the manager after remapping them to 0–3. Calls follow checkAvailable, registerCallBack, then
 * notifyGameScene, and unRegisterCallBack clears the listener; each step checks the flags the
 * previous ones set. The last warning level, kept statically, suppresses repeats and blocks level
 * requests while it is 2.
 */
package com.tencent.vmp.sdkproxy;

import com.samsung.android.gamesdk.GameSDKManager;
import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.GScene;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

public class SamsungGameProxy extends BaseSdkProxy {
    private static final String TAG = SamsungGameProxy.class.getSimpleName();
    /**
     * Static, so it survives unregistering; -1 means no warning has been seen yet, so the first
     * warning at any real level passes the repeat check.
     */
    private static int lastLevel = -1;
    private static volatile SamsungGameProxy instance = null;
    private GameSDKManager sdkManager = new GameSDKManager();
    private boolean available = false;
    private boolean registered = false;
    private GPicQuality quality = null;

    private SamsungGameProxy() {
    }

    /**
     * Begin events map to LOADING and end events to MENU; every other GScene value is sent as
     * INGAME.
     */
    private String sceneToString(GScene scene) {
        String sceneString;
        switch (scene) {
            case GAME_LAUNCH_BEGIN:
            case GAME_SCENECHANGE_BEGIN: {
                sceneString = "LOADING";
                break;
            }
            case GAME_LAUNCH_END:
            case GAME_SCENECHANGE_END: {
                sceneString = "MENU";
                break;
            }
            default: {
                sceneString = "INGAME";
                break;
            }
        }
        return sceneString;
    }

    private void setLastLevel(int level) {
        lastLevel = level;
    }

    /**
     * Folds the caller's CPU level into 0–3: 0 and 1 pass through, 3 becomes 2, and 2, negatives
     * or anything above 3 become 3, e.g. mapCpuLevel(2) returns 3.
     */
    private int mapCpuLevel(int cpuLevel) {
        int mapLevel;
        switch(cpuLevel) {
            case 0:
                mapLevel = 0;
                break;
            case 1:
                mapLevel = 1;
                break;
            case 3:
                mapLevel = 2;
                break;
            default:
                mapLevel = 3;
                break;
        }
        return mapLevel;
    }

    public static SamsungGameProxy getInstance() {
        if (null == instance) {
            synchronized (SamsungGameProxy.class) {
                if (null == instance) {
                    instance = new SamsungGameProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Buckets GPU levels into 0–3: 0–1 give 0, 2–4 give 1, 5–6 give 2, and anything else, e.g. 7
     * or -1, gives 3.
     */
    private int mapGpuLevel(int gpuLevel) {
        int mapLevel;
        switch(gpuLevel) {
            case 0:
            case 1:
                mapLevel = 0;
                break;
            case 2:
            case 3:
            case 4:
                mapLevel = 1;
                break;
            case 5:
            case 6:
                mapLevel = 2;
                break;
            default:
                mapLevel = 3;
                break;
        }
        return mapLevel;
    }

    /**
     * Warning level 1 lowers quality to MIDDLE and 2 to LOW; 0 and unknown levels both restore
     * DEFAULT.
     */
    private GPicQuality mapTempQuality(int temp) {
        GPicQuality qualityParam;
        switch (temp) {
            case 0:
                qualityParam = GPicQuality.DEFAULT;
                break;
            case 1:
                qualityParam = GPicQuality.MIDDLE;
                break;
            case 2:
                qualityParam = GPicQuality.LOW;
                break;
            default:
                qualityParam = GPicQuality.DEFAULT;
                break;
        }
        return qualityParam;
    }

    /**
     * Returns -1 before checkAvailable succeeds or when the manager answers -999, which the code
     * treats as failure; otherwise returns the raw temperature level.
     */
    @Override
    public int getLevel() {
        if (!available) {
            return -1;
        }

        // Get the tempLevel.
        int tempLevel = sdkManager.getTempLevel();

        if (-999 == tempLevel) {
            Logger.log(TAG, "Failed to get current temperature level.");
            return -1;
        }
        Logger.log(TAG, "curTempLevel = " + tempLevel);
        return tempLevel;
    }

    public ErrorCode registerCallBack(final GCallBack callBack) {
        if (!available) {
            Logger.log(TAG, "registerGame: GameSDKManager is not available.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_AVAILABLE;
        }

        // Set temperature callback.
        boolean ret = sdkManager.setListener(new SamsungListener() {
            @Override
            public void onHighTempWarning(int level) {
                // Repeated warnings at the same level are dropped before reporting, so the game is
                // notified only on changes.
                if (level == lastLevel) {
                    Logger.log(TAG, "onHighTempWarning: the same to last.");
                    return;
                }

                setLastLevel(level);
                Logger.log(TAG, "HighTempWarning: " + level);

                GPicQuality quality = mapTempQuality(level);
                // getLevel queries the manager again, so the report carries both the pushed
                // warning level and the level read back now.
                VmpReport.reportGcChange(level, String.valueOf(getLevel()), quality.toString());
                setQuality(quality);
                callBack.changeSpecialEffects(quality.name());
            }

            @Override
            public void onReleasedByTimeout() {
                Logger.log(TAG, "ReleasedByTimeout: 10min.");
            }
        });
        if (!ret) {
            Logger.log(TAG, "Failed to register GameSDK callback. ");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_REGISTER_CALLBACK_FALSE;
        }
        registered = true;
        Logger.log(TAG, "Succeeded to register GameSDK callback.");

        // Replays a quality cached by an earlier listener or set through setQuality, so the game
        // gets it right after registering again.
        if (null != quality) {
            Logger.log(TAG, "registerGame: call for last level.");
            callBack.changeSpecialEffects(quality.name());
        }
        return ErrorCode.VMP_SUCCESS;
    }

    public ErrorCode notifyGameScene(GScene scene, int cpuLevel, int gpuLevel) {
        if (!available) {
            Logger.log(TAG, "notifyGameScene:  GameSDKManager is not available.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_AVAILABLE;
        }
        if (!registered) {
            Logger.log(TAG, "notifyGameScene:  GameSDKManager is not registered.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_REGISTERED;
        }
        // Level 2 is the warning that maps to LOW quality; while it is the latest, scene requests
        // are refused without reaching the manager.
        if (2 == lastLevel) {
            Logger.log(TAG, "The device's temperature is too high, can not guarantee the cpu/gpu level.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_TEMP_IS_TOO_HIGH;
        }

        String sceneString = sceneToString(scene);
        int localCpuLevel = mapCpuLevel(cpuLevel);
        int localGpuLevel = mapGpuLevel(gpuLevel);
        // Example: GAME_LAUNCH_BEGIN with CPU 3 and GPU 5 is sent as ("LOADING", 2, 2).
        if (!sdkManager.setLevelWithScene(sceneString, localCpuLevel, localGpuLevel)) {
            Logger.log(TAG, "notifyGameScene: setLevelWithScene failed.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_SETLEVEL_FALSE;
        }
        Logger.log(TAG, "notifyGameScene: setlevel success.");
        return ErrorCode.VMP_SUCCESS;
    }

    public void setQuality(GPicQuality qualityParam) {
        this.quality = qualityParam;
    }

    /**
     * Sets available only after the static availability check and initialize both succeed; the
     * null check comes first because initialize is called on sdkManager.
     */
    public ErrorCode checkAvailable() {
        if (null == sdkManager) {
            Logger.log(TAG, "isAvailable: mGameSDKManager is null.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NULL;
        }
        if (!GameSDKManager.isAvailable()) {
            Logger.log(TAG, "isAvailable: GameSDKManager is not available.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_AVAILABLE;
        }
        if (!sdkManager.initialize()) {
            Logger.log(TAG, "isAvailable: GameSDKManager can not initialize.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_CAN_NOT_INITIALIZE;
        }
        available = true;
        return ErrorCode.VMP_SUCCESS;
    }

    public ErrorCode unRegisterCallBack() {
        if (!available) {
            Logger.log(TAG, "unRegisterCallBack:  GameSDKManager is not available.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_AVAILABLE;
        }
        if (!registered) {
            Logger.log(TAG, "unRegisterCallBack:  GameSDKManager is not registered.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_IS_NOT_REGISTERED;
        }
        // Clears the listener by passing null; registered is reset only if that succeeds, so a
        // failed attempt can be retried.
        if (!sdkManager.setListener(null)) {
            Logger.log(TAG, "Failed to unregister GameSDK Listener.");
            return ErrorCode.SAMSUNG_GAME_SDK_MANAGER_CANCEL_REGISTERED_FAILED;
        }
        registered = false;
        Logger.log(TAG, "Succeeded to unregister GameSDK Listener.");
        return ErrorCode.VMP_SUCCESS;
    }
}
