/*
 * Records each call from the analytics core as one line of text in the shared static list told,
 * which INTLCoreTest reads to check which calls reached this plug-in and in what order. Nothing
 * here clears the list, so readers look only at its newest entries.
 */
package com.fenvitix.analytics;

import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** An analytics plug-in for the tests: it writes down what it is told. */
public class GuestAnalytics implements AnalyticsInterface {
    public static final List<String> told = new ArrayList<String>();

    @Override
    public void init() {
        told.add("init");
    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraJson) {
        told.add("event " + eventName + " " + params);
    }

    @Override
    public void reportRevenue(String channel, String eventName, String currency, String revenue, HashMap<String, String> params, String extraJson) {
        told.add("revenue " + eventName + " " + revenue + " " + currency);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        // first_login_ is written as it comes, so a first and a later login can be told apart.
        told.add("login " + authResult.openid_ + " " + authResult.first_login_);
    }

    @Override
    public void onLogoutNotify() {
        told.add("logout");
    }
}
