/*
 * Holds process-wide reporting state in static fields: session and start time, package, mode, SDK
 * and mobile type, device and game details, plus references to an SDK proxy and a battery
 * receiver. It also derives live values on request: the proxy level, battery text, CPU usage
 * between successive calls, and memory figures read through DeviceInfo2. Every caller in the
 * process shares and overwrites the same values.
 */
package com.tencent.vmp.report;

import com.tencent.vmp.BatteryInfoReceiver;
import com.tencent.vmp.sdkproxy.BaseSdkProxy;
import com.tencent.vmp.utils.DeviceInfo2;
import com.tencent.vmp.utils.TimeUtil2;

import java.text.DecimalFormat;
import java.util.Locale;

public class ReportState {

    private static boolean reportEnabled = false;

    /**
     * The pattern ".00" forces two decimals but no integer digit, so 0.5 formats as ".50" and
     * 3.14159 as "3.14".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat(".00");

    public static String timeFormat = TimeUtil2.TimeFormat.PATTERN2.getFormat();

    public static String getSessionId() {
        return sessionId;
    }

    private static String sessionId = "";

    private static long startTime = 0;

    public static String extraInfo = "";

    public static String flag = "false";

    private static String packageName = "";

    /**
     * Stays -1 until setMode is called.
     */
    private static int mode = -1;

    private static boolean running = false;

    private static String sdkType = "";
    public static void setMode(int mode) {
        ReportState.mode = mode;
    }

    private static String mobileType = "";

    public static void setBatteryReceiver(BatteryInfoReceiver batteryReceiver) {
        ReportState.batteryReceiver = batteryReceiver;
    }

    private static String gameVersion = "";

    public static void setSdkProxy(BaseSdkProxy sdkProxy) {
        ReportState.sdkProxy = sdkProxy;
    }

    /**
     * Defaults to 12 until setSampleInterval overrides it.
     */
    private static int sampleInterval = 12;

    /**
     * Has no initializer, so getDeviceModel returns null until setDeviceModel runs, unlike the
     * other string fields.
     */
    private static String deviceModel;

    private static BaseSdkProxy sdkProxy = null;

    public static void setSessionId(String sessionId) {
        ReportState.sessionId = sessionId;
    }

    public static void setRunning(boolean running) {
        ReportState.running = running;
    }

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static void setSampleInterval(int sampleInterval) {
        ReportState.sampleInterval = sampleInterval;
    }

    public static void setExtraInfo(String extraInfo) {
        ReportState.extraInfo = extraInfo;
    }

    private static BatteryInfoReceiver batteryReceiver = null;

    public static void setReportEnabled(boolean reportEnabled) {
        ReportState.reportEnabled = reportEnabled;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setFlag(String flag) {
        ReportState.flag = flag;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    /**
     * CPU counters are read when the class is initialized, together with lastIdleTime, so the
     * first computeCpuUsage measures usage since then.
     */
    private static long lastTotalTime = DeviceInfo2.readTotalCpuTime();

    public static void setPackageName(String packageName) {
        ReportState.packageName = packageName;
    }

    public static String getFlag() {
        return flag;
    }

    public static void setDeviceModel(String deviceModel) {
        ReportState.deviceModel = deviceModel;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setSdkType(String sdkType) {
        ReportState.sdkType = sdkType;
    }

    public static int getMode() {
        return mode;
    }

    private static long lastIdleTime = DeviceInfo2.readIdleCpuTime();

    public static void setMobileType(String mobileType) {
        ReportState.mobileType = mobileType;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setGameVersion(String gameVersion) {
        ReportState.gameVersion = gameVersion;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getSdkType() {
        return sdkType;
    }

    public static int getSampleInterval() {
        return sampleInterval;
    }

    /**
     * Returns the proxy's level, or -1 when no proxy has been set.
     */
    public static int getSdkProxyState() {
        if (sdkProxy != null) {
            return sdkProxy.getLevel();
        } else {
            return -1;
        }
    }

    public static String getBatteryInfo() {
        return batteryReceiver != null ? batteryReceiver.formatTemperature() : "";
    }

    /**
     * Measures usage since the previous call and then moves the baseline forward, so each call
     * uses up its interval; two interleaved callers would each see only part of it.
     */
    public static String computeCpuUsage() {
        long total = DeviceInfo2.readTotalCpuTime();
        long idle = DeviceInfo2.readIdleCpuTime();
        // Four decimals under a fixed locale keep the separator independent of device settings;
        // e.g. 0.123456 becomes "0.1235".
        String ret = String.format(Locale.CHINA,"%.4f",
                DeviceInfo2.calculateCpuUsage(total, idle, lastTotalTime, lastIdleTime));

        lastIdleTime = idle;
        lastTotalTime = total;

        return ret;
    }

    /**
     * Passes the reading through convertMemory, whereas getFreeMemory returns readFreeMemory
     * unconverted, so the two need not share a unit.
     */
    public static String getUsedMemory() {
        return String.valueOf(DeviceInfo2.convertMemory(DeviceInfo2.readUsedMemory()));
    }

    public static String getFreeMemory() {
        return String.valueOf(DeviceInfo2.readFreeMemory());
    }
}
