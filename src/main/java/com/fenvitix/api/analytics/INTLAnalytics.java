package com.fenvitix.api.analytics;

import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

/**
 * Routes analytics calls to the plug-in of their channel, com.fenvitix.analytics.<Channel>Analytics,
 * created and initialised on its channel's first use.
 */
public class INTLAnalytics {
    private static final HashMap<String, AnalyticsInterface> plugins = new HashMap<String, AnalyticsInterface>();

    static synchronized AnalyticsInterface getPlugin(String channel) {
        if (!plugins.containsKey(channel)) {
            AnalyticsInterface plugin = null;
            try {
                plugin = (AnalyticsInterface) Class.forName("com.fenvitix.analytics." + channel + "Analytics").newInstance();
                plugin.init();
            } catch (Exception e) {
                INTLLog.e("[" + channel + "] analytics plug-in unavailable: " + e);
                plugin = null;
            }
            plugins.put(channel, plugin);
        }
        return plugins.get(channel);
    }

    public static void reportEvent(String eventName, HashMap<String, String> params, String channel, String extraJson) {
        AnalyticsInterface plugin = getPlugin(channel);
        if (plugin != null) {
            plugin.reportEvent(channel, eventName, params, extraJson);
        }
    }
}
