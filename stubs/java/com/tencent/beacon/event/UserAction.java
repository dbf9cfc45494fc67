/*
 * Stand-in for Tencent Beacon's event reporting (maker's SDK, not rebuilt): each event is printed
 * with its parameters, one line per event.
 */
package com.tencent.beacon.event;

import java.util.Map;
import java.util.TreeMap;

public class UserAction {
    public static String getQIMEI() {
        return "0000000000000001";
    }

    public static boolean onUserAction(String event, boolean success, long elapse, long size, Map<String, String> params,
                                       boolean realTime, boolean immediately) {
        System.out.println("Beacon " + event + " " + (params == null ? "{}" : new TreeMap<String, String>(params)));
        return true;
    }
}
