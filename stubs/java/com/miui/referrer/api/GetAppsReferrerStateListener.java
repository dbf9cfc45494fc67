/* Stand-in for Xiaomi's install-referrer client (a device service, not served), which AppsFlyer uses where present. */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
