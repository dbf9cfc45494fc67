/*
 * Looks up each call's plug-in by channel through INTLPluginManager and passes the channel along;
 * a channel with no plug-in drops the call without notice. Login and logout notices go instead to
 * every analytics plug-in the manager holds.
 */
package com.fenvitix.api.analytics;

import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.INTLPluginManager;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

/**
 * Routes analytics calls to the plug-in of their channel, created and initialised on its channel's
 * first use, and tells the started plug-ins of logins and logouts.
 */
public class INTLAnalytics {

    private static AnalyticsInterface plugin(String channel) {
        // Passes null as the sequence id; a missing plug-in only yields null, which each caller
        // below checks.
        return INTLPluginManager.get("analytics", channel, null, AnalyticsInterface.class);
    }

    public static void reportEvent(String eventName, HashMap<String, String> params, String channel, String extraJson) {
        AnalyticsInterface plugin = plugin(channel);
        if (plugin != null) {
            plugin.reportEvent(channel, eventName, params, extraJson);
        }
    }

    public static void reportRevenue(String eventName, String currency, String revenue, HashMap<String, String> params, String channel, String extraJson) {
        AnalyticsInterface plugin = plugin(channel);
        if (plugin != null) {
            plugin.reportRevenue(channel, eventName, currency, revenue, params, extraJson);
        }
    }

    /** The instance id of the channel's plug-in that has one (Firebase), else "". */
    public static String getInstanceID(String channel) {
        AnalyticsInterface plugin = plugin(channel);
        try {
            // A plug-in without a public getInstanceID(String) throws NoSuchMethodException; that,
            // or any exception inside the call (wrapped as InvocationTargetException), is logged
            // and gives "".
            return plugin != null ? (String) plugin.getClass().getMethod("getInstanceID", String.class).invoke(plugin, channel) : "";
        } catch (ReflectiveOperationException e) {
            INTLLog.e("[" + channel + "] getInstanceID : " + e);
            return "";
        }
    }

    public static void onLoginNotify(INTLAuthResult authResult) {
        for (AnalyticsInterface plugin : INTLPluginManager.all(AnalyticsInterface.class)) {
            plugin.onLoginNotify(authResult);
        }
    }

    public static void onLogoutNotify() {
        for (AnalyticsInterface plugin : INTLPluginManager.all(AnalyticsInterface.class)) {
            plugin.onLogoutNotify();
        }
    }
}
