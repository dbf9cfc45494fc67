/*
 * Formats a Unix time in seconds as a date-time string in the default time zone, with or without
 * the year; any failure yields an empty string.
 */
package com.fenvitix;

import android.util.Log;

import com.fenvitix.foundation.INTLLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String format(int timeStamp, Boolean needYear) {
        String times = "";
        try {
            // Widened to long first, because 1,700,000,000 × 1000 overflows int.
            long lt = (long)timeStamp * 1000;
            Date date = new Date(lt);
            String expandedFormat = needYear ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(expandedFormat);
            times = sdf.format(date);
        }catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
        }
        return times;
    }

    public static String format(int timeStamp) {
        return format(timeStamp, true);
    }
}
