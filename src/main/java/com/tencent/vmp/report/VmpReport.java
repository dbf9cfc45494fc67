/*
 * Collects frame-rate samples and related device readings, drives an optional frame-rate strategy,
 * and sends several kinds of analytics events through BeaconReporter. Each FPS sample first goes
 * through dealFpsStrategy, which moves a string-keyed state machine (go, running, end, stop) that
 * builds, feeds and checks a StrategyBase. The sample is then buffered in a set of parallel lists
 * together with battery, CPU, memory, map, timestamp and scene readings. When the buffer reaches
 * ReportState's sample interval it is flushed as one event and cleared. All state is static and
 * unsynchronized, so it is shared by every caller. initVmpNumber must run before sampling, because
 * canReport refuses to record while the session id is empty.
 */
package com.tencent.vmp.report;

import com.tencent.vmp.GCallBack;
import com.tencent.vmp.SdkType;
import com.tencent.vmp.strategy.StrategyBase;
import com.tencent.vmp.strategy.StrategyFactory;
import com.tencent.vmp.utils.ArrayUtils;
import com.tencent.vmp.utils.DeviceInfo2;
import com.tencent.vmp.utils.Logger;
import com.tencent.vmp.utils.TimeUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VmpReport {
    private static final String logTag = VmpReport.class.getSimpleName();
    private static String packageName = "";
    public static String gameChannel = "";
    /**
     * Holds a format string for callers to read back; the report methods here format their times
     * with ReportState.timeFormat or TimeUtil2 patterns, not with this field.
     */
    public static String reportTimeFormat = "";
    private static float strategyFpsValue1 = 0.0f;
    private static float strategyFpsValue2 = 0.0f;
    /**
     * Incremented once per reportFpsMatchList call, so every chunk sent for one match list carries
     * the same match_mark.
     */
    private static int matchMark = 0;
    /**
     * fpsList and the lists below are parallel buffers: appendFpsSample adds one entry to each, so
     * index i in every list describes the same sample, and clearBuffers empties them together.
     */
    private static ArrayList<String> fpsList = new ArrayList<>();
    private static ArrayList<String> batteryTempList = new ArrayList<>();
    private static ArrayList<String> reservedList = new ArrayList<>();
    private static ArrayList<String> cpuRateList = new ArrayList<>();
    private static ArrayList<String> freeMemList = new ArrayList<>();
    private static ArrayList<String> usedMemList = new ArrayList<>();
    private static ArrayList<String> mapIdList = new ArrayList<>();
    private static ArrayList<String> timeStampList = new ArrayList<>();
    private static ArrayList<String> sceneList = new ArrayList<>();
    /**
     * Maps a tag to a "|"-joined string whose positions line up with the buffered samples; it is
     * cleared on every flush.
     */
    private static HashMap<String, String> extraReportMap = new HashMap<>();
    /**
     * Current value for each tag, copied into extraReportMap on every buffered sample until it is
     * replaced.
     */
    private static HashMap<String, String> pendingExtraMap = new HashMap<>();
    public static boolean reportDisabled = false;
    private static SdkType sdkType = SdkType.UNKOWN;
    private static boolean fpsReportEnabled = false;
    private static int lastLoadType = 0;
    private static int lastApplyStatus = 0;
    /**
     * Drives dealFpsStrategy: "go" builds a strategy and moves to "running", "running" feeds
     * samples, "end" runs a check and returns to "stop", and any other value resets to "stop".
     */
    private static String strategyState = "stop";
    /**
     * Written by setStrategyState and cleared in the stop branch; no method shown here reads it.
     */
    private static String pendingStrategyState = "";
    private static StrategyFactory strategyFactory = null;
    private static StrategyBase strategy = null;
    private static String strategyType = "";
    private static GCallBack callBack = null;
    private static boolean strategyEnabled = false;
    /**
     * Checked by dealFpsStrategy but not by dealFpsStrategyForNssGame.
     */
    private static boolean strategyUsable = true;
    private static int strategyParam1 = 0;
    private static int strategyParam2 = 0;
    private static int strategyParam3 = 0;
    private static int strategyParam4 = 0;
    private static float strategyParam5 = 0.0f;
    private static int strategyParam6 = 0;
    private static int strategyParam7 = 0;
    private static int strategyParam8 = 0;
    private static int strategyParam9 = 0;
    private static int strategyParam10 = 0;
    private static int strategyParam11 = 0;
    private static int strategyParam12 = 0;
    private static int strategyParam13 = 0;
    private static int strategyParam14 = 0;
    private static float strategyParam15 = 0.0f;
    private static int strategyParam16 = 0;
    public static boolean reportAllowed = true;
    /**
     * Base time for reportFpsMatchList chunk start times; stays 0 until markMatchStart runs.
     */
    private static long matchStartTime = 0;

    public static String getGameChannel() {
        return gameChannel;
    }

    public static String getReportTimeFormat() {
        return reportTimeFormat;
    }

    public static void setStrategyFpsValue1(float fpsValue) {
        VmpReport.strategyFpsValue1 = fpsValue;
    }

    public static void setStrategyFpsValue2(float fpsValue) {
        VmpReport.strategyFpsValue2 = fpsValue;
    }

    /**
     * Runs the strategy state machine on every sample that passes canReport, even when the sample
     * is not buffered. Throwable is caught and logged, so callers never see failures; if
     * reportAllFps throws, the buffers are not cleared.
     */
    public static void recordFpsSample(float fpsValue, int limit) {
        try {
            if (!canReport()) {
                Logger.log(logTag, "fps report not enable.");
                return;
            }
            dealFpsStrategy(fpsValue);
            // A sample is buffered only when the buffer holds exactly limit - 1 entries. For
            // example, with limit 1 a sample is buffered only while the buffer is empty.
            if (fpsList.size() + 1 == limit) {
                appendFpsSample(ReportState.decimalFormat.format(fpsValue));
            }
            // Flushes only on exact equality with the interval. With interval 0, an empty buffer
            // matches, so an empty report is sent on each call.
            if (fpsList.size() == ReportState.getSampleInterval()) {
                reportAllFps();
                clearBuffers();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(logTag, "reportAll: exception.");
        }
    }

    /**
     * Buffers every sample until the buffer holds getSampleInterval() entries. With interval 30,
     * the 30th accepted sample triggers a flush and clear, and the next one starts a fresh batch.
     */
    public static void recordFpsSampleCapped(float fpsValue) {
        try {
            if (!canReport()) {
                Logger.log(logTag, "fps report not enable.");
                return;
            }
            dealFpsStrategy(fpsValue);
            if (fpsList.size() < ReportState.getSampleInterval()) {
                appendFpsSample(ReportState.decimalFormat.format(fpsValue));
            }
            if (fpsList.size() == ReportState.getSampleInterval()) {
                reportAllFps();
                clearBuffers();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.log(logTag, "reportAll: exception.");
        }
    }

    /**
     * Does nothing unless the strategy is both enabled and usable. The current strategyState
     * decides whether this call builds, feeds or checks the strategy.
     */
    private static void dealFpsStrategy(float fpsValue) {
        if (!strategyEnabled) {
            Logger.log(logTag, "VMPReport:dealFpsStrategy: not enable.");
            return;
        }
        if (!strategyUsable) {
            Logger.log(logTag, "VMPReport:dealFpsStrategy: can not use.");
            return;
        }
        // 65535 matches none of the cases below, so an unrecognized state skips every branch and
        // reaches the final reset to "stop".
        char stateIndex = 65535;
        // A string switch written as hashCode plus equals: equals guards against a different
        // string with the same hash.
        switch (strategyState.hashCode()) {
            case 3304:
                if (strategyState.equals("go")) {
                    stateIndex = 0;
                    break;
                }
                break;
            case 100571:
                if (strategyState.equals("end")) {
                    stateIndex = 2;
                    break;
                }
                break;
            case 3540994:
                if (strategyState.equals("stop")) {
                    stateIndex = 3;
                    break;
                }
                break;
            case 1550783935:
                if (strategyState.equals("running")) {
                    stateIndex = 1;
                    break;
                }
                break;
        }
        switch (stateIndex) {
            // Builds a fresh strategy, then moves to "running" even when the factory returned
            // null. In that case the running branch just ignores samples.
            case 0:
                initStrategyFactory();
                if (strategy != null) {
                    strategy.setCallBack(callBack);
                }
                strategyState = "running";
                return;
            case 1:
                if (strategy != null) {
                    strategy.addSample(fpsValue);
                    return;
                }
                return;
            // Breaks instead of returning, so after the check the state falls through to the
            // "stop" assignment below.
            case 2:
                if (strategy != null) {
                    strategy.check();
                    break;
                }
                break;
            // Stop is terminal until setStrategyState changes it; this branch only clears the
            // pending copy.
            case 3:
                pendingStrategyState = "";
                return;
        }
        // Reached after "end" and for any unrecognized state.
        strategyState = "stop";
    }

    /**
     * Must be called before reportFpsMatchList, or chunk start times are formatted from 0.
     */
    public static void markMatchStart() {
        matchStartTime = System.currentTimeMillis();
    }

    // Reports the samples in chunks of 60, each chunk starting one minute after the previous one.
    public static void reportFpsMatchList(ArrayList<Float> samples) {
        // samples must be non-null.
        matchMark++;
        long startTime = matchStartTime;
        // Exactly 60 samples takes the single-report path. For 130 samples, chunks of 60, 60 and
        // 10 are sent with start times matchStartTime, +60 s and +120 s.
        if (samples.size() > 60) {
            ArrayList<Float> capped = new ArrayList<>();
            for (int i = 0; i < samples.size(); i++) {
                capped.add(samples.get(i));
                if (capped.size() >= 60) {
                    reportFpsMatch(capped, TimeUtil2.formatTime(startTime, ReportState.timeFormat));
                    startTime += 60000;
                    capped = new ArrayList<>();
                }
            }
            // When the size is a multiple of 60 the last chunk was already sent inside the loop,
            // so nothing remains here.
            if (capped.size() > 0) {
                reportFpsMatch(capped, TimeUtil2.formatTime(startTime, ReportState.timeFormat));
                return;
            }
            return;
        }
        reportFpsMatch(samples, TimeUtil2.formatTime(startTime, ReportState.timeFormat));
    }

    /**
     * Sends a one-off event carrying only the result code and the session fields.
     */
    public static void reportBatteryStrategy(int resultCode) {
        HashMap<String, String> extra = new HashMap<>();
        String reportTime = TimeUtil2.formatNow(ReportState.timeFormat);
        extra.put("report_time", reportTime);
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("result", String.valueOf(resultCode));
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_GETBATTERYSTRATEGY, extra);
    }

    /**
     * Floats are joined with "|" in order, and mapID comes from ReportState's package name, not
     * this class's packageName field.
     */
    public static void reportFpsMatch(ArrayList<Float> samples, String startTime) {
        Map<String, String> extra = new HashMap<>();
        String reportTime = TimeUtil2.formatNow(ReportState.timeFormat);
        extra.put("report_time", reportTime);
        extra.put("start_time", startTime);
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("mapID", ReportState.getPackageName());
        extra.put("match_mark", String.valueOf(matchMark));
        extra.put("fps", ArrayUtils.joinFloats(samples, "|"));
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEventPlain(ReportEvent.PA_REPORTFPSINMATCH, extra);
    }

    public static void setStrategyType(String type) {
        strategyType = type;
    }

    /**
     * Values are only stored; initStrategyFactory passes them on to the strategy when the type is
     * "FPS2".
     */
    public static void setFpsStrategyParams(int p1, int p2, int p3, int p4, float p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14, float p15, int p16) {
        strategyParam1 = p1;
        strategyParam2 = p2;
        strategyParam3 = p3;
        strategyParam4 = p4;
        strategyParam5 = p5;
        strategyParam6 = p6;
        strategyParam7 = p7;
        strategyParam8 = p8;
        strategyParam9 = p9;
        strategyParam10 = p10;
        strategyParam11 = p11;
        strategyParam12 = p12;
        strategyParam13 = p13;
        strategyParam14 = p14;
        strategyParam15 = p15;
        strategyParam16 = p16;
    }

    public static void setCallBack(GCallBack call) {
        callBack = call;
    }

    public static void setStrategyUsable(boolean enable) {
        strategyUsable = enable;
    }

    public static void setStrategyEnabled(boolean enabled) {
        strategyEnabled = enabled;
    }

    /**
     * Takes effect on the next sample that reaches dealFpsStrategy, for example "go" to build a
     * strategy or "end" to check it.
     */
    public static void setStrategyState(String state) {
        strategyState = state;
        pendingStrategyState = state;
    }

    /**
     * The report carries the load type and apply status saved by the previous call, and the
     * current values are saved afterwards. A scene's report therefore describes the scene that is
     * ending.
     */
    public static void onSceneChanged(int mode, int loadType, int applyStatus, boolean supported) {
        String time = TimeUtil2.currentTime();
        if (isSceneChanged(time, mode)) {
            reportSceneOpt(mode, lastLoadType, lastApplyStatus, supported);
            // Stores the current time through ReportState.setDeviceModel; reportSceneOpt reads it
            // back as the start_time of the next scene.
            ReportState.setDeviceModel(time);
        }
        lastLoadType = loadType;
        lastApplyStatus = applyStatus;
    }

    /**
     * The first call, while the stored mode is -1, seeds mode and time and reports no change.
     * After that, any mode different from the stored one counts as a change. The stored mode is
     * not updated here once seeded.
     */
    public static boolean isSceneChanged(String time, int mode) {
        if (ReportState.getMode() == -1) {
            ReportState.setMode(mode);
            ReportState.setDeviceModel(time);
            return false;
        } else if (ReportState.getMode() != mode) {
            return true;
        } else {
            return false;
        }
    }

    public static void setGameChannel(String channel) {
        gameChannel = channel;
    }

    /**
     * "1" disables, "0" enables, and any other string leaves the flag unchanged; a null argument
     * throws from compareTo.
     */
    public static void setReportDisabled(String disabled) {
        if (disabled.compareTo("1") == 0) {
            reportDisabled = true;
        }
        if (disabled.compareTo("0") == 0) {
            reportDisabled = false;
        }
    }

    public static void setFpsReportEnabled(boolean enabled) {
        fpsReportEnabled = enabled;
    }

    public static void setReportTimeFormat(String timeFormat) {
        reportTimeFormat = timeFormat;
    }

    public static void setSdkType(SdkType type) {
        sdkType = type;
    }

    /**
     * The value is repeated on every later buffered sample until it is replaced, except for the
     * "matchState" tag, which appendFpsSample blanks after one use.
     */
    public static void addPendingExtra(String key, String value) {
        pendingExtraMap.put(key, value);
    }

    public static void setPackageName(String name) {
        // String.valueOf on a null String yields the text "null", so the field is never null.
        packageName = String.valueOf(name);
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The session id is the current time in PATTERN1 joined by "_" to the extra info, or to
     * BeaconReporter.getQimei() when the extra info is empty. Until this runs, canReport returns
     * false.
     */
    public static void initVmpNumber() {
        String vmp_number;
        if (ReportState.getExtraInfo().compareTo("") == 0) {
            vmp_number = TimeUtil2.formatNow(TimeUtil2.TimeFormat.PATTERN1.getFormat()) + "_" + BeaconReporter.getQimei();
        } else {
            vmp_number = TimeUtil2.formatNow(TimeUtil2.TimeFormat.PATTERN1.getFormat()) + "_" + ReportState.getExtraInfo();
        }
        Logger.log(logTag, "initVMPNumber: vmp_number: " + vmp_number);
        ReportState.setSessionId(vmp_number);
        // Sets the start time used for init_time and for the per-sample timestamps.
        ReportState.markStartTime();
    }

    /**
     * Each call builds a new factory and strategy and discards the previous one, so any samples
     * fed to the old strategy are lost.
     */
    private static void initStrategyFactory() {
        strategyFactory = new StrategyFactory(strategyType, packageName);
        strategy = strategyFactory.getStrategy();
        if (strategy == null) {
            Logger.log(logTag, "initStrategyFactory: mStrategy is null;");
            return;
        }
        // Only "FPS" and "FPS2" configure the strategy; an empty type just logs, and other types
        // are left with the factory's defaults.
        switch (strategyType) {
            case "":
                Logger.log(logTag, "initStrategyFactory: type is none.");
                break;
            case "FPS":
                Logger.log(logTag, "initStrategyFactory: FPS1");
                strategy.setLowFpsThreshold(strategyFpsValue1);
                strategy.setHighFpsThreshold(strategyFpsValue2);
                break;
            case "FPS2":
                Logger.log(logTag, "initStrategyFactory: FPS2");
                strategy.configure(strategyParam1, strategyParam2, strategyParam3, strategyParam4, strategyParam5,
                        strategyParam6, strategyParam7, strategyParam8, strategyParam9, strategyParam10,
                        strategyParam11, strategyParam12, strategyParam13, strategyParam14, strategyParam15,
                        strategyParam16);
                break;
        }
    }

    /**
     * Builds one event from the parallel buffers joined with "|", so field position i corresponds
     * to sample i across fps, cpu, memory, battery, map, scene and timestamp.
     */
    private static void reportAllFps() {
        Map<String, String> extra = new HashMap<>();
        extra.put(ReportKey.CPU_RATE.getValue(), ArrayUtils.join(cpuRateList, "|"));
        extra.put(ReportKey.FREE_MEM.getValue(), ArrayUtils.join(freeMemList, "|"));
        extra.put(ReportKey.USED_MEM.getValue(), ArrayUtils.join(usedMemList, "|"));
        extra.put(ReportKey.BATTERY_TEMP.getValue(), ArrayUtils.join(batteryTempList, "|"));
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("init_time", String.valueOf(ReportState.getStartTime()));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("open_id", ReportState.getExtraInfo());
        extra.put(ReportKey.MAP_ID.getValue(), ArrayUtils.join(mapIdList, "|"));
        extra.put(ReportKey.SCENE.getValue(), ArrayUtils.join(sceneList, "|"));
        extra.put(ReportKey.FPS.getValue(), ArrayUtils.join(fpsList, "|"));
        extra.put(ReportKey.TIME_STAMP.getValue(), ArrayUtils.join(timeStampList, "|"));
        extra.put("count", String.valueOf(fpsList.size()));
        extra.put("support", String.valueOf(ReportState.isRunning()));
        extra.put("mobile_type", ReportState.getFlag());
        // Tag entries are copied last, so a tag with the same name as a fixed key overrides it.
        for (Map.Entry<String, String> entry : extraReportMap.entrySet()) {
            extra.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry2 : extra.entrySet()) {
            Logger.log(logTag, "reportAll: " + entry2.getKey() + " value: " + entry2.getValue());
        }
        BeaconReporter.reportEventPlain(ReportEvent.PA_REPORTFPS, extra);
    }

    /**
     * Handles a whole batch at once: it ignores strategyUsable and strategyState, builds a fresh
     * strategy, feeds every value in order and runs a single check.
     */
    public static void dealFpsStrategyForNssGame(ArrayList<Float> values) {
        if (!strategyEnabled) {
            Logger.log(logTag, "dealFpsStrategyForNssGameNew: not enable.");
            return;
        }
        initStrategyFactory();
        if (strategy != null) {
            strategy.setCallBack(callBack);
            for (Float value : values) {
                strategy.addSample(value.floatValue());
            }
            strategy.check();
        }
    }

    public static void reportThreadInfo(int threadId, int status) {
        String dateFormat = TimeUtil2.TimeFormat.PATTERN2.getFormat();
        Map<String, String> extra = new HashMap<>();
        extra.put("apply_status", String.valueOf(status));
        extra.put("thread_id", String.valueOf(threadId));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("sdk_type", sdkType.getName());
        extra.put("report_time", TimeUtil2.formatNow(dateFormat));
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_SENDTHREADINFO, extra);
    }

    /**
     * Writes into the caller's map, so the caller's map keeps these entries afterwards; a null map
     * throws.
     */
    public static void reportInit(Map<String, String> extra) {
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("package_name", String.valueOf(packageName));
        extra.put("game_channel", String.valueOf(gameChannel));
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("model", DeviceInfo2.getModel());
        extra.put("manufacturer", DeviceInfo2.getManufacturer());
        extra.put("version_code", String.valueOf(14));
        extra.put("version_name", "1.1.4_149");
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_INIT, extra);
    }

    /**
     * Also writes into the caller's map.
     */
    public static void reportRegisterCall(Map<String, String> extra) {
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_REGCALL, extra);
    }

    public static void reportUnregisterCall(Map<String, String> extra) {
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_UNREGCALL, extra);
    }

    public static void reportSettings(String setting) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("dynamic_setting", setting);
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_REPORTSETTINGS, extra);
    }

    public static void reportStrategyResult(int result) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("result", String.valueOf(result));
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_GETSTRATEGY, extra);
    }

    /**
     * start_time is the time stored at the previous scene change and end_time is now; scene_id is
     * the stored mode and next_scene the incoming one.
     */
    public static void reportSceneOpt(int nextMode, int loadType, int applyStatus, boolean supported) {
        String eventTime = TimeUtil2.formatNow(TimeUtil2.TimeFormat.PATTERN2.getFormat());
        Map<String, String> extra = new HashMap<>();
        extra.put("start_time", ReportState.getDeviceModel());
        extra.put("end_time", TimeUtil2.currentTime());
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("scene_id", String.valueOf(ReportState.getMode()));
        extra.put("next_scene", String.valueOf(nextMode));
        extra.put("map_id", ReportState.getPackageName());
        extra.put("load_type", String.valueOf(loadType));
        extra.put("apply_status", String.valueOf(applyStatus));
        extra.put("sdk_type", sdkType.getName());
        extra.put("is_support", String.valueOf(supported));
        extra.put("report_time", eventTime);
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.PA_SCENEOPT, extra);
    }

    /**
     * Requires the reporter to be enabled, a session id from initVmpNumber, FPS reporting switched
     * on, and reporting not disabled.
     */
    private static boolean canReport() {
        if (!BeaconReporter.enabled) {
            return false;
        }
        if (ReportState.getSessionId().compareTo("") == 0) {
            return false;
        }
        if (!fpsReportEnabled || reportDisabled) {
            return false;
        }
        return true;
    }

    /**
     * Clears extraReportMap but not pendingExtraMap, so pending tag values carry into the next
     * batch.
     */
    private static void clearBuffers() {
        fpsList.clear();
        batteryTempList.clear();
        cpuRateList.clear();
        freeMemList.clear();
        usedMemList.clear();
        mapIdList.clear();
        timeStampList.clear();
        sceneList.clear();
        extraReportMap.clear();
    }

    /**
     * Must be called with fpsList and the parallel lists the same length; each call grows every
     * list by one.
     */
    private static void appendFpsSample(String fpsFormatted) {
        fpsList.add(fpsFormatted);
        // -1 means there is no value; any other value is queued before the tag loop, so it is
        // already attached to this sample.
        int stateBits = ReportState.getSdkProxyState();
        if (stateBits != -1) {
            addPendingExtra(ReportKey.ADJUST_TEMP.getValue(), String.valueOf(stateBits));
        }
        batteryTempList.add(ReportState.getBatteryInfo());
        cpuRateList.add(ReportState.computeCpuUsage());
        freeMemList.add(ReportState.getFreeMemory());
        usedMemList.add(ReportState.getUsedMemory());
        mapIdList.add(ReportState.getPackageName());
        timeStampList.add(TimeUtil2.formatTimestamp(ReportState.getStartTime()));
        sceneList.add(String.valueOf(ReportState.getMode()));
        // Existing tags get "|" plus the current value. A tag first seen when fpsList holds 3
        // entries gets "||value", which puts it at index 2.
        for (String tag : pendingExtraMap.keySet()) {
            String existing = extraReportMap.get(tag);
            if (existing == null) {
                // Pad with separators so the new value lines up with the current sample index.
                String gap = "";
                for (int i = 0; i < fpsList.size() - 1; i++) {
                    gap = gap + "|";
                }
                extraReportMap.put(tag, gap + pendingExtraMap.get(tag));
            } else {
                String updated = existing + "|" + pendingExtraMap.get(tag);
                extraReportMap.put(tag, updated);
            }
            // Blanking after use makes "matchState" appear only on the sample where it was set;
            // later samples get empty slots.
            if (tag.equals("matchState")) {
                pendingExtraMap.put(tag, "");
            }
        }
    }

    /**
     * The reason argument is sent under the "temperature" key, and picLevel goes through
     * String.valueOf, so null becomes "null".
     */
    public static void reportGcChange(int changeCode, String reason, String picLevel) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("level", String.valueOf(changeCode));
        extra.put("pic_level", String.valueOf(picLevel));
        extra.put("temperature", reason);
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.GC_CHANGESE, extra);
    }

    /**
     * Shares the GC_CHANGESEBYFPS event with reportFpsGcChange, but sends the value under
     * fps_score instead of fps_avg.
     */
    public static void reportFpsScoreChange(float fpsScore, String picLevel) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("pic_level", picLevel);
        extra.put("fps_score", String.valueOf(fpsScore));
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.GC_CHANGESEBYFPS, extra);
    }

    /**
     * Sends the value as fps_avg on the same event as reportFpsScoreChange.
     */
    public static void reportFpsGcChange(float value, String picLevel) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("pic_level", picLevel);
        extra.put("fps_avg", String.valueOf(value));
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.GC_CHANGESEBYFPS, extra);
    }

    /**
     * Both arguments are sent as given, without conversion.
     */
    public static void reportGcChangeByBatteryTemp(String picLevel, String batteryTemp) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("report_time", TimeUtil2.formatNow(ReportState.timeFormat));
        extra.put("vmp_number", ReportState.getSessionId());
        extra.put("pic_level", picLevel);
        extra.put("battery_temp", batteryTemp);
        extra.put("openid", ReportState.getExtraInfo());
        extra.put("mobile_type", ReportState.getFlag());
        BeaconReporter.reportEvent(ReportEvent.GC_CHANGESEBYBATTERYTEMP, extra);
    }
}
