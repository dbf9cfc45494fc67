/*
 * Forwards the SDK's analytics calls to AppsFlyerLib. init initializes the library with the
 * configured key and a conversion listener that only writes logs. It then sets debug logging, the
 * customer user id from the current login, the optional Android ID and an uninstall token from the
 * Firebase sender id. It starts tracking on the UI thread and registers for push tokens, which
 * onNewToken passes on as uninstall tokens. reportEvent and reportRevenue copy params into an
 * Object map for logEvent. Login and logout keep the customer user id in step with the signed-in
 * openid.
 */
package com.fenvitix.analytics;

import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.device_info.DeviceInfo;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics implements AnalyticsInterface, INewToken {

    private static final String INTL_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
    private static final String INTL_APPSFLYER_CHANNEL = "AppsFlyer";
    private static final String INTL_APPSFLYER_DEBUG = "AppsFlyer";
    private static final String INTL_APPSFLYER_Plugin = "INTLAppsFlyer";
    private static final String INTL_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";
    private static final String INTL_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";

    @Override
    public void init() {
        INTLLog.i("AppsFlyerStat init...");
        boolean debugMode = IT.getDebugMode(INTL_APPSFLYER_DEBUG, false);
        final String appsFlyerKey = INTLConfig.getConfig(INTL_APPSFLYER_KEY, "");

        // Every callback only writes attribution data or errors to android.util.Log under the tag
        // "LOG_TAG"; nothing is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("LOG_TAG", "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);

            }
        };

        // Needs a non-null INTLSDK.getActivity() at this point. The key may be an empty string
        // when it is not configured.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, INTLSDK.getActivity().getApplication());

        AppsFlyerLib.getInstance().setDebugLog(debugMode);
        // getOpenId returns "" rather than null when nobody is logged in, so this call always gets
        // a string.
        AppsFlyerLib.getInstance().setCustomerUserId(getOpenId());
        // Unlike the other flags in these classes, this one defaults to true, so the Android ID is
        // sent unless config turns it off.
        boolean enableStatisticsUseAndroidId = INTLConfig.getConfig(INTL_APPSFLYER_APP_ANDROID_ID_ENABLE, true);
        if (enableStatisticsUseAndroidId) {
            final DeviceInfo deviceInfo = DeviceInfoHolder.GetInstance().getStringDeviceInfo("android_id");

            // status 0 and 1 mean the value is usable
            if (deviceInfo.status == 0 ||
                     deviceInfo.status == 1) {
                // The value is cast to String, and an empty value is skipped, so setAndroidIdData
                // only receives non-empty text.
                if (EmptyUtils.isNonEmpty((String) deviceInfo.value)) {
                    AppsFlyerLib.getInstance().setAndroidIdData((String) deviceInfo.value);
                    INTLLog.i("AppsFlyerStat androidId is : " + (String) deviceInfo.value);
                }
            }
        }
        // The Firebase sender id is passed to updateServerUninstallToken once at init; tokens that
        // arrive later go to the same call through onNewToken.
        String firebaseSenderId = INTLConfig.getConfig(INTL_FIREBASE_SENDER_ID, "");
        if (EmptyUtils.isNonEmpty(firebaseSenderId)) {
            INTLLog.i("firebase sender id is " + firebaseSenderId);
            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), firebaseSenderId);
        } else {
            INTLLog.i("firebase sender id is empty");
        }

        INTLLog.i("AppsFlyer key is : " + appsFlyerKey);

        // Tracking starts inside runOnUiThread. If this code is already on the UI thread it runs
        // at once, otherwise it is posted. The try only catches failures while posting, not
        // exceptions thrown later inside run.
        if (INTLSDK.getActivity() != null) {
            try {
                INTLSDK.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is looked up again when run executes, not captured from
                        // init.
                        AppsFlyerLib.getInstance().start(INTLSDK.getActivity().getApplication(),
                                appsFlyerKey);
                    }
                });
            } catch (Exception e) {
                INTLLog.e("appsflyer start tracking error, message : " + e.getMessage());
            }
        } else {
            INTLLog.e("must execute INTLSDK.initialize() first !!!");
        }

        PushTokenManager.getInstance().addTokenListener(this);

        String sdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.i("appsflyer version is : " + sdkVersion);
        IT.reportPlugin(INTL_APPSFLYER_Plugin, "1.7.00.77",
                INTL_APPSFLYER_CHANNEL, sdkVersion, null);
    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + channel + "] reportEvent eventName : " + eventName + ", params : "
                + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        Map<String, Object> appFlyerParam = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                appFlyerParam.put(entry.getKey(), entry.getValue());
            }
        }
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity().getApplicationContext(), eventName, appFlyerParam);
    }

    @Override
    public void onNewToken(String token) {
        if (INTLSDK.getActivity() == null) {
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }
        INTLLog.i("token:" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), token);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {
        String openid = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult.toString());
        AppsFlyerLib.getInstance().setCustomerUserId(openid);
        boolean authEnable = INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL");
        if (!authEnable)
        {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
            return;
        }
        String authEvent;
        if (authResult.first_login_ == 1) {
            authEvent = "af_complete_registration";
        } else {
            authEvent = "af_login";
        }
        INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);
        HashMap<String, String> authParam = new HashMap<>();
        String firebase_instance_id = INTLAnalytics.getInstanceID("Firebase");
        if (!EmptyUtils.isEmpty(firebase_instance_id)) {
            authParam.put("Firebase_instance_id", firebase_instance_id);
        }
        reportEvent("", authEvent, authParam, null);
    }

    @Override
    public void onLogoutNotify() {
        INTLLog.i("onLogoutNotify");
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void reportRevenue(String channel, String eventName, String currency, String revenue,
            HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + channel + "] reportRevenue eventName : " + eventName + ", params : "
                + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        Map<String, Object> appFlyerParam = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                appFlyerParam.put(entry.getKey(), entry.getValue());
            }
        }
        appFlyerParam.put(AFInAppEventParameterName.REVENUE, revenue);
        appFlyerParam.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity(), eventName, appFlyerParam);
    }

    /**
     * Returns the current openid, or "" when there is no auth result or its openid is empty; it
     * never returns null.
     */
    private String getOpenId() {
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        String openid = null;
        if (authResult != null) {
            String loginOpenId = authResult.openid_;
            if (EmptyUtils.isNonEmpty(loginOpenId)) {
                openid = loginOpenId;
            }
        }
        
        if (openid == null) {
            openid = "";
        }
        return openid;
    }
}
