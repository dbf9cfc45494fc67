/*
 * Forwards the SDK's analytics calls to the Adjust SDK. init builds an AdjustConfig from config
 * values (app token, sandbox or production from the debug flag, an optional default tracker, log
 * level, a deep link listener and an optional app secret) and passes it to Adjust.onCreate. After
 * that it sets the static isInitialized flag and registers this object with PushTokenManager, so
 * push tokens later arrive in onNewToken. reportEvent and reportRevenue treat eventName as an
 * Adjust event token and attach the given params to the event. onLoginNotify picks a register or
 * login token from config and sends it through reportEvent.
 */
package com.fenvitix.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class AdjustAnalytics implements AnalyticsInterface, INewToken {

    private static final String ADJUST_APP_TOKEN                   = "ADJUST_APP_TOKEN_ANDROID";
    private static final String INTL_ADJUST_REPORT_TYPE            = "AdjustAnalytics";
    private static final String INTL_ADJUST_CHANNEL                = "Adjust";
    private static final String INTL_ADJUST_Plugin                 = "INTLAdjust";
    private static final String INTL_ADJUST_DEBUG                  = "Adjust";
    private static final String INTL_ADJUST_DEFERED_REATTRIBUTION  = "ADJUST_DEFERED_REATTRIBUTION";
    private static final String INTL_ADJUST_LAUNCH_DEEP_LINKING    = "ADJUST_OPEN_DEEPLINK_ENABLE";
    private static final String INTL_ADJUST_INFO1                  = "ADJUST_INFO1_ANDROID";
    private static final String INTL_ADJUST_INFO2                  = "ADJUST_INFO2_ANDROID";
    private static final String INTL_ADJUST_INFO3                  = "ADJUST_INFO3_ANDROID";
    private static final String INTL_ADJUST_INFO4                  = "ADJUST_INFO4_ANDROID";
    private static final String INTL_ADJUST_APPSECRET              = "ADJUST_APPSECRET_ANDROID";
    private static final String INTL_ADJUST_IS_PARTNER_PARAMETERS  = "isPartnerParameters";

    /**
     * Set to true only at the end of init and never reset in this class; public and static so code
     * outside this instance can read it.
     */
    public static boolean isInitialized   = false;

    @Override
    public void init()
    {
        INTLLog.i("AdjustAnalytics start");

        // init needs INTLSDK.getActivity() to return an activity here; the config gets the
        // application context rather than the activity itself.
        Context context = INTLSDK.getActivity().getApplicationContext();
        boolean debugMode = IT.getDebugMode(INTL_ADJUST_DEBUG, false);
        // The same debug flag also picks VERBOSE rather than ERROR logging further down, so
        // sandbox and verbose logs always go together.
        String env = debugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // A missing token yields an empty string, which is passed into AdjustConfig without any
        // check.
        String appToken = INTLConfig.getConfig(ADJUST_APP_TOKEN, "");

        AdjustConfig adjustConfig = new AdjustConfig(context, appToken, env);

        // channel stuff
        String inHouse_Config = IT.getAdjustTrackerToken();
        // A default tracker is set only when the value is non-empty; otherwise the config has no
        // default tracker.
        if (EmptyUtils.isNonEmpty(inHouse_Config)) {
            INTLLog.i("set default tracker : " + inHouse_Config);
            adjustConfig.setDefaultTracker(inHouse_Config);
        }

        adjustConfig.setLogLevel(debugMode ? LogLevel.VERBOSE : LogLevel.ERROR);
        // Both helpers change adjustConfig before it is handed to Adjust.onCreate, so they must
        // stay above that call.
        setDeepLinking(adjustConfig);
        setAppSecret(adjustConfig);

        Adjust.onCreate(adjustConfig);

        isInitialized = true;
        // Registration happens after Adjust.onCreate, so any token passed to onNewToken reaches
        // Adjust only after the config has been handed over.
        PushTokenManager.getInstance().addTokenListener(this);
        // Reports the plugin name, its fixed version string, the channel name and the version the
        // Adjust SDK returns.
        IT.reportPlugin(INTL_ADJUST_Plugin, "1.7.01.77",
                INTL_ADJUST_CHANNEL, Adjust.getSdkVersion(), null);
    }

    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + channel + "] reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.w("[ " + channel + " ] must identify a event token in eventName");
            return;
        }

        INTLLog.i("[ " + channel + " ] " + eventName + " is executing");
        // One flag covers the whole map, so either every entry becomes a partner parameter or
        // every entry becomes a callback parameter. For example, {"level":"5"} with the flag true
        // becomes partner parameter level=5.
        boolean isPartnerParam = IT.getJsonBoolean(extraJson, INTL_ADJUST_IS_PARTNER_PARAMETERS);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isPartnerParam){
                    adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
                }else{
                    adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult){
        // authResult must be non-null; openid is read before the enable check.
        String openid = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult.toString());
        boolean authEnable = INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL");
        if (!authEnable)
        {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
            return;
        }
        String key = "";
        if  (authResult.first_login_ == 1) {
            key = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";
        } else {
            key = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";
        }
        String authEvent = INTLConfig.getString(key, "", "INTL");
        // A missing token for the chosen key ends the call with a warning, so no auth event is
        // sent.
        if (EmptyUtils.isEmpty(authEvent))
        {
            INTLLog.w("first_login_ : " + authResult.first_login_ + ", but authEvent is empty.");
            return;
        }
        INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + authEvent);
        HashMap<String, String> authParam = new HashMap<>();
        authParam.put("openid", openid);
        
        // The Firebase instance id is looked up through INTLAnalytics and added only when it is
        // non-empty.
        String firebase_instance_id = INTLAnalytics.getInstanceID("Firebase");
        if (!EmptyUtils.isEmpty(firebase_instance_id)) {
            authParam.put("Firebase_instance_id", firebase_instance_id);
        }
        // An empty channel and a null extraJson are passed, so the parameter routing depends only
        // on how a null extraJson is read.
        reportEvent("", authEvent, authParam, null);
    }

    @Override
    public void onLogoutNotify(){

    }

    @Override
    public void reportRevenue(String channel, String eventName, String currency, String revenue, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + channel + "] reportRevenue eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.w("[ " + channel + " ] must identify a event token in eventName");
            return;
        }

        INTLLog.i("[ " + channel + " ] " + eventName + " is executing");
        boolean isPartnerParam = IT.getJsonBoolean(extraJson, INTL_ADJUST_IS_PARTNER_PARAMETERS);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isPartnerParam){
                    adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
                }else{
                    adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        adjustEvent.setRevenue(Double.parseDouble(revenue), currency);
        Adjust.trackEvent(adjustEvent);   
    }

    /**
     * Runs only when ADJUST_APPSECRET_ANDROID is non-empty. It parses that value and the four info
     * values into longs through valueOf, where any unparsable value becomes 0. An exception from
     * setAppSecret is logged, and init continues without a secret. Only the fact that the values
     * were loaded is logged, not the values themselves.
     */
    private void setAppSecret(AdjustConfig adjustConfig)
    {
        String secretIdStr = INTLConfig.getConfig(INTL_ADJUST_APPSECRET, "");
        if (EmptyUtils.isNonEmpty(secretIdStr)) {
            String info1Str = INTLConfig.getConfig(INTL_ADJUST_INFO1, "");
            String info2Str = INTLConfig.getConfig(INTL_ADJUST_INFO2, "");
            String info3Str = INTLConfig.getConfig(INTL_ADJUST_INFO3, "");
            String info4Str = INTLConfig.getConfig(INTL_ADJUST_INFO4, "");
            INTLLog.i("secretIdStr and info strings are loaded");
            long secretId = valueOf(secretIdStr);
            long info1 = valueOf(info1Str);
            long info2 = valueOf(info2Str);
            long info3 = valueOf(info3Str);
            long info4 = valueOf(info4Str);
            INTLLog.i("secretId and info values are parsed");
            try {
                adjustConfig.setAppSecret(secretId, info1, info2, info3, info4);
            } catch (Exception e) {
                INTLLog.e("set app secret error, message: " + e.getMessage());
            }
        } else {
            INTLLog.w("secretId is empty");
        }
    }

    private void setDeepLinking(AdjustConfig adjustConfig)
    {
        try {
                // Adjust calls this listener with a deferred deep link. Both config flags are read
                // when the callback fires, not when init runs.
                adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                    @Override
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        try {
                            // When deferred reattribution is enabled, the link is passed to
                            // Adjust.appWillOpenUrl, and a log is then reported under the
                            // AdjustAnalytics type.
                            if (INTLConfig.getConfig(INTL_ADJUST_DEFERED_REATTRIBUTION, false)) {
                                Adjust.appWillOpenUrl(deeplink);
                                IT.reportLog(INTL_ADJUST_REPORT_TYPE, null);
                            } else {
                                INTLLog.i("adjust defer reattribution is disabled");
                            }
                        } catch (Exception e) {
                            // The exception is caught here so that the return value below is still
                            // computed.
                            INTLLog.e("adjust open deep link " + (deeplink == null ? "null" : deeplink.toString()) + " failed : " + e.getMessage());
                        }
                        // The return value tells Adjust whether to open the deep link itself;
                        // ADJUST_OPEN_DEEPLINK_ENABLE controls it and defaults to false.
                        return INTLConfig.getConfig(INTL_ADJUST_LAUNCH_DEEP_LINKING, false);
                    }
                });

        } catch (Exception e) {
            INTLLog.e("set deep link error, message: " + e.getMessage());
        }

    }

    /**
     * Returns 0 for any string Long.valueOf rejects, such as "", "abc", null or
     * "9223372036854775808", which overflows a long. A real "0" and a failed parse therefore give
     * the same result.
     */
    private long valueOf(String str) {
        long result = 0;
        try {
            result = Long.valueOf(str);
        } catch (NumberFormatException nfe) {
            INTLLog.i("catch exception : " + nfe.getMessage());
        }
        return result;
    }

    @Override
    public void onNewToken(String token) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("INTLSDK.getActivity() is null");
            return;
        }
        INTLLog.i("token:" + token);
        Adjust.setPushToken(token, activity.getApplicationContext()); 
    }

}
