package com.tencent.vmp.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device and its load. CPU times come from /proc/stat (0 where it is closed, as from
 * Android 8); memory from /proc/meminfo, in kB.
 */
public class DeviceInfo2 {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The fields of /proc/stat's "cpu" line, or null. */
    private static long[] cpuTimes() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] fields = reader.readLine().trim().split("\\s+");
            long[] times = new long[fields.length - 1];
            for (int i = 1; i < fields.length; i++) {
                times[i - 1] = Long.parseLong(fields[i]);
            }
            return times;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static long readTotalCpuTime() {
        long[] times = cpuTimes();
        long total = 0;
        for (int i = 0; times != null && i < times.length; i++) {
            total += times[i];
        }
        return total;
    }

    public static long readIdleCpuTime() {
        long[] times = cpuTimes();
        return times != null && times.length > 3 ? times[3] : 0;
    }

    /** The busy share of the CPU time between two readings, 0 to 1; 0 when no time passed. */
    public static float calculateCpuUsage(long total, long idle, long lastTotal, long lastIdle) {
        long totalDelta = total - lastTotal;
        if (totalDelta <= 0) {
            return 0f;
        }
        float usage = (float) (totalDelta - (idle - lastIdle)) / totalDelta;
        return Math.max(0f, Math.min(1f, usage));
    }

    /** A /proc/meminfo value in kB, or 0. */
    private static long memInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key + ":")) {
                    return Long.parseLong(line.replaceAll("\\D", ""));
                }
            }
        } catch (IOException | RuntimeException e) {
            // no such value here
        }
        return 0;
    }

    public static long readUsedMemory() {
        return memInfo("MemTotal") - memInfo("MemAvailable");
    }

    public static long readFreeMemory() {
        return memInfo("MemFree");
    }

    /** kB to MB. */
    public static long convertMemory(long kb) {
        return kb / 1024;
    }
}
