package com.tencent.vmp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil2 {
    /** PATTERN1 starts session ids; PATTERN2 is the report time. */
    public enum TimeFormat {
        PATTERN1("yyyyMMddHHmmss"), PATTERN2("yyyy-MM-dd HH:mm:ss");

        private final String format;

        TimeFormat(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return formatTime(System.currentTimeMillis(), pattern);
    }

    /** The seconds since the start, a sample's time stamp. */
    public static String formatTimestamp(long startMillis) {
        return String.valueOf((System.currentTimeMillis() - startMillis) / 1000);
    }

    /** Now, in seconds since the epoch. */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Now, as the report time. */
    public static String now() {
        return formatNow(TimeFormat.PATTERN2.getFormat());
    }
}
