/*
 * The calls an analytics plug-in answers. INTLPluginManager runs init right after creating it,
 * then events, revenue and the player's login and logout are passed to it.
 */
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/**
 * An analytics plug-in: com.fenvitix.analytics.<Channel>Analytics, created by INTLAnalytics.
 */
public interface AnalyticsInterface {
    void init();

    void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String channel, String eventName, String currency, String revenue, HashMap<String, String> params, String extraJson);

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();
}
