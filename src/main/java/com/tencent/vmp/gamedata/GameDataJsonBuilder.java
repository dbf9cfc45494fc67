/*
 * Builds small JSON strings by concatenation and passes them to vendor-specific proxy services for
 * scene, thread, player count, fps and key-value reports. Values are inserted as given: numeric
 * fields go in unquoted, and string fields are wrapped in quotes with no escaping, so callers must
 * supply text that already fits JSON. The only state is the static sceneId, which holds the last
 * scene reported through the Huawei scene path and is shared by all callers.
 */
package com.tencent.vmp.gamedata;

import com.tencent.vmp.sdkproxy.HuaweiIAwareProxy;
import com.tencent.vmp.sdkproxy.OppoProxy;
import com.tencent.vmp.sdkproxy.SamsungProxy;
import com.tencent.vmp.sdkproxy.ServiceProxy;
import com.tencent.vmp.sdkproxy.XiaomiReportCallback;
import com.tencent.vmp.utils.Logger;
import com.tencent.vmp.utils.TimeUtil2;

public class GameDataJsonBuilder {
    private static final String logTag = GameDataJsonBuilder.class.getSimpleName();
    private static int sceneId = -1;

    // Returns null for packages without a picture quality mapping
    public static String mapPicQualityByPackage(String packageName, String gcPicQualityLevel) {
        // A switch on a String throws NullPointerException for a null packageName, and the mappers
        // do the same for a null level.
        switch (packageName) {
            case "com.tencent.tmgp.nssGame":
                return mapPicQualityCodeForVivo(gcPicQualityLevel);
            case "com.tencent.tmgp.NBA":
                return mapPicQualityCodeForXiaomi(gcPicQualityLevel);
        }
        return null;
    }

    /**
     * Reverses the level order: "0" becomes "2", "2" becomes "0", and "1" stays. Any other input
     * is logged and gives null.
     */
    private static String mapPicQualityCodeForVivo(String gcPicQualityLevel) {
        switch (gcPicQualityLevel) {
            case "0":
                return "2";
            case "1":
                return "1";
            case "2":
                return "0";
            default:
                Logger.log(logTag,"transformPicQualityForFeiCheForVivo: can not map pic level.");
                return null;
        }
    }

    /**
     * Uses the same table as the vivo mapper.
     */
    private static String mapPicQualityCodeForXiaomi(String gcPicQualityLevel) {
        switch (gcPicQualityLevel) {
            case "0":
                return "2";
            case "1":
                return "1";
            case "2":
                return "0";
            default:
                Logger.log(logTag,"transformPicQualityForFeiCheForVivo: can not map pic level.");
                return null;
        }
    }

    /**
     * The level is "3" when modelQuality is 1 and "1" otherwise. Example: the first call with
     * mapId 5 sends scene 5. A repeat call with 5 only logs. A later call with 7 first sends scene
     * 5 at level "1", then scene 7. sceneId is updated on every call.
     */
    public static void reportSceneChangeForHuawei(int mapId, int fpsType, int modelQuality, String extraFrom, HuaweiIAwareProxy huaweiService) {
        String level = "1";

        if (modelQuality == 1) {
            level = "3";
        }
        if (sceneId != -1) {
            if (sceneId == mapId) {
                Logger.log(logTag,"dealSceneForHuawei: mapid is same to the NowSceneId.");
            } else {
                // Reset the previous scene before reporting the new one
                huaweiService.updateGameInfo(
                        GameDataJsonBuilder.buildSceneLevelJson(String.valueOf(sceneId), "1")
                );
                huaweiService.updateGameInfo(
                        GameDataJsonBuilder.buildSceneLevelJson(String.valueOf(mapId), level)
                );
            }
        } else {
            huaweiService.updateGameInfo(
                    GameDataJsonBuilder.buildSceneLevelJson(String.valueOf(mapId), level)
            );
        }

        sceneId = mapId;
    }

    /**
     * buildSceneLoadJson2 takes (sceneId, loadLevel, apply), so fpsType becomes loadLevel and
     * modelQuality becomes apply. mapId 3, fpsType 2 and modelQuality 1 give {"sceneId":
     * 3,"apply": 1,"loadLevel": 2}.
     */
    public static void reportSceneInfoForSamsung(int mapId, int fpsType, int modelQuality, String extraFrom, SamsungProxy samsungService) {
        samsungService.updateGameInfo(
                GameDataJsonBuilder.buildSceneLoadJson2(String.valueOf(mapId), String.valueOf(fpsType), String.valueOf(modelQuality))
        );
    }

    /**
     * Uses the same argument mapping as the Samsung scene report, but sends through sendReport.
     */
    public static void reportSceneInfoForXiaomi(int mapId, int fpsType, int modelQuality, String extraFrom, XiaomiReportCallback xiaomiService) {
        xiaomiService.sendReport(
                GameDataJsonBuilder.buildSceneLoadJson(String.valueOf(mapId), String.valueOf(fpsType), String.valueOf(modelQuality))
        );
    }

    /**
     * Only mapId and modelQuality reach the payload, with modelQuality as the apply level and a
     * start timestamp added.
     */
    public static void reportSceneInfoForVivo(int mapId, int fpsType, int modelQuality, String extraFrom, ServiceProxy vivoService) {
        vivoService.sendData(GameDataJsonBuilder.buildSceneTimeJson(String.valueOf(mapId), String.valueOf(modelQuality)));
    }

    /**
     * Both ints go in unquoted, so threadId 1234 and info 1 give {"tid": 1234,"apply": 1}.
     */
    public static void reportThreadInfoForHuawei(int threadId, int info, HuaweiIAwareProxy huaweiService) {
        String threadInfo = "{\"" + ReportFieldKey.THREADTID.getKey() + "\": " + threadId + "," +
                "\"" + ReportFieldKey.APPLYLEVEL.getKey() + "\": " + info +
                "}";
        Logger.log(logTag,"dealThreadInfoForHuaWei2: " + threadInfo);
        huaweiService.updateGameInfo(threadInfo);
    }

    /**
     * The vivo payload uses numeric keys with quoted values, for example {"14": "1234","15": "1"}.
     */
    public static void reportThreadInfoForVivo(int threadId, int info, ServiceProxy vivoService) {
        vivoService.sendData(GameDataJsonBuilder.buildThreadIdStatusJson(threadId, info));
    }

    /**
     * Produces the same shape as the Huawei thread report, using the PerfFieldKey keys.
     */
    public static void reportThreadInfoForOppo(int threadId, int info, OppoProxy oppoService) {
        String json = "{\"" + PerfFieldKey.THREADTID.getKey() + "\": " + threadId + "," +
                "\"" + PerfFieldKey.APPLY.getKey() + "\": " + info +
                "}";
        Logger.log(logTag,"dealThreadInfoForOPPO: " + json);
        oppoService.updateGameInfo(json);
    }

    public static void reportThreadInfoForXiaomi(int threadId, int info, XiaomiReportCallback xiaomiService) {
        String json = "{\"" + PerfFieldKey.THREADTID.getKey() + "\": " + threadId + "," +
                "\"" + PerfFieldKey.APPLY.getKey() + "\": " + info +
                "}";
        Logger.log(logTag,"dealThreadInfoForXiaoMi: " + json);
        xiaomiService.sendReport(json);
    }

    /**
     * Unlike the other Samsung reports, this one goes through applyThreadGuarantee rather than
     * updateGameInfo.
     */
    public static void reportThreadInfoForSamsung(int threadId, int info, SamsungProxy samsungService) {
        String threadInfo = "{\"" + PerfFieldKey.THREADTID.getKey() + "\": " + threadId + "," +
                "\"" + PerfFieldKey.APPLY.getKey() + "\": " + info +
                "}";
        Logger.log(logTag,"dealThreadInfoForSamSung2: " + threadInfo);
        samsungService.applyThreadGuarantee(threadInfo);
    }

    /**
     * fpsInfo is used twice: as apply, and to choose loadLevel "3" when it is 1 and "1" otherwise.
     * effectFlag 4 and fpsInfo 1 give {"sceneId": 4,"apply": 1,"loadLevel": 3}.
     */
    public static void reportPicQualityForOppo(int effectFlag, int codeObj, int fpsInfo, String androidQuality, OppoProxy oppoService) {
        String androidQualityLowLevel = "1";
        if (fpsInfo == 1) {
            androidQualityLowLevel = "3";
        }

        oppoService.updateGameInfo(
                GameDataJsonBuilder.buildSceneDetailJson(String.valueOf(effectFlag), String.valueOf(fpsInfo), androidQualityLowLevel)
        );
    }

    /**
     * The count is sent unquoted under the safePowerMode key.
     */
    public static void reportUserCountForHuawei(String userCount, HuaweiIAwareProxy huaweiService) {
        huaweiService.updateGameInfo(
                GameDataJsonBuilder.buildSafePowerModeJson(userCount)
        );
    }

    public static void reportUserCountForOppo(String userCount, OppoProxy oppoService) {
        // userCount goes in unquoted, so "12" gives {"player": 12}.
        String json = "{\"" + PerfFieldKey.USERCOUNT.getKey() + "\": " + userCount + "}";
        oppoService.updateGameInfo(json);
    }

    public static void reportUserCountForXiaomi(String userCount, XiaomiReportCallback xiaomiService) {
        String json = "{\"" + PerfFieldKey.USERCOUNT.getKey() + "\": " + userCount + "}";
        xiaomiService.sendReport(json);
    }

    public static void reportUserCountForVivo(String userCount, ServiceProxy vivoService) {
        vivoService.sendData(GameDataJsonBuilder.buildPlayerCountJson(userCount));
    }

    public static void reportUserCountForSamsung(String userCount, SamsungProxy samsungService) {
        String json = "{\"" + PerfFieldKey.USERCOUNT.getKey() + "\": " + userCount + "}";
        samsungService.updateGameInfo(json);
    }

    public static void reportFpsForHuawei(String fps, HuaweiIAwareProxy huaweiService) {
        // fps is unquoted, so it must be numeric text for the payload to be valid JSON.
        huaweiService.updateGameInfo("{\"" + ReportFieldKey.FPS.getKey() + "\": " + fps + "}");
    }

    public static void reportFpsForOppo(String fps, OppoProxy oppoService) {
        String json = "{\"" + PerfFieldKey.FPS.getKey() + "\": " + fps + "}";
        oppoService.updateGameInfo(json);
    }

    public static void reportFpsForXiaomi(String fps, XiaomiReportCallback xiaomiService) {
        // The literal "fps" key matches PerfFieldKey.FPS.
        xiaomiService.sendReport("{\"fps\": " + fps + "}");
    }

    /**
     * Sends under key "6" through buildPicQualityJson, so "60" gives {"6": "60"}. A null fps sends
     * nothing.
     */
    public static void reportFpsForVivo(String fps, ServiceProxy vivoService) {
        if (fps == null) {
            return;
        }
        vivoService.sendData(GameDataJsonBuilder.buildPicQualityJson(fps));
    }

    public static void reportFpsForSamsung(String fps, SamsungProxy samsungService) {
        String json = "{\"" + PerfFieldKey.FPS.getKey() + "\": " + fps + "}";
        samsungService.updateGameInfo(json);
    }

    public static void reportVisiblePlayerForVivo(String visiblePlayer, ServiceProxy vivoService) {
        if (visiblePlayer == null) {
            return;
        }
        // The value is quoted, so "5" gives {"7": "5"}.
        String ret = "{\"" + ReportItemKey.VISIBLEPLAYER.getKey() + "\": \"" + visiblePlayer + "\"";
        vivoService.sendData(ret + "}");
    }

    public static void reportOtherInfoForVivo(String otherInfo, ServiceProxy vivoService) {
        if (otherInfo == null) {
            return;
        }
        // Built like the visible-player report, but under key "16".
        String ret = "{\"" + ReportItemKey.OTHERINFO.getKey() + "\": \"" + otherInfo + "\"";
        vivoService.sendData(ret + "}");
    }

    public static void reportKeyValueForOppo(String key, String value, OppoProxy oppoService) {
        // Both key and value are quoted, so a numeric value arrives as a JSON string.
        String handledKeyValue = "{\"" + key + "\": \"" + value + "\"}";
        oppoService.updateGameInfo(handledKeyValue);
    }

    public static void reportKeyValueForSamsung(String key, String value, SamsungProxy samsungService) {
        String handledKeyValue = "{\"" + key + "\": \"" + value + "\"}";
        samsungService.updateGameInfo(handledKeyValue);
    }

    public static void reportKeyValueForXiaomi(String key, String value, XiaomiReportCallback xiaomiService) {
        String json = "{\"" + key + "\": \"" + value + "\"}";
        xiaomiService.sendReport(json);
    }

    public static void reportKeyValueForVivo(String key, String value, ServiceProxy vivoService) {
        // Of the key-value methods, only this one skips a null value. The others would concatenate
        // it as the text null inside quotes.
        if (value == null) {
            return;
        }
        String handledKeyValue = "{\"" + key + "\": \"" + value + "\"";
        handledKeyValue += "}";
        vivoService.sendData(handledKeyValue);
    }

    private static String buildPlayerCountJson(String playerCount) {
        // Uses the fixed key "1" with the count quoted, so "12" gives {"1": "12"}.
        return "{\"1\": \"" + playerCount + "\"}";
    }

    private static String buildSceneDetailJson(String sceneId, String apply, String loadLevel) {
        // All three values go in unquoted.
        String json = "{\"" + PerfFieldKey.SCENEID.getKey() + "\": " + sceneId + "," +
                "\"" + PerfFieldKey.APPLY.getKey() + "\": " + apply + "," +
                "\"" + PerfFieldKey.LOADLEVEL.getKey() + "\": " + loadLevel +
                "}";
        return json;
    }

    private static String buildSceneLoadJson2(String sceneId, String loadLevel, String apply) {
        // The literal keys match the PerfFieldKey strings. Note the parameter order (sceneId,
        // loadLevel, apply) against the output order apply, then loadLevel.
        String json = "{\"sceneId\": " + sceneId + "," +
                "\"apply\": " + apply + "," +
                "\"loadLevel\": " + loadLevel;
        return json + "}";
    }

    private static String buildSceneLoadJson(String sceneId, String loadLevel, String apply) {
        // Produces output identical to buildSceneLoadJson2.
        String json = "{\"sceneId\": " + sceneId + "," +
                "\"apply\": " + apply + "," +
                "\"loadLevel\": " + loadLevel;
        return json + "}";
    }

    private static String buildSafePowerModeJson(String powerMode) {
        // powerMode is inserted unquoted.
        String json = "{\"" + ReportFieldKey.SAFEPOWERMODE.getKey() + "\": " + powerMode;
        return json + "}";
    }

    private static String buildSceneTimeJson(String sceneId, String applyLevel) {
        // The timestamp is taken when the JSON is built, and timeType is always "start". All four
        // values are quoted.
        String currentTime = TimeUtil2.now();
        String ret = "{\"" + ReportItemKey.SCENE.getKey() + "\": \"" + sceneId + "\"," +
                "\"" + ReportItemKey.APPLYLEVEL.getKey() + "\": \"" + applyLevel + "\"," +
                "\"" + ReportItemKey.TIMETYPE.getKey() + "\": \"start\"," +
                "\"" + ReportItemKey.TIMEVALUE.getKey() + "\": \"" + currentTime + "\"";
        ret += "}";
        return ret;
    }
    private static String buildSceneLevelJson(String mapId, String level) {
        // Both values are unquoted, so mapId 7 at level "3" gives {"sceneId": 7,"level": 3}.
        String ret = "{\"" + ReportFieldKey.SCENEID.getKey() + "\": " + mapId + "," +
                "\"" + ReportFieldKey.LEVEL.getKey() + "\": " + level;
        ret += "}";
        return ret;
    }

    private static String buildThreadIdStatusJson(int threadId, int threadStatus) {
        // The ints are written as quoted strings, matching the other vivo payloads.
        String ret = "{\"" + ReportItemKey.THREADID.getKey() + "\": " + "\"" + threadId + "\",";
        ret += "\"" + ReportItemKey.THREADSTATUS.getKey() + "\": " + "\"" + threadStatus + "\"";
        ret += "}";
        return ret;
    }

    private static String buildPicQualityJson(String picQuality) {
        // Any input is quoted as a string, including the fps text passed from reportFpsForVivo.
        String ret = "{\"" + ReportItemKey.PICQUALITY.getKey() + "\": \"" + picQuality + "\"";
        ret += "}";
        return ret;
    }
}
