/*
 * Wraps the Beacon UserAction API behind a static enabled switch; while it is false, getQimei and
 * both report methods do nothing. isBeaconAvailable probes for the library regardless of the
 * switch.
 */
package com.tencent.vmp.report;

import com.tencent.beacon.event.UserAction;
import com.tencent.vmp.utils.Logger;

import java.util.Map;

public class BeaconReporter {

    private static final String logTag = BeaconReporter.class.getSimpleName();

    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        BeaconReporter.enabled = enabled;
    }

    /**
     * 判断Beacon SDK 是否可用
     */
    public static boolean isBeaconAvailable(){
        // Catching Throwable also covers linkage errors such as NoClassDefFoundError when the
        // library is absent at runtime.
        try {
            UserAction.getQIMEI();
            return true;
        }catch(Throwable e){
            Logger.log(logTag,"checkBeacon: can not found tencent beacon.");
            return false;
        }
    }

    public static String getQimei(){
        String qimei = null;
        if (enabled) {
            try {
                qimei = UserAction.getQIMEI();
            } catch (Throwable e) {
                Logger.log(logTag, "getQIMEI: exception.");
            }
        }
        // String.valueOf on a null reference yields the text "null", so callers get that string
        // when disabled or on failure.
        return String.valueOf(qimei);
    }

    public static void reportEvent(ReportEvent event, Map<String, String> params) {
        if (enabled) {
            UserAction.onUserAction(event.getValue(), true, -1, -1, params, true, true);
        }
    }


    /**
     * Differs from reportEvent only in the last two flags; neither method catches exceptions
     * thrown by onUserAction.
     */
    public static void reportEventPlain(ReportEvent event, Map<String, String> params) {
        if (enabled) {
            UserAction.onUserAction(event.getValue(), true, -1, -1, params, false, false);
        }
    }

}
