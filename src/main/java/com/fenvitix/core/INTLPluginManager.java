package com.fenvitix.core;

import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates each plug-in on its first use from its kind and channel (INTLChannel):
 * com.fenvitix.{auth|friend|push|analytics}.<Channel>{Auth|Friend|Push|Analytics}. Auth and friend
 * plug-ins take the request's sequence id; an analytics plug-in is initialised once created.
 */
public class INTLPluginManager {
    private static final Map<String, Object> plugins = new LinkedHashMap<String, Object>();

    /** The channel's plug-in of that kind, or null when the build has none that starts. */
    public static synchronized <T> T get(String kind, String channel, String seqId, Class<T> type) {
        String name = "com.fenvitix." + kind + "." + channel + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        if (!plugins.containsKey(name)) {
            try {
                Class<?> plugin = Class.forName(name);
                boolean takesSeqId = "auth".equals(kind) || "friend".equals(kind);
                Object created = takesSeqId ? plugin.getConstructor(String.class).newInstance(seqId) : plugin.newInstance();
                if (created instanceof AnalyticsInterface) {
                    ((AnalyticsInterface) created).init();
                }
                plugins.put(name, created);
            } catch (Exception | LinkageError e) {
                INTLLog.e("[" + seqId + "] plug-in " + name + " unavailable: " + e);
                return null;
            }
        }
        return type.cast(plugins.get(name));
    }

    /** The plug-ins of that type created so far. */
    public static synchronized <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Object plugin : plugins.values()) {
            if (type.isInstance(plugin)) {
                found.add(type.cast(plugin));
            }
        }
        return found;
    }
}
